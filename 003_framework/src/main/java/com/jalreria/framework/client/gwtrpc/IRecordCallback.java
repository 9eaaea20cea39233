/*
 * Single-method callback that receives one SmartGWT Record.
 */
package com.jalreria.framework.client.gwtrpc;

import com.smartgwt.client.data.Record;

public interface IRecordCallback {

    public void execute(Record record);
}
