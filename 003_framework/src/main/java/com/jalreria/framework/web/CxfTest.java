/*
 * Provides an empty main entry point that does nothing when run.
 */
package com.jalreria.framework.web;

public class CxfTest {

	public static void main(String[] args) {
	}

}
