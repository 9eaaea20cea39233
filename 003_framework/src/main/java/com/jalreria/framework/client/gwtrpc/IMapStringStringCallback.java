/*
 * Single-method callback that receives a String-to-String map of parameters.
 */
package com.jalreria.framework.client.gwtrpc;

import java.util.Map;

public interface IMapStringStringCallback {

    public void execute(Map<String, String> params);
}
