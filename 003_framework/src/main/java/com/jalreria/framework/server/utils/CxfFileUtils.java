package com.jalreria.framework.server.utils;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.web.servlets.CxuDownloadServlet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * File utilities.
 *
 */
public class CxfFileUtils {
	private static Logger logger = Logger.getLogger(CxfFileUtils.class);

	public static boolean copyFile(String input, String output) {
		return copyFile(new File(input), new File(output));
	}

	/**
	 * Returns false and logs the error instead of throwing; streams are not closed when a read or
	 * write fails.
	 */
	public static boolean copyFile(File input, File output) {
		logger.debug("[copyFile] input=" + input.getPath() + ", output=" + output.getPath());

		try {
			if (input.isDirectory()) {
				throw new Exception("input file is a directory");
			}

			if (output.isDirectory()) {
				throw new Exception("output file is a directory");
			}

			FileInputStream in = new FileInputStream(input);
			FileOutputStream out = new FileOutputStream(output);

			byte[] buff = new byte[5000];
			int len = in.read(buff);
			while (len > 0) {
				out.write(buff, 0, len);
				len = in.read(buff);
			}

			in.close();
			out.close();

			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	/**
	 * remove a file.
	 */
	public static void deleteFile(String fileToDelete) {
		if (logger.isDebugEnabled()) {
			logger.debug("[deleteFile] removing " + fileToDelete);
		}

		File file = new File(fileToDelete);
		if (file.delete()) {
			// successfully deleted
		} else {
			logger.warn("[deleteFile] not removed ");
		}
	}

	public static void deleteFile(String dirName, String fileName) {
		if (logger.isDebugEnabled()) {
			logger.debug("[deleteFile] removing from dir " + dirName + " the file " + fileName);
		}

		File file = new File(dirName, fileName);

		if (file.delete()) {
			// successfully deleted
		} else {
			logger.warn("[deleteFile] not removed ");
		}
	}

	/*
	 * Delete the files and directories in dir. Works recursively and deletes the files that are found in
	 * subdirectories. When everything in dir has been deleted the directory itself is deleted as well.
	 */
	public static void deleteDirectory(String dir) {
		logger.debug("[deleteDirectory] dir=" + dir);

		File theDirectory = new File(dir);

		// list() returns null when the path does not exist or is not a directory, so nothing is
		// deleted.
		String[] dirIndex = theDirectory.list();
		if (dirIndex == null) {
			return;
		}

		File theFile;

		for (int i = 0; i < dirIndex.length; i++) {
			String name = dirIndex[i];
			theFile = new File(dir, name);
			// Anything that is not a regular file is handled as a directory and removed
			// recursively.
			if (!theFile.isFile()) {
				deleteDirectory(theFile.getPath());
			} else {
				logger.debug("[deleteDirectory] removing " + theFile.getPath());
				boolean ok = theFile.delete();
				if (!ok) {
					logger.error("[deleteDirectory] Couldn't remove " + theFile.getPath());
				}
			}
		}
		logger.debug("[deleteDirectory] removing " + theDirectory.getPath());
		// The directory is deleted last because File.delete fails on non-empty directories.
		boolean ok = theDirectory.delete();
		if (!ok) {
			logger.error("[deleteDirectory] Couldn't remove " + theDirectory.getPath());
		}
		return;
	}

	/**
	 * Write the content into the file given as parameter.
	 * @param fileName
	 * @param content
	 * @throws CxfException
	 */
	public static void writeFile(String fileName, String content) throws CxfException {
		writeFile(new File(fileName), content);
	}

	/**
	 * Write the content into the file given as parameter.
	 * @param file
	 * @param inputStream
	 * @throws CxfException
	 */
	public static void writeFile(File file, InputStream inputStream) throws CxfException {
		logger.debug("[writeFile]");
		try {
			OutputStream out = null;
			int read = 0;
			byte[] bytes = new byte[1024];
			out = new FileOutputStream(file);
			while ((read = inputStream.read(bytes)) != -1) {
				out.write(bytes, 0, read);
			}
			out.flush();
			out.close();
		} catch (Exception ex) {
			logger.error("[writeFile] " + ex.getMessage());
			// Failures become CxfException with the cause's message when present.
			throw (ex instanceof CxfException ? (CxfException) ex : new CxfException(
					ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage()));
		}
	}

	/**
	 * Write the content into the file given as parameter.
	 * @param file
	 * @param content
	 * @throws CxfException
	 */
	public static void writeFile(File file, String content) throws CxfException {
		logger.debug("[writeFile]");
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			bw.write(content);
			bw.flush();
			bw.close();
		} catch (Exception ex) {
			logger.error("[writeFile] " + ex.getMessage());
			throw (ex instanceof CxfException ? (CxfException) ex : new CxfException(
					ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage()));
		}
	}

	/**
	 * Read the content of the file.
	 * 
	 * @param file The file to be read.
	 * @return The String if file exists, otherwise null.
	 * @throws CxfException
	 */
	public static String readFile(File file) throws CxfException {
		logger.debug("[readFile]");

		if (!file.exists()) {
			return null;
		}

		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			StringBuilder sb = new StringBuilder();
			// ready() only reports whether input is buffered, so reading may stop before the end
			// of the file; lines are joined with "\n" and no trailing newline is added.
			while (in.ready()) {
				if (sb.length() > 0) {
					sb.append("\n");
				}

				sb.append(in.readLine());
			}

			in.close();

			return sb.toString();
		} catch (Exception ex) {
			logger.debug("[readFile]");
			throw (ex instanceof CxfException ? (CxfException) ex : new CxfException(
					ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage()));
		}
	}

	/**
	 * Read the content of the file.
	 * 
	 * @param filePath The folder/filename of the text file.
	 * @return The String list if file exists, otherwise empty list.
	 * @throws CxfException
	 */
	public static List<String> readFileGetLines(String filePath) throws CxfException {
		logger.debug("[readFileGetLines]");
		List<String> lines = new ArrayList<String>();
		File file = new File(filePath);
		if (!file.exists())
			return lines;

		try {
			// The charset is guessed per file rather than taken from the platform default.
			String fileEncoding = CxuDownloadServlet.guessFileEncoding(filePath);
			FileInputStream fis = new FileInputStream(filePath);
			BufferedReader scanner = new BufferedReader(new InputStreamReader(fis, fileEncoding));

			try {
				String line = null;
				while ((line = scanner.readLine()) != null) {
					lines.add(line);
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				scanner.close();
				fis.close();
			}

			return lines;
		} catch (Exception ex) {
			logger.error("[readFileGetLines] " + ex.getMessage());
			throw (ex instanceof CxfException ? (CxfException) ex : new CxfException(
					ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage()));
		}
	}
	
	/**
	 * Read the content of the input stream.
	 * 
	 * @param inputStream The file's inputStream.
	 * @return The content read.
	 * @throws CxfException
	 */
	public static String readInputStream(InputStream inputStream) throws CxfException {
		logger.debug("[readFile]");

		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				if (sb.length() > 0) {
					sb.append("\n");
				}

				sb.append(line);
			}

			in.close();

			return sb.toString();
		} catch (Exception ex) {
			logger.debug("[readFile]");
			throw (ex instanceof CxfException ? (CxfException) ex : new CxfException(
					ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage()));
		}
	}
}
