/*
 * Builds the detail screen for one user profile record and prepares it for saving. createForm lays
 * out two collapsible sections of forms. All forms are bound to the shared value manager
 * currentVm, so the checkbox handlers, the role and universe preselection in suiteCheckPortail and
 * doBeforeSave all read and write the same field values. In view mode, extra buttons call server
 * services keyed by the record's cxsPro_id to clear the password and manage a custom mail
 * configuration. doBeforeSave packs the option fields into cxsPro_options and derives cxsPro_type.
 * doAfterEditOK switches the client locale when the connected user edits their own profile's
 * language.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxsApplicationLicenseDS;
import com.jalreria.framework.client.business.CxsProfilDS;
import com.jalreria.framework.client.business.CxsRoleDS;
import com.jalreria.framework.client.business.CxsUniversDS;
import com.jalreria.framework.client.business.CxsUpdateGroupDS;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXColorPickerItem;
import com.jalreria.framework.client.forms.CXDateItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXSelectGridItem;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSelectLangueItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.windows.WinConfigMail;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.CxfRoleConfigurationInfo;
import com.jalreria.framework.shared.CxfRoleConfigurations;
import com.jalreria.framework.shared.CxfSharedCxsProfil;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

import java.util.LinkedHashMap;
import java.util.Map;

public class DetailViewCxsProfil extends CxfDetailViewObject {

  /**
   * Constructeur.
   */
  public DetailViewCxsProfil(Object objID, int openMode, IDetailViewInit initHandler) {
    // Delegates to the full constructor with the shared profile data source singleton, so both
    // construction paths end in the same base initialisation.
    this(CxsProfilDS.getInstance(), objID, openMode, initHandler);
  }

  /**
   * Constructeur.
   */
  public DetailViewCxsProfil(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
    super(ds, objID, openMode, initHandler);

    // listDS is available here because the base constructor has already run. The log line is built
    // only when logging is enabled.
    if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
  }

  /**
   * Factory pour ce type de DetailView
   */
  public static class Factory implements IDetailViewFactory {
    /**
     * Both overloads forward to the matching constructor, so a caller that holds this factory can
     * open the view with the default data source or with its own.
     */
    @Override
    public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
      return new DetailViewCxsProfil(objID, openMode, initHandler);
    }

    @Override
    public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
      return new DetailViewCxsProfil(ds, objID, openMode, initHandler);
    }
  }

  /**
   * Taille minimale du popup de la détailview.
   */
  @Override
  public int getMinPopupWidth() {
    return 800;
  }
  
  /**
   * Taille minimale du popup de la détailview.
   */
  @Override
  public int getMinPopupHeight() {
    return 600;
  }
  
  /**
   * Génération du Canvas qui contient le form avec les dataSourceFields.
   */
  @Override
  protected Canvas createForm(int mode, final Record theRecord) {
    // The returned canvas is an HLayout whose single member is the section stack. Everything below
    // is added to that stack before it is attached at the end.
    HLayout formLayout = new HLayout();

    SectionStack sectionStack = new CXSectionStack();

    SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
    firstSection.setResizeable(false);
    firstSection.setCanCollapse(true);

    // Every form in this method is built on the same listDS, currentVm and mode. A value set
    // through currentVm in one form is therefore seen by fields placed in another.
    CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
    form1.setWidth(500);
    form1.setAutoHeight();
    form1.setNumCols(4);
    // Four columns: a 100-pixel title, a flexible field, a second 100-pixel title and a 120-pixel
    // field.
    form1.setColWidths(100, "*", 100, 120);

    // Format de date
    CXSelectItem dateFormatItem = new CXSelectItem("cxsPro_optionDateFormat", "");
    // The same data-source title key supplies both the translated label and the translated list of
    // date formats.
    String fieldKey = listDS.getCxFieldTitleKey("cxsPro_optionDateFormat");
    dateFormatItem.setTitle(CxfTraductClient.getString(fieldKey));
    dateFormatItem.setValueMap(CxfTraductClient.getValueMap(fieldKey));
    
    // Fuseau horaire : les valeurs sont chargées depuis le serveur
    final CXSelectItem timezoneItem = new CXSelectItem("cxsPro_optionTimezone", "");
    fieldKey = listDS.getCxFieldTitleKey("cxsPro_optionTimezone");
    timezoneItem.setTitle(CxfTraductClient.getString(fieldKey));
    // The timezone list starts empty and is filled by the asynchronous call below. Unknown values
    // are not added, an empty choice is not offered and a value is required.
    timezoneItem.setAddUnknownValues(false);
    timezoneItem.setRedrawOnChange(true);
    timezoneItem.setAllowEmptyValue(false);
    timezoneItem.setRequired(true);
    // The reply can arrive after the form already holds the record's values. So the callback first
    // installs the options and then re-applies the record's stored timezone, skipping this when
    // there is no record or no stored value.
    CXServicesUtils.getUtilsService().getTimezoneValues(new CxfAsyncCallback<Map<String, String>>(false) {
      /**
       * Traitement du résultat.
       */
      @Override
      protected void doOnSuccess(Map<String, String> result) {
        LinkedHashMap<String, String> tzMap = new LinkedHashMap<>();
        tzMap.putAll(result);
        // The server map is copied into a LinkedHashMap and ordered by its display labels, so the
        // dropdown keeps that order.
        timezoneItem.setValueMap(CxfClientUtils.sortMapByValues(tzMap, true));
        if (theRecord != null && theRecord.getAttribute("cxsPro_optionTimezone") != null)
            timezoneItem.setValue(theRecord.getAttribute("cxsPro_optionTimezone"));
      }
    });

    form1.setFields(new CXTextItem(listDS, "cxsPro_logonID", "3"),
                    new CXRadioGroupItem(listDS, "cxsPro_userType"),
                    new CXCheckboxItem(listDS, "cxsPro_isAdmin").cxHideTitle(),
                    new CXCheckboxItem(listDS, "cxsPro_isPortail").cxHideTitle(),
                    // Le champ ID définit le User dans Cxs_utilisateur via singleID et cxsPro_userName masqué (dans SearchSelectItem)
                    new CommonViewCxsUtilisateur.CxsUtilisateurItem(listDS, "cxsPro_userId", "3", new ISearchActionsAdapter("cxsPro_userId", "cxsPro_userName", initHandler.getShowInPopup())).cxSetTitle(listDS.getCxFieldTitle("cxsPro_userName")), 
                    new CXTextItem(listDS, "cxsPro_securityQuestion", "3"),
                    new CXTextItem(listDS, "cxsPro_securityAnswer", "3"),
                    new CXTextItem(listDS, "cxsPro_optionWelcomeAction", "3"),
                    new CXSearchSelectItem(listDS, CxsApplicationLicenseDS.getInstance(), "3", initHandler.getShowInPopup()), 
                    dateFormatItem,
                    new CXSelectLangueItem(listDS, "cxsLan_id"),
                    timezoneItem,
                    new CXDateItem(listDS, "cxsPro_expireDate")
                    );

    // The change handlers are attached only when the view is not in consultation mode. A read-only
    // view never rewrites the type fields.
    if (!isInModeView()) {
      form1.getItem("cxsPro_isAdmin").addChangedHandler(new ChangedHandler() {
        @Override
          public void onChanged(ChangedEvent event) {
          // Admin and portal are kept mutually exclusive. Checking admin clears portal and sets
          // type 10. Unchecking it sets type 0. doBeforeSave derives the type again from both
          // flags, so this value is only provisional.
          if (Boolean.TRUE.equals(currentVm.getValue("cxsPro_isAdmin"))) {
            currentVm.setValue("cxsPro_isPortail", (String)null);
            // Type Admin = 10, Portail = 25
            currentVm.setValue("cxsPro_type", 10.0);
          } else 
            currentVm.setValue("cxsPro_type", 0.0);
        }
      });

      form1.getItem("cxsPro_isPortail").addChangedHandler(new ChangedHandler() {
        @Override
          public void onChanged(ChangedEvent event) {
          // Checking portal clears admin, sets type 25 and then preselects the roles and universes
          // named PORTAIL through suiteCheckPortail.
          if (Boolean.TRUE.equals(currentVm.getValue("cxsPro_isPortail"))) {
            currentVm.setValue("cxsPro_isAdmin", (String)null);
            // Type Admin = 10, Portail = 25
            currentVm.setValue("cxsPro_type", 25.0);
            suiteCheckPortail(); // On sélectionne les univers & rôles PORTAIL
          } else
            currentVm.setValue("cxsPro_type", 0.0);
        }
      });
    }

    // Les cxsApp_id et cxsApp_licenseKey ne sont pas affichées à l'écran dans le détail physique.
    // On les cache de façon "sécurisée" ici !  
    form1.hideField("cxsApp_id");
    // The application id and license key are hidden from form1, which sits on the profile data
    // source.
    form1.hideField("cxsApp_licenseKey");

    // Roles, universes and update groups are each a select grid in its own fixed-height form.
    // suiteCheckPortail later finds the role and universe grids by field name through currentVm.
    CXDynamicForm formRole = new CXDynamicForm(listDS, currentVm, mode);
    formRole.setAutoFocus(false);
    formRole.setNumCols(2);
    formRole.setWidth(400);
    formRole.setHeight(225);
    formRole.setFields(new CXSelectGridItem(listDS, "cxsPro_roles", CxsRoleDS.getInstance(), mode));

    CXDynamicForm formUnivers = new CXDynamicForm(listDS, currentVm, mode);
    formUnivers.setAutoFocus(false);
    formUnivers.setNumCols(2);
    formUnivers.setWidth(400);
    formUnivers.setHeight(200);
    formUnivers.setFields(new CXSelectGridItem(listDS, "cxsPro_univers", CxsUniversDS.getInstance(), mode));

    CXDynamicForm formUpdateGroups = new CXDynamicForm(listDS, currentVm, mode);
    formUpdateGroups.setAutoFocus(false);
    formUpdateGroups.setNumCols(2);
    formUpdateGroups.setWidth(400);
    formUpdateGroups.setHeight(200);
    formUpdateGroups.setFields(new CXSelectGridItem(listDS, "cxsPro_updateGroups", CxsUpdateGroupDS.getInstance(), mode));
    

    // Pour info, les membres d'un HLayout se partagent automatiquement la taille horizontale de l'HL conteneur
    firstSection.addItem(new CXHLayout(true, 10, form1, formRole));
    firstSection.addItem(new CXHLayout(true, 10, formUnivers, formUpdateGroups));
    
    // These buttons exist only in consultation mode. Each one reads cxsPro_id from theRecord, so
    // this branch relies on a loaded record.
    if (isInModeView()) {
    	// Juste en consultation - Clear password & mail config
    	CXButton butonClearPassword = new CXButton (CxfTraductClient.getString("button.clearPassword"));
    	butonClearPassword.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Asks the server to clear this profile's password. A success message is shown
				// only after the call succeeds.
				CxsProfilDS.getInstance().getServiceAsync().clearPassword(theRecord.getAttributeAsInt("cxsPro_id"), new CxfAsyncCallback<Void>() {
					@Override
		      protected void doOnSuccess(Void result) {
		        showSuccess();
		      }
		    });
			}
		});

    	// The two mail buttons work as a pair. When a custom configuration exists, the main button
    	// has the configMail title and the reset button is visible. Otherwise it has the
    	// customConfigMail title and the reset button is hidden.
    	final CXButton butonMailConfig = new CXButton (CxfTraductClient.getString("cxsApplicationConfig.customConfigMail"));
    	final CXButton butonResetMailConfig = new CXButton (CxfTraductClient.getString("cxsApplicationConfig.resetConfigMail"));

    	butonMailConfig.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The callback runs when the mail window reports completion. It switches the pair
				// to the "custom configuration exists" state.
				new WinConfigMail(theRecord.getAttributeAsInt("cxsPro_id"), new IVoidCallback() {
					@Override
					public void execute() {
						butonMailConfig.setTitle(CxfTraductClient.getString("cxsApplicationConfig.configMail"));
						butonResetMailConfig.setVisible(true);
					}
				});
			}
		});
    	butonResetMailConfig.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The server returns the standard compose-mail URL. It is written into the
				// connected user's rights under composeMailUrl, and the pair goes back to the "no
				// custom configuration" state.
				CXServicesUtils.getConnectionService().resetMailConfig(theRecord.getAttributeAsInt("cxsPro_id"), new CxfAsyncCallback<String>() {
					@Override
	      	protected void doOnSuccess(String newComposeMail) {
						// Le retour de la fonction donne l'URL de la Composemail standard
						CxfClientUtils.getConnectedUser().getRights().put("composeMailUrl", newComposeMail); // On la remplace dans les droits
						butonMailConfig.setTitle(CxfTraductClient.getString("cxsApplicationConfig.customConfigMail"));
						butonResetMailConfig.setVisible(false);
	      	}	
	    	});
			}
		});
    	// The reset button starts hidden until hasCustomMailConfig answers below and sets the real
    	// state.
    	butonResetMailConfig.setVisible(false);
    	firstSection.addItem(new CXHLayout(true, 10, butonClearPassword, butonMailConfig, butonResetMailConfig));
    	// On determine si le profil possede une Composemail personnalisee
    	CXServicesUtils.getConnectionService().hasCustomMailConfig(theRecord.getAttributeAsInt("cxsPro_id"), new CxfAsyncCallback<Boolean>() {
				@Override
      	protected void doOnSuccess(Boolean hasCustomMailConfig) {
      		if (hasCustomMailConfig) {
        		butonMailConfig.setTitle(CxfTraductClient.getString("cxsApplicationConfig.configMail"));
        		butonResetMailConfig.setVisible(true);
      		}
      		else {
        		butonMailConfig.setTitle(CxfTraductClient.getString("cxsApplicationConfig.customConfigMail"));
        		butonResetMailConfig.setVisible(false);
      		}
      	}	
    	});
    }

    firstSection.setExpanded(true);
    sectionStack.addSection(firstSection);

    SectionStackSection complSection = new SectionStackSection(CxfTraductClient.getString("chapitre.complInfo"));
    complSection.setResizeable(false);
    complSection.setCanCollapse(true);

    CXDynamicForm formCompl1 = new CXDynamicForm(listDS, currentVm, mode);
    formCompl1.setWidth(300);
    formCompl1.setAutoHeight();
    formCompl1.setAutoFocus(false);
    formCompl1.setFields(new CXColorPickerItem(listDS,"cxsPro_optAppBgColor").cxSetTitleKey("cxf.look.bgColorApp"),
                         new CXColorPickerItem(listDS, "cxsPro_optMenusBgColor").cxSetTitleKey("cxf.look.bgColorMenus"));

    CXDynamicForm formCompl2 = new CXDynamicForm(listDS, currentVm, mode);
    formCompl2.setWidth(300);
    formCompl2.setAutoHeight();
    formCompl2.setAutoFocus(false);
    formCompl2.setFields(new CXColorPickerItem(listDS,"cxsPro_optHeaderBgColor").cxSetTitleKey("cxf.look.bgColorHeader"),
                         new CXColorPickerItem(listDS,"cxsPro_optFavBgColor").cxSetTitleKey("cxf.look.bgColorFavoris"));

    // The look options come from the default role configuration registered under
    // cxf.look.arborescence. Its values key selects the translated value map, and the default
    // choice is "0".
    CxfRoleConfigurationInfo roleConfigurationLookInfo = CxfRoleConfigurations.getDefaultConfigurations().get("cxf.look.arborescence");
    LinkedHashMap<String, String> valueMap = CxfTraductClient.getValueMap(roleConfigurationLookInfo.getValuesKey());

    // A plain SelectItem given its own translated title. Its value still flows into currentVm,
    // where doBeforeSave reads it as the lk option.
    SelectItem lookItem = new SelectItem("cxsPro_optionLook", CxfTraductClient.getString("cxf.look.arborescence"));
    lookItem.setValueMap(valueMap);
    lookItem.setDefaultValue("0");
    
    CXDynamicForm formCompl3 = new CXDynamicForm(listDS, currentVm, mode);
    formCompl3.setWidth(200);
    formCompl3.setAutoHeight();
    formCompl3.setAutoFocus(false);
    formCompl3.setFields(lookItem);


    complSection.addItem(new CXHLayout(true, 10, formCompl1, formCompl2,formCompl3));

    complSection.setExpanded(true);
    sectionStack.addSection(complSection);

    // If an extension is registered for cxsProfil, it gets the stack, the value manager, the mode
    // and the record, and may add to the stack before the stack is placed in the layout.
    if (ExtensionViewFactory.exists("cxsProfil"))
	    ExtensionViewFactory.get("cxsProfil").extendCreateForm(
	    		this, sectionStack, currentVm, mode, theRecord);

    formLayout.addMember(sectionStack);

    return formLayout;
  }

  /**
   * Replaces the current selection in the role and universe grids with the records named PORTAIL.
   * Each grid is handled only if currentVm holds its item. The two fetches are independent
   * asynchronous calls, so either grid may update first.
   */
  protected void suiteCheckPortail() {
    if (currentVm.getItem("cxsPro_roles") != null) {
      CxsRoleDS.getInstance().fetchData(
              new AdvancedCriteria("cxsRol_nom", OperatorId.EQUALS,"PORTAIL"),
              new CxfDSCallback() {
                @Override protected void doOnReturnData(Record[] result) {
                  CXSelectGridItem selectRoles = (CXSelectGridItem)currentVm.getItem("cxsPro_roles");
                  selectRoles.setSelectedRecords(result);
                }
            });
    }
    if (currentVm.getItem("cxsPro_univers") != null) {
      CxsUniversDS.getInstance().fetchData(
              new AdvancedCriteria("cxsUni_nom", OperatorId.EQUALS,"PORTAIL"),
              new CxfDSCallback() {
                @Override protected void doOnReturnData(Record[] result) {
                  CXSelectGridItem selectUnivers = (CXSelectGridItem)currentVm.getItem("cxsPro_univers");
                  selectUnivers.setSelectedRecords(result);
                }
            });
    }
  }
  
  /**
   * Before saving, the date format, timezone and a key/value map of the other options are combined
   * into cxsPro_options. The date format value must be a numeric string, because it goes through
   * Integer.parseInt. The type is then recomputed with admin taking precedence: admin true gives
   * 10 even if portal is also true, portal alone gives 25, and neither gives 0.
   */
  @Override
  protected boolean doBeforeSave() {
    // On concatene tout dans le champ options
    currentVm.setValue("cxsPro_options",
      CxfSharedCxsProfil.implode(
       // Date format
       Integer.parseInt(currentVm.getValueAsString("cxsPro_optionDateFormat")),
       // Timezone
       currentVm.getValueAsString("cxsPro_optionTimezone"),
       // Options diverses (chaîne clé/valeurs)
       new CxfHashMap()
         .add("wa",currentVm.getValueAsString("cxsPro_optionWelcomeAction"))
         .add("lk",currentVm.getValueAsString("cxsPro_optionLook"))
         .add("bcAp",currentVm.getValueAsString("cxsPro_optAppBgColor"))
         .add("bcHe",currentVm.getValueAsString("cxsPro_optHeaderBgColor"))
         .add("bcMe",currentVm.getValueAsString("cxsPro_optMenusBgColor"))
         .add("bcFa",currentVm.getValueAsString("cxsPro_optFavBgColor")) ));
    if (Boolean.TRUE.equals(currentVm.getValue("cxsPro_isAdmin")))
        currentVm.setValue("cxsPro_type", 10.0);
    else if (Boolean.TRUE.equals(currentVm.getValue("cxsPro_isPortail")))
      currentVm.setValue("cxsPro_type", 25.0);
    else 
        currentVm.setValue("cxsPro_type", 0.0);

    // The base class result decides whether the save goes ahead.
    return super.doBeforeSave();
  }
  
  @Override
  protected void doAfterEditOK(DSRequest request) {
    // The locale is switched only when the saved profile is the connected user's own and its
    // language abbreviation differs, ignoring case. For example, a user on "fr" who saves "en"
    // switches, while "fr" against "FR" does not. The base handler always runs afterwards.
    if (CxfClientUtils.getConnectedUser().getProfilID() == detailRecord.getAttributeAsInt("cxsPro_id") &&
        !CxfClientUtils.getConnectedUser().getLangueAbrev().equalsIgnoreCase(detailRecord.getAttribute("cxsLan_abreviation")))
      CxfClientUtils.setNewLocale(detailRecord.getAttribute("cxsLan_abreviation"));
    super.doAfterEditOK(request);
  }
}
