package com.jalreria.framework.shared.info.interfaces;

/**
 * Declares no methods, so implementing it only marks the type.
 */
public interface IHasCorbeille {

}
