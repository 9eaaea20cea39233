/*
 * Maps address data between SmartGWT Records and CxsAdresseInfo objects, and supplies the settings
 * a generic GWT-RPC data source needs for addresses. One shared instance is created on first use
 * with the address fields plus minimal country and state fields; the nested Factory hands it out
 * or destroys it so the next request builds a fresh one. The "mini" copies move street, postal
 * code, city and the state and country ids, while the "table only" copies also move coordinates,
 * parent link, usage type and expiry. Both copies from Info to Record also write a combined
 * one-line address, which serves as the title attribute.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsAdresseInfo;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.jalreria.framework.shared.info.CxsStateInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsAdresseDS extends CxfGenericGwtRpcDataSource<CxsAdresseInfo, CxsAdresseServiceAsync>
{

	public static final String	ADR_ID			= "cxsAdr_id";
	public static final String	ADR_ADR1		= "cxsAdr_adr1";
	public static final String	ADR_ADR2		= "cxsAdr_adr2";
	public static final String	ADR_CP			= "cxsAdr_cp";
	public static final String	ADR_VILLE		= "cxsAdr_ville";
	public static final String	ADR_LONGITUDE	= "cxsAdr_longitude";
	public static final String	ADR_LATITUDE	= "cxsAdr_latitude";
	public static final String	ADR_PARENT_ID	= "cxsAdr_parentId";
	public static final String	ADR_PARENT_TYPE	= "cxsAdr_parentType";
	public static final String	ADR_USAGETYPE	= "cxsAdr_usageType";
	public static final String	ADR_EXPIRED		= "cxsAdr_expired";
	public static final String	ADR_COMPLETE	= "cxsAdr_adrComplete";

	/**
	 * Null until getInstance first runs, and null again after Factory.resetDS.
	 */
	private static CxsAdresseDS	instance		= null;

	public static CxsAdresseDS getInstance()
	{
		if (instance == null)
		{
			// Built with the fixed id "cxsAdresseDS", so every caller shares this one data source
			// until it is reset.
			instance = new CxsAdresseDS("cxsAdresseDS");
		}
		return instance;
	}

	protected CxsAdresseDS(String id)
	{
		super(id);
		this.setTableFields(generateAllFields());

		// Adds the minimal country and state fields so records can carry attributes such as
		// cxsCou_id and cxsSta_nom, which the copy methods read and write.
		addCXFields(CxsCountryDS.generateMinFields(), 2, "cxsCountry");
		addCXFields(CxsStateDS.generateMinFields(), 2, "cxsState");
	}

	public static List<DataSourceField> generateAllFields()
	{
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsAdresse");
		// Requires generateAllFieldsMap to return an entry under ADR_USAGETYPE, or this lookup
		// throws a NullPointerException; the usage values come from CxfClientUtils.
		generatedFieldsMap.get(ADR_USAGETYPE).setValueMap(CxfClientUtils.getAdresseUsageValues());
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	@Override
	public void copyTableMini(Record from, CxsAdresseInfo to)
	{
		if (from == null || to == null)
		{
			return;
		}
		copyTableMini(from, to, "");
	}

	/**
	 * Every attribute name is pref plus the field name, so an address embedded under a prefix can
	 * be read; with pref "x_" the city comes from "x_cxsAdr_ville".
	 */
	public void copyTableMini(Record from, CxsAdresseInfo to, String pref)
	{
		if (from == null || to == null)
		{
			return;
		}
		// The id is set only when the attribute exists, so a record without an id leaves the
		// target's current id as it was.
		if (from.getAttributeAsString(pref + ADR_ID) != null) to.setId(from.getAttributeAsInt(pref + ADR_ID));
		to.setAdr1(from.getAttributeAsString(pref + ADR_ADR1));
		to.setAdr2(from.getAttributeAsString(pref + ADR_ADR2));
		to.setCp(from.getAttributeAsString(pref + ADR_CP));
		to.setVille(from.getAttributeAsString(pref + ADR_VILLE));

		// A state or country object is created holding only its id; when the id is absent, the
		// target's existing object is kept.
		if (from.getAttributeAsString(pref + "cxsSta_id") != null)
		{
			to.setCxsState(new CxsStateInfo());
			to.getCxsState().setId(from.getAttributeAsInt(pref + "cxsSta_id"));
		}

		if (from.getAttributeAsString(pref + "cxsCou_id") != null)
		{
			to.setCxsCountry(new CxsCountryInfo());
			to.getCxsCountry().setId(from.getAttributeAsString(pref + "cxsCou_id"));
		}
	}

	public void copyTableMini(Record from, Record to)
	{
		if (from == null || to == null)
		{
			return;
		}
		copyTableMini(from, to, "");
	}

	/**
	 * Source attributes are read without a prefix and only the target names get prefTo, so with
	 * prefTo "p_" the value of cxsAdr_cp lands in p_cxsAdr_cp; the address id is not copied.
	 */
	public void copyTableMini(Record from, Record to, String prefTo)
	{
		if (from == null || to == null)
		{
			return;
		}
		to.setAttribute(prefTo + ADR_ADR1, from.getAttributeAsString(ADR_ADR1));
		to.setAttribute(prefTo + ADR_ADR2, from.getAttributeAsString(ADR_ADR2));
		to.setAttribute(prefTo + ADR_CP, from.getAttributeAsString(ADR_CP));
		to.setAttribute(prefTo + ADR_VILLE, from.getAttributeAsString(ADR_VILLE));
		// Ids are copied only when present, so the target's current values are not overwritten
		// with null.
		if (from.getAttributeAsString("cxsSta_id") != null)
		{
			to.setAttribute(prefTo + "cxsSta_id", from.getAttributeAsInt("cxsSta_id"));
		}
		if (from.getAttributeAsString("cxsCou_id") != null)
		{
			to.setAttribute(prefTo + "cxsCou_id", from.getAttributeAsString("cxsCou_id"));
		}
	}

	@Override
	public void copyTableOnly(Record from, CxsAdresseInfo to)
	{
		if (from == null || to == null)
		{
			return;
		}
		copyTableOnly(from, to, "");
	}

	/**
	 * Same as the mini copy, then also reads coordinates, parent id and type, usage type and the
	 * expiry flag.
	 */
	public void copyTableOnly(Record from, CxsAdresseInfo to, String pref)
	{
		if (from == null || to == null)
		{
			return;
		}

		if (from.getAttributeAsString(pref + ADR_ID) != null) to.setId(from.getAttributeAsInt(pref + ADR_ID));
		to.setAdr1(from.getAttributeAsString(pref + ADR_ADR1));
		to.setAdr2(from.getAttributeAsString(pref + ADR_ADR2));
		to.setCp(from.getAttributeAsString(pref + ADR_CP));
		to.setVille(from.getAttributeAsString(pref + ADR_VILLE));

		if (from.getAttributeAsString(pref + "cxsSta_id") != null)
		{
			to.setCxsState(new CxsStateInfo());
			to.getCxsState().setId(from.getAttributeAsInt(pref + "cxsSta_id"));
		}

		if (from.getAttributeAsString(pref + "cxsCou_id") != null)
		{
			to.setCxsCountry(new CxsCountryInfo());
			to.getCxsCountry().setId(from.getAttributeAsString(pref + "cxsCou_id"));
		}
		// Numeric fields are guarded by a presence check, so missing ones keep the target's
		// previous values.
		if (from.getAttributeAsString(pref + ADR_LONGITUDE) != null) to.setLongitude(from.getAttributeAsDouble(pref
				+ ADR_LONGITUDE));
		if (from.getAttributeAsString(pref + ADR_LATITUDE) != null) to.setLatitude(from.getAttributeAsDouble(pref + ADR_LATITUDE));
		if (from.getAttributeAsString(pref + ADR_PARENT_ID) != null) to.setParentId(from.getAttributeAsInt(pref + ADR_PARENT_ID));
		to.setParentType(from.getAttributeAsString(pref + ADR_PARENT_TYPE));

		to.setUsageType(from.getAttributeAsString(pref + ADR_USAGETYPE));

		// Reset to 0 first, so a record without the attribute yields 0 instead of whatever the
		// target held before.
		to.setExpired(0);
		if (from.getAttributeAsString(pref + ADR_EXPIRED) != null) to.setExpired(from.getAttributeAsInt(pref + ADR_EXPIRED));

	}

	@Override
	public void copyTableOnly(CxsAdresseInfo from, Record to)
	{
		if (from == null || to == null)
		{
			return;
		}
		copyTableOnly(from, to, "");
	}

	@Override
	public void copyTableMini(CxsAdresseInfo from, Record to)
	{
		// The null check is done by the three-argument overload.
		copyTableMini(from, to, "");
	}

	/**
	 * Id and text fields are written even when null; country and state id and name are written
	 * only when the object is set.
	 */
	public void copyTableMini(CxsAdresseInfo from, Record to, String pref)
	{
		if (from == null || to == null)
		{
			return;
		}
		to.setAttribute(pref + ADR_ID, from.getId());
		to.setAttribute(pref + ADR_ADR1, from.getAdr1());
		to.setAttribute(pref + ADR_ADR2, from.getAdr2());
		to.setAttribute(pref + ADR_CP, from.getCp());
		to.setAttribute(pref + ADR_VILLE, from.getVille());
		if (from.getCxsCountry() != null)
		{
			to.setAttribute(pref + "cxsCou_id", from.getCxsCountry().getId());
			to.setAttribute(pref + "cxsCou_nom", from.getCxsCountry().getNom());
		}

		if (from.getCxsState() != null)
		{
			to.setAttribute(pref + "cxsSta_id", from.getCxsState().getId());
			to.setAttribute(pref + "cxsSta_nom", from.getCxsState().getNom());
		}

		// The combined address is written when adr1 or adr2 is set, or when both cp and ville are;
		// otherwise the record's earlier ADR_COMPLETE is left as it was. Example: adr1 "1 rue A",
		// adr2 null, cp "75001", ville "Paris" gives "1 rue A, 75001, Paris".
		if (from.getAdr1() != null || from.getAdr2() != null || (from.getCp() != null && from.getVille() != null))
		{
			StringBuilder sbAdrComplete = new StringBuilder();
			if (from.getAdr1() != null) sbAdrComplete.append(from.getAdr1());
			if (from.getAdr2() != null) sbAdrComplete.append(" ").append(from.getAdr2());
			if (from.getCp() != null) sbAdrComplete.append(", ").append(from.getCp());
			if (from.getVille() != null) sbAdrComplete.append(", ").append(from.getVille());

			to.setAttribute(pref + ADR_COMPLETE, sbAdrComplete.toString());
		}
	}

	/**
	 * Writes every field, including coordinates, parent data, usage type and expiry, on top of
	 * what the mini copy writes.
	 */
	public void copyTableOnly(CxsAdresseInfo from, Record to, String pref)
	{
		if (from == null || to == null)
		{
			return;
		}
		to.setAttribute(pref + ADR_ID, from.getId());
		to.setAttribute(pref + ADR_ADR1, from.getAdr1());
		to.setAttribute(pref + ADR_ADR2, from.getAdr2());
		to.setAttribute(pref + ADR_CP, from.getCp());
		to.setAttribute(pref + ADR_VILLE, from.getVille());
		if (from.getCxsCountry() != null)
		{
			to.setAttribute(pref + "cxsCou_id", from.getCxsCountry().getId());
			to.setAttribute(pref + "cxsCou_nom", from.getCxsCountry().getNom());
		}

		if (from.getCxsState() != null)
		{
			to.setAttribute(pref + "cxsSta_id", from.getCxsState().getId());
			to.setAttribute(pref + "cxsSta_nom", from.getCxsState().getNom());
		}
		to.setAttribute(pref + ADR_LONGITUDE, from.getLongitude());
		to.setAttribute(pref + ADR_LATITUDE, from.getLatitude());
		to.setAttribute(pref + ADR_PARENT_ID, from.getParentId());
		to.setAttribute(pref + ADR_PARENT_TYPE, from.getParentType());
		to.setAttribute(pref + ADR_USAGETYPE, from.getUsageType());
		to.setAttribute(pref + ADR_EXPIRED, from.getExpired());

		// Same rule and format as the combined address in the mini copy.
		if (from.getAdr1() != null || from.getAdr2() != null || (from.getCp() != null && from.getVille() != null))
		{
			StringBuilder sbAdrComplete = new StringBuilder();
			if (from.getAdr1() != null) sbAdrComplete.append(from.getAdr1());
			if (from.getAdr2() != null) sbAdrComplete.append(" ").append(from.getAdr2());
			if (from.getCp() != null) sbAdrComplete.append(", ").append(from.getCp());
			if (from.getVille() != null) sbAdrComplete.append(", ").append(from.getVille());

			to.setAttribute(pref + ADR_COMPLETE, sbAdrComplete.toString());
		}
	}

	@Override
	public CxsAdresseInfo getNewDataObjectInstance()
	{
		return new CxsAdresseInfo();
	}

	@Override
	public CxsAdresseServiceAsync getServiceAsync()
	{
		// GWT deferred binding creates the client proxy for CxsAdresseService.
		return GWT.create(CxsAdresseService.class);
	}

	@Override
	public String getCxObjectName()
	{
		return "cxsAdresse";
	}

	@Override
	public String getCxPKAttribute()
	{
		return ADR_ID;
	}

	@Override
	public String getCxTitleAttribute()
	{
		// The title is the combined address, which exists only on records filled by the copies
		// from Info to Record.
		return ADR_COMPLETE;
	}

	@Override
	public String getCxRechAttribute()
	{
		// Comma-separated list of the four text fields.
		return ADR_ADR1 + "," + ADR_ADR2 + "," + ADR_CP + "," + ADR_VILLE;
	}

	@Override
	public ListGridRecord getNewRecordInstance()
	{
		return new ListGridRecord();
	}

	/**
	 * A separator is added only after existing text, so nothing leads with a space or comma: with
	 * only cp "75001" and ville "Paris" the result is "75001, Paris". A null record gives null, a
	 * null pref counts as empty, and a record with none of the four fields gives an empty string.
	 */
	public final static String getAdresseComplete(Record from, String pref)
	{
		if (from == null) return null;

		if (pref == null) pref = "";

		StringBuilder sb = new StringBuilder();

		if (from.getAttribute(pref + ADR_ADR1) != null)
		{
			if (sb.length() > 0) sb.append(" ");
			sb.append(from.getAttribute(pref + ADR_ADR1));
		}

		if (from.getAttribute(pref + ADR_ADR2) != null)
		{
			if (sb.length() > 0) sb.append(" ");
			sb.append(from.getAttribute(pref + ADR_ADR2));
		}

		if (from.getAttribute(pref + ADR_CP) != null)
		{
			if (sb.length() > 0) sb.append(", ");
			sb.append(from.getAttribute(pref + ADR_CP));
		}

		if (from.getAttribute(pref + ADR_VILLE) != null)
		{
			if (sb.length() > 0) sb.append(", ");
			sb.append(from.getAttribute(pref + ADR_VILLE));
		}

		return sb.toString();
	}

	/**
	 * Reads only unprefixed attributes; a state id on its own does not count, and a null record
	 * throws.
	 */
	public static boolean hasAdress(Record record)
	{
		if (record.getAttribute(ADR_ID) != null) return true;
		if (record.getAttribute(ADR_ADR1) != null) return true;
		if (record.getAttribute(ADR_ADR2) != null) return true;
		if (record.getAttribute(ADR_CP) != null) return true;
		if (record.getAttribute(ADR_VILLE) != null) return true;
		if (record.getAttribute("cxsCou_id") != null) return true;
		return false;
	}

	/**
	 * Lets generic code obtain the shared instance or throw it away.
	 */
	public static class Factory implements IDSFactory
	{
		@Override
		public void resetDS()
		{
			if (instance == null) return;
			// Destroys it and clears the reference, so the next getDS call builds a new data
			// source.
			instance.destroy();
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS()
		{
			return getInstance();
		}
	}

}
