/*
 * Declares one accessor that returns an object's Integer identifier.
 */
package com.jalreria.framework.shared.info.interfaces;

public interface ICXInfo {
	public Integer getId();
}
