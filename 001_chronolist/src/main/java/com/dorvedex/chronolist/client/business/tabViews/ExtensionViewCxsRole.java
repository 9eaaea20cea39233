/*
 * Adjusts the role detail form after it is built, in two stages. First it walks the cached records
 * of the rights data source, relabels each "dyn" object with its dynamic table title and removes
 * the ones it does not keep. Then it asks the menu service for the dynamic menu. When the reply
 * arrives, it puts that menu at section index 1 of the navigation tile and ticks the leaf
 * functions the role already holds. Depending on mode, it then either locks the tree or makes
 * selection changes refresh the objects tile.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.business.tabViews.DetailViewCxsRole;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.menus.CxfMenuRecord;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IExtensionViewAdapter;
import com.jalreria.framework.client.widgets.MenusTile;
import com.jalreria.framework.client.widgets.NavigationStackSection;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.dorvedex.chronolist.client.business.CdsMenuDS;
import com.dorvedex.chronolist.client.business.DynamicTableDS;

/**
 * Modifie le formulaire des rôles.
 */
public class ExtensionViewCxsRole extends IExtensionViewAdapter {

	public ExtensionViewCxsRole() {
	}

	/** {@inheritDoc} */
	@Override
	public void extendCreateForm(CxfDetailViewObject detailView, SectionStack sectionStack, ValuesManager theVM, final int mode, final Record theRecord) {
		final DetailViewCxsRole roleDetailView = (DetailViewCxsRole) detailView;
		
		// Mise a jour des droits
		Record[] dataList = roleDetailView.rightsDS.getCacheData();
		for(int i=0;i<dataList.length;i++) {
			String objectName = dataList[i].getAttributeAsString("objectName");
			// An object name such as "dyn12" yields table id 12, and the record takes that table's
			// title as its label; a suffix that is not an integer makes Integer.valueOf throw
			// NumberFormatException.
			if (objectName!=null && objectName.startsWith("dyn")) {
				Integer tableId = Integer.valueOf(objectName.substring("dyn".length()));
				dataList[i].setAttribute("objectLabel", DynamicTableDS.getInstance(tableId).getCxObjectTitle());
			} else if (objectName==null || !objectName.startsWith("(")) {
				if (!"cxsDocumentObject".equals(objectName) && !"cxsDocumentType".equals(objectName)
				&& !"cxsReport".equals(objectName)) {
					// On retire les rights sur les objets de la base de données
					roleDetailView.rightsDS.removeData(dataList[i]);
				}
			}
		}

		// Récupération du menu dynamique à l'appel
		CdsMenuDS.getInstance().getServiceAsync().getDynamicMenu(new CxfAsyncCallback<XMLMenuDesc>() {
			
			@Override
			protected void doOnSuccess(XMLMenuDesc result) {
				// This runs only when the service replies, so the rights filtering above is
				// already done when the menu is inserted.
				CxfMenuRecord leMenu = MenusTile.toMenuRecord(result);
				// Replacer le menu à la place des fonctions par défaut
				roleDetailView.navigationTile.collapseSection(1);
				// The new section takes index 1, the slot just collapsed; the last argument is
				// true only when mode is 1.
				NavigationStackSection newSection = roleDetailView.navigationTile.insert(1, CxfSharedUtils.getApplicationName(), leMenu, null, true, mode==1);
				roleDetailView.navigationTile.expandSection(1);
				// Cocher les fonctions par défaut
				TreeNode[] dataList = newSection.getAllNodes();
				for(int i=0;i<dataList.length;i++) {
					String menuID = dataList[i].getName();
					Record functionRecord = roleDetailView.selFunctions.get(menuID);
					if (functionRecord!=null) {
						// Only leaf nodes are ticked; a parent node whose id appears in
						// selFunctions gets neither the cxsRof_id nor a selection.
						if (!((CxfMenuRecord) dataList[i]).hasChildren()) {
							// Copies the stored cxsRof_id from the matching selFunctions record
							// onto the node before selecting it.
							dataList[i].setAttribute("cxsRof_id", functionRecord.getAttributeAsInt("cxsRof_id"));
							newSection.selectRecord(dataList[i]);						
						}
					}
				}
				
				// Mode READONLY
				if (mode==1) {
					leMenu.setCanNotSelect();
				} else if (mode==0) {
					// With mode 0, every later tick or untick in the section calls
					// updateObjectsTile; a mode other than 0 or 1 gets neither the lock nor this
					// handler.
					IVoidCallback selectionChangedHandler = new IVoidCallback() {
						@Override
						public void execute() {
							roleDetailView.updateObjectsTile();
						}
					};
					newSection.setSelectionChangedCallback(selectionChangedHandler);
				}
			}
		});
	}

}
