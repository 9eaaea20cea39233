/*
 * Registers the framework's internal reports, finds the countries report by object name and file
 * name, and runs it over one inserted country in three ways. HTML and PDF come from
 * JasperReportUtils as files built with the business session context. XLS comes from the report
 * servlet, which writes into an in-memory response. The HTML and XLS outputs must contain the
 * country's code and name, while the PDF is checked only by its header. The test country is
 * deleted in the finally block.
 */
package com.jalreria.framework.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.JasperReportUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.jalreria.framework.shared.info.CxsReportInfo;
import com.jalreria.framework.test.CxfTestSchema;
import com.jalreria.framework.test.CxfTestWeb;
import com.jalreria.framework.web.CxfWebUtils;
import com.jalreria.framework.web.servlets.CxuJasperReportsServlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * The report of the framework's reports.xml, registered as an internal report (as at start and
 * after an upgrade), filled from the database and exported, and printed to XLS by the report
 * servlet.
 */
public class CxsReportBusinessTest {

	@Test
	public void theCountriesReportIsRegisteredFilledAndExportedToHtmlPdfAndXls() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsReportBusiness reports = new CxsReportBusiness(context);
		reports.verifyInternalReports();
		// The report is found by object name and jrxml file name. Internal 1 and output PDF are
		// the values verifyInternalReports stored for it.
		CxsReportInfo report = reports.getFirst(new CxfCriteriaBuilder("objectName", "cxsCountry").and().equal("fileName", "countries.jrxml"));
		assertNotNull(report);
		assertEquals(Integer.valueOf(1), report.getInternal());
		assertEquals("PDF", report.getOutput());

		CxsCountryBusiness countries = new CxsCountryBusiness(context);
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", "Testreport ")).get();
		countries.removeLOT(testCountries);
		countries.add(new CxsCountryInfo("R9", "Testreport Zed", 1));
		try {
			File html = JasperReportUtils.executeJasperToFile("cxsCountry", report.getFileName(), "HTML", new HashMap<String, String>(), context.getSessionContext());
			String content = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
			assertTrue(content.contains("Testreport Zed"));
			assertTrue(content.contains("R9"));
			File pdf = JasperReportUtils.executeJasperToFile("cxsCountry", report.getFileName(), report.getOutput(), new HashMap<String, String>(), context.getSessionContext());
			// ISO-8859-1 maps each byte to one char, so binary PDF content decodes without error,
			// and a PDF file begins with %PDF.
			assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
			html.delete();
			pdf.delete();

			HttpSession session = CxfTestWeb.session("report-session");
			// The business session context is bound to the HTTP session that the request carries,
			// and the file name and format are passed as request parameters.
			CxfWebUtils.setSessionContext(session, context.getSessionContext());
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("filename", report.getFileName());
			parameters.put("format", "XLS");
			ByteArrayOutputStream xls = new ByteArrayOutputStream();
			new CxuJasperReportsServlet().service(CxfTestWeb.request(session, parameters), CxfTestWeb.response(xls));
			// POI parses the bytes as a binary XLS workbook, and ExcelExtractor flattens all cells
			// to text for the check.
			try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray()))) {
				String cells = new ExcelExtractor(workbook).getText();
				assertTrue(cells.contains("Testreport Zed") && cells.contains("R9"));
			}
		} finally {
			countries.removeLOT(testCountries);
		}
	}
}
