/*
 * Declares two no-argument void methods, clearForList and clearForDetail, for implementations to
 * define.
 */
package com.jalreria.framework.shared.info.interfaces;

public interface IClearDetails {
	public void clearForList();
	public void clearForDetail();
}
