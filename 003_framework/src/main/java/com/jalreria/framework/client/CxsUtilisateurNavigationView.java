/*
 * Builds the user navigation view with two multi-level trees. The constructor passes
 * "cxsUtilisateur" to CxfNavigationView and adds an action menu entry to the navigation history.
 * doInitNavigationTree registers a tree running from cxsSociete down through four levels of
 * cxsService, and a second running from cxsSite through cxsBatiment and floors down to cxsLocal.
 * Within each tree, the rules form a chain: the first argument of each rule is either the root id
 * or the second argument of the rule before it. Criteria compare fields with the tokens
 * "cxNodeID", "cxParentNodeID" and "cxParam.cxsSer_hierarchyIds". The nested Factory creates the
 * view and remembers the id of the last instance.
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
 * Client: ce composant représente la navigation dans les utilisateurs
 */
public class CxsUtilisateurNavigationView extends CxfNavigationView
{
   /**
    * The fully qualified class name, returned by Factory.getDescription.
    */
   private static final String DESCRIPTION = CxsUtilisateurNavigationView.class.getName();

   /**
    * Each instance adds its own entry to the navigation history's action menu, so building a view
    * is not free of side effects.
    */
   public CxsUtilisateurNavigationView()
   {
      super("cxsUtilisateur");

      (CxfClientUtils.getNavigationHistory()).addActionMenu(CxfTraductClient.getString("cxsUtilisateurNavigation"), "cxsUtilisateurNavigation");
   }

   /**
    * Across both trees, the third rule argument is either null or a list of image-named fields:
    * cxsSoc_image, cxsBat_image, or the comma-separated "cxsLoc_image,cxsLot_image". The fourth
    * and fifth arguments are criteria, and the fourth is null on both root rules. A trailing true
    * appears on the four cxsService rules and on the cxsLocal rule only, and only the cxsService
    * rules call setSaveProperties("cxsSer_hierarchyIds").
    */
   @Override
   protected void doInitNavigationTree()
   {
      //Soc/Services
      CxfNavigationTreeDesc enrichedTreeDesc = new CxfNavigationTreeDesc("cxsUtilisateurNavigation.SocSer",
                                                                         "rootSocSer",
                                                                         new CxfNavigationTreeOpenRule("rootSocSer",
                                                                                                       "cxsSociete",
                                                                                                       "cxsSoc_image", null,
                                                                                                       new AdvancedCriteria(
                                                                                                          "cxsSoc_id",
                                                                                                          OperatorId.EQUALS,
                                                                                                          "cxNodeID")),

                                                                         //Services

                                                                         //Niveau 1
                                                                         new CxfNavigationTreeOpenRule("cxsSociete",
                                                                                                       "cxsService", null,
                                                                                                       new AdvancedCriteria(
                                                                                                          OperatorId.AND,
                                                                                                          new AdvancedCriteria[]{
                                                                                                             new AdvancedCriteria(
                                                                                                                "cxsSoc_id",
                                                                                                                OperatorId.EQUALS,
                                                                                                                "cxNodeID"),
                                                                                                             new AdvancedCriteria(
                                                                                                                "cxsSer_parent",
                                                                                                                OperatorId.IS_NULL)
                                                                                                          }
                                                                                                       ),
                                                                                                       new AdvancedCriteria(
                                                                                                          "cxsSer_hierarchyIds",
                                                                                                          OperatorId.STARTS_WITH,
                                                                                                          "cxParam.cxsSer_hierarchyIds"),
                                                                                                       true).setSaveProperties("cxsSer_hierarchyIds"),

                                                                         //Niveau 2
                                                                         new CxfNavigationTreeOpenRule("cxsService",
                                                                                                       "cxsService", null,
                                                                                                       new AdvancedCriteria(
                                                                                                          "cxsSer_parent",
                                                                                                          OperatorId.EQUALS,
                                                                                                          "cxNodeID"),
                                                                                                       new AdvancedCriteria(
                                                                                                          "cxsSer_hierarchyIds",
                                                                                                          OperatorId.STARTS_WITH,
                                                                                                          "cxParam.cxsSer_hierarchyIds"),
                                                                                                       true).setSaveProperties("cxsSer_hierarchyIds"),

                                                                         //Niveau 3
                                                                         new CxfNavigationTreeOpenRule("cxsService",
                                                                                                       "cxsService", null,
                                                                                                       new AdvancedCriteria(
                                                                                                          "cxsSer_parent",
                                                                                                          OperatorId.EQUALS,
                                                                                                          "cxNodeID"),
                                                                                                       new AdvancedCriteria(
                                                                                                          "cxsSer_hierarchyIds",
                                                                                                          OperatorId.STARTS_WITH,
                                                                                                          "cxParam.cxsSer_hierarchyIds"),
                                                                                                       true).setSaveProperties("cxsSer_hierarchyIds"),

                                                                         //Niveau 4
                                                                         new CxfNavigationTreeOpenRule("cxsService",
                                                                                                       "cxsService", null,
                                                                                                       new AdvancedCriteria(
                                                                                                          "cxsSer_parent",
                                                                                                          OperatorId.EQUALS,
                                                                                                          "cxNodeID"),
                                                                                                       new AdvancedCriteria(
                                                                                                          "cxsSer_hierarchyIds",
                                                                                                          OperatorId.STARTS_WITH,
                                                                                                          "cxParam.cxsSer_hierarchyIds"),
                                                                                                       true).setSaveProperties("cxsSer_hierarchyIds"));
      // The rule leaving a cxsSociete node ANDs cxsSoc_id = cxNodeID with cxsSer_parent IS_NULL,
      // so only cxsService rows without a parent match at level 1. Levels 2 to 4 are identical,
      // word for word, and match cxsSer_parent = cxNodeID. All four cxsService rules also filter
      // cxsSer_hierarchyIds with STARTS_WITH on the cxParam.cxsSer_hierarchyIds token and save
      // cxsSer_hierarchyIds. A change to one level therefore has to be repeated on the other
      // three.
      navigationTree.addTree(enrichedTreeDesc);

      // Sit/Bat/Etage/Loc/Local
      CxfNavigationTreeDesc enrichedTreeDesc1 = new CxfNavigationTreeDesc("cxsUtilisateurNavigation.SitBatEtaLoc",
                                                                          "rootSitBatEtaLoc",
                                                                          new CxfNavigationTreeOpenRule("rootSitBatEtaLoc",
                                                                                                        "cxsSite",
                                                                                                        null, null,
                                                                                                        new AdvancedCriteria(
                                                                                                           "cxsSit_id",
                                                                                                           OperatorId.EQUALS,
                                                                                                           "cxNodeID")),

                                                                          new CxfNavigationTreeOpenRule("cxsSite",
                                                                                                        "cxsBatiment",
                                                                                                        "cxsBat_image",
                                                                                                        new AdvancedCriteria(
                                                                                                           "cxsSit_id",
                                                                                                           OperatorId.EQUALS,
                                                                                                           "cxNodeID"),
                                                                                                        new AdvancedCriteria(
                                                                                                           "cxsBat_id",
                                                                                                           OperatorId.EQUALS,
                                                                                                           "cxNodeID")),

                                                                          new CxfNavigationTreeOpenRule("cxsBatiment",
                                                                                                        "cxsLocal.cxsLoc_etage",
                                                                                                        null,
                                                                                                        new AdvancedCriteria(
                                                                                                           "cxsBat_id",
                                                                                                           OperatorId.EQUALS,
                                                                                                           "cxNodeID"),
                                                                                                        new AdvancedCriteria(
                                                                                                           OperatorId.AND,
                                                                                                           new AdvancedCriteria[] {
                                                                                                              new AdvancedCriteria(
                                                                                                                 "cxsLoc_etage",
                                                                                                                 OperatorId.EQUALS,
                                                                                                                 "cxNodeID"),
                                                                                                              new AdvancedCriteria(
                                                                                                                 "cxsBat_id",
                                                                                                                 OperatorId.EQUALS,
                                                                                                                 "cxParentNodeID")}
                                                                                                        )
                                                                                                       ),

                                                                          new CxfNavigationTreeOpenRule(
                                                                             "cxsLocal.cxsLoc_etage",
                                                                             "cxsLocal",
                                                                             "cxsLoc_image,cxsLot_image",
                                                                             new AdvancedCriteria(
                                                                                OperatorId.AND,
                                                                                new AdvancedCriteria[] {
                                                                                   new AdvancedCriteria(
                                                                                      "cxsLoc_etage",
                                                                                      OperatorId.EQUALS,
                                                                                      "cxNodeID"),
                                                                                   new AdvancedCriteria(
                                                                                      "cxsBat_id",
                                                                                      OperatorId.EQUALS,
                                                                                      "cxParentNodeID")}
                                                                             ),
                                                                             new AdvancedCriteria(
                                                                                "cxsLoc_id",
                                                                                OperatorId.EQUALS,
                                                                                "cxNodeID"),
                                                                             true));

      // In the second tree, the cxsSite rule compares cxsSit_id with cxNodeID, and the cxsBatiment
      // rule compares cxsBat_id with it. Below a building the target is the dotted name
      // cxsLocal.cxsLoc_etage. Its second criterion, repeated as the first criterion of the
      // cxsLocal rule, ANDs cxsLoc_etage = cxNodeID with cxsBat_id = cxParentNodeID, so a floor
      // value is matched together with the parent node's building rather than on its own. The last
      // rule compares cxsLoc_id with cxNodeID.
      navigationTree.addTree(enrichedTreeDesc1);
   }

   /** Factory pour la vue */
   public static class Factory implements IViewFactory
   {
      /**
       * Id of the most recent view built by create; it is null until the first call and replaced
       * on each later call.
       */
      private String id;

      @Override
      public Canvas create(IViewInitialisation viewInitialisation, IViewAction viewAction)
      {
         CxsUtilisateurNavigationView view = new CxsUtilisateurNavigationView();
         // The new view's id is stored so that getID reports the last view this factory produced.
         id = view.getID();
         return view;
      }

      /**
       * Returns null if create has not been called yet.
       */
      @Override
      public String getID()
      {
         return id;
      }

      @Override
      public String getDescription()
      {
         // The fully qualified class name of the view, shared by every instance of the factory.
         return DESCRIPTION;
      }
   }
}
