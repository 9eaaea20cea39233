// Stand-in for the SmartGWT class SmartGwtMessages.
package com.smartgwt.client.i18n;

public interface SmartGwtMessages {

    String relativeDateItem_presetOptions_today();

    String relativeDateItem_presetOptions_yesterday();

    String relativeDateItem_presetOptions_tomorrow();
}
