/*
 * Keeps the ordered list of section models for one custom screen, with chained helpers that append
 * either a default section of two empty forms or a single linked-toolbar section.
 */
package com.jalreria.framework.client.customScreen;

import java.util.ArrayList;
import java.util.List;

public class CScrScreenInfo { 
	private List<CScrSectionInfo> sections = new ArrayList<CScrSectionInfo>();

	public List<CScrSectionInfo> getSections() {
		return sections;
	}
	
	public CScrScreenInfo initFirstSection() {
		CScrSectionInfo s = new CScrSectionInfo();
		s.getForms().add(new CScrFormInfo());
		s.getForms().add(new CScrFormInfo());
		sections.add(s);
		return this;
	}
	
	public CScrScreenInfo initLinkedToolbarSection() {
		// Scans first, so a second call adds nothing when a toolbar section already exists.
		for(CScrSectionInfo s : sections) {
			if(s instanceof CScrLinkedToolbarSectionInfo) {
				return this;
			}
		}
		CScrSectionInfo s = new CScrLinkedToolbarSectionInfo();
		CScrFormInfo col = new CScrFormInfo(true);
		col.setHeight("50");
		col.setWidth("*");
		s.getForms().add(col);
		sections.add(s);
		return this;
	}
	
	public void addSection(@SuppressWarnings("hiding") CScrSectionInfo section) {
		this.sections.add(section);
	}
	

}
