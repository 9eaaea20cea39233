/*
 * Single-method callback that receives the Throwable of a failed call.
 */
package com.jalreria.framework.client.gwtrpc;

public interface IErrorCallback {

    public void execute(Throwable caught);
}
