/*
 * Address entry window bound to the address data source, showing two address lines, postcode,
 * city, country and state; it hands the callback to WinSelectProperties with no title and no
 * initial values.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.business.CxsAdresseDS;
import com.jalreria.framework.client.forms.CXAdresseItemsGenerator;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;

public class WinCxsAdresseSelect extends WinSelectProperties {

	public WinCxsAdresseSelect(IMapCallback callback) {
		super(null, 0, null, callback, 500, 250);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.jalreria.framework.client.windows.WinSelectProperties#doInitForm()
	 */
	@Override
	protected void doInitForm() {

		CxsAdresseDS listDS = CxsAdresseDS.getInstance();
		CXAdresseItemsGenerator adrItems = new CXAdresseItemsGenerator(listDS);
		((CXSelectItem) adrItems.get("cxsCou_id")).setDefaultToFirstOption(true);

		theForm.setDataSource(listDS);

		// Creation des champs du formulaire
		theForm.setWidth(400);
		theForm.setNumCols(4);
		theForm.setFields(adrItems.get("cxsAdr_adr1"), adrItems.get("cxsAdr_adr2"), adrItems.get("cxsAdr_cp"), adrItems.get("cxsAdr_ville"),
				adrItems.get("cxsCou_id"), adrItems.get("cxsSta_id"));
		// Required flags are set on the items fetched back from the form after setFields; only the
		// first address line and the city are required.
		theForm.getItem("cxsAdr_adr1").setRequired(true);
		theForm.getItem("cxsAdr_ville").setRequired(true);
	}
}
