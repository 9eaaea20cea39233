/*
 * Adjusts the user profile form for users held in a dynamic personnel table. It hides the user
 * type, interface, portal, application id and license key fields, and shows the admin checkbox
 * title. It then rebinds the cxsPro_userId item to the DynamicTableDS whose table id is stored in
 * the client attribute "cl.personnelTableId". The item's value becomes that data source's primary
 * key attribute and its display becomes the title attribute, so the stored user id is a personnel
 * record key.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.tabViews.DetailViewCxsProfil;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IExtensionViewAdapter;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.dorvedex.chronolist.client.business.DynamicTableDS;

/**
 * Extension spéciale à la gestion du profil d'utilisateur pour les utilisateurs
 * dynamiques <b>cl</b>
 *
 */
public class ExtensionViewCxsProfil extends IExtensionViewAdapter {

    @Override
    public void extendCreateForm(CxfDetailViewObject detailView, SectionStack sectionStack, ValuesManager theVM, int mode, Record theRecord) {

        DetailViewCxsProfil profilDetailView = (DetailViewCxsProfil) detailView;
        CXValuesManager currentVM = profilDetailView.getCurrentVM();

        currentVM.hideField("cxsPro_userType");
        currentVM.hideField("cxsPro_userInterface");
        currentVM.hideField("cxsPro_isPortail");
        // The admin checkbox stays visible and its title is switched on.
        CXCheckboxItem checkboxItemAdmin = (CXCheckboxItem) currentVM.getItem("cxsPro_isAdmin");
        checkboxItemAdmin.setShowTitle(true);
        currentVM.hideField("cxsApp_id");
        currentVM.hideField("cxsApp_licenseKey");

        // Reconfiguration de l'utilisateur sur le tableau user cl
        FormItem utiItem = currentVM.getItem("cxsPro_userId");

        // The attribute is cast straight to Integer and used to look up the DynamicTableDS
        // instance for that table.
        Integer tableDescId = (Integer) CxfClientUtils.getAttribute("cl.personnelTableId");
        DynamicTableDS personnelDS = DynamicTableDS.getInstance(tableDescId);
        utiItem.setOptionDataSource(personnelDS);
        utiItem.setDisplayField(personnelDS.getCxTitleAttribute());
        utiItem.setValueField(personnelDS.getCxPKAttribute());

        // A SelectItem gets a single pick-list column showing the title attribute. A ComboBoxItem
        // also gets that column, and filters typed text on the data source's search attribute.
        // Items of any other type keep only the data source, display field and value field set
        // above.
        if (utiItem instanceof SelectItem) {
            ((SelectItem) utiItem).setPickListFields(new CXTextListField(personnelDS, personnelDS.getCxTitleAttribute()));
        } else if (utiItem instanceof ComboBoxItem) {
            ((ComboBoxItem) utiItem).setFilterFields(new String[] {personnelDS.getCxRechAttribute()});
            ((ComboBoxItem) utiItem).setPickListFields(new CXTextListField(personnelDS, personnelDS.getCxTitleAttribute()));
        }
    }
}
