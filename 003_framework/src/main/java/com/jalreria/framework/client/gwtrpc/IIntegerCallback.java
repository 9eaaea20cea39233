/*
 * Single-method callback that receives one Integer value, which may be null.
 */
package com.jalreria.framework.client.gwtrpc;

public interface IIntegerCallback {

    public void execute(Integer value);
}
