package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemInputTransformer;
import com.smartgwt.client.widgets.form.FormItemValueFormatter;
import com.smartgwt.client.widgets.form.fields.FormItem;

/**
 * Objet permettant d'avoir une edition d'un numero de telephone
 */
public class CXPhoneItem extends CXTextItem implements FormItemValueFormatter, FormItemInputTransformer {
	
	/**
	 * default Constructor for CXPhoneItem
	 */
	public CXPhoneItem() {
		super();
	}
	
	/**
	 * Constructor for CXPhoneItem
	 * 
	 * @param name Nom logique de l'item (ex : "idEmploye")
	 * @param title Nom physique de l'item (ex : "idEmploye")
	 */
	public CXPhoneItem(String name, String title) {
		super(name, title);
	}

	/**
	 * Constructor for CXPhoneItem
	 * 
	 * @param ds Dataource contenant une definition de champ pour le fieldName
	 * @param fieldName nom du champ se trouvant dans le dataSource
	 */
	public CXPhoneItem(CxfGwtRpcDataSource ds, String fieldName) {
		// A null colSpan goes to the parent constructor.
		super(ds, fieldName, null);
	}
	
	/**
	 * Constructor for CXPhoneItem
	 * 
	 * @param ds Dataource contenant une definition de champ pour le fieldName
	 * @param fieldName nom du champ se trouvant dans le dataSource
	 * @param width longueur du champ dans le formulaire
	 */
	public CXPhoneItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		super(ds, fieldName, null);
		setWidth(width);
	}
	
	/**
	 * Constructor for CXPhoneItem
	 * 
	 * @param ds Dataource contenant une definition de champ pour le fieldName
	 * @param fieldName nom du champ se trouvant dans le dataSource
	 * @param colSpan colSpan dans le formulaire
	 */
	public CXPhoneItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		super(ds, fieldName, colSpan);
	}
	
	/**
	 * initialisation de l'objet
	 */
	@Override
	protected void doInit() {
		super.doInit();
		setInputTransformer(this);
	}

	
	/**
	 * formate et affiche une suite de 10 chiffre au format GSM
	 */
	public String formatValue(Object value, Record record,
			DynamicForm form, FormItem item) {
		// si null, on retourne null
		if (value == null)
			return null;
		 
		try {
			String javaValue = value.toString().trim();
			// On enleve les espaces
			javaValue = javaValue.replaceAll("[\\s\\u00A0]+", "");
			// on verifie si c'est un bon numero
			if(javaValue.length() == 10 && javaValue.matches("[0-9]*")) {
				StringBuilder sb = new StringBuilder();
				// ajout des espaces
				sb.append(javaValue.substring(0, 2));
				sb.append(" ");
				sb.append(javaValue.substring(2, 4));
				sb.append(" ");
				sb.append(javaValue.substring(4, 6));
				sb.append(" ");
				sb.append(javaValue.substring(6, 8));
				sb.append(" ");
				sb.append(javaValue.substring(8));				

				return sb.toString();				
			}
			// Any other input is only trimmed and keeps its inner spaces.
			return value.toString().trim();
		}catch(Exception e) {
			// quelque chose n'a pas fonctionne, on laisse comme c'etait
			return value.toString();
		}		
		
	}
	

	/**
	 * Verifie que ca soit un chiffre de 10 chiffres au format GSM
	 */
	public Object transformInput(DynamicForm form, FormItem item,
			Object value, Object oldValue) {
		// si null, on retourne null
		if (value == null)
			return null;
		
		String javaValue = value.toString().trim();
		// On enleve les espaces
		javaValue = javaValue.replaceAll("[\\s\\u00A0]+", "");
		// on verifie si c'est un bon numero
		if(javaValue.length() == 10 && javaValue.matches("[0-9]*")) {
			
			StringBuilder sb = new StringBuilder();
			// ajout des espaces
			sb.append(javaValue.substring(0, 2));
			sb.append(" ");
			sb.append(javaValue.substring(2, 4));
			sb.append(" ");
			sb.append(javaValue.substring(4, 6));
			sb.append(" ");
			sb.append(javaValue.substring(6, 8));
			sb.append(" ");
			sb.append(javaValue.substring(8));				
	
			return sb.toString();				
		}
		
		// A value that is not ten digits is kept as typed, with no validation.
		return value;
	}

	
}
