/*
 * Trims the object list of the univers detail form right after the form is built. Entries named
 * "dyn" plus a table id get that dynamic table's title as their label. Entries whose name starts
 * with "(" stay as they are. Every other entry, including one with a null name, is removed from
 * the list.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.business.tabViews.DetailViewCxsUnivers;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IExtensionViewAdapter;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.dorvedex.chronolist.client.business.DynamicTableDS;

/**
 * Modifie le formulaire des univers.
 */
public class ExtensionViewCxsUnivers extends IExtensionViewAdapter {

	public ExtensionViewCxsUnivers() {
	}

	/** {@inheritDoc} */
	@Override
	public void extendCreateForm(CxfDetailViewObject detailView, SectionStack sectionStack, ValuesManager theVM, int mode, final Record theRecord) {
		final DetailViewCxsUnivers universDetailView = (DetailViewCxsUnivers) detailView;
		
		RecordList dataList = universDetailView.objectsList.getDataAsRecordList();
		for(int i=0;i<dataList.getLength();i++) {
			String objectName = dataList.get(i).getAttributeAsString("objectName");
			if (objectName!=null && objectName.startsWith("dyn")) {
				Integer tableId = Integer.valueOf(objectName.substring("dyn".length()));
				dataList.get(i).setAttribute("objectLabel", DynamicTableDS.getInstance(tableId).getCxObjectTitle());
			} else if (objectName==null || !objectName.startsWith("(")) {
				// On retire les rights sur les objets de la base de données
				dataList.removeAt(i);
				// Stepping i back keeps the next record from being skipped, since removeAt shifts
				// it into slot i; e.g. removing at index 2 moves old index 3 to 2, and the loop
				// revisits 2.
				i--;
			}
		}
	}

}
