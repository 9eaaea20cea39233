/*
 * Two tests run on a real session of the test schema. The first adds three companies whose codes
 * begin with W2. It then calls the companies' service, the utils service, the suggest service and
 * the XML servlet as anonymous subclasses whose getRequest returns one proxied request, so each
 * finds the session through it. The shared criteria "code starts with W2" limit every statistic to
 * those rows and remove them before and after. The second test hands a plain utils service its
 * request through CxfTestWeb.serving and reads back the spreadsheet it writes.
 */
package com.jalreria.framework.web.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalreria.framework.business.CxsSocieteBusiness;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxsSocieteInfo;
import com.jalreria.framework.shared.info.CxuSuggestInfo;
import com.jalreria.framework.shared.info.PortletCrossTabData;
import com.jalreria.framework.shared.info.PortletCrossTabInfo;
import com.jalreria.framework.shared.info.PortletCrossTabValue;
import com.jalreria.framework.shared.info.PortletPieInfo;
import com.jalreria.framework.shared.info.PortletTimeCrossTabData;
import com.jalreria.framework.shared.info.PortletTimeCrossTabInfo;
import com.jalreria.framework.test.CxfTestSchema;
import com.jalreria.framework.test.CxfTestWeb;
import com.jalreria.framework.web.CxfWebUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * What the dashboards (and their export), the suggest lists and the XML servlet of a session get
 * from the services (the companies' service as the portlets call it), against MariaDB, behind the
 * licence check.
 */
public class CxfBaseServletCommonTest {

	@Test
	public void theDashboardsSuggestionsAndCompanyListShowTheRecordsOfTheSession() throws Exception {
		HttpSession session = CxfTestWeb.session("w2-session");
		// The session proxy keeps its attributes, and the request below returns this session, so a
		// service's lookup on request.getSession() finds this context.
		CxfWebUtils.setSessionContext(session, CxfTestSchema.newSessionContext());
		// The request proxy reads this map on every call, so a later put (object=cxgallery)
		// changes what the next servlet call sees.
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("object", "cxsSociete");
		parameters.put("action", "list");
		final HttpServletRequest request = CxfTestWeb.request(session, parameters);
		CxsSocieteBusiness societes = new CxsSocieteBusiness(CxfTestSchema.newBusinessContext());
		// Removing first clears rows left by an earlier run that stopped before its finally block.
		// Passing these criteria to each call keeps other companies of the shared schema out of
		// the counts.
		List<CxfCriteriaInfo> ours = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("code", "W2")).get();
		societes.removeLOT(ours);
		// Two companies share code W2A and both names begin with "W2 Alp". So the pie expects
		// W2A=2, W2B=1, and the suggestion on "W2 Alp" expects 2.
		for (String[] values : new String[][] { { "W2 Alpha", "W2A" }, { "W2 Alpine", "W2A" }, { "W2 Beta", "W2B" } }) {
			CxsSocieteInfo societe = societes.getInitValues(null, false);
			societe.setNom(values[0]);
			societe.setCode(values[1]);
			societes.add(societe);
		}
		// The finally block removes the companies even when an assertion fails.
		try {
			CxsSocieteServiceImpl service = new CxsSocieteServiceImpl() {
				private static final long serialVersionUID = 1L;

				@Override
				protected HttpServletRequest getRequest() {
					return request;
				}
			};
			// pie: the count of the records by value
			PortletPieInfo pie = new PortletPieInfo();
			pie.setCountObjectName("cxsSociete");
			pie.setGroupByProperties("code");
			// Copying into a TreeMap sorts the codes, so the text compared does not depend on the
			// order of the returned map.
			assertEquals("{W2A=2, W2B=1}", new TreeMap<>(service.getStatAsMap(pie, null, ours)).toString());

			// cross tab: one line by value, the columns the portlet draws from the names it is given
			PortletCrossTabValue count = new PortletCrossTabValue();
			count.setAggregateTitle("Nb");
			PortletCrossTabInfo crossTab = new PortletCrossTabInfo().setCountObjectName("cxsSociete").setRowProperty("code");
			crossTab.setValues(Arrays.asList(count));
			PortletCrossTabData table = service.getStatForCrossTab(crossTab, null, ours, null);
			// The counts come back as doubles, so the expected text is "W2A=2.0 W2B=1.0 ", ordered
			// by code.
			assertEquals("W2A=2.0 W2B=1.0 ", lines(table.getNbRows(), table.getGroupByNames()[0], table.getValsName()[0], table, null));
			// These two classes become the colTypes of the export below, so the spreadsheet gets a
			// text column and a number column.
			assertEquals("text double Nb", table.getGroupByClass()[0] + " " + table.getValsClass()[0] + " " + table.getValsTitle()[0]);
			// its export to a spreadsheet, as the portlet sends it to the utils service
			String file = new CxuUtilsServiceImpl() {
				private static final long serialVersionUID = 1L;

				@Override
				protected HttpServletRequest getRequest() {
					return request;
				}
			}.exportData("{\"title\":\"W2\",\"format\":\"xls\",\"nbColumns\":2,\"colTitles\":\"Code,Nb\",\"colTypes\":\"" + table.getGroupByClass()[0] + ","
					+ table.getValsClass()[0] + "\"}", "[{\"col1\":\"W2A\",\"col2\":\"2.0\"}]");
			try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(new File(CxfWebUtils.getDirectories(request.getSession()).getTempDirectory(), file)))) {
				// Row 1 holds the column titles and row 2 the single data row. Reading column 1 as
				// a number shows that the double type wrote "2.0" as a numeric cell.
				assertEquals("Nb 2.0", workbook.getSheetAt(0).getRow(1).getCell(1).getStringCellValue() + " " + workbook.getSheetAt(0).getRow(2).getCell(1).getNumericCellValue());
			}

			// time cross tab: the records created this month
			PortletTimeCrossTabInfo timeCrossTab = new PortletTimeCrossTabInfo();
			timeCrossTab.setCountObjectName("cxsSociete");
			timeCrossTab.setRowProperty("code");
			timeCrossTab.setDateProperty("createdDate");
			// One column starting now gives a single time column, and the expected counts say the
			// records just added fall into it.
			timeCrossTab.setNbCols(1);
			timeCrossTab.setStartDate(new Date());
			PortletTimeCrossTabData months = service.getStatForTimeCrossTab(timeCrossTab, null, ours);
			// The first time column's name serves as the value name, so lines reads the count of
			// that column for each code.
			assertEquals("W2A=2.0 W2B=1.0 ", lines(months.getNbRows(), months.getGroupByNames()[0], months.getColsName()[0], null, months));
			assertEquals("text", months.getGroupByClass()[0]);

			// suggest: the distinct values that begin with what the user typed
			Map<String, String> params = new HashMap<String, String>();
			params.put("objectName", "cxsSociete");
			params.put("fieldName", "soc_nom");
			List<CxuSuggestInfo> suggestions = new CxuSuggestServiceImpl() {
				private static final long serialVersionUID = 1L;

				@Override
				protected HttpServletRequest getRequest() {
					return request;
				}
			}.doFetch(params, new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("soc_nom", "W2 Alp")).get());
			// "W2 Alpha" and "W2 Alpine" begin with "W2 Alp"; "W2 Beta" does not, hence 2.
			assertEquals(2, suggestions.size());
			assertTrue(suggestions.get(0).getValue().startsWith("W2 Alp"));

			// the XML lists of the companies and of the gallery's images (read by the client at /list/file)
			CxuXMLServlet xmlServlet = new CxuXMLServlet() {
				private static final long serialVersionUID = 1L;

				@Override
				protected HttpServletRequest getRequest() {
					return request;
				}
			};
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			// The response proxy writes the body into xml; its other methods return null.
			xmlServlet.service(request, CxfTestWeb.response(xml));
			// With object=cxsSociete the servlet lists the companies, the W2 rows among them.
			assertTrue(xml.toString("UTF-8").startsWith("<list>") && xml.toString("UTF-8").contains("<societe><nom>W2 Alpine</nom></societe>"));
			File gallery = new File(CxfWebUtils.getDirectories(request.getSession()).getGalleryDirectory());
			gallery.mkdirs();
			Files.write(new File(gallery, "w2logo.png").toPath(), new byte[] { 1 });
			// The same request now asks for the gallery; xml is replaced so the second body is
			// parsed alone.
			parameters.put("object", "cxgallery");
			xml = new ByteArrayOutputStream();
			xmlServlet.service(request, CxfTestWeb.response(xml));
			Document list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.toByteArray()));
			// The expected title is the file name without its extension: "w2logo.png" gives
			// "w2logo".
			assertEquals("w2logo", XPathFactory.newInstance().newXPath().evaluate("/list/file[name='w2logo.png']/title", list));
			new File(gallery, "w2logo.png").delete();
		} finally {
			societes.removeLOT(ours);
		}
	}

	@Test
	public void aSpreadsheetExportKeepsALongCommentAndShowsTheDateAsADate() throws Exception {
		HttpServletRequest request = CxfTestWeb.sessionRequest("w2-export-session");
		// 40 copies of the 11-letter word with 39 spaces give a 479-character text, which must
		// come back whole.
		String comment = String.join(" ", Collections.nCopies(40, "commentaire"));
		// No anonymous subclass here: serving puts the request into the servlet's thread-local
		// field, as a container would.
		String file = CxfTestWeb.serving(new CxuUtilsServiceImpl(), request).exportData(
				"{\"title\":\"W2\",\"format\":\"xls\",\"nbColumns\":2,\"colTitles\":\"Commentaire,Date\",\"colTypes\":\"text,date\"}",
				"[{\"col1\":\"" + comment + "\",\"col2\":\"25/12/2026\"}]");
		try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(new File(CxfWebUtils.getDirectories(request.getSession()).getTempDirectory(), file)))) {
			assertEquals(comment, workbook.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
			Cell date = workbook.getSheetAt(0).getRow(2).getCell(1);
			assertTrue(DateUtil.isCellDateFormatted(date));
			// The expected Date is parsed by the session's own Traduct, so it is compared with the
			// date the cell holds.
			assertEquals(CxfWebUtils.getSessionContext(request.getSession()).getTraduct().parseDate("25/12/2026"), date.getDateCellValue());
		}
	}

	/**
	 * Only one of crossTab and timeCrossTab is read: crossTab when it is set, otherwise
	 * timeCrossTab, which must then be set if nbRows is above zero. Each row's rowName value
	 * becomes a key and its valueName value the value. The TreeMap sorts by key, and a repeated
	 * key keeps the later row.
	 */
	private static String lines(int nbRows, String rowName, String valueName, PortletCrossTabData crossTab, PortletTimeCrossTabData timeCrossTab) {
		TreeMap<String, Object> lines = new TreeMap<>();
		for (int row = 0; row < nbRows; row++) {
			lines.put(String.valueOf(crossTab != null ? crossTab.getValue(row, rowName) : timeCrossTab.getValue(row, rowName)),
					crossTab != null ? crossTab.getValue(row, valueName) : timeCrossTab.getValue(row, valueName));
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> line : lines.entrySet())
			sb.append(line.getKey()).append('=').append(line.getValue()).append(' ');
		return sb.toString();
	}
}
