/*
 * Shows a question with OK and Cancel buttons and reports the choice through a BooleanCallback: OK
 * passes TRUE, Cancel passes FALSE, and either button then destroys the window.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXButton;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;

/**
 * Fenetre d'affichage de confirmation
 * 
 */
public class WinConfirm extends WinShow {

	/**
	 * Surcharge pour avoir une confirmation sans titre de fenetre
	 * 
	 * @param question
	 */
	public WinConfirm(String question, final BooleanCallback callback) {
		// Without a title the window heading is just the application prefix.
		this(null, question, callback);
	}

	/**
	 * Construction de la boite de dialogue
	 * 
	 * @param question
	 */
	public WinConfirm(String title, String question, final BooleanCallback callback) {
		super(null, 400, 100);

		// Titre de la fenetre
		if (title != null) {
			setTitle("&nbsp;Jalreria - " + title);
		} else {
			setTitle("&nbsp;Jalreria");
		}

		// Label de la question
		addItem(new LayoutSpacer());
		// The spacers added before and after the label share the free height, keeping the wrapped
		// question vertically centred.
		Label msgLabel = new Label(question);
		msgLabel.setAutoHeight();
		msgLabel.setWrap(true);
		msgLabel.setAlign(Alignment.CENTER);
		addItem(msgLabel);
		addItem(new LayoutSpacer());

		// Bouton OK
		CXButton buttonOK = new CXButton(CxfTraductClient.getString("button.ok"));
		buttonOK.setAutoFit(false);
		buttonOK.setWidth(70);
		buttonOK.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The callback runs before destroy, so it is called while the window still exists.
				callback.execute(Boolean.TRUE);
				destroy();
			}
		});

		// Bouton Cancel
		CXButton buttonCancel = new CXButton(CxfTraductClient.getString("button.cancel"));
		buttonCancel.setAutoFit(false);
		buttonCancel.setWidth(70);
		buttonCancel.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				callback.execute(Boolean.FALSE);
				destroy();
			}
		});

		// Layout avec boutons
		HLayout hl = new HLayout();
		// Buttons sit right-aligned in a full-width 20-pixel row, OK first.
		hl.setWidth100();
		hl.setHeight(20);
		hl.setMargin(5);
		hl.setMembersMargin(5);
		hl.setAlign(Alignment.RIGHT);
		hl.setMembers(buttonOK, buttonCancel);
		addItem(hl);

	}

}
