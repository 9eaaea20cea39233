package com.jalreria.framework.business;

import static org.junit.Assert.assertEquals;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.jalreria.framework.shared.info.CxsExportDetailInfo;
import com.jalreria.framework.shared.info.CxsExportInfo;
import com.jalreria.framework.test.CxfTestSchema;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A list of countries exported to a CSV file and, through a saved export template (cxsExport), to
 * a file of fixed-length fields, in the document directory the download servlet reads them from.
 */
public class CxsExportBusinessTest {

	@Test
	public void aListIsExportedAsCsvAndThroughAnExportTemplate() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsCountryBusiness countries = new CxsCountryBusiness(context);
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", "Testexport ")).get();
		countries.removeLOT(testCountries);
		countries.add(new CxsCountryInfo("E2", "Testexport Beta", 2));
		countries.add(new CxsCountryInfo("E1", "Testexport Alpha; A", 1));
		String dir = context.getSessionContext().getSchemaContext().getDirectories().getDocumentDirectory("cxsCountry");

		CxsExportBusiness exports = new CxsExportBusiness(context);
		CxsExportInfo template = new CxsExportInfo();
		template.setName("Test export pays");
		template.setObjectName("cxsCountry");
		template.setStartLines("DEBUT");
		template.setEndLines("FIN");
		template.setFieldSeparator("FIX");
		template.addField(newField(1, "id", null, 3, 1));
		template.addField(newField(2, "nom", null, 12, 0));
		template.addField(newField(3, "order", "${P:order}", 0, 0));
		try {
			List<String> csv = Files.readAllLines(new File(dir, countries.exportList("csv", Arrays.asList("id", "nom"), testCountries, "nom")).toPath(), StandardCharsets.UTF_8);
			assertEquals(3, csv.size());
			assertEquals("E1;Testexport Alpha  A", csv.get(1));
			assertEquals("E2;Testexport Beta", csv.get(2));

			exports.add(template);
			String fileName = countries.exportToFile(template.getId(), testCountries, "order");
			String content = new String(Files.readAllBytes(new File(dir, fileName).toPath()), StandardCharsets.UTF_8);
			assertEquals("DEBUT\n E1Testexport A1\n E2Testexport B2\nFIN\n", content);
		} finally {
			countries.removeLOT(testCountries);
			if (template.getId() != null) {
				exports.remove(exports.findById(template.getId(), false));
			}
		}
	}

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
