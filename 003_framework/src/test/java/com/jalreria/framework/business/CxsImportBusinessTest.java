/*
 * Builds import descriptions, writes small delimited files into the session's temporary directory,
 * and runs them through the business layer or through servlets bound to a session request, then
 * checks counts, stored values and the preview text. Each test first deletes rows left by an
 * earlier run under the same names or name prefixes, so a run that stopped halfway does not break
 * the next. The rows a test creates are deleted again in finally blocks, along with the uploaded
 * file. The import and the preview receive only the file's name, so the file must be in the
 * temporary directory of the context or session that runs them.
 */
package com.jalreria.framework.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxsImportDetailInfo;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.shared.info.CxuImportResultInfo;
import com.jalreria.framework.test.CxfTestSchema;
import com.jalreria.framework.test.CxfTestWeb;
import com.jalreria.framework.web.CxfWebUtils;
import com.jalreria.framework.web.servlets.CxsImportServletImpl;
import com.jalreria.framework.web.servlets.CxsSocieteServiceImpl;
import com.jalreria.framework.web.servlets.CxuImportServicesImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * A CSV file uploaded into the temporary directory (as the upload servlet does for "cxtemp") and
 * imported under a saved import description, by the file name the upload answered.
 */
public class CxsImportBusinessTest {

	@Test
	public void aSavedImportDescriptionImportsTheUploadedCsvLineByLine() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsImportBusiness imports = new CxsImportBusiness(context);
		imports.removeLOT(new CxfCriteriaBuilder("name", "Test import pays").get());
		CxsImportInfo importInfo = new CxsImportInfo();
		importInfo.setName("Test import pays");
		importInfo.setObjectName("cxsCountry");
		importInfo.setSeparator(";");
		importInfo.setIgnoreFirstLine(1);
		for (String fieldName : new String[] {"id", "nom", "order"}) {
			CxsImportDetailInfo field = new CxsImportDetailInfo();
			field.setFieldName(fieldName);
			// Each field takes the current size plus one, giving orders 1, 2 and 3: id reads the
			// first column, nom the second and order the third, whatever the CSV header calls
			// them.
			field.setOrder(importInfo.getFields().size() + 1);
			importInfo.addField(field);
		}
		imports.add(importInfo);
		// Read through a fresh context, so the three fields counted are the stored ones and not
		// the ones held by the object just added.
		CxsImportInfo saved = new CxsImportBusiness(CxfTestSchema.newBusinessContext()).findById(importInfo.getId(), true);
		assertEquals(3, saved.getFields().size());

		File upload = context.getSessionContext().getSchemaContext().getDirectories().getTempFileForObject("cxtemp", "csv");
		Files.write(upload.toPath(), "code;nom;ordre\nQ1;Testimport Un;1\nQ2;Testimport Deux;2\n;;3\n".getBytes(StandardCharsets.UTF_8));

		CxsCountryBusiness countries = new CxsCountryBusiness(context);
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", "Testimport ")).get();
		countries.removeLOT(testCountries);
		try {
			CxuImportResultInfo result = countries.importFile(upload.getName(), saved, null);
			assertEquals(2, result.getNbOK());
			assertEquals(1, result.getNbErr());
			assertEquals(4, result.getErrors().get(0).lineNo);
			assertEquals("Testimport Deux", countries.findById("Q2", false).getNom());
			// The third column's text "2" comes back as the Integer 2 in the order field.
			assertEquals(Integer.valueOf(2), countries.findById("Q2", false).getOrder());
		} finally {
			countries.removeLOT(testCountries);
			imports.remove(imports.findById(importInfo.getId(), false));
			upload.delete();
		}
		// Confirms that the finally block removed the import description.
		assertNull(imports.findById(importInfo.getId(), false));
	}

	/**
	 * Same flow, run through servlets: the import servlet saves the description and the company
	 * service imports the file, both bound to one session request. No first line is ignored, so
	 * both tab-separated lines import. With the fields nom then code, the second column becomes
	 * the code, T17B for W17 Tab Deux.
	 */
	@Test
	public void aTabSeparatedFileOfTwoCompaniesImportsBothWithTheirCodes() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsImportBusiness imports = new CxsImportBusiness(context);
		imports.removeLOT(new CxfCriteriaBuilder("name", "Test import tab").get());
		CxsImportInfo importInfo = new CxsImportInfo();
		importInfo.setName("Test import tab");
		importInfo.setObjectName("cxsSociete");
		importInfo.setSeparator("\t");
		for (String fieldName : new String[] {"nom", "code"}) {
			CxsImportDetailInfo field = new CxsImportDetailInfo();
			field.setFieldName(fieldName);
			field.setOrder(importInfo.getFields().size() + 1);
			importInfo.addField(field);
		}
		HttpServletRequest request = CxfTestWeb.sessionRequest("w17-import");
		CxsImportInfo saved = CxfTestWeb.serving(new CxsImportServletImpl(), request).add(importInfo, new HashMap<String, String>(), null);

		File upload = context.getSessionContext().getSchemaContext().getDirectories().getTempFileForObject("cxtemp", "txt");
		Files.write(upload.toPath(), "W17 Tab Un\tT17A\nW17 Tab Deux\tT17B\n".getBytes(StandardCharsets.UTF_8));
		CxsSocieteBusiness societes = new CxsSocieteBusiness(context);
		List<CxfCriteriaInfo> ours = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", "W17 Tab ")).get();
		societes.removeLOT(ours);
		try {
			CxuImportResultInfo result = CxfTestWeb.serving(new CxsSocieteServiceImpl(), request).importFile(upload.getName(), saved, null);
			assertEquals(2, result.getNbOK());
			assertEquals("T17B", societes.getFirst(new CxfCriteriaBuilder("nom", "W17 Tab Deux")).getCode());
		} finally {
			societes.removeLOT(ours);
			imports.remove(imports.findById(saved.getId(), false));
			upload.delete();
		}
	}

	/**
	 * The preview answer starts with 3,2, which matches the three columns and the two lines left
	 * after the skipped header. After that come those lines exactly as they are in the file, the
	 * line of empty values included. The file is written to the request session's directories, so
	 * the service finds it from its name alone.
	 */
	@Test
	public void aPipeSeparatedFileIsPreviewedWithItsColumnsAndLines() throws Exception {
		HttpServletRequest request = CxfTestWeb.sessionRequest("w17-preview");
		File upload = CxfWebUtils.getDirectories(request.getSession()).getTempFileForObject("cxtemp", "txt");
		Files.write(upload.toPath(), "code|nom|ordre\nP1|Pipe Un|1\n||\n".getBytes(StandardCharsets.UTF_8));
		CxsImportInfo importInfo = new CxsImportInfo();
		importInfo.setSeparator("|");
		importInfo.setIgnoreFirstLine(1);
		try {
			assertEquals("3,2\nP1|Pipe Un|1\n||\n", CxfTestWeb.serving(new CxuImportServicesImpl(), request).getImportFileInfoAndSampleData(upload.getName(), null, importInfo));
		} finally {
			upload.delete();
		}
	}
}
