/*
 * Design-time widget for one section: a clickable header bar that collapses or expands the body,
 * and a body layout holding the form widgets. Its context menu inserts a section above or below,
 * deletes this one after confirmation, or opens a properties window. Section inserts and deletes
 * go up to the enclosing CScrScreenView, while form inserts and deletes edit this section's model
 * and layout at the same index. The body is vertical or horizontal depending on the model's
 * isVLayout flag, which is read once at construction.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXLabelBorder;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.types.Cursor;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.Layout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.VStack;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.ClickHandler;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CScrSectionView extends HLayout implements ICScrHasContextMenu, ClickHandler {

	private final CScrSectionInfo sectionInfo;
	protected HLayout toolbar;
	protected Layout layout;
	private CXLabelBorder titleLabel = new CXLabelBorder("");
	protected List<MenuItem> menuItems;
	private MenuItem propertiesMenuItem;
	private MenuItem deleteMenuItem;
	private MenuItem insertBeforeMenuItem;
	private MenuItem insertAfterMenuItem;
	/**
	 * True while the body is shown; each header click flips it and swaps the opener icon.
	 */
	private boolean maximized = true;
	/**
	 * Set only for vertical sections, where it wraps the body; in that case it is what gets hidden
	 * or shown.
	 */
	private HLayout contenainer = null;
	private Label openCloseLabel;

	@Deprecated
	CScrSectionView(CScrSectionInfo sectionInfo) {
		this.sectionInfo = sectionInfo;

		VStack content = new VStack();
		this.addMember(content);

		titleLabel.setCursor(Cursor.HAND);
		// Uses the translated key when one exists, otherwise the literal title.
		titleLabel.cxSetWidth("100%")
			.cxSetShowEdges(false)
			.cxSetPadding(3)
			.setContents(CxfTraductClient.existsKey(this.sectionInfo.getTitleKey()) ? CxfTraductClient.getString(this.sectionInfo.getTitleKey()): this.sectionInfo.getTitle());
		toolbar = new HLayout();
		
		openCloseLabel = new Label();
		toolbar.addMember(openCloseLabel);

		toolbar.setHeight(26);
		toolbar.setCursor(Cursor.HAND);
		toolbar.setBackgroundColor("lightblue");
		toolbar.setAlign(VerticalAlignment.CENTER);
		toolbar.setPadding(3);
		toolbar.addMember(titleLabel);
		toolbar.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Hides the wrapper when there is one, so the whole body area collapses and not
				// only the inner layout.
				Layout contenu = (contenainer!=null?contenainer:layout);
				if(maximized){
					openCloseLabel.setIcon(GWT.getModuleBaseURL() + "images/SectionHeaderBlue/opener_closed.png");
					contenu.hide();
				}else{
					openCloseLabel.setIcon(GWT.getModuleBaseURL() + "images/SectionHeaderBlue/opener_opened.png");
					contenu.show();
				}
				maximized = !maximized;
			}
		});
		content.addMember(toolbar);
		
		// The layout type is fixed here; changing useVLayout later through the properties window
		// does not rebuild it.
		layout = sectionInfo.isVLayout() ? new VLayout() : new HLayout();
		layout.setBackgroundColor("#ddd");
		layout.setMemberOverlap(-3);
		layout.setPadding(3);
		if(sectionInfo.isVLayout()){
			layout.setWidth(100);
			contenainer = new HLayout();
			contenainer.setBackgroundColor("#ddd");
			contenainer.addMember(layout);
			content.addMember(contenainer);
		}else{
			layout.setHeight(100);
			content.addMember(layout);
		}
		openCloseLabel.setIcon(GWT.getModuleBaseURL() + "images/SectionHeaderBlue/opener_opened.png");
		openCloseLabel.setWidth(20);
		// Starts at the header height and then grows with the content.
		setDefaultHeight(toolbar.getHeight());
		setAutoHeight();
		addRightMouseDownHandler(getComponentControler());
	}

	void addForm(Canvas column) {
		layout.addMember(column);
		// Reapplies auto height so the body grows to fit the added form.
		layout.setAutoHeight();
	}

	CScrSectionInfo getSectionInfo() {
		return sectionInfo;
	}

	@Override
	public CScrComponentControler getComponentControler() {
		return CScrComponentControler.DEFAULT;
	}

	@Override
	public List<MenuItem> getContextMenuOptions() {
		// Built once on first request and cached, so the click handler can match events against
		// these same item instances.
		if(menuItems == null) {
			menuItems = new ArrayList<MenuItem>();
			deleteMenuItem = new MenuItem(CxfTraductClient.getString("cxsCustomScreen.sectionDelete"));
			deleteMenuItem.addClickHandler(this);
			menuItems.add(deleteMenuItem);
			// Leading non-breaking spaces indent the label text of these three entries.
			insertBeforeMenuItem = new MenuItem("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + CxfTraductClient.getString("all.insertAbove"));
			insertBeforeMenuItem.addClickHandler(this);
			menuItems.add(insertBeforeMenuItem);
			insertAfterMenuItem = new MenuItem("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + CxfTraductClient.getString("all.insertBelow"));
			insertAfterMenuItem.addClickHandler(this);
			menuItems.add(insertAfterMenuItem);
			propertiesMenuItem= new MenuItem("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + CxfTraductClient.getString("all.properties"));
			propertiesMenuItem.addClickHandler(this);
			menuItems.add(propertiesMenuItem);
		}
		return menuItems;
	}

	@Override
	public void onClick(MenuItemClickEvent event) {
		if(event.getSource() == insertBeforeMenuItem) {
			getScreenView().cxInsertSection(this, false);
		} else if(event.getSource() == insertAfterMenuItem) {
			getScreenView().cxInsertSection(this, true);
		} else if(event.getSource() == deleteMenuItem) {
			// Deletion waits for the user's confirmation; any answer other than true leaves the
			// section in place.
			CxfClientUtils.confirm(CxfTraductClient.getString("cxsCustomScreen.confirmSectionDelete"), new BooleanCallback() {

				@Override
				public void execute(Boolean value) {
					if(Boolean.TRUE.equals(value)) {
						getScreenView().cxDeleteSection(CScrSectionView.this);
					}
				}
			});
		} else  if(event.getSource() == propertiesMenuItem) {
			showProperties();
		}
	}

	/**
	 * Walks up the parent canvases to the nearest CScrScreenView, and throws NullPointerException
	 * if this section is not inside one.
	 */
	private CScrScreenView getScreenView() {
		Canvas c = this;
		while(c != null && !(c instanceof CScrScreenView)) {
			c = c.getParentCanvas();
		}
		if(c == null) {
			throw new NullPointerException();
		}
		return (CScrScreenView) c;
	}

	void cxDeleteForm(CScrFormView column) {
		// Keeps at least one form; the form's fields are extracted before its model entry and
		// widget are removed.
		if(sectionInfo.getForms().size() > 1) {
			CxfToolsView.getInstance().extractFieldsFromStructure(column.getFormInfo(), true);
			sectionInfo.getForms().remove(column.getFormInfo());
			this.layout.removeMember(column);
			column.destroy();
		}
	}

	void cxInsertForm(CScrFormView formView, boolean isInsertAfter) {
		// Same index rule as section insertion: a form at position 0 gives 1 when inserting after
		// and 0 when inserting before. That index is used for both the model list and the layout.
		int i = sectionInfo.getForms().indexOf(formView.getFormInfo()) + (isInsertAfter ? 1 : 0);
		CScrFormInfo column = new CScrFormInfo();
		sectionInfo.getForms().add(i, column);
		Canvas columnView = CScrDesignBuilder.INSTANCE.buildFormView(column, CScrComponentControler.DEFAULT);
		layout.addMember(columnView, i);
	}

	private void showProperties() {
		new WinPropertiesSection(CxfTraductClient.getString("cxsCustomScreen.sectionProperties"), sectionInfo.getProperties(), new IMapCallback() {

			@Override
			public void execute(Map<String, Object> values) {
				sectionInfo.setProperties(values);
				// Only the title label is refreshed after the properties change.
				updateContent();
			}
		});
	}

	private void updateContent() {
		// Shows the literal title, not the translated key that the constructor prefers.
		titleLabel.setContents(sectionInfo.getTitle());
	}
	
    public void destroy() {
	    // Destroys this widget's context menu, if one was created, before destroying the widget
	    // itself.
	    if (getContextMenu() != null) {
	    	getContextMenu().destroy();
	    }
	    super.destroy();
    }

	/**
	 * reset components width
	 */
	public void resetComponentsWidth() {
		resetComponentsWidth(this);
	}
	
	/**
	 * Recurses into nested layouts, such as the content stack, the body and the vertical wrapper,
	 * and resets each form widget it finds.
	 */
	public void resetComponentsWidth(Layout layout) {
		for (Canvas column : layout.getMembers()) {
			if (column instanceof CScrFormView) {
				((CScrFormView) column).resetComponentsWidth();
			} else if (column instanceof Layout) {
				resetComponentsWidth((Layout) column);
			}
		}
	}
}
