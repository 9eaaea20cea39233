package com.jalreria.framework.client.widgets;

import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickEvent;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickHandler;

/**
 * A SectionStack which allows the desired canvas to be collapsed by the user.
 * Clicking the header shrinks the stack to a narrow width, clicking it again
 * restores the previous width.
 */
public class CXHToggleStack extends VLayout {

	/**
	 * Create a toggelable widget to allow conserving and using space.
	 *
	 * @param toggleItem
	 *            The item to be smaller or larger
	 * @param width
	 *            The initial width
	 */
	public CXHToggleStack(final Canvas toggleItem, final String width) {
		super();
		final CXSectionStack stack = new CXSectionStack();

		setWidth(width);

		// The section attribute cxState holds "1" while collapsed, and cxWidth holds the width to
		// restore.
		stack.addSectionHeaderClickHandler(new SectionHeaderClickHandler() {
			@Override
			public void onSectionHeaderClick(final SectionHeaderClickEvent event) {
				if ("1".equals(event.getSection().getAttribute("cxState"))) {
					event.getSection().getSectionStack().resizeTo(
							event.getSection().getAttributeAsInt("cxWidth"),
							event.getSection().getSectionStack().getOffsetHeight());
					event.getSection().setAttribute("cxState", "0");
				} else {
					// Records the current width before shrinking so the next click can restore it.
					event.getSection().setAttribute("cxWidth", event.getSection().getSectionStack().getOffsetWidth());

					// Collapses to a 20 pixel wide strip that keeps the current height.
					event.getSection().getSectionStack().resizeTo(
							20,
							event.getSection().getSectionStack().getOffsetHeight());
					event.getSection().setAttribute("cxState", "1");
				}
			}

		});

		// Header-only section whose click drives the toggle.
		final SectionStackSection title = new SectionStackSection();
		title.setCanCollapse(true);
		title.setExpanded(true);
		stack.addSection(title);

		final SectionStackSection toggle = new SectionStackSection();
		toggle.setCanCollapse(true);
		// The content section has no header of its own, so only the title header toggles the
		// width.
		toggle.setShowHeader(false);
		toggle.setExpanded(true);
		toggle.addItem(new CXHLayout(toggleItem));
		stack.addSection(toggle);

		addMember(stack);

	}
}
