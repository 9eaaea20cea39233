/*
 * Builds the detail screen for a building type and gives access to the buildings that use that
 * type. Unlike the building view, it builds its form directly in createForm rather than through a
 * custom screen layout. The form shows only the type name, and sections supplied by the parent
 * class follow it. A toolbar with a single button opens the list of buildings of this type, built
 * on first click.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsBatimentDS;
import com.jalreria.framework.client.business.CxsBatimentTypeDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewInitLinkedAdapter;
import com.jalreria.framework.client.widgets.CXCardLayout;
import com.jalreria.framework.client.widgets.CXLinkedToolbar;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

public class DetailViewCxsBatimentType extends CxfDetailViewObject {

	/**
	 * Uses the shared building-type data source instance.
	 */
	public DetailViewCxsBatimentType(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsBatimentTypeDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsBatimentType(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		
		if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE DetailViewObject "+listDS.getCxObjectName(), "end");
	}
	
	/**
	 * Lets the framework create this view; each overload forwards to the constructor with the same
	 * arguments.
	 */
	public static class Factory implements IDetailViewFactory {
		@Override
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsBatimentType(objID, openMode, initHandler);
		}
		@Override
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsBatimentType(ds, objID, openMode, initHandler);
		}
	}
	
	/**
	 * The general section is expanded, collapsible and not resizable. Its form is bound to the
	 * parent's currentVm, so its values take part in the view's shared values manager.
	 * doAddLinkedSection runs after this section is added, so the linked sections appear below it.
	 */
	@Override
	protected Canvas createForm(int mode, Record theRecord) {
		HLayout formLayout = new HLayout();
		SectionStack sectionStack = new CXSectionStack();

		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);

		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth(400);
		form1.setNumCols(2);
		form1.setFields(
				new CXTextItem(listDS, "cxsBatt_nom")
				);
		firstSection.addItem(form1);
		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);
		doAddLinkedSection(sectionStack, mode, theRecord);
		
		formLayout.addMember(sectionStack);
		return formLayout;
	}
	
	/**
	 * A single button with facet id "bats" drives the card layout. The building list is built on
	 * the first click and then only shown again. No extension hook is applied here.
	 */
	@Override
	protected CXLinkedToolbar getLinkedObjectsToolbar(final Record theRecord) {
		final ToolStrip toolBar = new ToolStrip();
		toolBar.setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
		toolBar.setWidth100();

		final CXCardLayout cardLayout = new CXCardLayout();
		cardLayout.setWidth100();
		cardLayout.setHeight("*");

		ClickHandler clickHandler = new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (! (event.getSource() instanceof ToolStripButton))
						return;
					ToolStripButton button = (ToolStripButton) event.getSource();
					if ("bats".equals(button.getFacetId())) {
						if (! cardLayout.containsCard("bats"))  {
							cardLayout.addCard("bats", getViewBatiments(theRecord));
						}
						cardLayout.showCard("bats");
					}
				}
			};

		// The batiments button
		ToolStripButton locauxButton = CXLinkedToolbar.createButton("chapitre.cxsBatiments", "bats", clickHandler);
		toolBar.addButton(locauxButton);
		toolBar.addSeparator();

		return new CXLinkedToolbar(toolBar, cardLayout);
	}
	
	/**
	 * Lists the buildings whose cxsBatt_id equals this type's id, with the id read from the record
	 * each time the criterion is requested. New buildings start with the type's columns copied in,
	 * which presets the type field.
	 */
	public static ListViewCxsBatiment getViewBatiments(final Record theRecord) {
		final ListViewCxsBatiment listeBatiments = new ListViewCxsBatiment(new IListViewInitLinkedAdapter() {
				@Override
				public AdvancedCriteria getListForcedCriteria() {
					return new AdvancedCriteria("cxsBatt_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsBatt_id"));
				}
			});
		listeBatiments.setActionHandler(new IListViewActionsLinkedAdapter(CxsBatimentDS.getInstance()) {
				@Override
				public Record getFormInitialValues() {
					Record initRecord = new Record();
					CxsBatimentTypeDS.getInstance().copyTableOnly(theRecord, initRecord);
					return initRecord;
				}
			});
		return listeBatiments;
	}
}
