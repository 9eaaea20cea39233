/*
 * Lets the connected user edit their own profile: security question and answer, language, date
 * format, timezone, look and display colours. Two forms in a section stack are bound to the shared
 * values manager, so one submit sends the fields of both. Editing starts by fetching the user's
 * profile record and loading it. The timezone choices are then replaced, asynchronously, with the
 * server's list, and the stored timezone is set again. On OK, the date format, timezone and look
 * settings are packed into cxsPro_options before the submit, and the returned record is checked
 * for a language change, which switches the client locale.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxsProfilDS;
import com.jalreria.framework.client.forms.CXColorPickerItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSelectLangueItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXSubmitValuesHandler;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.CxfRoleConfigurationInfo;
import com.jalreria.framework.shared.CxfRoleConfigurations;
import com.jalreria.framework.shared.CxfSharedCxsProfil;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A view to edit the profile's preferences.
 */
public class CxfProfilEditMeView extends CxfOKCancelView {
    /**
     * Class name, returned as the factory description.
     */
    private static final String DESCRIPTION = CxfProfilEditMeView.class.getName();

    protected Record detailRecord;

    public CxfProfilEditMeView() {
        super(CxfTraductClient.getString("cxfProfilEditMe"), CxsProfilDS.getInstance());
    }

    @Override
    protected Canvas doCreateForm(ValuesManager theVM) {
        HLayout formLayout = new HLayout();

        SectionStack sectionStack = new CXSectionStack();
        // Section 1

        {
            SectionStackSection section1 = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
            section1.setShowHeader(false);
            section1.setResizeable(false);
            section1.setCanCollapse(true);

            // Bound to the data source and the shared values manager, so its values are submitted
            // together with those of the second form.
            CXDynamicForm form1 = new CXDynamicForm(theDS, theVM);
            form1.setWidth(500);
            form1.setAutoHeight();
            form1.setNumCols(4);
            form1.setColWidths(120, "*", 120, 80);

            CXSelectItem dateFormatItem = new CXSelectItem("cxsPro_optionDateFormat", "");
            // Title and choices both come from the translation entry of the data-source field, so
            // the labels follow the user's language.
            String fieldKey = theDS.getCxFieldTitleKey("cxsPro_optionDateFormat");
            dateFormatItem.setTitle(CxfTraductClient.getString(fieldKey));
            dateFormatItem.setValueMap(CxfTraductClient.getValueMap(fieldKey));

            CXSelectItem timezoneItem = new CXSelectItem("cxsPro_optionTimezone", "");
            fieldKey = theDS.getCxFieldTitleKey("cxsPro_optionTimezone");
            timezoneItem.setTitle(CxfTraductClient.getString(fieldKey));
            // Values that are not in the value map are not added as choices, which is why
            // doStartEdit sets the stored timezone again once the server list is installed.
            timezoneItem.setAddUnknownValues(false); // de toutes manieres on va redefinir la ValueMap sur les timezones disponibles.
            timezoneItem.setRedrawOnChange(true);
            timezoneItem.setAllowEmptyValue(false);
            // Required with no empty choice, so validation rejects a save that has no timezone.
            timezoneItem.setRequired(true);

            form1.setFields(
                    new CXStaticTextItem(theDS, "cxsPro_logonID", "3"),
                    new CXTextItem(theDS, "cxsPro_securityQuestion", "3"),
                    new CXTextItem(theDS, "cxsPro_securityAnswer", "3"),
                    dateFormatItem,
                    new CXSelectLangueItem(theDS, "cxsLan_id"),
                    timezoneItem,
                    new CXSpacerItem(2)
            );

            section1.addItem(form1);
            section1.setExpanded(true);
            sectionStack.addSection(section1);
        }
        // Section 2

        {
            SectionStackSection complSection = new SectionStackSection(CxfTraductClient.getString("chapitre.complInfo"));
            complSection.setResizeable(false);
            complSection.setCanCollapse(true);

            // Look.
            CxfRoleConfigurationInfo roleConfigurationLookInfo = CxfRoleConfigurations.getDefaultConfigurations().get("cxf.look.arborescence");
            // The default configurations must hold an entry for this key; its values key selects
            // the translated choices for the look.
            LinkedHashMap<String, String> valueMap = CxfTraductClient.getValueMap(roleConfigurationLookInfo.getValuesKey());

            SelectItem lookItem = new SelectItem("cxsPro_optionLook", CxfTraductClient.getString("cxf.look.arborescence"));
            lookItem.setValueMap(valueMap);
            // Used when the loaded record carries no look value.
            lookItem.setDefaultValue("0");

            // Formulaire.
            CXDynamicForm formCompl = new CXDynamicForm(theDS, theVM);
            formCompl.setWidth(300);
            formCompl.setAutoHeight();
            formCompl.setFields(
                    lookItem,
                    new CXColorPickerItem(theDS, "cxsPro_optAppBgColor").cxSetTitleKey("cxf.look.bgColorApp"),
                    new CXColorPickerItem(theDS, "cxsPro_optHeaderBgColor").cxSetTitleKey("cxf.look.bgColorHeader"),
                    new CXColorPickerItem(theDS, "cxsPro_optMenusBgColor").cxSetTitleKey("cxf.look.bgColorMenus"),
                    new CXColorPickerItem(theDS, "cxsPro_optFavBgColor").cxSetTitleKey("cxf.look.bgColorFavoris")
            );

            complSection.addItem(formCompl);
            complSection.setExpanded(true);
            sectionStack.addSection(complSection);
        }
        formLayout.addMember(sectionStack);
        return formLayout;
    }

    @Override
    protected void doStartEdit(ValuesManager vm) {
        // Fetches by the connected profile's id; only the first record returned is shown.
        CxsProfilDS.getInstance().fetchData(CxsProfilDS.getInstance().getFindByIdCriteria(CxfClientUtils
                .getConnectedUser().getProfilID()), new CxfDSCallback() {

                    @Override
                    public void doOnSuccess(DSResponse response) {
                        if (response.getData() != null && response.getData().length > 0) {
                            final Record fetchedRecord = response.getData()[0];
                            vm.editRecord(fetchedRecord);
                            // Kept so it can be set again after the timezone choices are replaced.
                            final String curTZ = fetchedRecord != null ? fetchedRecord.getAttribute("cxsPro_optionTimezone") : null;
                            // Recree la liste des timezones a partir de celles fournies par le serveur.
                            CXServicesUtils.getUtilsService().getTimezoneValues(new CxfAsyncCallback<Map<String, String>>(false) {

                                @Override
                                protected void doOnSuccess(Map<String, String> result) {
                                    // Copies the server map into a LinkedHashMap for the sorting
                                    // helper, and the choices are then installed sorted by their
                                    // display values.
                                    LinkedHashMap<String, String> tzMap = new LinkedHashMap<>();
                                    tzMap.putAll(result);
                                     vm.getItem("cxsPro_optionTimezone").setValueMap(CxfClientUtils.sortMapByValues(tzMap, true));
                                     // Sets the loaded timezone again now that it is among the
                                     // choices; a null timezone leaves the item unchanged.
                                     if (curTZ != null) {
                                         vm.setValue("cxsPro_optionTimezone", curTZ);
                                     }
                                }
                            });

                        } else {
                            // An empty result replaces the whole view with this message.
                            showError("No record found !");
                        }
                    }

                });
    }

    @Override
    protected void doClickOK(ValuesManager vm) {
        // The separate option fields are packed into cxsPro_options for the submit.
        // Integer.parseInt needs the date format to be a numeric string and throws
        // NumberFormatException otherwise. The welcome action has no item on these forms, so its
        // value comes only from what the manager already holds.
        vm.setValue("cxsPro_options", CxfSharedCxsProfil.implode(
                Integer.parseInt(vm.getValueAsString("cxsPro_optionDateFormat")),
                vm.getValueAsString("cxsPro_optionTimezone"),
                new CxfHashMap()
                        .add("wa", vm.getValueAsString("cxsPro_optionWelcomeAction"))
                        .add("lk", vm.getValueAsString("cxsPro_optionLook"))
                        .add("bcAp", vm.getValueAsString("cxsPro_optAppBgColor"))
                        .add("bcHe", vm.getValueAsString("cxsPro_optHeaderBgColor"))
                        .add("bcMe", vm.getValueAsString("cxsPro_optMenusBgColor"))
                        .add("bcFa", vm.getValueAsString("cxsPro_optFavBgColor"))
                ));

        // Registered before submit so it is in place when the saved record returns; showOK then
        // replaces the form with the confirmation.
        vm.addSubmitValuesHandler(new CXSubmitValuesHandler(false) {

            @Override
            protected void doOnReturnData(DSRequest request, Record[] result) {
                showOK();

                // Expects at least one returned record. The comparison ignores case, so 'FR' and
                // 'fr' match and keep the current locale, and only a different abbreviation calls
                // setNewLocale.
                if (!CxfClientUtils.getConnectedUser().getLangueAbrev().equalsIgnoreCase(result[0].getAttribute("cxsLan_abreviation"))) {

                    CxfClientUtils.setNewLocale(result[0].getAttribute("cxsLan_abreviation"));
                }
            }
        });
        // Submits the values of both bound forms through the data source.
        vm.submit();
    }

    // Factory.

    public static class Factory implements IViewFactory {
        private String id;

        @Override
        public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
            final CxfProfilEditMeView view = new CxfProfilEditMeView();
            // Keeps the id of the last view created; getID returns null until create is first
            // called.
            id = view.getID();
            return view;
        }

        @Override
        public String getID() {
            return id;
        }

        @Override
        public String getDescription() {
            return DESCRIPTION;
        }
    }
}
