package com.jalreria.app.CXInstaller;

import com.jalreria.app.CXInstaller.i18n.Messages;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Various utilities relating to the SWT GUI elements
 *
 */
public class SWTUtils {
	private static final Logger logger = Logger.getLogger(SWTUtils.class);

	/**
	 * Display an alert panel
	 * @param shell parent shell
	 * @param szMessage message to display
	 */
	public static void alert(Shell shell, String szMessage) {
		// Every alert is logged before the dialog opens, so the message is recorded even if the
		// user dismisses it without reading.
		logger.info("[alert] "+szMessage);
		MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING);
		messageBox.setText(Messages.getAppName()+" - Setup Wizard");
		// MessageBox cannot take a null message, so a null is replaced by fixed text.
		messageBox.setMessage((szMessage==null)?"Null exception":szMessage);
		messageBox.open();
		
	}
	
	/**
	 * Display a confirm panel with Yes/No buttons
	 * @param shell parent shell
	 * @param szMessage message to display
	 * @return boolean true if Yes, false if No button were pressed
	 */
	public static boolean confirm(Shell shell, String szMessage) {
		MessageBox messageBox = new MessageBox(shell, SWT.YES | SWT.NO);
		messageBox.setText(Messages.getAppName()+" - Setup Wizard");
		messageBox.setMessage(szMessage);
		// Any result other than Yes, including closing the box, counts as No.
		if (messageBox.open() == SWT.YES)
			return true;
		return false;
	}
	
	/**
	 * Open a directory selection popup
	 * @param shell parent shell
	 * @param szDirDefault default selected directory
	 * @param szDirDescription a description of the directory we are looking for
	 * @return path to the selected directory
	 */
	public static String selectDirectory(Shell shell, String szDirDefault, String szDirDescription) {
		logger.info("[selectDirectory]");
		DirectoryDialog dirDialog = new DirectoryDialog(shell);
		dirDialog.setFilterPath(szDirDefault);
		dirDialog.setMessage(szDirDescription);
		String szPath = dirDialog.open();
		
		// Change \ to /
		if (szPath != null) {
			// Rebuilds the string once per backslash, so "C:\a\b" becomes "C:/a/b" after two
			// passes; String.replace would give the same result.
			while (szPath.indexOf("\\") != -1)
				szPath = szPath.substring(0, szPath.indexOf("\\")) + "/" + szPath.substring(szPath.indexOf("\\")+1);
		} else {
			// A cancelled dialog returns null; callers get an empty string instead and never need
			// a null check.
			szPath = "";
		}
		return szPath;
	}
}
