package com.jalreria.framework.client.views;

import com.jalreria.framework.client.menus.CXMainAction;
import com.smartgwt.client.data.AdvancedCriteria;

/**
 * Interface
 * Methodes pour configurer la liste
 */
public interface IListViewInit {

    /**
     * Diverses actions d'initialisations
     */
    void initListe();

    /**
     * Etat eventuellement sauve de la liste, a restaurer.
     *
     * @return null si liste n'est pas issue d'une restauration de liste.
     */
    String getListViewState();

    /**
     * Peut etre null (cas de la liste principale d'un module).
     *
     * @return Criteria impose a la liste
     */
    AdvancedCriteria getListForcedCriteria();

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton VIEW doit etre vu dans la liste
     */
    boolean getListShowView();

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton CREATE/AJOUT doit etre vu dans la liste
     */
    boolean getListShowCreate();

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton DUPLICATE doit etre vu dans la liste
     */
    boolean getListShowDuplicate();

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton UPDATE doit etre vu dans la liste
     */
    boolean getListShowUpdate();

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton UPDATE LIST doit etre vu dans la liste
     */
    boolean getListShowUpdateList();

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton DELETE doit etre vu dans la liste
     */
    boolean getListShowDelete();

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton SEARCH est visible
     */
    boolean getListShowSearch();

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton FILTER doit etre vu dans la liste
     */
    boolean getListShowFilter();

    /**
     * Allow forcing of the ToolStrip button (visible or enable)
     *
     * @return true si bouton DocJoint n'est pas desactive
     */
    boolean getListShowDocJoints();

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton EDITION doit etre vu dans la liste
     */
    boolean getListShowPrint();

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton IMPORT est visible
     */
    boolean getListShowImport();

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton STATISTIQUE doit etre vu dans la liste
     */
    boolean getListShowStatistiques();

    /**
     * Allow forcing of the ToolStrip button
     *
     * @return true si bouton Favori est visible
     */
    boolean getListShowFavori();

    /**
     * Note : ne permet que de cacher le bouton dans la liste
     *
     * @return true si bouton Panier est visible.
     */
    boolean getListShowPanier();

    /**
     * Allow hiding main toolbar
     *
     * @return true si la barre d'outils principale doit etre vue dans la liste
     */
    boolean getListShowMainToolbar();

    /**
     * Allow hiding Status ABC
     *
     * @return true si statut ABC doit etre vu dans la liste
     */
    boolean getListShowStatusABC();

    /**
     * @return true s'il doit etre declenche une 1ere fois une charge automatique de donnees dans la liste (ou pas)
     */
    boolean getListDoFirstFetch();

    /**
     * @return true si checkboxes doivent etre vu dans la liste
     */
    boolean getListShowCheckboxes();

    /**
     * @return true si liste doit etre eventuellement editable
     */
    boolean getListIsEditable();

    /**
     * Allow aware the View how it will be open (VIEW or STAY IN LIST)
     *
     * @return View openParameters
     */
    CXMainAction.Parameters getListOpenParameters();

}
