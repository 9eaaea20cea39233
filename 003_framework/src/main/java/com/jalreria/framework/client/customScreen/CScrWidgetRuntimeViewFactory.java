/*
 * Produces the runtime canvas for a custom widget. getRuntime is the fixed entry point and
 * createRuntime is the hook that subclasses override, returning an empty Canvas by default.
 * Integer mode codes are tested by small final helpers.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.ValuesManager;

public class CScrWidgetRuntimeViewFactory {

	private String title = "";
	private String id = "";
	
	/**
	 * Final, so every caller goes through this method and any subclass logic lives in
	 * createRuntime.
	 */
	public final Canvas getRuntime(CxfDetailViewObject theView, ValuesManager theVM,
			int theMode, Record theRecord) {
		Canvas runtime = createRuntime(theView, theVM, theMode, theRecord);
		return runtime;
	}

	protected Canvas createRuntime(CxfDetailViewObject theView, ValuesManager theVM,
			int theMode, Record theRecord) {
		Canvas runtime = new Canvas();
		return runtime;
	}
	
	public String getTitle() {
		return title;
    }
	
	public CScrWidgetRuntimeViewFactory setTitle(String title) {
		// Null is stored as an empty string, so getTitle never returns null.
		this.title = title != null ? title : "";
		return this;
    }

	public String getId() {
	    return id;
    }

	public CScrWidgetRuntimeViewFactory setId(String id) {
	    this.id = id != null ? id : "";
	    return this;
    }

	// mode 1: view
	protected final boolean isInModeView(int mode) {
		if(mode == 1) {
			return true;
		}
		return false;
	}
	
	// mode 2: search
	protected final boolean isInModeSearch(int mode) {
		if(mode == 2) {
			return true;
		}
		return false;
	}

	// mode 0: edit
	protected final boolean isInModeSaisie(int mode) {
		if(mode == 0) {
			return true;
		}
		return false;
	}

}
