/*
 * Asks the user for a free comment in a text area and passes it to the callback. Pressing submit
 * in the form runs the same doSelect as the window's own selection. With obligatoire set, the
 * field is required and validation stops the selection while it is empty. The callback must not be
 * null, because doSelect calls it directly.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.form.events.SubmitValuesEvent;
import com.smartgwt.client.widgets.form.events.SubmitValuesHandler;

public class WinSelectCommentaire extends WinSelect {
	
	private static final String COMMENT_FIELD = "comment";
	
	private final IStringCallback callback;
	private CXDynamicForm theForm;
	
	public WinSelectCommentaire(String title, IStringCallback callback) {
		this(title, false, callback);
	}
	
	public WinSelectCommentaire(String title, boolean obligatoire, IStringCallback callback ) {
		super(null, 450, 150);
		
		this.callback = callback;
		
		this.setTitle(title);
		
		theForm = new CXDynamicForm();
		theForm.setWidth(400);
		theForm.setNumCols(2);
		theForm.setColWidths("*", 300);

		theForm.setFields(new CXTextAreaItem(COMMENT_FIELD, CxfTraductClient.getString("all.commentaire")));
		// The required flag is what makes validate() in doSelect reject an empty comment.
		theForm.getItem(COMMENT_FIELD).setRequired(obligatoire);
		theForm.setAlign(Alignment.CENTER);
		theForm.setLayoutAlign(Alignment.CENTER);
		theForm.setMargin(10);
		
		// Submitting the form goes through doSelect, so validation and the callback run the same
		// way as for a window selection.
		theForm.addSubmitValuesHandler(new SubmitValuesHandler() {
			
			@Override
			public void onSubmitValues(SubmitValuesEvent event) {
				doSelect();
				
			}
		});

		this.addItem(theForm);
		
	}
	
	@Override
	protected void doSelect() {
		// On a failed validation the callback is not run and super.doSelect is skipped.
		if(!theForm.validate())
			return;
		
		this.callback.execute(theForm.getValueAsString(COMMENT_FIELD));
		super.doSelect();
	}
}
