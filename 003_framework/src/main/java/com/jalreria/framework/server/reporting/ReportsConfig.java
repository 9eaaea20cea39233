package com.jalreria.framework.server.reporting;

import com.jalreria.framework.server.context.CxfSchemaDirectories;
import com.jalreria.framework.server.utils.CxfFileUtils;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsReportInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports configuration: report descriptions by object name, loaded from XML resources
 */
public class ReportsConfig {
	private static Logger logger = org.apache.log4j.Logger.getLogger(ReportsConfig.class);
	
	private static final String FRAMEWORK_REPORTING_PATH = "/com/jalreria/framework/server/reporting/";
	/**
	 * Static and shared by every instance: files added here are loaded by every later loadConfig
	 * call.
	 */
	private static List<String> appReportFiles = new ArrayList<String>();
	private Map<String, XMLReportObject> objNameToReports = null;
	
	/**
	 * load framework and application reports descriptions and copy report files into reports directory
	 */
	public ReportsConfig loadConfig(CxfSchemaDirectories directories) {
		logger.info("[loadConfig]");
		try {
			JAXBContext context = JAXBContext.newInstance(XMLReports.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			
			// The map is rebuilt on every load, so a reload drops earlier registrations.
			objNameToReports = new HashMap<String, XMLReportObject>();
			XMLReports xmlReports;

			// Reports FrameWork
			//   first : load all report descriptions in order to know all reports possible
			//   second : copy jrxml into reports directory
			InputStream xmlStream = ReportsConfig.class.getResourceAsStream(FRAMEWORK_REPORTING_PATH + "reports.xml");
			// The framework file is loaded first, so application files add to its objects and can
			// override its report files in the reports directory.
			xmlReports = (XMLReports)unmarshaller.unmarshal(xmlStream);
			registerXMLReports(directories, xmlReports, FRAMEWORK_REPORTING_PATH);
			
			// Reports Application
			for (String otherRessourceFile:appReportFiles) {
				xmlStream = ReportsConfig.class.getResourceAsStream(otherRessourceFile);
				if (xmlStream != null) {
					xmlReports = (XMLReports)unmarshaller.unmarshal(xmlStream);
					// Report files are looked up next to the XML file, e.g. "/app/rep/reports.xml"
					// gives "/app/rep/".
					registerXMLReports(directories, xmlReports, otherRessourceFile.substring(0, otherRessourceFile.lastIndexOf("/")+1));
				}
			}
		}
		catch (Exception e) {
			// Errors are only logged, so a failed load returns a config with whatever was
			// registered before the failure.
			e.printStackTrace();
			logger.fatal("[loadConfig] error=" + e.getMessage());
		}
		return this;
	}

	/**
	 * register the reports descriptions and copy their files into the reports directory
	 * @param reports
	 */
	private void registerXMLReports(CxfSchemaDirectories directories, XMLReports reports, String copyFromRessourceDir) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[registerXMLReports]");

		try {
			// register list of reports
			for (XMLReportObject repObject:reports.getObjects()) {
				// register XMLReport description in map key=module object name & value=Xml Object description
				XMLReportObject appReports = objNameToReports.get(repObject.getName());
				if (appReports == null) {
					objNameToReports.put(repObject.getName(), repObject);
				}
				else {
					// A second description for the same object name appends its reports to the
					// first one instead of replacing it.
					appReports.getReports().addAll(repObject.getReports());
				}

				// copy report files from ressources directory into destination directory
				// and remove compiled file if it's a jrxml (parameters might have changed)
				if (copyFromRessourceDir != null) {
					List<String> reportsToCopy = new ArrayList<String>();
					for (XMLReportDesc repDesc:repObject.getReports()) {
						reportsToCopy.add(repDesc.getFileName());
						if (repDesc.getFileName().endsWith(".jrxml") && repDesc.getSubreports() != null) {  
							for (XMLReportSubreport subreportInfo:repDesc.getSubreports()) {
								// Only .jrxml subreports are copied; other subreport files are
								// expected to be listed as reports or common files.
								if (subreportInfo.getFileName().endsWith(".jrxml")) reportsToCopy.add(subreportInfo.getFileName());
							}
						}
					}
					String dirReports = directories.getReportsDirectory();
					for (String reportFileName:reportsToCopy) {
						InputStream repStream = ReportsConfig.class.getResourceAsStream(copyFromRessourceDir+reportFileName);
						if (repStream == null) {
							// A file missing beside the application XML is taken from the
							// framework resources; if neither exists it is skipped without error.
							repStream = ReportsConfig.class.getResourceAsStream(FRAMEWORK_REPORTING_PATH+reportFileName);
						}
						if (repStream != null) {
							CxfFileUtils.writeFile(new File(dirReports + reportFileName), repStream);
							// supprime le fichier compilé si existant (car le JRXML copié en local peut avoir changé)
	    					if (reportFileName.endsWith(".jrxml")) {
	    						File compiledReport = new File(dirReports + reportFileName.replace(".jrxml", ".jasper"));
	    						// Deleting the .jasper makes the copied .jrxml be compiled again,
	    						// e.g. "list.jrxml" removes "list.jasper".
	    						if (compiledReport.exists()) compiledReport.delete();
	    					}
						}
					}
				}
			}
			
			// Common Files : copy common files in report directory
			if (reports.getCommonFiles() != null && reports.getCommonFiles().isEmpty() == false) {
				for (XMLReportCommonFile commonFile:reports.getCommonFiles()) {
					if (copyFromRessourceDir != null) {
						String dirReports = directories.getReportsDirectory();
						InputStream repStream = ReportsConfig.class.getResourceAsStream(copyFromRessourceDir+commonFile.getName());
						if (repStream != null) {
							CxfFileUtils.writeFile(new File(dirReports + commonFile.getName()), repStream);
						}
					}
				}
			}
		}
		catch (Exception ex) {
			logger.error("[registerXMLReports] " + ex.getMessage());
			throw new CxfException(ex.getMessage());
		}
	}
	
	/**
	 * add an application reports XML resource file to load
	 */
	public static void addAppReportFile(String reportXMLFilePath) {
		logger.info("[addAppReportFile]");
		appReportFiles.add(reportXMLFilePath);
	}
	
	
	/**
	 * @return the registered object names, null if not loaded
	 */
	public Collection<String> getReports() {
		// Returns the live key set of the map, not a copy.
		return objNameToReports==null?null:objNameToReports.keySet();
	}
	
	/**
	 * @param objName
	 * @return the reports of the object, null if not loaded
	 */
	public XMLReportObject getReports(String objName) {
		return objNameToReports==null?null:objNameToReports.get(objName);
	}
	
	/**
	 * @param reportDesc
	 * @return the parameters as JSON array, null if none or on error
	 */
	public static String getReportParametersAsJSON(XMLReportDesc reportDesc) {
		if (logger.isDebugEnabled()) logger.debug("[getReportParametersAsJSON]");
		try {
			// No parameters gives null rather than an empty JSON array, and toXMLReportDesc reads
			// null back as no parameters.
			if (reportDesc.getParameters() == null || reportDesc.getParameters().isEmpty()) return null;
			
			JSONArray jsonArray = new JSONArray();
			for (XMLReportParameter parameterDesc:reportDesc.getParameters()) {
				JSONObject jsonParam = new JSONObject();
				jsonParam.put("name", parameterDesc.getName());
				// Empty optional fields are left out of the JSON, so the reverse conversion only
				// sets fields that have a key.
				if (CxfJavaUtils.isValeurNonVide(parameterDesc.getProperty())) jsonParam.put("property", parameterDesc.getProperty());
				if (CxfJavaUtils.isValeurNonVide(parameterDesc.getSessionAttribute())) jsonParam.put("sessionAttribute", parameterDesc.getSessionAttribute());
				if (CxfJavaUtils.isValeurNonVide(parameterDesc.getValue())) jsonParam.put("value", parameterDesc.getValue());
				jsonArray.put(jsonParam);
			}
			return jsonArray.toString();
		}
		catch(Exception e) {
			logger.warn("[getReportParametersAsJSON] " + e.getMessage());
			return null;
		}
	}

	/**
	 * @param reportDesc
	 * @return the subreports as JSON array, null if none or on error
	 */
	public static String getReportSubreportsAsJSON(XMLReportDesc reportDesc) {
		if (logger.isDebugEnabled()) logger.debug("[getReportSubreportsAsJSON]");
		try {
			if (reportDesc.getSubreports() == null || reportDesc.getSubreports().isEmpty()) return null;
			
			JSONArray jsonArray = new JSONArray();
			for (XMLReportSubreport subreportDesc:reportDesc.getSubreports()) {
				JSONObject jsonSubreport = new JSONObject();
				jsonSubreport.put("fileName", subreportDesc.getFileName());
				jsonArray.put(jsonSubreport);
			}
			return jsonArray.toString();
		}
		catch(Exception e) {
			logger.warn("[getReportSubreportsAsJSON] " + e.getMessage());
			return null;
		}
	}

	/**
	 * @param reportinfo
	 * @return the report description, null if reportinfo is null
	 */
	public static XMLReportDesc toXMLReportDesc(CxsReportInfo reportinfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[toXMLReportDesc]");
		if (reportinfo == null) return null;
		
		try {
			XMLReportDesc reportDesc = new XMLReportDesc();
			reportDesc.setFileName(reportinfo.getFileName());
			reportDesc.setKey(reportinfo.getTitleKey());
			reportDesc.setOutput(reportinfo.getOutput());

			// parameters
			if (CxfJavaUtils.isValeurNonVide(reportinfo.getParameters())) {
				JSONArray jsonArray = new JSONArray(reportinfo.getParameters());
				reportDesc.setParameters(new ArrayList<XMLReportParameter>());
				for (int i=0;i<jsonArray.length();i++) {
					JSONObject jsonParam = jsonArray.getJSONObject(i);
					XMLReportParameter xmlParam = new XMLReportParameter();
					// Each parameter must have a "name"; a missing one throws and is rethrown as
					// CxfException.
					xmlParam.setName(jsonParam.getString("name"));
					if (jsonParam.has("property") == true) xmlParam.setProperty(jsonParam.getString("property"));
					if (jsonParam.has("sessionAttribute") == true) xmlParam.setSessionAttribute(jsonParam.getString("sessionAttribute"));
					if (jsonParam.has("value") == true) xmlParam.setValue(jsonParam.getString("value"));
					reportDesc.getParameters().add(xmlParam);
				}
			}
			
			// subreports
			if (CxfJavaUtils.isValeurNonVide(reportinfo.getSubreports())) {
				JSONArray jsonArray = new JSONArray(reportinfo.getSubreports());
				reportDesc.setSubreports(new ArrayList<XMLReportSubreport>());
				for (int i=0;i<jsonArray.length();i++) {
					JSONObject jsonSubreport = jsonArray.getJSONObject(i);
					XMLReportSubreport xmlSubreport = new XMLReportSubreport();
					xmlSubreport.setFileName(jsonSubreport.getString("fileName"));
					reportDesc.getSubreports().add(xmlSubreport);
				}
			}
				
			return reportDesc;
		}
		catch(Exception e) {
			throw new CxfException(e.getMessage());
		}
	}
	
	/**
	 * @param reportDesc
	 * @return the report info
	 */
	public static CxsReportInfo toCxsReportInfo(XMLReportDesc reportDesc) {
		if (logger.isDebugEnabled()) logger.debug("[toCxsReportInfo]");
		
		CxsReportInfo reportInfo = new CxsReportInfo();
		// reportDesc must not be null; unlike toXMLReportDesc there is no null check.
		reportInfo.setFileName(reportDesc.getFileName());
		reportInfo.setTitleKey(reportDesc.getKey());
		// getOutput never returns null, so a description with no output is stored as "PDF".
		reportInfo.setOutput(reportDesc.getOutput());
		reportInfo.setParameters(getReportParametersAsJSON(reportDesc));
		reportInfo.setSubreports(getReportSubreportsAsJSON(reportDesc));

		return reportInfo;
	}
	
}
