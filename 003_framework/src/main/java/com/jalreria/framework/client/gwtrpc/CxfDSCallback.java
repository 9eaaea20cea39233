package com.jalreria.framework.client.gwtrpc;

import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;

/**
 *
 * Easy callback for data source operations to manage success or error
 */
public class CxfDSCallback implements DSCallback {

	/**
	 * @see com.smartgwt.client.data.DSCallback#execute(com.smartgwt.client.data.DSResponse,
	 *      java.lang.Object, com.smartgwt.client.data.DSRequest)
	 */
	@Override
	public void execute(DSResponse response, Object rawData, DSRequest request) {
		// Any status other than success, including validation errors, goes to doOnError.
		if (response.getStatus() != DSResponse.STATUS_SUCCESS) {
			this.doOnError(response);
		} else {
			this.doOnSuccess(response);
		}
	}

	/**
	 * Do something on error result
	 */
	protected void doOnError(DSResponse response) {
		// To be overridden
	}

	/**
	 * Do something on successfull result
	 */
	protected void doOnSuccess(DSResponse response) {
		// A null data array and an empty one both count as no data, so doOnReturnData always gets
		// at least one record.
		if (response.getData() != null && response.getData().length > 0) {
			this.doOnReturnData(response.getData());
		} else {
			this.doOnReturnNoData();
		}
	}

	/**
	 * Do something on result returing data
	 */
	protected void doOnReturnData(Record[] result) {
		// To be overridden
	}

	/**
	 * Do something on result returning no data
	 */
	protected void doOnReturnNoData() {
		// To be overridden
	}
}
