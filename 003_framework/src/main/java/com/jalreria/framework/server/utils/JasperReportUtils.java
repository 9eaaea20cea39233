/*
 * Compiles JasperReports templates found in a reports directory, fills them with parameters and a
 * database connection, and exports the result to a file. compileReport turns a report name into
 * its .jrxml/.jasper pair, compiles the report when no compiled file exists, loads it, and then
 * walks its subreports to recompile any that are missing or older than their source.
 * executeJasperToFile builds the parameter map and opens a pooled connection, then compiles and
 * fills the report. It picks an exporter from the format name and writes the output to a temporary
 * file in the object's document directory, closing the connection afterwards. getParameters builds
 * a similar map from a web request, and initJasperJars/getJasperJars keep a one-time list of
 * library jars joined into a classpath string.
 */
package com.jalreria.framework.server.utils;

import com.jalreria.framework.business.dao.utils.CxfJPADirectUtils;
import com.jalreria.framework.server.context.CxfSchemaDirectories;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.web.CxfWebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRSubreport;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXmlExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.util.JRElementsVisitor;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRVisitorSupport;
import net.sf.jasperreports.engine.util.SimpleFileResolver;

import org.apache.log4j.Logger;

/**
 * @description
 * Utilities for Jasper Reports
 */
public class JasperReportUtils {
	private static Logger logger = Logger.getLogger(JasperReportUtils.class);

    /**
     * Stays null until the first initJasperJars call. After that it is never rebuilt, so later
     * calls with a different libraries path have no effect.
     */
    private static List<String> jasperJars = null;

    /**
     * compile the report if needed and recompile outdated subreports
     */
    public static synchronized JasperReport compileReport(final String reportName, final String path) throws JRException, CxfException {
        if (logger.isDebugEnabled()) logger.debug("[compileReport]");
        // Removes one known extension so that "sales.jrxml", "sales.jasper" and "sales" all become
        // the base name "sales". Using reportName.length() gives the same value here because
        // currentReportName still equals reportName.
        String currentReportName = reportName;
        if (currentReportName.endsWith(".jrxml"))
            currentReportName = currentReportName.substring(0,reportName.length() - ".jrxml".length());
        else if (currentReportName.endsWith(".jasper"))
            currentReportName = currentReportName.substring(0,reportName.length() - ".jasper".length());

        File reportFile = new File(path, currentReportName + ".jrxml");
        // Rejects names such as "../other" that resolve outside path before the file is looked at
        // or compiled.
        checkInsideDirectory(path, reportFile);
        if (!reportFile.exists())
            throw new CxfException("Can not find report " + reportFile.getAbsolutePath());

        File compiledReportFile = new File(path, currentReportName + ".jasper");
        checkInsideDirectory(path, compiledReportFile);
        // The top-level report is compiled only when no .jasper exists; an existing compiled file
        // is reused as it is, without the age check applied to subreports below.
        if (!compiledReportFile.exists())
        {
            JasperCompileManager.compileReportToFile(reportFile.getPath(), compiledReportFile.getPath());
            if (!compiledReportFile.exists())
                throw new CxfException("Compiled report " + compiledReportFile.getAbsolutePath() + " not found");
        }

        // Because the method is synchronized on the class, concurrent callers cannot compile or
        // load the same files at the same time.
        JasperReport jr =  (JasperReport)JRLoader.loadObjectFromFile(compiledReportFile.getPath());
        
        // The visitor reads each subreport expression as a literal file name, for example
        // "\"detail.jasper\"" becomes detail.jasper with source detail.jrxml. A failure for one
        // subreport is only logged, and the main report is still returned.
        JRElementsVisitor.visitReport(jr, new JRVisitorSupport()
        {
            @Override
			public void visitSubreport(JRSubreport subreport)
            {
                String compiledSubreportName = subreport.getExpression().getText();

                // Strips one leading and one trailing double quote so that a string-literal
                // expression becomes a bare file name relative to path.
                if (compiledSubreportName.startsWith("\""))
                    compiledSubreportName = compiledSubreportName.substring(1);

                if (compiledSubreportName.endsWith("\""))
                    compiledSubreportName = compiledSubreportName.substring(0, compiledSubreportName.length() - 1);

                try
                {
                	// replace swaps every occurrence of ".jasper" in the name, not only the
                	// suffix.
                	String sourceSubreportName = compiledSubreportName.replace(".jasper", ".jrxml");
                	File compiledSubreport = new File(path, compiledSubreportName);
                    File sourceSubreport = new File(path, sourceSubreportName);
                    checkInsideDirectory(path, compiledSubreport);
                    checkInsideDirectory(path, sourceSubreport);
                    // Recompiles when the compiled file is missing or older than its source. If
                    // the source is missing, File.lastModified returns 0, so an existing compiled
                    // subreport is kept.
                    if ( (!compiledSubreport.exists()) ||
                         (compiledSubreport.lastModified() < sourceSubreport.lastModified()) ) {
                        JasperCompileManager.compileReportToFile(sourceSubreport.getPath(), 
                        		                                 compiledSubreport.getPath());
                        if (!compiledSubreport.exists())
                            throw new CxfException("Compiled report " + compiledSubreport.getAbsolutePath() + " not found");
                    }
                }
                catch(Exception e)
                {
                	// Directory-check failures, compile errors and the CxfException just above all
                	// end up here and are swallowed for this subreport only.
                	logger.error("[compileReport] compile subreport " + compiledSubreportName + "\n" +
                			     e.getMessage());
                }
            }
        });
        
        return jr;
    }

    /**
     * ensure that a report file lies within the given reports directory
     */
    private static void checkInsideDirectory(String path, File file) throws CxfException {
        try {
            // Canonical paths resolve ".", ".." and symbolic links. For example, with path
            // "/data/reports", the name "../secret.jrxml" becomes "/data/secret.jrxml" and is
            // rejected.
            String basePath = new File(path, "").getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/reports2/x" from passing the
            // prefix test against "/data/reports". An IOException from canonicalising is rethrown
            // as a CxfException.
            if (!basePath.endsWith(File.separator))
                basePath += File.separator;
            if (!file.getCanonicalPath().startsWith(basePath))
                throw new CxfException("Report " + file.getPath() + " is outside the reports directory");
        } catch (IOException e) {
            throw new CxfException(e.getMessage());
        }
    }

    /**
     * prepare the jars
     */
    public static synchronized void initJasperJars(String librariesPath) {
        // Only the first call scans the directory; synchronized keeps two first callers from both
        // building the list.
        if (jasperJars == null) {
            jasperJars= new ArrayList<String>();
            // Ensures a trailing separator so file names can be appended directly to form full
            // paths.
            if ((!librariesPath.endsWith("/")) && (!librariesPath.endsWith("\\")))
                librariesPath+= "/";
            // list() returns null when the path is not a readable directory. The loop then throws
            // a NullPointerException, and jasperJars is left as an empty non-null list, so later
            // calls skip the scan.
            String [] fileNames= new File(librariesPath).list();
            // The match ignores case and keeps only jars whose names start with "itext" or
            // "jasperreports", such as "ITEXT-core.jar".
            for( String fileName: fileNames)
                if (fileName.toLowerCase().startsWith("itext") && fileName.toLowerCase().endsWith(".jar"))
                    jasperJars.add(librariesPath + fileName);
                else if (fileName.toLowerCase().startsWith("jasperreports") && fileName.toLowerCase().endsWith(".jar"))
                    jasperJars.add(librariesPath + fileName);
        }
    }

    /**
     * getJasperJars
     */
    public static String getJasperJars() {
        // Joins the paths with the platform path separator (":" on Unix, ";" on Windows). The
        // result is "" if initJasperJars has not run or no jar matched.
        StringBuffer result= new StringBuffer();
        if (jasperJars != null)
            for (int i= 0; i < jasperJars.size(); i++) {
                if (i != 0)
                    result.append(System.getProperty("path.separator"));
                result.append(jasperJars.get(i));
            }

        return result.toString();
    }

    /**
     * getParameters
     */
    public static HashMap<String, Object> getParameters(HttpServletRequest request) throws CxfException {
        // Fills the map in a fixed order, which decides precedence. A "cx." request parameter can
        // replace the resolver or locale entries set before it, but not the connection, business
        // context or image URL entries set after it.
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        CxfSchemaDirectories directories = CxfWebUtils.getDirectories(request);

        // The resolver makes relative resources in the report, such as images or subreports, load
        // from the reports directory.
        parameters.put(JRParameter.REPORT_FILE_RESOLVER, new SimpleFileResolver(new File(directories.getReportsDirectory())));
        CxfSessionContext sessionContext = CxfWebUtils.getSessionContext(request.getSession());

        parameters.put(JRParameter.REPORT_LOCALE, sessionContext.getLocale());

        Enumeration allParameters = request.getParameterNames();
        while (allParameters.hasMoreElements()) {
            String parameterName = (String)allParameters.nextElement();
            // Every "cx."-prefixed request parameter is added without its prefix and always as a
            // String; for example, cx.year=2020 becomes "year" mapped to "2020".
            if (parameterName.startsWith("cx."))
                parameters.put(parameterName.substring("cx.".length()), request.getParameter(parameterName));
        }

        // The connection is opened here and handed to the caller inside the map; nothing in this
        // method closes it.
        parameters.put(JRParameter.REPORT_CONNECTION, new CxfJPADirectUtils(sessionContext.getSchemaContext().
        		                                                                           getPoolConfig()).
                                                                                           getConnection());
        parameters.put("businessContext", CxfWebUtils.getNewBusinessContext(request.getSession()));
        
        // IMGURLDIR and CX_IMGURL get the same value: the request's base URL, then
        // "/.cxuDownload?contextDir=", then the schema name.
        parameters.put("IMGURLDIR", CxfWebUtils.getBaseUrl(request) + "/.cxuDownload?contextDir=" + 
        		                    sessionContext.getSchemaContext().getSchemaName());
        
        parameters.put( "CX_IMGURL",    CxfWebUtils.getBaseUrl(request) + "/.cxuDownload?contextDir=" + 
        		                        sessionContext.getSchemaContext().getSchemaName() );

        return parameters;
    }

    /**
     * executeJasperToFile
     */
    public static File executeJasperToFile(String objectName, String reportFileName,
                                           String reportOutput, Map<String, String> reportParameters,
                                          CxfSessionContext sessionContext) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[executeJasperToFile]");
        
        // Required arguments are checked before any connection is opened, so these failures need
        // no cleanup.
        if (reportFileName == null)
            throw new CxfException("Parameter 'filename' not found");

        if (reportOutput == null)
            throw new CxfException("Parameter 'format' not found");

        CxfSchemaDirectories directories = sessionContext.getSchemaContext().getDirectories();

        String reportsDir= directories.getReportsDirectory();
        if (reportsDir == null)
            throw new CxfException("Reports directory not defined");
        
        Connection databaseConnection = null;

        try {
            HashMap<String, Object> parameters = new HashMap<String, Object>();

            parameters.put(JRParameter.REPORT_FILE_RESOLVER, new SimpleFileResolver(new File(directories.getReportsDirectory())));
            // Unlike getParameters, the locale here comes from the session's translator.
            parameters.put(JRParameter.REPORT_LOCALE, sessionContext.getTraduct().getLocale());

            // Caller values are added after the resolver and locale and can replace them. The
            // connection is put afterwards, so a caller cannot override it.
            parameters.putAll(reportParameters);

            databaseConnection = new CxfJPADirectUtils(sessionContext.getSchemaContext().
            		                                             getPoolConfig()).
            		                                             getConnection();

            parameters.put(JRParameter.REPORT_CONNECTION, databaseConnection);

            // Compilation runs after the connection is opened, so a compile failure still reaches
            // the finally block that closes it.
            JasperReport jasperReport = compileReport(reportFileName, reportsDir);
            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameters);

            JRExporter exporter= null;
            // The format is matched ignoring case. An unknown format throws inside the try, and
            // the catch rewraps it with the same message because it has no cause.
            if ("HTML".equalsIgnoreCase(reportOutput))
                exporter= new JRHtmlExporter();
            else if ("PDF".equalsIgnoreCase(reportOutput))
                exporter= new JRPdfExporter();
            else if ("XLS".equalsIgnoreCase(reportOutput))
                exporter= new JRXlsExporter();
            else if ("XLSX".equalsIgnoreCase(reportOutput))
                exporter= new JRXlsxExporter();
            else if ("DOCX".equalsIgnoreCase(reportOutput))
                exporter= new JRDocxExporter();
            else if ("CSV".equalsIgnoreCase(reportOutput))
                exporter= new JRCsvExporter();
            else if ("RTF".equalsIgnoreCase(reportOutput))
                exporter= new JRRtfExporter();
            else if ("XML".equalsIgnoreCase(reportOutput))
                exporter= new JRXmlExporter();
            else if ("TEXT".equalsIgnoreCase(reportOutput)) {
                exporter= new JRTextExporter();
                // The text exporter lays the page out on a character grid, and each character cell
                // is set to 10 by 10.
                exporter.setParameter(JRTextExporterParameter.CHARACTER_WIDTH, new Integer(10));
                exporter.setParameter(JRTextExporterParameter.CHARACTER_HEIGHT, new Integer(10));
            } else
                throw new CxfException("Unknown export format '" + reportOutput + "' for report.");
            
            // Drops only the last extension: "sales.jrxml" gives "sales" and "sales" stays
            // unchanged. The temp file then gets the prefix "sales-" and the lower-cased format as
            // its suffix, for example ".pdf", ".xlsx" or ".text".
            String reportFileNameNoExt = reportFileName.lastIndexOf(".") < 0 ? reportFileName
                                         : reportFileName.substring(0, reportFileName.lastIndexOf("."));
            File destFile = directories.getTempFileInDir(directories.getDocumentDirectory(objectName),
                                                         reportFileNameNoExt + "-", "." + reportOutput.toLowerCase());
            FileOutputStream fileOutputStream = new FileOutputStream(destFile);

            // UTF-8 affects the character-based exporters such as HTML, CSV, XML and text.
            exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, fileOutputStream);
            exporter.exportReport();

            fileOutputStream.flush();
            fileOutputStream.close();
            return destFile;
        }
        catch(Exception ex) {
        	logger.error("[executeJasperToFile] " + ex.getMessage());
            // Every failure leaves as a CxfException. It carries the cause's message when there is
            // one, so the caller sees the underlying error rather than a wrapper's text.
            throw new CxfException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
        } finally {
            // Runs on success and on failure. An SQLException while closing is ignored so it
            // cannot replace the returned file or the thrown CxfException.
            try {
                if (databaseConnection != null) {
                    if ( ! databaseConnection.isClosed())
                        databaseConnection.close();
                }
            } catch (SQLException ex) {
            }
        }
    }
}
