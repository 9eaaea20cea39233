package com.jalreria.framework.shared.info.interfaces;

/**
 * to flag the fact that the obj has an email
 */
public interface IHasEmail {
	/**
	 * @return the email
	 */
	public String getEmail();
}
