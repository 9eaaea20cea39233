package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDateItem;
import com.jalreria.framework.client.forms.CXDateTimeItem;
import com.jalreria.framework.client.forms.CXDoubleItem;
import com.jalreria.framework.client.forms.CXEmailItem;
import com.jalreria.framework.client.forms.CXHttpItem;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPasswordItem;
import com.jalreria.framework.client.forms.CXPhoneItem;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.forms.CXRichTextItem;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSliderItem;
import com.jalreria.framework.client.forms.CXSpinnerItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXSuggestUniqueItem;
import com.jalreria.framework.client.forms.CXTextAreaAutoFitItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;

/**
 * Cette classe construit le contrôle de formulaire SmartGwt associé à un champ, selon son composant visuel.
 */
public class CScrFormItemRuntimeViewFactory {
    private String title = "";
    private String groupe = "";
    private boolean isRequired = false;
    private CxfGwtRpcDataSource dS = null;
    private String id = "";
    private String visualComposant = "";
    private Integer width = null;
    private Integer height = null;
    private String hint = "";

    /* ************************************ */
    /* Constructeur */
    /* ************************************ */

    /**
     * Constructeur de la classe par défaut
     */
    public CScrFormItemRuntimeViewFactory() {
    }

    /**
     * Constructeur de la classe à partir du composant visuel
     * 
     * @param visualComposant
     *            Composant visuel à considérer
     */
    public CScrFormItemRuntimeViewFactory(final String visualComposant) {
        this.visualComposant = visualComposant != null ? visualComposant : "";
    }

    /**
     * Retourne un composant visuel de type SmartGwt
     * 
     * @param theView
     *            Vue associée
     * @param theVM
     *            Gestionnaire de valeur associé
     * @param mode
     *            Mode
     * @param theRecord
     * @return le composant visuel SmartGwt
     */
    public final FormItem getRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, final int mode,
            final Record theRecord) {
        // Title, width, height and hint are applied after creation, so they override whatever the
        // item set itself; an empty title or hint, or a null size, leaves the item's own value.
        final FormItem runtimeItem = createRuntime(theView, theVM, mode, theRecord);
        // If createRuntime returned null, for an unknown component or a missing id or data source,
        // null is returned as is.
        if (runtimeItem == null) {
            return null;
        }
        if (!this.title.isEmpty()) {
            runtimeItem.setTitle(title);
        }
        if (this.width != null) {
            runtimeItem.setWidth(width);
        }
        if (this.height != null) {
            runtimeItem.setHeight(height);
        }
        if (!this.hint.isEmpty()) {
            runtimeItem.setHint(hint);
        }
        return runtimeItem;
    }

    /**
     * Retourne un composant visuel de type SmartGwt - peut être redéfini par les classes filles
     * 
     * @param theView
     *            Vue associée
     * @param theVM
     *            Gestionnaire de valeur associé
     * @param mode
     *            Mode
     * @param theRecord
     * @return le composant visuel SmartGwt
     */
    protected FormItem createRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, final int mode,
            final Record theRecord) {
        // All three of id, component name and data source must be set; otherwise no item is built
        // and null is returned.
        if (!this.id.isEmpty() && !this.visualComposant.isEmpty() && this.dS != null) {
            if (("text").equals(this.visualComposant)) {
                return new CXTextItem(this.dS, this.id);
            }
            if (("sText").equals(this.visualComposant)) {
                return new CXStaticTextItem(this.dS, this.id);
            }
            if (("suggest").equals(this.visualComposant)) {
                return new CXSuggestUniqueItem(this.dS, this.id);
            }
            if (("textarea").equals(this.visualComposant)) {
                return new CXTextAreaItem(this.dS, this.id);
            }
            if (("textareaAutoFit").equals(this.visualComposant)) {
                return new CXTextAreaAutoFitItem(this.dS, this.id);
            }
            if (("rtf").equals(this.visualComposant)) {
                return new CXRichTextItem(this.dS, this.id);
            }
            if (("phone").equals(this.visualComposant)) {
                return new CXPhoneItem(this.dS, this.id);
            }
            if (("email").equals(this.visualComposant)) {
                return new CXEmailItem(this.dS, this.id);
            }
            if (("http").equals(this.visualComposant)) {
                return new CXHttpItem(this.dS, this.id);
            }
            if (("double").equals(this.visualComposant)) {
                return new CXDoubleItem(this.dS, this.id);
            }
            if (("integer").equals(this.visualComposant)) {
                return new CXIntegerItem(this.dS, this.id);
            }
            if (("select").equals(this.visualComposant)) {
                return new CXSelectItem(this.dS, this.id);
            }
            if (("combo").equals(this.visualComposant)) {
                // A combo is the only kind built to force picking a value from its list.
                return new CXComboBoxItem(this.dS, this.id).cxMustChooseAValue();
            }
            if (("spinner").equals(this.visualComposant)) {
                return new CXSpinnerItem(this.dS, this.id);
            }
            if (("slider").equals(this.visualComposant)) {
                return new CXSliderItem(this.dS, this.id);
            }
            if (("date").equals(this.visualComposant)) {
                return new CXDateItem(this.dS, this.id);
            }
            if (("datetime").equals(this.visualComposant)) {
                return new CXDateTimeItem(this.dS, this.id);
            }
            if (("checkbox").equals(this.visualComposant)) {
                return new CXCheckboxItem(this.dS, this.id);
            }
            if (("radiogroup").equals(this.visualComposant)) {
                return new CXRadioGroupItem(this.dS, this.id);
            }
            if (("password").equals(this.visualComposant)) {
                return new CXPasswordItem(this.dS, this.id);
            }
            // Name not in the list: null, which getRuntime returns as is.
            return null;
        }
        return null;
    }

    /**
     * Indique si la vue est en mode recherche
     *
     * @param mode
     *            mode de la vue
     * @return {@code true} si le mode est le mode recherche
     */
    protected final boolean isInModeSearch(final int mode) {
        if (mode == 2) {
            return true;
        }
        return false;
    }

    /**
     * Indique si la vue est en mode saisie
     *
     * @param mode
     *            mode de la vue
     * @return {@code true} si le mode est le mode saisie
     */
    protected final boolean isInModeSaisie(final int mode) {
        if (mode == 0) {
            return true;
        }
        return false;
    }

    /**
     * Indique si la vue est en mode visualisation
     *
     * @param mode
     *            mode de la vue
     * @return {@code true} si le mode est le mode visualisation
     */
    protected final boolean isInModeView(final int mode) {
        if (mode == 1) {
            return true;
        }
        return false;
    }

    /* ************************************ */
    /* Setters et getters */
    /* ************************************ */

    public CScrFormItemRuntimeViewFactory setWidth(final Integer width) {
        this.width = width;
        return this;
    }

    public CScrFormItemRuntimeViewFactory setHeight(final Integer height) {
        this.height = height;
        return this;
    }

    public String getTitle() {
        return this.title;
    }

    public CScrFormItemRuntimeViewFactory setTitle(final String title) {
        this.title = title != null ? title : "";
        return this;
    }

    /**
     * Modifie le titre dû item à partir de la clé d'un des messages multi-traductions
     * 
     * @param titleKey
     *            Clé de traduction du message
     * @return retourne une référence sur elle-même
     */
    public CScrFormItemRuntimeViewFactory setTitleKey(final String titleKey) {
        // Stores the translated text at call time, so a later language change does not update it;
        // setTitle replaces it.
        this.title = CxfTraductClient.getString(titleKey);
        return this;
    }

    public boolean isRequired() {
        return this.isRequired;
    }

    public CScrFormItemRuntimeViewFactory setRequired(final boolean isRequired) {
        this.isRequired = isRequired;
        return this;
    }

    public CxfGwtRpcDataSource getDS() {
        return this.dS;
    }

    public CScrFormItemRuntimeViewFactory setDS(final CxfGwtRpcDataSource ds) {
        this.dS = ds;
        return this;
    }

    public String getId() {
        return this.id;
    }

    public CScrFormItemRuntimeViewFactory setId(final String id) {
        this.id = id != null ? id : "";
        return this;
    }

    public String getVisualComposant() {
        return this.visualComposant;
    }

    public CScrFormItemRuntimeViewFactory setHint(final String hint) {
        this.hint = hint != null ? hint : "";
        return this;
    }

    public String getGroupe() {
        // Guarded here because setGroupe, unlike the other setters, stores null as given.
        return this.groupe == null ? "" : this.groupe;
    }

    public CScrFormItemRuntimeViewFactory setGroupe(final String groupe) {
        this.groupe = groupe;
        return this;
    }
}
