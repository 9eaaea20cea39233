/*
 * Vertical stack that displays a screen's sections and edits the wrapped CScrScreenInfo alongside
 * its own members. Inserts and deletes touch the model list and the member list at the same index,
 * so both must stay in the same order. Right clicks go to the shared default controller.
 */
package com.jalreria.framework.client.customScreen;

import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.VStack;
import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.List;

public class CScrScreenView extends VStack implements ICScrHasContextMenu {
	private final CScrScreenInfo screenInfo;

	@Deprecated
	public CScrScreenView(CScrScreenInfo screenInfo) {
		this.screenInfo = screenInfo;
		setMemberOverlap(-3);
		setMargin(3);
		setShowResizeBar(true);
		setWidth("70%");
		setOverflow(Overflow.AUTO);
		addRightMouseDownHandler(getComponentControler());
	}

	public void cxInsertSection(CScrSectionView cScrSectionView, boolean isInsertAfter) {
		// Target index: a section at position 2 gives 3 when inserting after and 2 when inserting
		// before. The clicked section must be in the model list.
		int i = screenInfo.getSections().indexOf(cScrSectionView.getSectionInfo()) + (isInsertAfter ? 1 : 0);
		CScrSectionInfo section = new CScrSectionInfo();
		section.getForms().add(new CScrFormInfo());
		section.getForms().add(new CScrFormInfo());
		screenInfo.getSections().add(i, section);
		Canvas sectionView = CScrDesignBuilder.INSTANCE.buildSectionView(section);
		addMember(sectionView, i);
	}

	public void cxDeleteSection(CScrSectionView sectionView) {
		// Refuses to remove the last section; the section's fields are extracted before its model
		// entry and widget are removed.
		if(screenInfo.getSections().size() > 1) {
			CxfToolsView.getInstance().extractFieldsFromStructure(sectionView.getSectionInfo());
			screenInfo.getSections().remove(sectionView.getSectionInfo());
			removeMember(sectionView);
			sectionView.destroy();
		}
	}

	@Override
	public CScrComponentControler getComponentControler() {
		return CScrComponentControler.DEFAULT;
	}

	@Override
	public List<MenuItem> getContextMenuOptions() {
		return null;
	}

	public CScrScreenInfo getScreenInfo() {
		return screenInfo;
	}
	
	/**
	 * reset components width
	 */
	void resetComponentsWidth() {
		for (Canvas canvas : this.getMembers()) {
			if (canvas instanceof CScrSectionView) {
				((CScrSectionView) canvas).resetComponentsWidth();
			}
		}
	}
}
