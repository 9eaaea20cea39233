/*
 * Builds the detail view for an alert record in two sections. The first section holds a
 * four-column form with the parent, type, status, timing, title and subject fields, next to a form
 * of text areas for parameters, destination and result. The second section has no header and holds
 * a rich-text editor for the content. Create, update and delete are allowed only when the
 * connected user is an admin. The view toolbar gets an extra relaunch button that sends this
 * record's id to the alert service and refreshes the view on success.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsAlertDS;
import com.jalreria.framework.client.forms.CXCKEditorItem;
import com.jalreria.framework.client.forms.CXDateTimeItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.toolbars.CXToolbarDetail;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

/**
 * La vue de d√©tail pour le type d'objet 'cxsAlert'.
 * 
 */
public class DetailViewCxsAlert extends CxfDetailViewObject {

	public DetailViewCxsAlert(Object objID, int openMode, IDetailViewInit initHandler) {
		// Delegates to the full constructor with the shared alert data source.
		this(CxsAlertDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsAlert(CxfGwtRpcDataSource ds, Object objID, int openMode,
			IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		// listDS comes from the base constructor, so the log line must follow super.
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
	}

	/**
	 * Factory permettant de construire dynamiquement la vue de d√©tail.
	 * 
	 */
	public static class Factory implements IDetailViewFactory {

		public CxfDetailViewObject getDetailView(Object objID, int openMode,
				IDetailViewInit initHandler) {
			return new DetailViewCxsAlert(objID, openMode, initHandler);
		}

		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID,
				int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsAlert(ds, objID, openMode, initHandler);
		}
	}

	/**
	 * Cr√©√© le canvas associ√© au formulaire, selon le mode.
	 */
	protected Canvas createForm(int mode, Record theRecord) {
		HLayout formLayout = new HLayout();

		SectionStack sectionStack = new CXSectionStack();

		SectionStackSection firstSection = new SectionStackSection(
				CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);

		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth(450);
		form1.setNumCols(4);
		// Titles share the free width and values get 130 each, inside a 450 total.
		form1.setColWidths(new Object[] { "*", 130, "*", 130 });
		// Each item takes a title cell and a value cell, so these fill two per row: parent
		// type/type, parent title/status, parent id/start type, then title alone. Then come start
		// time/execution time, then subject alone.
		form1.setFields(new CXStaticTextItem(listDS, "cxsAle_parentType"),
				new CXSelectItem(listDS, "cxsAle_type"),
				new CXStaticTextItem(listDS, "cxsAle_parentTitle"),
				new CXSelectItem(listDS, "cxsAle_statut"),
				new CXStaticTextItem(listDS, "cxsAle_parentId"),
				new CXSelectItem(listDS, "cxsAle_startType"),
				new CXTextItem(listDS, "cxsAle_title", "3"),
				new CXDateTimeItem(listDS, "cxsAle_startTime"),
				new CXDateTimeItem(listDS, "cxsAle_executionTime"),
				new CXTextItem(listDS, "cxsAle_subject", "3"));

		CXDynamicForm form2 = new CXDynamicForm(listDS, currentVm, mode);
		form2.setWidth(350);
		form2.setNumCols(2);
		form2.setFields(new CXTextAreaItem(listDS, "cxsAle_params"),
				new CXTextAreaItem(listDS, "cxsAle_destination"),
				new CXTextAreaItem(listDS, "cxsAle_executionResult"));
		// While editing, the execution time and execution result stay read-only; the other fields
		// remain editable.
		if (isInModeSaisie()) {
			form1.disableField("cxsAle_executionTime");
			form2.disableField("cxsAle_executionResult");
		}

		firstSection.addItem(new CXHLayout(true, form1, form2));

		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);

		SectionStackSection secondSection = new SectionStackSection(
				CxfTraductClient.getString("chapitre.generalInfo"));
		// The header is hidden, so the editor follows the first section directly and its title
		// text is never shown.
		secondSection.setShowHeader(false);
		secondSection.setResizeable(false);
		secondSection.setCanCollapse(true);

		CXDynamicForm form3 = new CXDynamicForm(listDS, currentVm, mode);
		form3.setWidth(800);
		form3.setNumCols(2);
		// A 100-wide title column and the rest of the 800 width for the editor.
		form3.setColWidths(new Object[] { 100, "*" });
		form3.setHeight(500);
		form3.setFields(new CXCKEditorItem(listDS, "cxsAle_content"));

		secondSection.addItem(form3);

		secondSection.setExpanded(true);
		sectionStack.addSection(secondSection);

		formLayout.addMember(sectionStack);

		return formLayout;

	}

	@Override
	public boolean canCreate() {
		// The same admin check gates create, update and delete, whatever the record.
		return CxfClientUtils.getConnectedUser().isAdmin();
	}

	@Override
	public boolean canUpdate(Record theRecord) {
		return CxfClientUtils.getConnectedUser().isAdmin();
	}

	@Override
	public boolean canDelete(Record theRecord) {
		return CxfClientUtils.getConnectedUser().isAdmin();
	}

	@Override
	public int getMinPopupWidth() {
		return 700;
	}

	@Override
	public int getMinPopupHeight() {
		return 600;
	}

	@Override
	protected void doExtendToolbarViewButtons(CXToolbarDetail viewToolbar, int positionBeforeFill) {
		ToolStripButton tbViewRelaunch = new ToolStripButton();
		tbViewRelaunch.setTitle(CxfTraductClient.getString("all.relaunch"));
		tbViewRelaunch.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Reads the id of the record currently shown and passes it as a string to the
				// relaunch service.
				String alertIds = detailRecord.getAttribute("cxsAle_id");
				CxsAlertDS.getInstance().getServiceAsync().relaunch(alertIds, new CxfAsyncCallback<Void>() {
					@Override
					protected void doOnSuccess(Void result) {
						// Only a successful call refreshes the view; nothing is done here on
						// failure.
						refreshViewMode();
					}
				});
			}
		});
		// Inserted at the position the base toolbar gives, before its filler.
		viewToolbar.addButton(tbViewRelaunch, positionBeforeFill);
	}
}
