/*
 * Fills the import window with contacts that the server reads from Outlook, passing the returned
 * string to loadDataInList. The first load is deferred until the constructor and the current event
 * have finished, and the reload button repeats the same server call.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;

import java.util.Map;

public class WinImportOutlook extends WinImportCommon {

	public WinImportOutlook(final String title, final CxfGwtRpcDataSource listDS, Map<String, Object> initialValues) {
		super(title, listDS, initialValues);
        // Deferred so the server call starts only after the window has been fully built and shown
        // by the base constructor.
        Scheduler.get().scheduleDeferred(new ScheduledCommand() {@Override public void execute() {
			reloadImport();
		}});
	}

	@Override
	protected void reloadImport() {
		CXServicesUtils.getImportService().importFromOutlook(new CxfAsyncCallback<String>() {@Override protected void doOnSuccess(String result) {
			loadDataInList(result);
		}});
	}
}
