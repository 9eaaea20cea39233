/*
 * Callback that receives a list together with a Double value in one call.
 */
package com.jalreria.framework.client.gwtrpc;

import java.util.List;

public interface IListAndDoubleCallback<T> {

    void execute(List<T> list, Double value);
}
