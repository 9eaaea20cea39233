package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.menus.CxfMenuRecord;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.widgets.events.RightMouseDownHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.SectionStackSection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Sous classe de la classe CXSectionStack, nous permettant d'ajouter une
 * navigation classique sans avoir à obligatoirement faire cela en LocalXML (le
 * LOCAL XML, nous permet lui d'ajouter !!! automatiquement des
 * navigations/section en fonction des menus de la BDD donc facile ;) .) Cela
 * nous permet d'avoir une objet concret pour les menus de recherches
 * etc...(toutes les applications avec navigation en fait, donc quasi toutes ;)
 * )
 */
public class NavigationTile extends CXSectionStack {

    // Largeur par défaut de notre tile
    public static final int WEST_WIDTH = 200;

    /**
     * Every right-click handler registered on the stack is remembered here so it can be attached
     * again to each section added later. Handlers are never removed from this list, even when
     * their registration is removed.
     */
    Collection<RightMouseDownHandler> rightMouseDownHandlers = new ArrayList<RightMouseDownHandler>();

    /**
     * Built with the default width, a resize bar and MUTEX visibility, so expanding one section
     * collapses the others.
     */
    public NavigationTile() {
        super();
        setWidth(WEST_WIDTH);
        setShowResizeBar(true);
        setBorder("1px solid #5E6D76");
        setVisibilityMode(VisibilityMode.MUTEX);

        // Set the background color
        setBackgroundColor(CxfClientUtils.isValeurNonVide(CxfClientUtils.getConnectedUser()
                .getBgColorAPP()) ? CxfClientUtils.getConnectedUser()
                .getBgColorAPP() : "white");
    }

    // Nous ajoutons un gestionnaire d'évènement de droit click souris
    @Override
    public HandlerRegistration addRightMouseDownHandler(RightMouseDownHandler handler) {
        // The handler is recorded before it is registered on the stack, so later sections also
        // receive it. Sections that already exist do not get it.
        rightMouseDownHandlers.add(handler);
        return super.addRightMouseDownHandler(handler);
    }

    /**
     * Ajout tout simple d'une nouvelle section sans modifié les options de base
     * 
     * @param sectionName
     *            Nom de la section -> Valeur à selectionner
     * @param rootNode
     *            Noeud root de la navigation
     * @param clickHandler
     *            un gestionnaire des évévènements click sur les records
     * @return the new Section
     */
    public NavigationStackSection add(String sectionName, CxfMenuRecord rootNode,
            RecordClickHandler clickHandler) {
        // Shortcut for single selection that can still be edited.
        return add(sectionName, rootNode, clickHandler, false, false);
    }

    /**
     * Ajout tout simple d'une nouvelle section sans modifié les options de base
     * 
     * @param sectionName
     *            Nom de la section -> Valeur à selectionner
     * @param rootNode
     *            Noeud root de la navigation
     * @param clickHandler
     *            un gestionnaire des évévènements click sur les records
     * @param selectionMultiple
     *            selection de l'objet multiple ?
     * @param isReadOnly
     *            Lecture seul ?
     * @return the new Section
     */
    public NavigationStackSection add(String sectionName, CxfMenuRecord rootNode,
            RecordClickHandler clickHandler, boolean selectionMultiple, boolean isReadOnly) {
        // The section is added to the stack first and gets the stored right-click handlers
        // afterwards.
        NavigationStackSection newSection = new NavigationStackSection(sectionName, rootNode,
                clickHandler, selectionMultiple, isReadOnly);
        addSection(newSection);
        addHandlers(newSection);

        return newSection;
    }

    /**
     * Insert a section at a specific position
     * 
     * @param position
     *            Position de la section à insérer
     * @param sectionName
     *            Nom de la section -> Valeur à selectionner
     * @param rootNode
     *            Noeud root de la navigation
     * @param clickHandler
     *            un gestionnaire des évévènements click sur les records
     * @param selectionMultiple
     *            selection de l'objet multiple ?
     * @param isReadOnly
     *            Lecture seul ?
     * @return the new Section
     */
    public NavigationStackSection insert(int position, String sectionName, CxfMenuRecord rootNode,
            RecordClickHandler clickHandler, boolean selectionMultiple, boolean isReadOnly) {
        // Same steps as add, but the position is the index given to addSection. Inserting shifts
        // the indexes of the following sections, so any index kept by the caller may no longer
        // match.
        NavigationStackSection newSection = new NavigationStackSection(sectionName, rootNode,
                clickHandler, selectionMultiple, isReadOnly);

        addSection(newSection, position);
        addHandlers(newSection);
        
        return newSection;
    }

    /**
     * Copies every right-click handler registered so far onto the new section, in the order they
     * were registered.
     */
    private void addHandlers(NavigationStackSection newSection) {
        // Add the previous registered handlers..
        for (RightMouseDownHandler handler : rightMouseDownHandlers) {
            newSection.addRightMouseDownHandler(handler);
        }
    }

    /**
     * @see com.smartgwt.client.widgets.layout.SectionStack#addSection(com.smartgwt.client.widgets.layout.SectionStackSection)
     */
    @Override
    public void addSection(SectionStackSection section) {
        super.addSection(section);
    }

    /**
     * @see com.smartgwt.client.widgets.layout.SectionStack#addSection(com.smartgwt.client.widgets.layout.SectionStackSection,
     *      int)
     */
    @Override
    public void addSection(SectionStackSection section, int position) {
        super.addSection(section, position);
    }

    /**
     * Nous permet d'ajout une nouvelle section à notre menu latérale
     * 
     * @param navSection
     *            La nouvelle section avec tous les objets nécessaires
     */
    public void addNavSection(SectionStackSection navSection) {
        addSection(navSection);
    }

    /**
     * Nous permet d'ouvrir une section à partir de son index dans la pile de
     * navigation latérale
     * 
     * @param numSection
     *            Index de la section à ouvrir
     */
    public void expandNavSection(int numSection) {
        expandSection(numSection);
    }

    /**
     * Nous permet de fermer une section à partir de son index dans la pile de
     * navigation latérale
     * 
     * @param numSection
     *            Index de la section à fermer
     */
    public void collapseNavSection(int numSection) {
        collapseSection(numSection);
    }

    /**
     * Open the first menu of a section
     * 
     * @param num
     *            Section number
     */
    public void openFirstMenuForSection(int num) {
        // Returns without doing anything when no section exists at this index. Sections that are
        // not NavigationStackSection, such as the title header, are skipped.
        SectionStackSection sec = getSection(num);
        if (sec == null)
            return;

        if (sec instanceof NavigationStackSection) {
            ((NavigationStackSection) sec).openFirst();
        }
    }

    /**
     * Change le title d'une section de notre menu de navigation
     * 
     * @param numSection
     *            Le numero de la section
     * @param nom
     *            Le nouveau nom d'affichage de la section
     */
    @Override
    public void setSectionTitle(int numSection, String nom) {
        // Index with no section: nothing changes.
        SectionStackSection sec = getSection(numSection);
        if (sec != null) {
            sec.setTitle(nom);
        }
    }

    // Modifie l'ID d'une section
    public void setSectionId(int numSection, String idSection) {
        // Index with no section: nothing changes.
        SectionStackSection sec = getSection(numSection);
        if (sec != null) {
            sec.setID(idSection);
        }
    }

    // Retourne l'ID d'une section
    public String getSectionId(int numSection) {
        // Returns null when there is no section at this index.
        SectionStackSection sec = getSection(numSection);
        if (sec != null) {
            return sec.getID();
        }
        return null;
    }

    /**
     * Nous permet de compter les sections qui ont été ajouter à notre pile de
     * navigation latérale
     * 
     * @return nb de sections existante
     */
    public int countSections() {
        // Returns 0 when the stack has no section array.
        return getSections() != null ? getSections().length : 0;
    }

    /**
     * Deselect all the records from all the sections
     */
    public void deselectAll() {
        // Pour tous les records des section
        for (SectionStackSection sec : getSections()) {
            // Plain SectionStackSection entries, such as the title header, carry no records and
            // are skipped.
            if (sec instanceof NavigationStackSection) {
                ((NavigationStackSection) sec).deselectAll();
            }
        }
    }

    /**
     * Activate all the records in a list and disable the others in all
     * sections. Do not enable or disable subnodes of NavigationTreeNode
     * 
     * @param selIDs
     *            Identifiants des records à activer
     */
    public void enableRecords(Map<String, String> selIDs) {
        // Pour chaque section
        for (SectionStackSection sec : getSections()) {
            // Each NavigationStackSection receives the same map of identifiers.
            if (sec instanceof NavigationStackSection) {
                ((NavigationStackSection) sec).enableRecords(selIDs);
            }
        }
    }

    /**
     * Activate all the records in all sections.
     */
    public void enableAllRecords() {
        // Pour chaque section
        for (SectionStackSection sec : getSections()) {
            // Only NavigationStackSection entries have records to enable.
            if (sec instanceof NavigationStackSection) {
                ((NavigationStackSection) sec).enableAllRecords();
            }
        }
    }

    /**
     * Desactive les enregistrements d'une liste sur toutes les sections. Ne
     * désactive pas les sous-nodes
     * 
     * @param selIDs
     *            Identifiants des records à désactiver
     */
    public void disabledRecords(Map<String, String> selIDs) {
        // Pour chaque section
        for (SectionStackSection sec : getSections()) {
            // Only NavigationStackSection entries have records to disable.
            if (sec instanceof NavigationStackSection) {
                ((NavigationStackSection) sec).disabledRecords(selIDs);
            }
        }
    }

    /**
     * Ajout d'un titre à notre section de navigation, à l'aide d'un
     * SectionStackSection simulant juste un header (bon je sais ça fait
     * comprimé à souhait ^^)
     * 
     * @param title
     *            Le title de la navigation latérale
     */
    public void setNavTitle(String title) {
        // Create a new SectionStackSection with our title header (no
        // collapsable and maximize etc etc..)
        SectionStackSection newSec = new SectionStackSection(title);
        // The header cannot be collapsed or reordered, so it stays at index 0. All indexes of the
        // navigation sections are shifted by one after this call.
        newSec.setCanCollapse(false);
        newSec.setCanReorder(false);
        newSec.setShowHeader(true);

        // Add it to the Pile and place it at the beginning
        addSection(newSec, 0);
    }

    /**
     * Retourne la sélection de la NavigationTile
     * 
     * @return La liste des objets sélectionnés dans la NavigationTile
     */
    public Collection<ListGridRecord> getSelection() {
        // Merges the selections of all sections in stack order. A section that returns a null
        // selection adds nothing, and duplicates are not removed.
        Collection<ListGridRecord> selection = new ArrayList<ListGridRecord>();
        for (SectionStackSection sec : getSections()) {
            if (sec instanceof NavigationStackSection) {
                List<ListGridRecord> secSelection = ((NavigationStackSection) sec)
                        .getSelection();
                if (secSelection != null) {
                    for (ListGridRecord selRecord : secSelection) {
                        selection.add(selRecord);
                    }
                }
            }
        }
        return selection;
    }

    public NavigationStackSection getSelectedSection() {
        // Returns the first section in stack order that has a non-empty selection, or null if none
        // does. Unlike getSelection, this calls isEmpty directly, so a null selection would throw
        // here.
        for (SectionStackSection sec : getSections()) {
            if (sec instanceof NavigationStackSection
                    && !((NavigationStackSection) sec).getSelection().isEmpty()) {
                return (NavigationStackSection) sec;
            }
        }
        return null;
    }

    /**
     * Builds one sub-menu per NavigationStackSection, in stack order. Sections that are not
     * NavigationStackSection, such as the title header, are left out.
     */
    public XMLMenuDesc toXMLMenuDesc() {
        XMLMenuDesc menuDesc = new XMLMenuDesc();
        // For each sections
        for (SectionStackSection sec : getSections()) {
            if (sec instanceof NavigationStackSection) {
                menuDesc.getSousMenus().add(
                        ((NavigationStackSection) sec).toXMLMenuDesc());
            }
        }
        return menuDesc;
    }
}
