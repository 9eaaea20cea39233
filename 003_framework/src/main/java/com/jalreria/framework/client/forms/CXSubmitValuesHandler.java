package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.IConversationCallback;
import com.jalreria.framework.shared.CxfConversationStatus;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.rpc.RPCResponse;
import com.smartgwt.client.types.DSOperationType;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.events.SubmitValuesEvent;
import com.smartgwt.client.widgets.form.events.SubmitValuesHandler;

public class CXSubmitValuesHandler implements SubmitValuesHandler {

	//-----------------------------------
	// Members
	//-----------------------------------

	/** let this handler know if this record is being created or modified*/
	private boolean isCreate;
	/** conversation on going */
	private CxfConversationStatus conversationStatus;
	/** ValuesManager concerned by the reccord */
	private ValuesManager conversationVM;

	//-----------------------------------
	// Constructors
	//-----------------------------------

	public CXSubmitValuesHandler(boolean isCreate) {
		this.isCreate = isCreate;
	}

	//-----------------------------------
	// SubmitValuesHandler implement
	//-----------------------------------
	
	/**
	 * @see com.smartgwt.client.widgets.form.events.SubmitValuesHandler#onSubmitValues(com.smartgwt.client.widgets.form.events.SubmitValuesEvent)
	 */
	@Override
	public void onSubmitValues(SubmitValuesEvent event) {
		// Only a ValuesManager source is handled; a submit from any other source is ignored
		// silently.
		if(!(event.getSource() instanceof ValuesManager)) return;

		conversationVM = (ValuesManager)event.getSource();
		// A manager with no member forms has nothing to validate or save, so it is reported as a
		// developer error and stops here.
		if (conversationVM.getMembers() == null || conversationVM.getMembers().length == 0) {
			// DEV PROBLEM
			CxfClientUtils.say("DEV error : ValuesManager has no form !");
			return;
		}
		// if doBeforeValidate return false, we cancel the validation.
		if(!doBeforeValidate()) return;

		// On failed validation no conversation is created, so getConversationStatus keeps the one
		// from the last valid submit, or null.
		if (!conversationVM.validate()) {
			CxfClientUtils.showValidationErrors(conversationVM);
		} else {
			// Each valid submit starts a fresh conversation status, which continueConversation
			// reads through the getter.
			conversationStatus = new CxfConversationStatus();
			continueConversation();
		}
	}

	//-----------------------------------
	//  Overridable methods
	//-----------------------------------

	/** @return false will cancel the validation */
	protected boolean doBeforeValidate() { return true;}
	/** modify parameters */
	protected void doSetParams(CxfDSRequest saveOptions) {}

	/** @return the conversation started by the last valid submit */
	public CxfConversationStatus getConversationStatus() {
		return conversationStatus;
	}

	/** @return the callback given to the save request, none by default */
	public IConversationCallback<Void> getConversationCallback() {
		return null;
	}

	/**
	 * Saves the values of the ValuesManager.
	 * The request is an add if isCreate is true, an update otherwise.
	 */
	public void continueConversation() {
		CxfDSRequest saveOptions = new CxfDSRequest();
		saveOptions.setOperationType(isCreate?DSOperationType.ADD:DSOperationType.UPDATE);
		saveOptions.setConversationStatus(getConversationStatus());
		saveOptions.setConversationCallback(getConversationCallback());
		// Subclasses adjust the request last, so they can override the operation type, status or
		// callback set above.
		this.doSetParams(saveOptions);
		conversationVM.saveData(
				new DSCallback() {
					public void execute(DSResponse response, Object rawData,DSRequest request) {						
						// Any status other than success goes to the error path, including statuses
						// with no errors attached.
						if (response.getStatus() != RPCResponse.STATUS_SUCCESS) {
							doOnError(response);
						} else {
							doOnSuccess(request, response);
						} 
					}

				}, saveOptions);
	}

	/** Error in Response */
	private void doOnError(DSResponse response) {
		// When the response has no errors, a failure leaves the form unchanged and shows nothing.
		if (response.getErrors() != null) {
			this.conversationVM.setErrors(response.getErrors(), true);			
			this.conversationVM.showErrors();
		}
	}

	/** Success  */
	private void doOnSuccess(DSRequest request, DSResponse response) {
		// maybe show returned data
		if (response.getData() != null && response.getData().length > 0) {
			// An empty or missing data array skips doOnReturnData completely.
			this.doOnReturnData(request, response.getData());
		}
	}

	//-----------------------------------
	//  Overridable methods
	//-----------------------------------

	/** will execute if response data is not null and length is greater than 0  */
	protected void doOnReturnData(DSRequest request, Record[] result) {}
}
