/*
 * Turns an HTTP request into a rendered Jasper report written straight to the response. The report
 * name and format are required, and the report parameters are built from the request by
 * JasperReportUtils. The report is compiled from the configured reports directory and filled, then
 * an exporter picked by format streams the result. A JDBC connection passed as REPORT_CONNECTION
 * is closed when the request ends, whether it succeeds or fails. Errors are logged and their
 * message is written into the response body instead of being thrown.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.server.context.CxfSchemaDirectories;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.server.utils.JasperReportUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.web.CxfWebUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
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
import net.sf.jasperreports.web.util.WebHtmlResourceHandler;

import org.apache.log4j.Logger;

/**
 * Servlet responsable de générer les rapports Jasper.
 * 
 * Cette servlet génère les rapports au format PDF, RTF, HTML, XLS, XLSX, DOCX, CSV, TXT, XML.
 * 
 * Les paramètres suivant sont acceptés :
 * <ul>
 * <li>'filename' : le nom du rapport (ce nom est ajouté au répertoire configuré des rapports)
 * <li>'format' : le format de sortie du document (voir plus haut)
 * <li>autres : nom de paramètre Jasper Report (Object)
 * </ul>
 * 
 */
public class CxuJasperReportsServlet extends HttpServlet {
	/** Logger */
	private final static Logger logger = Logger.getLogger(CxuJasperReportsServlet.class);

	/**
	 * Default serial number
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructeur par défaut
	 */
	public CxuJasperReportsServlet() {
		super();
	}

	/**
	 * Traite la requête.
	 * 
	 * Vérifie la présence des paramètres du rapport.
	 * 
	 * Détermine en fonction du paramètre format le type d'exporteur (html, pdf, xls, xlsx, docx, csv, rtf, xml, text)
	 * 
	 * Exporte la sortie du rapport dans la sortie de la servlet.
	 * 
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		logger.info("[service]");

		// Declared outside both try blocks so the finally can close the connection even if
		// compiling, filling or exporting fails.
		Connection databaseConnection = null;
		try {
			try {
				// Obtient les paramètres.
				final String reportFileName = request.getParameter("filename");
				// A missing parameter raises CxfException, which the inner catch writes into the
				// body as text; no error status is set.
				if (reportFileName == null) {
					throw new CxfException("Request parameter 'filename' not found");
				}

				final String reportOutput = request.getParameter("format");
				if (reportOutput == null) {
					throw new CxfException("Request parameter 'format' not found");
				}

				// Recupere le repertoire des rapports Jasper
				final CxfSchemaDirectories directories = CxfWebUtils.getDirectories(request);
				final String reportsDir = directories.getReportsDirectory();
				if (reportsDir == null) {
					throw new CxfException("Reports directory not defined");
				}

				// Obtient les paramètres du rapport depuis la requête.
				final HashMap<String, Object> parameters = JasperReportUtils.getParameters(request);
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("[service] parameters=").append(CxfJavaUtils.logList(parameters.keySet(), ",")).toString());
				}
				// The connection is only remembered here for closing. Jasper reads it from the
				// same parameter map while filling.
				if (parameters.containsKey("REPORT_CONNECTION")) {
					databaseConnection = (Connection) parameters.get("REPORT_CONNECTION");
				}

				// Compiler et remplir le rapport
				final JasperReport jasperReport = JasperReportUtils.compileReport(reportFileName, reportsDir);
				final JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameters);

				// Exporte dans la sortie de la servlet.
				JRExporter exporter = null;
				// Format names match in any case, so "pdf" and "PDF" both select the PDF exporter.
				if ("HTML".equalsIgnoreCase(reportOutput)) {
					final JRHtmlExporter jrExporter = new JRHtmlExporter();
					// Images in the HTML point back to this application's /image path, with {0}
					// replaced by each image's name, so the browser fetches them in separate
					// requests.
					jrExporter.setImageHandler(new WebHtmlResourceHandler(new StringBuilder(request.getContextPath()).append("/image?image={0}").toString()));
					response.setContentType("text/html");
					exporter = jrExporter;
				} else if ("PDF".equalsIgnoreCase(reportOutput)) {
					final JRPdfExporter jrExporter = new JRPdfExporter();
					// HTML and PDF get no Content-Disposition header. The other formats name the
					// file after the report plus an extension, such as "sales.xlsx".
					response.setContentType("application/pdf");
					exporter = jrExporter;
				} else if ("XLS".equalsIgnoreCase(reportOutput)) {
					final JRXlsExporter jrExporter = new JRXlsExporter();
					response.setContentType("application/vnd.ms-excel");
					response.setHeader("Content-Disposition", new StringBuilder("inline; filename=").append(reportFileName).append(".xls").toString());
					exporter = jrExporter;
				} else if ("XLSX".equalsIgnoreCase(reportOutput)) {
					final JRXlsxExporter jrExporter = new JRXlsxExporter();
					response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
					response.setHeader("Content-Disposition", new StringBuilder("inline; filename=").append(reportFileName).append(".xlsx").toString());
					exporter = jrExporter;
				} else if ("DOCX".equalsIgnoreCase(reportOutput)) {
					final JRDocxExporter jrExporter = new JRDocxExporter();
					response.setContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
					response.setHeader("Content-Disposition", new StringBuilder("inline; filename=").append(reportFileName).append(".docx").toString());
					exporter = jrExporter;
				} else if ("CSV".equalsIgnoreCase(reportOutput)) {
					final JRCsvExporter jrExporter = new JRCsvExporter();
					response.setContentType("text/comma-separated-values");
					response.setHeader("Content-Disposition", new StringBuilder("inline; filename=").append(reportFileName).append(".csv").toString());
					exporter = jrExporter;
				} else if ("RTF".equalsIgnoreCase(reportOutput)) {
					final JRRtfExporter jrExporter = new JRRtfExporter();
					response.setContentType("application/rtf");
					response.setHeader("Content-Disposition", new StringBuilder("inline; filename=").append(reportFileName).append(".rtf").toString());
					exporter = jrExporter;
				} else if ("XML".equalsIgnoreCase(reportOutput)) {
					final JRXmlExporter jrExporter = new JRXmlExporter();
					response.setContentType("text/xml");
					response.setHeader("Content-Disposition", new StringBuilder("inline; filename=").append(reportFileName).append(".xml").toString());
					exporter = jrExporter;
				} else if ("TEXT".equalsIgnoreCase(reportOutput)) {
					final JRTextExporter jrExporter = new JRTextExporter();
					// The text exporter needs the size of one character cell to map the page
					// layout onto a grid of characters; both sizes are 10.
					jrExporter.setParameter(JRTextExporterParameter.CHARACTER_WIDTH, new Integer(10));
					jrExporter.setParameter(JRTextExporterParameter.CHARACTER_HEIGHT, new Integer(10));
					response.setContentType("text/plain");
					response.setHeader("Content-Disposition", new StringBuilder("inline; filename=").append(reportFileName).append(".txt").toString());
					exporter = jrExporter;
				} else {
					// The check runs before the output stream is taken, so an unknown format
					// produces only the error text.
					throw new CxfException(new StringBuilder("Unknown export format '").append(reportOutput).append("' for report.").toString());
				}
				final ServletOutputStream servletOutputStream = response.getOutputStream();
				// The same encoding, filled report and stream are given to whichever exporter was
				// picked.
				exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, servletOutputStream);
				exporter.exportReport();

				servletOutputStream.flush();
				servletOutputStream.close();

			} catch (Exception e) {
				logger.error(new StringBuilder("[service] ").append(e.getMessage()).toString());
				// The cause's message is preferred when there is one. It goes into the same body
				// the report would have used, under any content type already set.
				response.getOutputStream().print(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
			}
		} finally {
			// Ferme la connection a la base, si elle est ouverte.
			try {
				// An SQLException while closing is ignored, so it cannot replace the outcome
				// already sent.
				if (databaseConnection != null && !databaseConnection.isClosed()) {
					databaseConnection.close();
				}
			} catch (SQLException e1) {
			}
		}
	}
}
