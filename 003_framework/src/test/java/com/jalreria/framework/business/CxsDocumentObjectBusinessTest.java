package com.jalreria.framework.business;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * A file of the gallery copied to an object as a temporary upload, then joined to a record as its
 * document (stored once under the id of the document), refused a second time, and removed.
 */
public class CxsDocumentObjectBusinessTest {

	private static final String PARENT_TYPE = "cxsAgence";
	private static final int PARENT_ID = 990001;

	@Test
	public void aGalleryFileIsJoinedToARecordOnceThenRemoved() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxfSchemaDirectories directories = context.getSessionContext().getSchemaContext().getDirectories();
		CxsDocumentObjectBusiness business = new CxsDocumentObjectBusiness(context);
		for (CxsDocumentObjectInfo old : business.getListForParent(PARENT_TYPE, PARENT_ID)) {
			business.remove(old);
		}
		String content = "plan de l'agence " + System.nanoTime();
		File galleryFile = new File(directories.getGalleryDirectory(), "testPlan.txt");
		Files.write(galleryFile.toPath(), content.getBytes(StandardCharsets.UTF_8));

		business.add(newDocument(CxfGalleryUtils.copyToObjectAsTemp("testPlan.txt", PARENT_TYPE, directories)));
		List<CxsDocumentObjectInfo> list = new CxsDocumentObjectBusiness(CxfTestSchema.newBusinessContext()).getListForParent(PARENT_TYPE, PARENT_ID);
		assertEquals(1, list.size());
		assertEquals("Plan", list.get(0).getCxsDocument().getTitle());
		File stored = new File(directories.getDocumentDirectory(PARENT_TYPE), list.get(0).getCxsDocument().getId() + ".txt");
		assertEquals(stored.getName(), list.get(0).getCxsDocument().getFileName());
		assertEquals(content, new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));

		String again = CxfGalleryUtils.copyToObjectAsTemp("testPlan.txt", PARENT_TYPE, directories);
		try {
			business.add(newDocument(again));
			fail("the same document is joined twice to a record");
		} catch (CxfException expected) {
			assertEquals("Ce document est déjà lié", expected.getMessage());
		}
		new File(directories.getDocumentDirectory(PARENT_TYPE), again).delete();
		galleryFile.delete();

		CxuDocumentInfo toRemove = new CxuDocumentInfo();
		toRemove.setId(list.get(0).getId());
		business.remove(toRemove);
		assertTrue(business.getListForParent(PARENT_TYPE, PARENT_ID).isEmpty());
		assertFalse(stored.exists());
	}

	private static CxuDocumentInfo newDocument(String tempFileName) {
		CxuDocumentInfo document = new CxuDocumentInfo();
		document.setTitle("Plan");
		document.setFileName(tempFileName);
		document.setParentType(PARENT_TYPE);
		document.setParentId(PARENT_ID);
		return document;
	}
}
