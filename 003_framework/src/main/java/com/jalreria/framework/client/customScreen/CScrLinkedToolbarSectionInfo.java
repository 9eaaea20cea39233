/*
 * Section info that only passes true to the section constructor.
 */
package com.jalreria.framework.client.customScreen;

public class CScrLinkedToolbarSectionInfo extends CScrSectionInfo {
    public CScrLinkedToolbarSectionInfo() {
        super(true);
    }
}
