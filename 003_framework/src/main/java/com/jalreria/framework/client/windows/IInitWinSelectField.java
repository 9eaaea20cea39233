package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.smartgwt.client.widgets.grid.ListGridField;

/**
 * Interface pour la classe WinSelectField afin de rendre les paramêtres
 * dynamique.
 * 
 * @see WinSelectField
 */
public interface IInitWinSelectField {
    /**
     * Permet de spécifier les colonnes à utiliser dans le ListGrid
     * 
     * @return tableau de ListGridField
     */
    public ListGridField[] getColumns();

    /**
     * Permet de specifier sur quoi le ListGrid sera trié initialement
     * 
     * @return String de la colonne triée
     */
    public String getOrderBy();

    /**
     * Nom du champ dans les données retournées par le callback de
     * {@link #getCallback()}
     * 
     * @return nom du champ
     */
    public String getSelectField();

    /**
     * Préfixe à mettre dans la recherche "contains" par défaut
     * 
     * @return préfixe de la recherche
     */
    public String getPrefixForSelectField();

    /**
     * Vrai si il faut remplacer les champ dans la recherche qui commence par un
     * || par §§
     * 
     * @return vrai ou non
     */
    public boolean formatField();

    /**
     * Permet de specifier le callback pour appeler les méthodes de recherche
     * 
     * @return l'interface
     */
    public IStringCallback getCallback();
}
