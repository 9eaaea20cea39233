/*
 * Exports test countries through the countries' service; each export call returns a temp file
 * name, which download fetches from the download servlet. The same parameters map backs every
 * request, so download's writes to it reach the request the service uses. The formats checked are
 * CSV, xls and xlsx sheets, a fixed-length file from a saved template, and JSON imported back. A
 * second test sends delete actions to the servlet for files inside and outside the folders it
 * serves.
 */
package com.jalreria.framework.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.jalreria.framework.shared.info.CxsExportDetailInfo;
import com.jalreria.framework.shared.info.CxsExportInfo;
import com.jalreria.framework.test.CxfTestSchema;
import com.jalreria.framework.test.CxfTestWeb;
import com.jalreria.framework.web.CxfWebUtils;
import com.jalreria.framework.web.servlets.CxsCountryServiceImpl;
import com.jalreria.framework.web.servlets.CxuDownloadServlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

/**
 * A list of countries exported by the countries' service as the client asks it (CSV, xls, xlsx
 * workbooks, JSON) and, through a saved export template (cxsExport), to a file of fixed-length
 * fields, fetched through the download servlet at the URL the client builds for the file name it
 * gets back; the JSON file imported back.
 */
public class CxsExportBusinessTest {

	/**
	 * Shared by every request of a test; download and the tests write into it between calls, and
	 * an earlier value stays until it is removed.
	 */
	private final Map<String, String> parameters = new HashMap<String, String>();

	@Test
	public void aListIsExportedAsCsvWorkbooksJsonAndThroughAnExportTemplate() throws Exception {
		HttpSession session = CxfTestWeb.session("export-session");
		CxfWebUtils.setSessionContext(session, CxfTestSchema.newSessionContext());
		final HttpServletRequest request = CxfTestWeb.request(session, parameters);
		// getRequest is overridden so the service reads the test's request and its session.
		CxsCountryServiceImpl service = new CxsCountryServiceImpl() {
			private static final long serialVersionUID = 1L;

			@Override
			protected HttpServletRequest getRequest() {
				return request;
			}
		};
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsCountryBusiness countries = new CxsCountryBusiness(context);
		// Every country whose nom starts with "Testexport " is a test row; these rows are cleared
		// first and again in finally.
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", "Testexport ")).get();
		countries.removeLOT(testCountries);
		countries.add(new CxsCountryInfo("E2", "Testexport Beta", 2));
		// The semicolon in this name checks how each format handles the CSV separator.
		countries.add(new CxsCountryInfo("E1", "Testexport Alpha; A", 1));
		countries.add(new CxsCountryInfo("E3", "Testexport Gamma", 3));

		CxsExportBusiness exports = new CxsExportBusiness(context);
		CxsExportInfo template = new CxsExportInfo();
		template.setName("Test export pays");
		template.setObjectName("cxsCountry");
		template.setStartLines("DEBUT");
		template.setEndLines("FIN");
		template.setFieldSeparator("FIX");
		// Fixed-length fields: id in 3 characters, padded on the left as " E1"; nom cut to 12,
		// giving "Testexport A"; order through its formula with length 0, written whole.
		template.addField(newField(1, "id", null, 3, 1));
		template.addField(newField(2, "nom", null, 12, 0));
		template.addField(newField(3, "order", "${P:order}", 0, 0));
		try {
			List<String> fields = Arrays.asList("id", "nom", "order");
			// Sorted by nom; the semicolon in "Alpha; A" comes out as a space, giving "Testexport
			// Alpha  A" with two spaces, so the row keeps three columns.
			String csv = new String(download(request, service.exportList("csv", fields, null, testCountries, "nom")), StandardCharsets.UTF_8);
			// A header line plus three rows.
			assertEquals(4, csv.split("\n").length);
			assertEquals("E1;Testexport Alpha  A;1\nE2;Testexport Beta;2\nE3;Testexport Gamma;3\n", csv.substring(csv.indexOf('\n') + 1));

			for (String format : new String[] { "xls", "xlsx" }) {
				try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(download(request, service.exportList(format, fields, null, testCountries, "nom"))))) {
					Sheet sheet = workbook.getSheetAt(0);
					// getLastRowNum is zero-based: row 0 is the header and rows 1 to 3 are the
					// countries; the sheets keep the semicolon and store order as a number, 1.0.
					assertEquals(format, 3, sheet.getLastRowNum());
					assertEquals(format, "E1 Testexport Alpha; A 1.0", sheet.getRow(1).getCell(0).getStringCellValue() + " "
							+ sheet.getRow(1).getCell(1).getStringCellValue() + " " + sheet.getRow(1).getCell(2).getNumericCellValue());
					assertEquals(format, "E3 Testexport Gamma", sheet.getRow(3).getCell(0).getStringCellValue() + " " + sheet.getRow(3).getCell(1).getStringCellValue());
				}
			}

			// Saved inside the try, so the finally removes the template only when it has an id.
			exports.add(template);
			String content = new String(download(request, service.exportToFile(template.getId(), null, testCountries, "order")), StandardCharsets.UTF_8);
			// Ordered by order, each line is id + nom + order, e.g. " E1" + "Testexport A" + "1",
			// between the DEBUT and FIN lines.
			assertEquals("DEBUT\n E1Testexport A1\n E2Testexport B2\n E3Testexport G3\nFIN\n", content);

			// the JSON file, imported back into the table emptied of its countries
			String json = service.exportToJSON(null, testCountries, "order");
			// The rows are removed before the import, so three OK imports show the JSON recreated
			// them.
			countries.removeLOT(testCountries);
			assertEquals(0, (int) countries.count(testCountries));
			assertEquals(3, service.importJSON(json, null).getNbOK());
			StringBuilder imported = new StringBuilder();
			for (CxsCountryInfo country : countries.getList("order", testCountries, false)) {
				imported.append(country.getId()).append(' ').append(country.getNom()).append(' ').append(country.getOrder()).append('|');
			}
			// The import restores ids, orders and the name with its semicolon intact.
			assertEquals("E1 Testexport Alpha; A 1|E2 Testexport Beta 2|E3 Testexport Gamma 3|", imported.toString());
		} finally {
			countries.removeLOT(testCountries);
			if (template.getId() != null) {
				exports.remove(exports.findById(template.getId(), false));
			}
		}
	}

	/**
	 * Once action=delete is put, it stays in parameters, so every later servlet call here is a
	 * delete too.
	 */
	@Test
	public void aDeleteThroughTheDownloadServletRemovesOnlyAFileOfTheFolderItServes() throws Exception {
		File tempDirectory = new File(CxfTestSchema.start().getDirectories().getTempDirectory());
		File temporary = new File(tempDirectory, "w12-temporary.txt");
		// beside the home directory of the schemas (target/cxhome), outside every folder the servlet serves
		File outside = new File(tempDirectory.getParentFile().getParentFile().getParentFile().getParentFile(), "w12-outside.txt");
		Files.write(temporary.toPath(), "export".getBytes(StandardCharsets.UTF_8));
		Files.write(outside.toPath(), "not served".getBytes(StandardCharsets.UTF_8));
		try {
			HttpSession session = CxfTestWeb.session("w12-delete-session");
			CxfWebUtils.setSessionContext(session, CxfTestSchema.newSessionContext());
			// as the client deletes a temporary file: CxfClientUtils.getCXImgURL("cxtemp", fileName) + "&action=delete"
			parameters.put("action", "delete");
			// The temporary file is deleted through the cxtemp folder.
			download(CxfTestWeb.request(session, parameters), temporary.getName());
			assertFalse(temporary.exists());

			// no object, and the folder of a schema named as the reports name it when there is no session
			File inSchema = new File(CxfTestSchema.start().getDirectories().getRootDirectory(), temporary.getName());
			Files.write(inSchema.toPath(), "image".getBytes(StandardCharsets.UTF_8));
			// Without an object, contextDir names the folder: the schema's name deletes the file
			// in its root directory, while ".." must not reach the outside file.
			parameters.remove("object");
			parameters.put("fileName", "fromDisk." + inSchema.getName());
			parameters.put("contextDir", CxfTestSchema.start().getSchemaName());
			new CxuDownloadServlet().service(CxfTestWeb.request(CxfTestWeb.session("w12-no-session"), parameters), CxfTestWeb.response(new ByteArrayOutputStream()));
			assertFalse(inSchema.exists());
			parameters.put("fileName", "fromDisk." + outside.getName());
			parameters.put("contextDir", "..");
			new CxuDownloadServlet().service(CxfTestWeb.request(CxfTestWeb.session("w12-no-session"), parameters), CxfTestWeb.response(new ByteArrayOutputStream()));
			assertTrue(outside.exists());

			// an object whose folder would be outside the documents' folder
			parameters.remove("contextDir");
			// contextDir is dropped and the object given as "../../.." under the session that has
			// a context; the outside file must survive.
			parameters.put("object", "../../..");
			new CxuDownloadServlet().service(CxfTestWeb.request(session, parameters), CxfTestWeb.response(new ByteArrayOutputStream()));
			assertTrue(outside.exists());
		} finally {
			temporary.delete();
			outside.delete();
		}
	}

	/** the file the download servlet sends for the URL CxfClientUtils.getCXImgURL("cxtemp", fileName) */
	private byte[] download(HttpServletRequest request, String fileName) throws Exception {
		// Puts object cxtemp and fileName "fromDisk." plus the name into the shared map, e.g.
		// "fromDisk.w12-temporary.txt", then sends the request.
		parameters.put("object", "cxtemp");
		parameters.put("fileName", "fromDisk." + fileName);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The response body is collected in memory and returned as bytes.
		new CxuDownloadServlet().service(request, CxfTestWeb.response(body));
		return body.toByteArray();
	}

	/**
	 * Length and align are stored exactly as given; a length of 0 is used here for a field written
	 * whole.
	 */
	private static CxsExportDetailInfo newField(int order, String fieldName, String formula, int length, int align) {
		CxsExportDetailInfo field = new CxsExportDetailInfo();
		field.setFieldName(fieldName);
		field.setFormula(formula);
		field.setLength(length);
		field.setAlign(align);
		field.setOrder(order);
		return field;
	}
}
