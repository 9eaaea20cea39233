/*
 * Extends the application license detail view. It adds the entry "cdsDynamicTable", titled by its
 * translation, to the map from CxfClientUtils.getAllObjectValues. It then installs that map as the
 * value map of the grid's colObj column, so stored object names are shown with their display
 * titles.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.tabViews.DetailViewCxsApplicationLicense;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IExtensionViewAdapter;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.SectionStack;

import java.util.LinkedHashMap;

/**
 * ExtensionViewCxsApplicationLicense
 * Permet d'ajouter le nom descriptif "cdsDynamicTable" pour la table
 * technique permettant de gérer les tables dynamiques
 */
public class ExtensionViewCxsApplicationLicense extends IExtensionViewAdapter {

	@Override
	@SuppressWarnings({ "unused", "unchecked" })
	public void extendCreateForm(CxfDetailViewObject detailView, SectionStack sectionStack, ValuesManager theVM, int mode, Record theRecord) {
		// The cast gives access to the listeGrid field of DetailViewCxsApplicationLicense, which
		// the generic CxfDetailViewObject type does not expose.
		DetailViewCxsApplicationLicense objDetailView = (DetailViewCxsApplicationLicense) detailView;

                //Ajout de cdsDynamicTable (traduit) dans la liste des noms d'objets
                LinkedHashMap<String, String> allObjectNames = CxfClientUtils.getAllObjectValues();
                // A LinkedHashMap keeps insertion order, so a new key goes last. If
                // "cdsDynamicTable" is already present, its title is replaced and its position
                // kept.
                allObjectNames.put("cdsDynamicTable", CxfTraductClient.getString("cdsDynamicTable"));
                ListGridField objNameField = objDetailView.listeGrid.getField("colObj");
                objNameField.setValueMap(allObjectNames);
	}

}
