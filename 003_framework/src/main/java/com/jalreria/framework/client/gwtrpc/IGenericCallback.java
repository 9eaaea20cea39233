/*
 * Single-method callback that receives one value of the generic type ParamType.
 */
package com.jalreria.framework.client.gwtrpc;

public interface IGenericCallback<ParamType> {

    public void execute(ParamType param);
}
