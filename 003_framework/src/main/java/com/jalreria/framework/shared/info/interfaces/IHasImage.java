package com.jalreria.framework.shared.info.interfaces;

/**
 * Declares a getter and a setter for an image value held as a String.
 */
public interface IHasImage {

	public String getImage();

	public void setImage(String value);
}
