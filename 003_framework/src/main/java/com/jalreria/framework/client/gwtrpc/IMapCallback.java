/*
 * Single-method callback that receives a String-to-Object map of parameters.
 */
package com.jalreria.framework.client.gwtrpc;

import java.util.Map;

public interface IMapCallback {

    public void execute(Map<String, Object> params);
}
