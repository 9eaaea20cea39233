/*
 * Tests linking files to a record as documents: a temporary file in the object folder (copied from
 * the gallery, written directly, or sent through the upload servlet) is added under its temp name
 * and stored under the document's id. Every test uses one fixed parent and first removes whatever
 * an earlier run linked to it. The download servlet is then asked for the stored file the way a
 * client builds the URL.
 */
package com.jalreria.framework.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfSchemaDirectories;
import com.jalreria.framework.server.utils.CxfGalleryUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.business.info.CxsDocumentObjectInfo;
import com.jalreria.framework.shared.info.CxuDocumentInfo;
import com.jalreria.framework.test.CxfTestSchema;
import com.jalreria.framework.test.CxfTestWeb;
import com.jalreria.framework.web.CxfWebUtils;
import com.jalreria.framework.web.servlets.CxuDownloadServlet;
import com.jalreria.framework.web.servlets.CxuUploadServlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.junit.Test;

/**
 * A file of the gallery copied to an object as a temporary upload, then joined to a record as its
 * document (stored once under the id of the document), refused a second time, and removed; a file
 * uploaded for an object, joined to a record and downloaded as the client names the object.
 */
public class CxsDocumentObjectBusinessTest {

	private static final String PARENT_TYPE = "cxsAgence";
	/**
	 * Only the type and this id are used as the parent; no agency row is created for it.
	 */
	private static final int PARENT_ID = 990001;

	@Test
	public void aGalleryFileIsJoinedToARecordOnceThenRemoved() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxfSchemaDirectories directories = context.getSessionContext().getSchemaContext().getDirectories();
		CxsDocumentObjectBusiness business = new CxsDocumentObjectBusiness(context);
		for (CxsDocumentObjectInfo old : business.getListForParent(PARENT_TYPE, PARENT_ID)) {
			business.remove(old);
		}
		// nanoTime makes the text differ between runs, so the content check reads this run's copy.
		String content = "plan de l'agence " + System.nanoTime();
		File galleryFile = new File(directories.getGalleryDirectory(), "testPlan.txt");
		Files.write(galleryFile.toPath(), content.getBytes(StandardCharsets.UTF_8));

		// copyToObjectAsTemp returns the name of a temporary copy in the object's folder; add
		// turns that copy into a stored document.
		business.add(newDocument(CxfGalleryUtils.copyToObjectAsTemp("testPlan.txt", PARENT_TYPE, directories)));
		List<CxsDocumentObjectInfo> list = new CxsDocumentObjectBusiness(CxfTestSchema.newBusinessContext()).getListForParent(PARENT_TYPE, PARENT_ID);
		assertEquals(1, list.size());
		assertEquals("Plan", list.get(0).getCxsDocument().getTitle());
		// The file is stored as the document id plus the extension: id 57 gives "57.txt", and the
		// record's fileName is that same name.
		File stored = new File(directories.getDocumentDirectory(PARENT_TYPE), list.get(0).getCxsDocument().getId() + ".txt");
		assertEquals(stored.getName(), list.get(0).getCxsDocument().getFileName());
		assertEquals(content, new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));

		// A second copy of the same gallery file, with the same content, must be refused with the
		// message below.
		String again = CxfGalleryUtils.copyToObjectAsTemp("testPlan.txt", PARENT_TYPE, directories);
		try {
			business.add(newDocument(again));
			fail("the same document is joined twice to a record");
		} catch (CxfException expected) {
			assertEquals("Ce document est déjà lié", expected.getMessage());
		}
		// The refused temp copy and the gallery file are deleted by hand.
		new File(directories.getDocumentDirectory(PARENT_TYPE), again).delete();
		galleryFile.delete();

		CxuDocumentInfo toRemove = new CxuDocumentInfo();
		// The id given is the link's id (from CxsDocumentObjectInfo); removing it must also delete
		// the stored file.
		toRemove.setId(list.get(0).getId());
		business.remove(toRemove);
		assertTrue(business.getListForParent(PARENT_TYPE, PARENT_ID).isEmpty());
		assertFalse(stored.exists());
	}

	/**
	 * A PDF is sent through the upload servlet and must download back byte for byte.
	 */
	@Test
	public void aDocumentUploadedForAnAgencyDownloadsWhole() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsDocumentObjectBusiness business = new CxsDocumentObjectBusiness(context);
		for (CxsDocumentObjectInfo old : business.getListForParent(PARENT_TYPE, PARENT_ID)) {
			business.remove(old);
		}
		HttpSession session = CxfTestWeb.session("document-session");
		// The servlets find the session context through the HTTP session.
		CxfWebUtils.setSessionContext(session, context.getSessionContext());
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("object", PARENT_TYPE);
		// The accented letters encode as several bytes in UTF-8, so any text re-encoding on the
		// way would change the bytes compared.
		byte[] content = ("%PDF-1.4 plan " + System.nanoTime() + " \u00e9\u00e8").getBytes(StandardCharsets.UTF_8);
		// Size threshold 1024 and no repository folder; the content written is well below the
		// threshold.
		FileItem item = new DiskFileItem("file", "application/pdf", false, "plan.pdf", 1024, null);
		try (OutputStream out = item.getOutputStream()) {
			out.write(content);
		}
		String answer = new CxuUploadServlet().executeAction(CxfTestWeb.request(session, parameters), Collections.singletonList(item));
		String uploaded = answer.substring(answer.indexOf("<file-1-name>") + 13, answer.indexOf("</file-1-name>"));
		CxsDocumentObjectInfo added = business.add(newDocument(uploaded));

		// The object is given in lower case, "cxsagence", and the file as "fromDisk." plus the
		// stored file name.
		parameters.put("object", PARENT_TYPE.toLowerCase());
		parameters.put("fileName", "fromDisk." + added.getCxsDocument().getFileName());
		ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
		new CxuDownloadServlet().service(CxfTestWeb.request(session, parameters), CxfTestWeb.response(downloaded));
		assertArrayEquals(content, downloaded.toByteArray());
		CxuDocumentInfo toRemove = new CxuDocumentInfo();
		toRemove.setId(added.getId());
		business.remove(toRemove);
	}

	/**
	 * Two texts that are equal except for one blank line must both be added, not refused as the
	 * same document.
	 */
	@Test
	public void twoTextsThatDifferOnlyInTheirLineBreaksAreTwoDocuments() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxfSchemaDirectories directories = context.getSessionContext().getSchemaContext().getDirectories();
		CxsDocumentObjectBusiness business = new CxsDocumentObjectBusiness(context);
		for (CxsDocumentObjectInfo old : business.getListForParent(PARENT_TYPE, PARENT_ID)) {
			business.remove(old);
		}
		String title = "compte rendu " + System.nanoTime();
		File first = directories.getTempFileForObject(PARENT_TYPE, "txt");
		Files.write(first.toPath(), (title + "\nligne 1\nligne 2\n").getBytes(StandardCharsets.UTF_8));
		business.add(newDocument(first.getName()));
		// the same text with a blank line added
		File second = directories.getTempFileForObject(PARENT_TYPE, "txt");
		Files.write(second.toPath(), (title + "\nligne 1\n\nligne 2\n").getBytes(StandardCharsets.UTF_8));
		business.add(newDocument(second.getName()));

		// Read through a new context; both links are then removed by their ids.
		List<CxsDocumentObjectInfo> list = new CxsDocumentObjectBusiness(CxfTestSchema.newBusinessContext()).getListForParent(PARENT_TYPE, PARENT_ID);
		assertEquals(2, list.size());
		for (CxsDocumentObjectInfo added : list) {
			CxuDocumentInfo toRemove = new CxuDocumentInfo();
			toRemove.setId(added.getId());
			business.remove(toRemove);
		}
	}

	/**
	 * A document titled "Plan" for the fixed parent, pointing at a temporary file in the object
	 * folder.
	 */
	private static CxuDocumentInfo newDocument(String tempFileName) {
		CxuDocumentInfo document = new CxuDocumentInfo();
		document.setTitle("Plan");
		document.setFileName(tempFileName);
		document.setParentType(PARENT_TYPE);
		document.setParentId(PARENT_ID);
		return document;
	}
}
