package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemInputTransformer;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;

/**
 * Objet permettant d'avoir une edition de valeur tout en ayant la possibilite d'ouvrir l'URL a partir du formulaire
 */
public class CXHttpItem extends CXTextItem implements FormItemClickHandler, FormItemInputTransformer {

	/**
   * default Constructor for CXHttpItem
   */
	public CXHttpItem() {
		super();
	}

	/**
   * Constructor for CXHttpItem
   * 
   * @param name Nom logique de l'item (ex : "employe")
   * @param title Nom physique de l'item (ex : "Employe")
   */
	public CXHttpItem(String name, String title) {
		super(name, title);
	}

	/**
   * Constructor for CXHttpItem
   * 
   * @param ds Dataource contenant une definition de champ pour le fieldName
   * @param fieldName nom du champ se trouvant dans le dataSource
   */
	public CXHttpItem(CxfGwtRpcDataSource ds, String fieldName) {
		super(ds, fieldName);
	}

	/**
   * Constructor for CXHttpItem
   * 
   * @param ds Dataource contenant une definition de champ pour le fieldName
   * @param fieldName nom du champ se trouvant dans le dataSource
   * @param colSpan colSpan dans le formulaire
   */
	public CXHttpItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		super(ds, fieldName, colSpan);
	}

	/**
   * initialisation de l'objet
   */
	@Override
	protected void doInit() {
		super.doInit();
		setIcons(new FormItemIcon[]{new CXPickerIcon(CxfLookConstants.Pickers.HTTP, this)});
		setInputTransformer(this);
	}

	/**
   * evenement appelle lorsque l'on clique sur l'icone de l'editeur, ouverture de l'URL
   */
	public void onFormItemClick(FormItemIconClickEvent event) {
		String http = (String) event.getItem().getValue();

		if (http == null)
			return;

		// on ajoute le "http://"
		if (!http.startsWith("http://") && !http.startsWith("https://"))
			http = "http://" + http;

		Window.open(http, "HTTP", "");
	}

	/**
   * Enleve le "http://" si le format est bon
   */
	public Object transformInput(DynamicForm form, FormItem item, Object value, Object oldValue) {
		// si null, on retourne null
		if (value == null)
			return null;

		String correctValue = value.toString();

		// On enleve le "http://"
		if (correctValue.toLowerCase().startsWith("http://"))
			correctValue = correctValue.substring(7);

		return correctValue;
	}
}
