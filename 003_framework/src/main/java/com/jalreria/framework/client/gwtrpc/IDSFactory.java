/*
 * Exposes a CxfGwtRpcDataSource via getDS, along with a resetDS call that takes no arguments.
 */
package com.jalreria.framework.client.gwtrpc;

public interface IDSFactory {

    public CxfGwtRpcDataSource getDS();

    public void resetDS();
}
