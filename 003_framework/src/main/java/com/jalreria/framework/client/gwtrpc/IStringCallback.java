/*
 * Single-method callback that receives one String value.
 */
package com.jalreria.framework.client.gwtrpc;

public interface IStringCallback {

    public void execute(String value);
}
