/*
 * Builds the profile navigation view. The constructor passes "cxsProfil" to CxfNavigationView and
 * adds an entry to the navigation history's action menu. doInitNavigationTree then registers three
 * single-rule trees over the cxsRole, cxsUnivers and cxsUpdateGroup data sources.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.tree.CxfNavigationTreeDesc;
import com.jalreria.framework.client.tree.CxfNavigationTreeOpenRule;
import com.jalreria.framework.client.views.CxfNavigationView;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;

/**
 * Client:  Ce composant représente l'arborescence de navigation dans les profils
 */
public class CxsProfilNavigationView extends CxfNavigationView
{
   private static final String DESCRIPTION = CxsProfilNavigationView.class.getName();

   public CxsProfilNavigationView()
   {
      super("cxsProfil");

      (CxfClientUtils.getNavigationHistory()).addActionMenu(CxfTraductClient.getString("cxsProfilNavigation"), "cxsProfilNavigation");
   }

   /**
    * The three descriptors have the same shape: a title key and a root id, then one rule. That
    * rule's first argument repeats the root id, its criterion compares a search field
    * (rechParRole, rechParUnivers or rechParUpdateGroupe) with the token "cxNodeID", and its last
    * flag is true.
    */
   @Override
   protected void doInitNavigationTree()
   {
      //Roles
      CxfNavigationTreeDesc enrichedTreeDesc = new CxfNavigationTreeDesc(
         "cxsRole.titreListe",
         "rootRol",
         new CxfNavigationTreeOpenRule("rootRol",
                                         "cxsRole",
                                         null, null,
                                         new AdvancedCriteria(
                                            "rechParRole",
                                            OperatorId.EQUALS,
                                            "cxNodeID"),
                                         true));
      navigationTree.addTree(enrichedTreeDesc);

      // Univers
      CxfNavigationTreeDesc enrichedTreeDesc2 = new CxfNavigationTreeDesc(
         "cxsUnivers.titreListe",
         "rootUnivers",
         new CxfNavigationTreeOpenRule("rootUnivers",
                                         "cxsUnivers",
                                         null, null,
                                         new AdvancedCriteria(
                                            "rechParUnivers",
                                            OperatorId.EQUALS,
                                            "cxNodeID"),
                                            true));
      navigationTree.addTree(enrichedTreeDesc2);

      // UpdateGroupe
      CxfNavigationTreeDesc enrichedTreeDesc3 = new CxfNavigationTreeDesc(
         "cxsUpdateGroup.titreListe",
         "rootUpdateGroup",
         new CxfNavigationTreeOpenRule("rootUpdateGroup",
                                         "cxsUpdateGroup",
                                         null, null,
                                         new AdvancedCriteria(
                                            "rechParUpdateGroupe",
                                            OperatorId.EQUALS,
                                            "cxNodeID"),
                                            true));
      // Trees are added in this order: cxsRole, cxsUnivers, then cxsUpdateGroup.
      navigationTree.addTree(enrichedTreeDesc3);
   }

   /** Factory pour la vue */
   public static class Factory implements IViewFactory
   {
      /**
       * Id of the last view made by create, or null before the first call.
       */
      private String id;

      @Override
      public Canvas create(IViewInitialisation viewInitialisation, IViewAction viewAction)
      {
         CxsProfilNavigationView view = new CxsProfilNavigationView();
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
         // The fully qualified class name of the view.
         return DESCRIPTION;
      }
   }
}
