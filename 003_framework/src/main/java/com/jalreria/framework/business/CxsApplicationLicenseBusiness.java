/*
 * Manages application license records and the running installation's license. It packs license
 * fields into one coded value, signs records and files, reports trial and expiry day counts, and
 * calls a license server over REST to activate or renew. A license's fields are joined by implode
 * and passed through CxfSharedCxsApplicationLicense.codec, and its license key is encryptValue of
 * that value; testLicenseFile and uploadLicenseContent both check this pairing. Activation state
 * is kept as an application config entry that is compared with encryptValue of the local IP
 * address plus the license key. The methods that touch the database begin, commit or roll back
 * their own transaction.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsApplicationLicenseDAO;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsApplicationLicense;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.server.utils.CxfFileUtils;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedCxsApplicationLicense;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationConfigInfo;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.interfaces.ILicense;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Map;

import javax.persistence.Query;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.log4j.Logger;

/**
 * Persistence helpers such as getFirst, getEM and the transaction methods come from
 * CxfBaseBusiness, typed here to CxsApplicationLicenseInfo.
 */
public class CxsApplicationLicenseBusiness extends CxfBaseBusiness<CxsApplicationLicenseInfo> implements CxsApplicationLicenseDAO {

	/**
	 * Length of the trial period in days, counted from the license's created date.
	 */
	private static final int		TRAIL_DAYS					= 30;
	/**
	 * Negative result of the check methods; their other results are day counts of zero or more, so
	 * callers can compare against LICENSE_ACTIVATED (zero).
	 */
	private static final int		LICENSE_ACTIVATION_REQUIRED	= 0 - 1;
	private static final int		LICENSE_RENEWAL_REQUIRED	= 0 - 1;
	/**
	 * Zero: returned when activation is skipped or verified; renewLicense also treats any expiry
	 * result of at least this value as success.
	 */
	private static final int		LICENSE_ACTIVATED			= 0;

	/**
	 * Name of the license file under WEB-INF/classes; it is also the base name of the copy kept in
	 * the install directory.
	 */
	public final static String		LICENSE_FILENAME			= "licence.dat";
	public final static String		PARAM_LICENSE_KEY			= "licenseKey";
	public final static String		PARAM_IP					= "ip";

	protected static Logger			logger						= Logger.getLogger(CxsApplicationLicenseBusiness.class);

	public CxsApplicationLicenseBusiness(CxfBusinessContext context) {
		super(context, CxsApplicationLicenseInfo.class);
	}

	@Override
	public CxsApplicationLicenseInfo findByLicenseKey(String licenseKey) throws CxfException {
		// Returns the first stored record whose licenseKey equals the argument, or whatever
		// getFirst yields when none match.
		return getFirst(CxfCriteriaInfo.createEqual("licenseKey", licenseKey));
	}

	public CxsApplicationLicenseInfo findByOwner(String owner) throws CxfException {
		return getFirst(CxfCriteriaInfo.createEqual("owner", owner));
	}

	@Override
	protected void doInitValues(CxsApplicationLicenseInfo newObj) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doInitValues]");
		// New records are stamped with the application owner as their generator.
		newObj.setGeneratedBy(CxfSharedUtils.getApplicationOwner());
	}

	@Override
	protected void doDuplicateValues(CxsApplicationLicenseInfo fromObj, CxsApplicationLicenseInfo newObj) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doDuplicateValues]");
		// A duplicated record is attributed to the current application owner, not to the source
		// record's generator.
		newObj.setGeneratedBy(CxfSharedUtils.getApplicationOwner());
	}

	@Override
	protected void doCopyTransientProperties(CxsApplicationLicenseInfo srcObjInfo, CxsApplicationLicenseInfo destObjInfo) {
		if (logger.isDebugEnabled())
			logger.debug("[doCopyTransientProperties]");
		// Only the maxRecords map is carried over as a transient property.
		destObjInfo.setMaxRecords(srcObjInfo.getMaxRecords());
	}

	/**
	 * Before saving, fills a missing generatedBy, rebuilds the packed value and derives the key
	 * from it; on a workstation that canGenerate rejects, the key is cleared, so records saved
	 * there carry no key.
	 */
	@Override
	protected void doValidate(Object parObjInfo, boolean create, Map<String, String> errors) throws CxfException {
		CxsApplicationLicenseInfo objInfo = (CxsApplicationLicenseInfo) parObjInfo;
		if (logger.isDebugEnabled())
			logger.debug("[doValidate]");

		if (CxfJavaUtils.isValeurVide(objInfo.getGeneratedBy())) {
			objInfo.setGeneratedBy(CxfSharedUtils.getApplicationOwner());
		}

		// implode must run first, because the license key is computed from the freshly packed
		// value.
		implode(objInfo);
		if (canGenerate()) {
			objInfo.setLicenseKey(encryptValue(objInfo.getValue()));
		} else {
			objInfo.setLicenseKey(null);
		}
	}

	/**
	 * Packs limits, owner, generator, skip flag, dates and options into one string, then codes it.
	 * Example: limits {cxsProfil=5}, owner A, generator B, no skip flag gives
	 * cxsProfilcx_3_sep5cx_1_sepAcx_3_sepBcx_3_sep0cx_2_sep then expiry, options and created date,
	 * each followed by cx_2_sep.
	 */
	private void implode(ILicense licenseInfo) {
		StringBuilder sb = new StringBuilder();
		// Limit entries are joined with cx_2_sep in the map's iteration order, and that order
		// shapes the value and therefore the key.
		for (String key : licenseInfo.getMaxRecords().keySet()) {
			if (sb.length() > 0) {
				sb.append("cx_2_sep");
			}
			sb.append(key).append("cx_3_sep").append(licenseInfo.getMaxRecords().get(key));
		}
		// A null skipActivation is written as 0.
		sb.append("cx_1_sep").append(licenseInfo.getOwner()).append("cx_3_sep").append(licenseInfo.getGeneratedBy()).append("cx_3_sep").append((licenseInfo.getSkipActivation() == null ? 0 : licenseInfo.getSkipActivation().intValue()));
		sb.append("cx_2_sep").append(getTraduct().getDate(licenseInfo.getExpiryDate(), "yyyy.MM.dd")).append("cx_2_sep");
		// Null options leave an empty field between the two separators, which keeps the field
		// positions fixed.
		if (licenseInfo.getOptions() != null)
			sb.append(licenseInfo.getOptions());
		sb.append("cx_2_sep").append(getTraduct().getDate(licenseInfo.getCreatedDate(), "yyyy.MM.dd.HH.mm.ss")).append("cx_2_sep");

		licenseInfo.setValue(CxfSharedCxsApplicationLicense.codec(sb.toString(), 1));
	}

	/**
	 * Returns true only when encryptValue of computerName.user equals one of the fixed values
	 * listed for the current application id. controlCenter accepts seven values, jalreriaCX and
	 * chronolist accept the first three of them, and any other id returns false.
	 */
	public static boolean canGenerate() throws CxfException {
		// only known workstations (hashed computer name and user) may generate license keys
		if ("controlCenter".equalsIgnoreCase(CxfSharedUtils.getApplicationID())) {
			if (logger.isDebugEnabled())
				logger.debug("[canGenerate] " + CxfJavaUtils.getComputerName() + "." + CxfJavaUtils.getComputerUser());
			String currentValue = encryptValue(CxfJavaUtils.getComputerName() + "." + CxfJavaUtils.getComputerUser());

			if (currentValue.equals("c936753468cc59962486726ec333c7a9"))
				return true;
			if (currentValue.equals("4bc3820995ba1e6bc555c06243819f1e"))
				return true;
			if (currentValue.equals("1f24f2aa1c2ef8ea3e2d9e00a471ce48"))
				return true;

			if (currentValue.equals("4a5382209013ffb51384d05489231d7f"))
				return true;
			if (currentValue.equals("5fee38e6ef382380882bd86812b4577d"))
				return true;
			if (currentValue.equals("1225f6c20af18f5885b48ff66d8e3060"))
				return true;

			if (currentValue.equals("dd35824bb88809368bf11269d64c5d8f"))
				return true;
		} else if ("jalreriaCX".equalsIgnoreCase(CxfSharedUtils.getApplicationID()) || "chronolist".equalsIgnoreCase(CxfSharedUtils.getApplicationID())) {
			if (logger.isDebugEnabled())
				logger.debug("[canGenerate] " + CxfJavaUtils.getComputerName() + "." + CxfJavaUtils.getComputerUser());
			String currentValue = encryptValue(CxfJavaUtils.getComputerName() + "." + CxfJavaUtils.getComputerUser());

			if (currentValue.equals("c936753468cc59962486726ec333c7a9"))
				return true;
			if (currentValue.equals("4bc3820995ba1e6bc555c06243819f1e"))
				return true;
			if (currentValue.equals("1f24f2aa1c2ef8ea3e2d9e00a471ce48"))
				return true;
		}
		return false;
	}

	/**
	 * True only when saas.txt exists in the home directory and its content matches, ignoring case,
	 * encryptValue of computerName.user; any exception is logged and gives false.
	 */
	public static boolean isSAAS() {
		try {
			if (logger.isDebugEnabled())
				logger.debug("[isSAAS] " + CxfJavaUtils.getComputerName() + "." + CxfJavaUtils.getComputerUser());
			String currentValue = encryptValue(CxfJavaUtils.getComputerName() + "." + CxfJavaUtils.getComputerUser());

			File file = new File(CxfServerConfig.getInstance().getHomeDirectory(), "saas.txt");
			if (!file.exists()) {
				return false;
			}
			return currentValue.equalsIgnoreCase(CxfFileUtils.readFile(file));


		} catch (Exception e) {
			logger.error("[isSAAS] " + e.getMessage());
		}
		return false;
	}

	/**
	 * Wraps the input between two fixed strings before calling CxfJavaUtils.encrypt; every key and
	 * check in this class goes through here, so changing the wrapping invalidates all existing
	 * keys and activations.
	 */
	public static String encryptValue(String strValue) throws CxfException {
		return CxfJavaUtils.encrypt("1(2)3[4]5{6}7$8#9" + strValue + "9=8/7*6-5+4%3:2.1");
	}

	/**
	 * Reads the license file: line one is the key and line two is the packed value, and any later
	 * lines are ignored. It does not check the key against the value; testLicenseFile does that. A
	 * missing file or read error becomes a CxfException carrying the original message.
	 */
	public static CxsApplicationLicenseInfo readLicenseFile() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[readLicenseFile]");
		try {
			String fileName = CxfServerConfig.getInstance().getAppDirectory() + "/WEB-INF/classes/" + LICENSE_FILENAME;
			InputStream inpuStream = new FileInputStream(fileName);
			InputStreamReader in = new InputStreamReader(inpuStream, "UTF-8");
			BufferedReader input = new BufferedReader(in);

			String licenseKey = input.readLine();
			String licenseValue = input.readLine();

			input.close();
			in.close();
			inpuStream.close();

			CxsApplicationLicenseInfo info = new CxsApplicationLicenseInfo();
			info.setValue(licenseValue);
			info.setLicenseKey(licenseKey);
			CxfSharedCxsApplicationLicense.explode(info);
			return info;
		} catch (Exception ex) {
			logger.error("[readLicenseFile] " + ex.getMessage());
			throw new CxfException(ex.getMessage());
		}
	}

	/**
	 * Checks the license held by the schema context: the key must equal encryptValue of the value,
	 * and the expiry date must be present and not before the server's date and time. Every
	 * exception, including the two raised here, passes through convertToCxfException.
	 */
	@Override
	public CxsApplicationLicenseInfo testLicenseFile() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[testLicenseFile]");
		try {
			CxsApplicationLicenseInfo info = getSchemaContext().getApplicationLicenseInfo();
			if (!info.getLicenseKey().equals(encryptValue(info.getValue()))) {
				throw new CxfException(getTraduct().getString("errors.licenseFileInvalid"));
			}
			if (info.getExpiryDate() == null || info.getExpiryDate().before(getDateTimeFromServer())) {
				throw new CxfException(getTraduct().getString("errors.licenseFileExpired"));
			}
			return info;
		} catch (Exception ex) {
			logger.error("[testLicenseFile] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
	}

	/**
	 * Fills currentRecords with a row count for each key of maxRecords, then lets a registered
	 * extension add its own details. Failures are logged, not thrown, and nothing happens when
	 * there is no license.
	 */
	@Override
	public void loadCurrentLicenseDetails() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[loadCurrentLicenseDetails]");

		CxsApplicationLicenseInfo license = getBusinessContext().getApplicationLicenseInfo();
		if (license != null) {
			try {
				CxfSharedCxsApplicationLicense.explode(license);

				for (String objName : license.getMaxRecords().keySet()) {
					// Profiles are split by type: cxsProfil counts the rows whose type is not 25,
					// and cxsProfilPortail counts those whose type is 25.
					if ("cxsProfil".equalsIgnoreCase(objName)) {
						Query query = getEM().createQuery("Select count(1) from CxsProfilInfo obj where obj.type<>25");
						int nbRecords = ((Number) query.getSingleResult()).intValue();

						license.getCurrentRecords().put(objName, nbRecords);
					} else if ("cxsProfilPortail".equalsIgnoreCase(objName)) {
						Query query = getEM().createQuery("Select count(1) from CxsProfilInfo obj where obj.type=25");
						int nbRecords = ((Number) query.getSingleResult()).intValue();

						license.getCurrentRecords().put(objName, nbRecords);
					} else {
						// Any other key is turned into an entity name, for example maxAtelier
						// becomes MaxAtelierInfo; when that query fails, a warning is logged and 0
						// is recorded.
						String entityName = objName.substring(0, 1).toUpperCase() + objName.substring(1) + "Info";
						int nbRecords = 0;
						try {
							Query query = getEM().createQuery("Select count(1) from " + entityName + " obj");
							nbRecords = ((Number) query.getSingleResult()).intValue();
						} catch (Exception ex) {
							logger.warn("[loadCurrentLicenseDetails] " + ex.getMessage());
						}
						license.getCurrentRecords().put(objName, nbRecords);
					}
				}
				if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsApplicationLicense.class)) {
					((IBusinessExtensionCxsApplicationLicense) CxfBusinessExtensionFactory.get(IBusinessExtensionCxsApplicationLicense.class)).loadLicenseDetails(license, getBusinessContext());
				}
			} catch (Exception ex) {
				logger.error("[loadCurrentLicenseDetails] " + ex.getMessage());
			}
		}
	}

	/**
	 * Returns 0 if activation is skipped or the stored activation value matches, otherwise the
	 * trial days left, or -1 once the trial is over.
	 */
	@Override
	public Integer checkLicenseActivation() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[checkLicenseActivation]");
		if (getBusinessContext().getApplicationLicenseInfo().isSkipActivation())
			return LICENSE_ACTIVATED;

		int result;
		try {
			beginTransaction();
			CxsApplicationConfigBusiness applicationConfigBusiness = new CxsApplicationConfigBusiness(getBusinessContext());

			CxsApplicationConfigInfo activation = applicationConfigBusiness.getActivationKey();
			if (activation != null) {
				// The match uses InetAddress.getLocalHost, so a change of host address makes the
				// stored activation stop matching.
				if (activation.getValue().equals(encryptValue(InetAddress.getLocalHost().getHostAddress() + getBusinessContext().getApplicationLicenseInfo().getLicenseKey()))) {
					result = LICENSE_ACTIVATED;
				} else {
					// A stale entry is removed and flushed before the recursive call, so the
					// second pass finds no entry and falls through to the trial count.
					applicationConfigBusiness.remove(activation);
					getEM().flush();

					result = checkLicenseActivation();
				}
			} else {
				Calendar now = Calendar.getInstance();
				Calendar trialExpiration = Calendar.getInstance();
				trialExpiration.setTime(getBusinessContext().getApplicationLicenseInfo().getCreatedDate());
				trialExpiration.add(Calendar.DAY_OF_YEAR, TRAIL_DAYS);

				// Days are counted by stepping one day at a time until now is no longer before the
				// end, so part days round up. Example: the trial ends Jan 31 10:00 and now is Jan
				// 29 12:00; stepping to Jan 30 12:00 counts 1 and to Jan 31 12:00 counts 2, so 2
				// is returned. Exactly at the end, 0 is returned.
				if (!now.after(trialExpiration)) {
					int remainingDays = 0;
					while (now.before(trialExpiration)) {
						remainingDays++;
						now.add(Calendar.DAY_OF_YEAR, 1);
					}
					result = remainingDays;
				} else {
					result = LICENSE_ACTIVATION_REQUIRED;
				}
			}
			commitTransaction();

		} catch (Exception ex) {
			logger.error("[checkActivation] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}

		return result;
	}

	/**
	 * Posts the local IP and license key as a form to the license server. A 400 response throws
	 * its body as the message, and any other non-200 response throws its status code and reason.
	 * On success the body replaces the activation config entry, and the result is true only if a
	 * fresh activation check returns 0.
	 */
	@Override
	public Boolean activateLicense() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[activateLicense]");

		String response;
		try {
			beginTransaction();
			Client client = Client.create(new DefaultClientConfig());
			WebResource service = client.resource(CxfServerConfig.getInstance().getURLServerLicense() + "/rest/execute/activateLicense");

			MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
			formData.add(PARAM_IP, InetAddress.getLocalHost().getHostAddress());
			formData.add(PARAM_LICENSE_KEY, getBusinessContext().getApplicationLicenseInfo().getLicenseKey());

			ClientResponse clientResponse = (ClientResponse) service.type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(ClientResponse.class, formData);
			response = (String) clientResponse.getEntity(String.class);

			if (clientResponse.getStatus() != ClientResponse.Status.OK.getStatusCode()) {
				if (clientResponse.getStatus() == ClientResponse.Status.BAD_REQUEST.getStatusCode()) {
					throw new CxfException(response);
				} else {
					throw new CxfException(clientResponse.getClientResponseStatus().getStatusCode() + ": " + clientResponse.getClientResponseStatus().getReasonPhrase());
				}
			}

			CxsApplicationConfigBusiness applicationConfigBusiness = new CxsApplicationConfigBusiness(getBusinessContext());

			CxsApplicationConfigInfo activation = applicationConfigBusiness.getActivationKey();
			if (activation != null) {
				applicationConfigBusiness.remove(activation);
			}
			// The flush sends the removal to the database before an entry with the same key is
			// added.
			getEM().flush();

			activation = new CxsApplicationConfigInfo();
			activation.setKey("cxf.license.activationKey");
			activation.setValue(response);
			applicationConfigBusiness.add(activation);

			commitTransaction();

		} catch (Exception ex) {
			logger.error("[activateLicense] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}

		// The check runs after the commit, in a transaction of its own.
		if (checkLicenseActivation() == LICENSE_ACTIVATED)
			return true;

		return false;
	}

	/**
	 * Counts the days left until expiryDate in the same way as the trial count: partial days round
	 * up, exactly at expiry gives 0, and after it gives -1.
	 */
	@Override
	public Integer checkLicenseExpiration() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[checkLicenseExpiration]");

		int result;
		try {
			beginTransaction();
			CxsApplicationLicenseInfo applicationLicenseInfo = getBusinessContext().getApplicationLicenseInfo();

			Calendar now = Calendar.getInstance();

			Calendar licenseExpiration = Calendar.getInstance();
			licenseExpiration.setTime(applicationLicenseInfo.getExpiryDate());

			if (!now.after(licenseExpiration)) {
				int remainingDays = 0;
				while (now.before(licenseExpiration)) {
					remainingDays++;
					now.add(Calendar.DAY_OF_YEAR, 1);
				}
				result = remainingDays;
			} else {
				result = LICENSE_ACTIVATION_REQUIRED;
			}
			commitTransaction();

		} catch (Exception ex) {
			logger.error("[checkLicenseExpiration] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}

		return result;
	}

	/**
	 * Asks the license server for new license content, using the current key when the argument is
	 * null. A non-empty reply is installed, and the result is true when the new license has not
	 * yet expired; an empty reply writes nothing and returns false.
	 */
	@Override
	public Boolean renewLicense(String licenseKey) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[renewLicense]");
		boolean result = false;
		String response;
		try {
			beginTransaction();
			Client client = Client.create(new DefaultClientConfig());
			WebResource service = client.resource(CxfServerConfig.getInstance().getURLServerLicense() + "/rest/execute/renewLicense");

			MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
			formData.add(PARAM_IP, InetAddress.getLocalHost().getHostAddress());
			formData.add(PARAM_LICENSE_KEY, licenseKey == null ? getBusinessContext().getApplicationLicenseInfo().getLicenseKey() : licenseKey);

			ClientResponse clientResponse = (ClientResponse) service.type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(ClientResponse.class, formData);
			response = (String) clientResponse.getEntity(String.class);

			if (clientResponse.getStatus() != ClientResponse.Status.OK.getStatusCode()) {
				if (clientResponse.getStatus() == ClientResponse.Status.BAD_REQUEST.getStatusCode()) {
					throw new CxfException(response);
				} else {
					throw new CxfException(clientResponse.getClientResponseStatus().getStatusCode() + ": " + clientResponse.getClientResponseStatus().getReasonPhrase());
				}
			}

			if (CxfJavaUtils.isValeurNonVide(response)) {
				uploadLicenseContent(response);
				result = checkLicenseExpiration() >= LICENSE_ACTIVATED;
			}

			commitTransaction();

		} catch (Exception ex) {
			logger.error("[renewLicense] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}

		return result;
	}

	/**
	 * Accepts content only if it splits on newlines into exactly two lines and the trimmed first
	 * line equals encryptValue of the trimmed second. Trimming also strips the carriage return
	 * left by Windows line endings. The content is then written to the file, copied when needed,
	 * and reloaded into the schema context.
	 */
	private void uploadLicenseContent(String content) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[uploadLicenseContent]");
		try {

			String[] content2 = content.split("\n");
			if (content2 == null || content2.length != 2 || !content2[0].trim().equals(encryptValue(content2[1].trim()))) {
				throw new CxfException(getTraduct().getString("errors.licenseFileInvalid"));
			}

			String fileName = CxfServerConfig.getInstance().getAppDirectory() + "/WEB-INF/classes/" + LICENSE_FILENAME;
			OutputStream outputStream = new FileOutputStream(fileName);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
			out.write(content);
			out.close();

			// Outside SAAS mode, a copy that already exists in the install directory is
			// overwritten too; no new file is created there.
			if (!CxfServerConfig.getInstance().isSAAS()) {
				String installDirectory = CxfServerConfig.getInstance().getInstallDirectory();
				if (CxfJavaUtils.isValeurNonVide(installDirectory)) {
					String appContext = CxfServerConfig.getInstance().getAppContext();
					if (appContext.startsWith("/"))
						appContext = appContext.substring(1);

					// Example: with app context /app, licence_app.dat is tried first, then
					// licence.dat.
					File installFile = new File(installDirectory, LICENSE_FILENAME.replace(".dat", "_" + appContext + ".dat"));
					if (!installFile.exists())
						installFile = new File(installDirectory, LICENSE_FILENAME);

					if (installFile.exists()) {
						outputStream = new FileOutputStream(installFile);
						out = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
						out.write(content);
						out.close();
					}
				}
			}

			// Reloading from disk makes later checks such as checkLicenseExpiration see the new
			// license.
			getSchemaContext().setApplicationLicenseInfo(readLicenseFile());

		} catch (Exception ex) {
			logger.error("[uploadLicenseContent] " + ex.getMessage());
			throw convertToCxfException(ex);
		}

	}

	/**
	 * Loads license content from a file in the temp directory. The file is used only if it exists
	 * and its canonical path lies inside that directory; otherwise nothing happens.
	 */
	@Override
	public void submitLicenseFile(String fileName) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[submitLicenseFile]");
		try {
			String dirName = getDirectories().getTempDirectory();
			if (CxfJavaUtils.isValeurNonVide(dirName)) {

				// The name is appended to the directory string directly, with no separator added.
				File newFile = new File(dirName + fileName);
				if (newFile.exists() && isInsideDirectory(new File(dirName), newFile)) {
					uploadLicenseContent(CxfFileUtils.readFile(newFile));
				}
			}
		} catch (Exception ex) {
			logger.error("[submitLicenseFile] " + ex.getMessage());
			throw convertToCxfException(ex);
		}

	}

	/**
	 * Canonical paths resolve .. and links, so a name like ../x is rejected. The trailing
	 * separator keeps /tmp/abc from matching /tmp/abcdef.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws java.io.IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Returns null for a null key. One fixed literal key yields an unsaved license created now and
	 * expiring six months later, with three limits and a packed value but no licenseKey. Any other
	 * key is looked up among the stored records.
	 */
	public CxsApplicationLicenseInfo checkApplicationLicense(String applicationLicenseKey) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[checkApplicationLicense]");
		if (applicationLicenseKey == null)
			return null;

		if ("MARIAGE100".equals(applicationLicenseKey)) {
			CxsApplicationLicenseInfo result = new CxsApplicationLicenseInfo();

			Calendar c = Calendar.getInstance();
			result.setCreatedDate(c.getTime());
			c.add(Calendar.MONTH, 6);
			result.setExpiryDate(c.getTime());
			result.getMaxRecords().put("cxsProfil", 5);
			result.getMaxRecords().put("maxParticipants", 100);
			result.getMaxRecords().put("maxAtelier", 5);
			implode(result);
			return result;
		}
		return findByLicenseKey(applicationLicenseKey);
	}

	/**
	 * Only a registered license extension can supply a free license; without one, this always
	 * throws.
	 */
	public CxsApplicationLicenseInfo getFreeLicence(String email, String appURL) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getFreeLicence]");
		if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsApplicationLicense.class))
			return ((IBusinessExtensionCxsApplicationLicense) CxfBusinessExtensionFactory.get(IBusinessExtensionCxsApplicationLicense.class)).getFreeLicense(email, appURL, getBusinessContext());
		throw new CxfException("There is no free license for this application");
	}
}
