/*
 * No-op IPopupActions implementation, so callers override only the popup callbacks they need.
 */
package com.jalreria.framework.client.views;

import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;

/**
 * Adaptateur de {@link IPopupActions}
 */
public class IPopupActionsAdapter implements IPopupActions {

    @Override
    public void doSelect(Record[] selRecords) {

    }

    @Override
    public void doClose() {

    }

    @Override
    public void selectCriteria(AdvancedCriteria searchCriteria) {

    }

}
