/*
 * When the mail type form is built, this hook checks the option data source of the
 * cxsMat_objectName item. If it is a CxfObjectNamesDS, the hook calls its deleteNotStartsWith with
 * the prefix "dyn".
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.business.CxfObjectNamesDS;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IExtensionViewAdapter;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.PickList;
import com.smartgwt.client.widgets.layout.SectionStack;

public class ExtensionViewCxsMailType extends IExtensionViewAdapter {

	@SuppressWarnings("unused")
	@Override
	public void extendCreateForm(CxfDetailViewObject detailView, SectionStack sectionStack, ValuesManager theVM, int mode, Record theRecord) {
		// The item is read from the values manager passed in and cast to PickList to reach its
		// option data source.
		PickList objectNameItem = (PickList) theVM.getItem("cxsMat_objectName");
        if (objectNameItem.getOptionDataSource() != null && objectNameItem.getOptionDataSource() instanceof CxfObjectNamesDS)
                ((CxfObjectNamesDS) objectNameItem.getOptionDataSource()).deleteNotStartsWith("dyn");
	}

}
