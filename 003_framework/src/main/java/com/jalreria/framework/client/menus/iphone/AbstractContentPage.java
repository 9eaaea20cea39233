/*
 * Gives a menu page a content area made of a 40-pixel title label above a horizontal layout.
 * Subclasses set the text through setMariagePageTitle and add their widgets to
 * getMariagePageContent. The constructor installs this stack through setPageContent after the
 * superclass has added the crumb column.
 */
package com.jalreria.framework.client.menus.iphone;

import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

public abstract class AbstractContentPage extends AbstractMenuPage {

	private final Label titleLabel;
	private final HLayout contentLayout;

	public AbstractContentPage() {
		final VLayout pageContent = new VLayout();
		this.titleLabel = new Label("title");
		this.titleLabel.setHeight(40);
		pageContent.addMember(this.titleLabel);

		this.contentLayout = new HLayout();
		pageContent.addMember(this.contentLayout);
		setPageContent(pageContent);
	}

	public void setMariagePageTitle(String title) {
		this.titleLabel.setContents(title);
	}

	public HLayout getMariagePageContent() {
		return this.contentLayout;
	}
}
