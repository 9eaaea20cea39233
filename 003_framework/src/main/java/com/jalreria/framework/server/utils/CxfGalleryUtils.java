/*
 * Manages image files in the gallery directory that CxfSchemaDirectories supplies. It seeds that
 * directory from the application's bundled gallery, lists it, copies an image to a temporary file
 * for an object, deletes an image, and moves an uploaded temporary file in under a chosen title.
 * Names passed in are checked by isPlainFileName before any copy, delete or rename, and file work
 * goes through CxfFileUtils. Failures are logged and reported as null or an early return, not
 * thrown.
 */
package com.jalreria.framework.server.utils;

import com.jalreria.framework.server.context.CxfSchemaDirectories;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.shared.CxfSharedUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * Util for gallery management
 *
 */
public class CxfGalleryUtils {
	private static Logger logger = Logger.getLogger(CxfGalleryUtils.class);

	/**
	 * Copy default images into the gallery directory.
	 */
	public static void loadDefault(CxfSchemaDirectories directories) {
		logger.debug("[loadDefault]");

		try {
			// The source is the application directory, then the application ID with its first
			// letter lowercased, then "/gallery"; for example, ID "Demo" gives ".../demo/gallery".
			String fromDir = CxfServerConfig.getInstance().getAppDirectory() + "/" + 
					CxfSharedUtils.getApplicationID().substring(0, 1).toLowerCase() + CxfSharedUtils.getApplicationID().substring(1) + "/gallery";

			File toDir = new File(directories.getGalleryDirectory());

			// If the gallery directory cannot be created, nothing is copied.
			if (!toDir.exists()) {
				if (!toDir.mkdirs()) {
					logger.warn("[loadDefault] can not create dir CXHOME\\<configName>\\documents\\cxgallery");
					return;
				}
			}
			
			// A missing source directory lists as null, so nothing is copied.
			String[] files = new File(fromDir).list();
			if (files != null) {
				for (String file : files) {
					CxfFileUtils.copyFile(new File(fromDir, file), new File(directories.getGalleryDirectory(), file));
				}
			}
		} catch (Exception ex) {
			logger.warn("[loadDefault]", ex);
		}
	}

	public static String[] getFiles(CxfSchemaDirectories directories) {
		String[] files;

		File file = new File(directories.getGalleryDirectory());
		// File.list returns null when the gallery directory does not exist.
		files = file.list();

		return files;
	}

	public static String copyToObjectAsTemp(String galleryFileName, String objectName, CxfSchemaDirectories directories) {
		if (logger.isDebugEnabled()) {
			logger.debug("[copyToObjectAsTemp]");
		}

		if (!isPlainFileName(galleryFileName)) {
			logger.error("[copyToObjectAsTemp] invalid file name " + galleryFileName);
			return null;
		}

		try {
			// The temporary file's name comes from directories and keeps the gallery file's
			// extension; only its name is returned.
			File tempFile = directories.getTempFileForObject(objectName, 
					FilenameUtils.getExtension(galleryFileName));
			CxfFileUtils.copyFile(new File(directories.getGalleryDirectory(), galleryFileName), tempFile);
			return tempFile.getName();
		} catch (Exception e) {
			logger.error("[copyToObjectAsTemp] " + e.getMessage());
			return null;
		}
	}

	public static void deleteImage(String fileName, CxfSchemaDirectories directories) {
		if (logger.isDebugEnabled()) {
			logger.debug("[deleteImage]");
		}

		if (!isPlainFileName(fileName)) {
			logger.warn("[deleteImage] invalid file name " + fileName);
			return;
		}

		CxfFileUtils.deleteFile(directories.getGalleryDirectory(), fileName);
	}

	/**
	 * Rejects null, ".", "..", and any name with a directory part: for "a/b.png", getName gives
	 * "b.png", which differs from the input.
	 */
	private static boolean isPlainFileName(String fileName) {
		return fileName != null && fileName.equals(FilenameUtils.getName(fileName))
				&& !".".equals(fileName) && !"..".equals(fileName);
	}

	public static String saveImage(String fileTitle, String tempFileName, CxfSchemaDirectories directories) {
		String extension = "." + FilenameUtils.getExtension(tempFileName);
		// The extension is appended with its dot, e.g. title "logo" and extension "png" give
		// "logo.png".
		if (!isPlainFileName(tempFileName) || !isPlainFileName(fileTitle + extension)) {
			return null;
		}
		File newFileName = new File(directories.getGalleryDirectory(), fileTitle + extension);
		int i = 0;
		boolean renameOK;
		// If the target exists or the rename fails, it tries suffixes "_1" to "_101", then
		// returns null.
		while (true) {
			// The existence check comes first, so an existing image is never replaced by the
			// rename.
			renameOK = !newFileName.exists()
					&& new File(directories.getGalleryDirectory(), tempFileName).renameTo(newFileName);
			if (renameOK) {
				break;
			}
			
			i++;
			newFileName = new File(directories.getGalleryDirectory(), fileTitle + "_" + i + extension);
			
			if (i > 100) {
				return null;
			}
		}
		return newFileName.getName();
	}
}
