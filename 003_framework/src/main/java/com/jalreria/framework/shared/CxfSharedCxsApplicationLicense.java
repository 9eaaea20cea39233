/*
 * Turns an encoded license string into the fields of an ILicense. codec reverses a position-based
 * byte shift, and explode splits the result on three separator strings. From the pieces it fills
 * in per-name record limits, owner, generator, skip-activation flag, expiry date, options and
 * creation date. The two date helpers turn dot-separated numbers into java.util.Date values for
 * explode.
 */
package com.jalreria.framework.shared;

import com.jalreria.framework.shared.info.interfaces.ILicense;

import java.util.Date;

public class CxfSharedCxsApplicationLicense {
	// props
	public final static String DATE_SEPARATOR = ".";
	public final static int CODEC_ENCODE = 1;
	public final static int CODEC_DECODE = -1;
	public final static String CODEC_SEPARATOR_1 = "cx_1_sep";
	public final static String CODEC_SEPARATOR_2 = "cx_2_sep";
	public final static String CODEC_SEPARATOR_3 = "cx_3_sep";
	/**
	 * The table has seventeen entries and is indexed by byte position modulo 17. codec multiplies
	 * each entry by its direction argument.
	 */
	public final static int[] CODEC_VECTOR = {
			0,
			1 * CxfSharedCxsApplicationLicense.CODEC_ENCODE,
			2 * CxfSharedCxsApplicationLicense.CODEC_ENCODE,
			3 * CxfSharedCxsApplicationLicense.CODEC_ENCODE,
			4 * CxfSharedCxsApplicationLicense.CODEC_ENCODE,
			3 * CxfSharedCxsApplicationLicense.CODEC_ENCODE,
			2 * CxfSharedCxsApplicationLicense.CODEC_ENCODE,
			1 * CxfSharedCxsApplicationLicense.CODEC_ENCODE,
			0,
			1 * CxfSharedCxsApplicationLicense.CODEC_DECODE,
			2 * CxfSharedCxsApplicationLicense.CODEC_DECODE,
			3 * CxfSharedCxsApplicationLicense.CODEC_DECODE,
			4 * CxfSharedCxsApplicationLicense.CODEC_DECODE,
			3 * CxfSharedCxsApplicationLicense.CODEC_DECODE,
			2 * CxfSharedCxsApplicationLicense.CODEC_DECODE,
			1 * CxfSharedCxsApplicationLicense.CODEC_DECODE,
			0,
	};
	// methods
	public static String codec(String value, int codecWay) {
		// Uses the platform default charset for both getBytes and the String constructor. Each
		// byte is shifted by codecWay times its table entry: with CODEC_ENCODE, byte 2 rises by 2
		// and byte 10 falls by 2. CODEC_DECODE applies the opposite shift at each position, and
		// the byte cast wraps values on overflow.
		byte[] bytes = value.getBytes();
		for(int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte)(bytes[i] + (codecWay * CxfSharedCxsApplicationLicense.CODEC_VECTOR[i % CxfSharedCxsApplicationLicense.CODEC_VECTOR.length]));
		}
		return new String(bytes);
	} // codec();
	public static void explode(ILicense licenseInfo){
		// Expects the decoded text to split into at least two parts on CODEC_SEPARATOR_1. The
		// first part lists record limits and may be empty; the second holds the remaining fields.
		String[] sep1Split = CxfSharedCxsApplicationLicense.codec(licenseInfo.getValue(), CxfSharedCxsApplicationLicense.CODEC_DECODE).split(CxfSharedCxsApplicationLicense.CODEC_SEPARATOR_1);
		if (sep1Split[0].length() > 0) {
			String[] kVArray = sep1Split[0].split(CxfSharedCxsApplicationLicense.CODEC_SEPARATOR_2);
			for (int i = 0; i < kVArray.length; i++) {
				// Each limit entry is a name and a number split on CODEC_SEPARATOR_3.
				// Integer.decode also accepts hex and octal forms, so "010" gives 8.
				licenseInfo.getMaxRecords().put(kVArray[i].split(CxfSharedCxsApplicationLicense.CODEC_SEPARATOR_3)[0], Integer.decode(kVArray[i].split(CxfSharedCxsApplicationLicense.CODEC_SEPARATOR_3)[1]));
			}
		}
		String[] secondPart = sep1Split[1].split(CxfSharedCxsApplicationLicense.CODEC_SEPARATOR_2);
		// The owner field may carry up to two more values after CODEC_SEPARATOR_3: the generator
		// and a skip-activation number. The skip-activation number defaults to 0 when absent.
		String[] ownerPart = secondPart[0].split(CxfSharedCxsApplicationLicense.CODEC_SEPARATOR_3);
		licenseInfo.setOwner(ownerPart[0]);
		if (ownerPart.length > 1) licenseInfo.setGeneratedBy(ownerPart[1]);
		if (ownerPart.length > 2) licenseInfo.setSkipActivation(new Integer(ownerPart[2]));
		else licenseInfo.setSkipActivation(0);
		// The expiry date in secondPart[1] is required. Options and creation date are set only
		// when their parts are present.
		licenseInfo.setExpiryDate(CxfSharedCxsApplicationLicense.getDateFromYYYYMMDD(secondPart[1]));
		if (secondPart.length > 2) licenseInfo.setOptions(secondPart[2]);
		if (secondPart.length > 3) licenseInfo.setCreatedDate(CxfSharedCxsApplicationLicense.getDateFromYYYYMMDDHHNNSS(secondPart[3]));
	}
	public static Date getDateFromYYYYMMDD(String date) {
		if(date == null || date.trim().length() == 0) return null;
		// The dot goes inside brackets because split takes a regex, where a bare dot would match
		// any character.
		String[] dateParts = date.split("[" + CxfSharedCxsApplicationLicense.DATE_SEPARATOR + "]");
		Date result = new Date();
		// Date counts years from 1900 and months from 0, so text Y.M.D sets year Y-1900, month M-1
		// and day D. The time is then fixed at noon.
		result.setYear(Integer.parseInt(dateParts[0]) - 1900);
		result.setMonth(Integer.parseInt(dateParts[1]) - 1);
		result.setDate(Integer.parseInt(dateParts[2]));
		result.setHours(12);
		result.setMinutes(0);
		result.setSeconds(0);
		return result;
	} // getDateFromYYYYMMDD();
	public static Date getDateFromYYYYMMDDHHNNSS(String date) {
		if(date == null || date.trim().length() == 0) return null;
		String[] dateParts = date.split("[" + CxfSharedCxsApplicationLicense.DATE_SEPARATOR + "]");
		Date result = new Date();
		result.setYear(Integer.parseInt(dateParts[0]) - 1900);
		result.setMonth(Integer.parseInt(dateParts[1]) - 1);
		result.setDate(Integer.parseInt(dateParts[2]));
		result.setHours(12);
		result.setMinutes(0);
		result.setSeconds(0);
		// Hour, minute and second are each optional, in that order. With four parts, only the hour
		// replaces noon, and minutes and seconds stay 0.
		if(dateParts.length > 3) {
			result.setHours(Integer.parseInt(dateParts[3]));
			if(dateParts.length>4) {
				result.setMinutes(Integer.parseInt(dateParts[4]));
				if(dateParts.length>5) {
					result.setSeconds(Integer.parseInt(dateParts[5]));
				}
			}
		}
		return result;
	} // getDateFromYYYYMMDDHHNNSS();
}
