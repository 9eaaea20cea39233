/*
 * Single-method callback that receives an array of SmartGWT Records.
 */
package com.jalreria.framework.client.gwtrpc;

import com.smartgwt.client.data.Record;

public interface IRecordArrayCallback {

    public void execute(Record[] records);
}
