package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemInputTransformer;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;

/**
 * Objet permettant d'avoir une edition de String tout en ayant la possibilite d'envoyer un email depuis le formulaire
 * 
 */
public class CXEmailItem extends CXTextItem implements FormItemClickHandler, FormItemInputTransformer {

	PickerIcon emailIcon;

	/**
   * default Constructor for CXEmailItem
   */
	public CXEmailItem() {
		super();
	}

	/**
   * Constructor for CXEmailItem
   * 
   * @param name Nom logique de l'item (ex : "employe")
   * @param title Nom physique de l'item (ex : "Employe")
   */
	public CXEmailItem(String name, String title) {
		super(name, title);
	}

	/**
   * Constructor for CXEmailItem
   * 
   * @param ds Dataource contenant une definition de champ pour le fieldName
   * @param fieldName nom du champ se trouvant dans le dataSource
   */
	public CXEmailItem(CxfGwtRpcDataSource ds, String fieldName) {
		super(ds, fieldName);
	}

	/**
   * Constructor for CXEmailItem
   * 
   * @param ds Dataource contenant une definition de champ pour le fieldName
   * @param fieldName nom du champ se trouvant dans le dataSource
   * @param colSpan colSpan dans le formulaire
   */
	public CXEmailItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		super(ds, fieldName, colSpan);
	}

	/**
   * initialisation de l'objet
   */
	@Override
	protected void doInit() {
		super.doInit();
		// The icon is kept in a field so subclasses can reach it after init. The field is set only
		// here, so it stays null until doInit has run.
		emailIcon = new CXPickerIcon(CxfLookConstants.Pickers.EMAIL, this);
		setIcons(new FormItemIcon[]{emailIcon});
		setInputTransformer(this);
	}

	/**
   * evenement appelle lorsque l'on clique sur l'icone de l'editeur, envoie d'un mail
   */
	public void onFormItemClick(FormItemIconClickEvent event) {

		String strValue = (String) event.getItem().getValue();
		// si pas de valeur, on ne fait rien
		if (strValue == null || strValue.trim().length() == 0)
			return;
		// Every "{0}" in the compose-mail URL is replaced by the typed address. The value is used
		// as a regex replacement, so a "$" or "\" in it would be read as a group reference or an
		// escape.
		strValue = CxfClientUtils.getComposeMailURL().replaceAll("[{]0[}]", strValue);
		Window.open(strValue, "EMAIL", "");
	}

	/**
   * Enleve les espaces du champ lorsque la saisie est terminee
   */
	public Object transformInput(DynamicForm form, FormItem item, Object value, Object oldValue) {
		// si null, on retourne null
		if (value == null)
			return null;

		String javaValue = value.toString();
		// On enleve les espaces
		javaValue = javaValue.replaceAll("[\\s\\u00A0]+", "");

		return javaValue;
	}
}
