/*
 * Builds the license status screen as a vertical SmartGWT layout. createUI adds an optional
 * warning banner, a form bound to the values manager vm and, for non-SaaS users, two renewal
 * buttons. loadData then fetches the current license, writes its fields into that same vm and
 * appends one label and progress bar per record quota. Button handlers call the activation,
 * file-upload and renewal services and then publish event-bus topics such as "reload",
 * "appLicenseStatus" and "goToAccueil". The nested Factory creates the view and keeps the id of
 * the last instance it made.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.business.CxsApplicationLicenseDS;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.forms.CXDateItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXProgressbar;
import com.jalreria.framework.client.windows.WinSelectFile;
import com.jalreria.framework.shared.CxfSharedCxsApplicationLicense;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Visibility;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.Map;

/**
 * Client: ce composant représente la vue de la licence
 */
public class CxfProfilViewLicenseView extends VLayout
{
   private static final String DESCRIPTION = CxfProfilViewLicenseView.class.getName();

   /**
    * Shared between the form and the loadData callback. It is assigned in createUI, and the
    * callback writes the license values into it.
    */
   private CXValuesManager vm;

   public CxfProfilViewLicenseView()
   {
      super();
      setStyleName("cx-body");

      // createUI must run first: it assigns vm, which the loadData callback writes to. The usage
      // layout added on success is appended after the banner, form and buttons, so it appears
      // below them.
      createUI();
      loadData();

      (CxfClientUtils.getNavigationHistory()).addActionMenu(CxfTraductClient.getString("cxfProfilViewLicense"), "cxfProfilViewLicense");
   }

   /**
    * Charge la licence courante et affiche l'utilisation des enregistrements
    */
   private void loadData()
   {
      // Asynchronous fetch: the form stays empty until doOnSuccess fills vm, and no failure
      // handling is defined here.
      CxsApplicationLicenseDS.getInstance().getServiceAsync().getCurrentLicense(new CxfAsyncCallback<CxsApplicationLicenseInfo>()
      {
         @Override
         protected void doOnSuccess(CxsApplicationLicenseInfo currentLicense)
         {
            // explode is applied to the received info before any of the getters below reads it.
            CxfSharedCxsApplicationLicense.explode(currentLicense);

            // Each key matches the name of a field declared in the form in createUI, which shares
            // this vm.
            vm.setValue("cxsApp_owner", currentLicense.getOwner());
            vm.setValue("cxsApp_generatedBy", currentLicense.getGeneratedBy());
            vm.setValue("cxsApp_options", currentLicense.getOptions());
            vm.setValue("cxsApp_expiryDate", currentLicense.getExpiryDate());
            vm.setValue("cxsApp_createdDate", currentLicense.getCreatedDate());
            vm.setValue("cxsApp_licenseKey", currentLicense.getLicenseKey());

            VLayout layout = new VLayout();
            layout.setWidth(500);
            layout.setAutoHeight();
            layout.setMargin(25);

            // Only keys of the max-records map get a row, in that map's iteration order. A key
            // found only in the current-records map is not shown.
            for (String key : currentLicense.getMaxRecords().keySet())
            {
               Integer max = (Integer) currentLicense.getMaxRecords().get(key);
               Integer nb = (Integer) currentLicense.getCurrentRecords().get(key);

               // A quota with no current count is shown as zero usage, for example "<label> 0 /
               // 50" with an empty bar.
               if (nb == null)
               {
                  nb = 0;
               }
               Label label = new Label(CxfTraductClient.getString(key) + " " +  nb + " / " + max);
               label.setAutoHeight();
               label.setAlign(Alignment.CENTER);
               layout.addMember(label);
               // Multiplying by 100 before the integer division keeps precision: nb 37 and max 50
               // give 3700 / 50 = 74, and nb 3 and max 7 give 42. A max of 0 skips the division
               // and shows a full bar of 100.
               CXProgressbar progressbar = new CXProgressbar(max == 0 ? 100 : (nb * 100) / max );
               progressbar.setWidth(500);
               progressbar.setLayoutAlign(Alignment.CENTER);
               layout.addMember(progressbar);
            }
            // The outer instance has to be named, because a plain this here is the callback.
            CxfProfilViewLicenseView.this.addMember(layout);
         }
      });
   }

   /**
    * Créé l'écran
    */
   protected void createUI()
   {
      final CxsApplicationLicenseDS listDS = CxsApplicationLicenseDS.getInstance();

      // The form below is built with this same vm, so values set on vm in loadData show up in its
      // fields.
      vm = new CXValuesManager(listDS);

      // The banner is built only when either license counter is non-zero; with both at zero, the
      // screen starts with the form.
      if(CxfClientUtils.mustRenewLicense() != 0 || CxfClientUtils.mustActivateLicense() != 0)
      {
         VLayout layout = new VLayout();
         layout.setWidth(500);
         layout.setAutoHeight();
         layout.setMargin(25);

         final Label trialExpireLabel = new Label();
         trialExpireLabel.setAlign(Alignment.CENTER);
         layout.addMember(trialExpireLabel);

         CXButton activateLicenseButton = new CXButton(CxfTraductClient.getString("cxsApplicationLicense.activateLicense"));
         activateLicenseButton.setAutoWidth();
         activateLicenseButton.setVisibility(Visibility.HIDDEN);
         activateLicenseButton.setLayoutAlign(Alignment.CENTER);
         layout.addMember(activateLicenseButton);

         // Let R be mustRenewLicense and A be mustActivateLicense. Activation is chosen when R >=
         // 0, when A <= 0 or R == 0 or R >= A, and when R == 0 whenever A == 0. Examples: R 0 and
         // A 5 give activation, as do R 10 and A 5. R 3 and A 5 give renewal, as do R 5 and A 0 or
         // any negative R.
         if(CxfClientUtils.mustRenewLicense() >= 0 && (CxfClientUtils.mustActivateLicense() <= 0 || CxfClientUtils.mustRenewLicense() <= 0 || CxfClientUtils.mustRenewLicense() >= CxfClientUtils.mustActivateLicense()) && (CxfClientUtils.mustActivateLicense() != 0 || CxfClientUtils.mustRenewLicense() <= 0)) // Activation de la licence requise
         {
            // A negative or zero count is shown as 0 days and passed as a string argument to the
            // translated message.
            Integer nbJoursRestant = CxfClientUtils.mustActivateLicense() > 0 ? CxfClientUtils.mustActivateLicense() : 0;
            trialExpireLabel.setContents("<b><span style=\"color:red;font-size:16px\">" + Canvas.imgHTML("alert_animated.gif", 39, 29) + CxfTraductClient.getString("cxsApplicationLicense.activationRequired", nbJoursRestant.toString()) + "</span></b>");
            // Only this branch makes the button visible and gives it a click handler.
            activateLicenseButton.setVisibility(Visibility.VISIBLE);

            activateLicenseButton.addClickHandler(new ClickHandler()
            {
               @Override
               public void onClick(ClickEvent event)
               {
                  CxsApplicationLicenseDS.getInstance().getServiceAsync().activateLicense(new CxfAsyncCallback<Boolean>()
                  {
                     @Override
                     protected void doOnSuccess(Boolean ok)
                     {
                        // A false reply changes nothing. On true, the rights map is updated to "0"
                        // before the two events are published.
                        if(ok)
                        {
                           CxfClientUtils.getConnectedUser().getRights().put("mustActivateLicense", "0");
                           CxfEventBus.publish("appLicenseStatus", Integer.valueOf(0));
                           CxfEventBus.publish("goToAccueil");
                        }
                     }
                  });
               }
            });
         }
         else // Licence à renouveler
         {
            // Renewal only reports the days left, with negatives shown as 0. The activation button
            // stays hidden and has no handler.
            Integer nbJoursRestant = CxfClientUtils.mustRenewLicense() > 0 ? CxfClientUtils.mustRenewLicense() : 0;

            trialExpireLabel.setContents("<b><span style=\"color:red;font-size:16px\">" + Canvas.imgHTML("alert_animated.gif", 39, 29) + CxfTraductClient.getString("cxsApplicationLicense.licenseRemainingDays", nbJoursRestant.toString()) + "</span></b>");
         }
         addMember(layout);
      }

      CXDynamicForm m_formLicence = new CXDynamicForm(listDS, vm, 1);

      m_formLicence.setWidth("400");
      m_formLicence.setNumCols(4);

      m_formLicence.setFields(
         new CXStaticTextItem(listDS, "cxsApp_owner",   "3"),
         new CXStaticTextItem(listDS, "cxsApp_generatedBy", "3"),
         new CXStaticTextItem(listDS, "cxsApp_options", "3"),
         new CXDateItem(listDS, "cxsApp_expiryDate"),
         new CXDateItem(listDS, "cxsApp_createdDate"),
         new CXStaticTextItem(listDS, "cxsApp_licenseKey", "3"));

      m_formLicence.disableField("cxsApp_createdDate");
      addMember(m_formLicence);

      if (!CxfClientUtils.getConnectedUser().isSaas()) // En saas pas de renouvellement du fichier
      {
         // Because this row is built only for non-SaaS users, a SaaS screen ends with the form and
         // the usage bars.
         HLayout layoutButton = new HLayout();
         layoutButton.setWidth(500);
         layoutButton.setAlign(Alignment.CENTER);
         layoutButton.setMargin(25);
         layoutButton.setMembersMargin(25);
         layoutButton.setAutoHeight();

         // Bouton permettant de renouveler le fichier de licence
         CXButton renewFileLicenseButton = new CXButton(CxfTraductClient.getString("cxsApplicationLicense.renewLicenseFile"));
         renewFileLicenseButton.setAutoWidth();
         renewFileLicenseButton.setLayoutAlign(Alignment.CENTER);
         renewFileLicenseButton.addClickHandler(new ClickHandler()
         {
            @Override
            public void onClick(ClickEvent event)
            {
               new WinSelectFile(CxfTraductClient.getString("cxsApplicationLicense.uploadLicense"),
                                 "cxtemp", false,
                                 new IMapCallback()
                                 {
                                    @Override
                                    public void execute(Map<String, Object> values)
                                    {
                                       // The picker's result map carries the uploaded name under
                                       // cxsDoc_filename. If that entry is missing, null is passed
                                       // to the service.
                                       String fileName = (String) values.get("cxsDoc_filename");

                                       listDS.getServiceAsync().submitLicenseFile(fileName,
                                                                                  new CxfAsyncCallback<Void>()
                                                                                  {
                                                                                     @Override
                                                                                     protected void doOnSuccess(Void v)
                                                                                     {
                                                                                        // This runs on success only; a failed submission
                                                                                        // shows no message and publishes no "reload".
                                                                                        this.showSuccess();
                                                                                        CxfEventBus.publish("reload");
                                                                                     }
                                                                                  });

                                    }
                                 });
            }
         });
         layoutButton.addMember(renewFileLicenseButton);

         // Bouton permettant de renouveler la licence via le web
         CXButton renewLicenseButton = new CXButton(CxfTraductClient.getString("cxsApplicationLicense.renewLicenseWeb"));
         renewLicenseButton.setAutoWidth();
         renewLicenseButton.setLayoutAlign(Alignment.CENTER);
         renewLicenseButton.addClickHandler(new ClickHandler()
         {
            @Override
            public void onClick(ClickEvent event)
            {
               // The web renewal always sends a null key, which is the only value renewLicense
               // receives in this class.
               renewLicense(null);
            }
         });
         layoutButton.addMember(renewLicenseButton);
         addMember(layoutButton);
      }
   }

   /**
    * Appelle le service de renouvellement de licence
    */
   private void renewLicense(String licenseKey)
   {
      // Sends the key to the renewal service and publishes "reload" only after a successful reply.
      CxsApplicationLicenseDS.getInstance().getServiceAsync().renewLicense(licenseKey,
      new CxfAsyncCallback<Void>()
      {
         @Override
         protected void doOnSuccess(Void v)
         {
            CxfEventBus.publish("reload");
         }
      });
   }

   /**
    * Factory pour la vue
    */
   public static class Factory implements IViewFactory
   {
      /**
       * Holds the id of the most recently created view. It is null until create is first called
       * and is overwritten by each later call.
       */
      private String id;

      @Override
      public Canvas create(IViewInitialisation viewInitialisation, IViewAction viewAction)
      {
         CxfProfilViewLicenseView view = new CxfProfilViewLicenseView();
         id = view.getID();
         return view;
      }

      @Override
      public String getID()
      {
         return id;
      }

      @Override
      public String getDescription()
      {
         return DESCRIPTION;
      }
   }
}
