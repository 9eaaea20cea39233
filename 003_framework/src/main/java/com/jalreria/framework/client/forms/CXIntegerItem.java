package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.google.gwt.i18n.client.NumberFormat;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemInputTransformer;
import com.smartgwt.client.widgets.form.FormItemValueFormatter;
import com.smartgwt.client.widgets.form.FormItemValueParser;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.EditorEnterEvent;
import com.smartgwt.client.widgets.form.fields.events.EditorEnterHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemInitHandler;
import com.smartgwt.client.widgets.form.validator.Validator;

/**
 * Objet permettant d'avoir une edition de littéral suivant le type Integer (ex : "123 456 789")
 * 
 */
public class CXIntegerItem extends CXTextItem implements FormItemValueFormatter,
		FormItemInputTransformer, FormItemValueParser {

	/**
	 * default Constructor for CXIntegerItem
	 */
	public CXIntegerItem() {
		super();
	}
	
	/**
	 * Constructor for CXIntegerItem
	 * 
	 * @param name Nom logique de l'item (ex : "idEmploye")
	 * @param title Nom physique de l'item (ex : "idEmploye")
	 */
	public CXIntegerItem(String name, String title) {
		super(name, title);
	}
	
	/**
	 * Constructor for CXIntegerItem
	 * 
	 * @param name Nom logique de l'item (ex : "idEmploye")
	 * @param title Nom physique de l'item (ex : "idEmploye")
	 * @param width longueur du champ dans le formulaire
	 */
	public CXIntegerItem(String name, String title, int width){
		super(name, title);
		setWidth(width);
	}

	/**
	 * Constructor for CXIntegerItem
	 * 
	 * @param ds Dataource contenant une definition de champ pour le fieldName
	 * @param fieldName nom du champ se trouvant dans le dataSource
	 */
	public CXIntegerItem(CxfGwtRpcDataSource ds, String fieldName) {
		super(ds, fieldName);
	}
	
	/**
	 * Constructor for CXIntegerItem
	 * 
	 * @param ds Dataource contenant une definition de champ pour le fieldName
	 * @param fieldName nom du champ se trouvant dans le dataSource
	 * @param width longueur du champ dans le formulaire
	 */
	public CXIntegerItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		super(ds, fieldName, width);
	}
	
	/**
	 * Constructor for CXIntegerItem
	 * 
	 * @param ds Dataource contenant une definition de champ pour le fieldName
	 * @param fieldName nom du champ se trouvant dans le dataSource
	 * @param colSpan colSpan dans le formulaire
	 */
	public CXIntegerItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		super(ds, fieldName, colSpan);
	}

	/**
	 * Constructor for CXIntegerItem
	 * 
	 * @param ds Dataource contenant une definition de champ pour le fieldName
	 * @param fieldName nom du champ se trouvant dans le dataSource
	 * @param validateur ajout d'un validateur 
	 */
	public CXIntegerItem(CxfGwtRpcDataSource ds, String fieldName, Validator validateur) {
		super(ds, fieldName);
		setValidators(new Validator[]{validateur});
	}

	/**
	 * Constructor for CXIntegerItem
	 * 
	 * @param ds Dataource contenant une definition de champ pour le fieldName
	 * @param fieldName nom du champ se trouvant dans le dataSource
	 * @param colSpan colSpan dans le formulaire
	 * @param validateur ajout d'un validateur 
	 */
	public CXIntegerItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, Validator validateur) {
		super(ds, fieldName, colSpan);
		setValidators(new Validator[]{validateur});
	}
	
	/**
	 * initialisation de l'objet
	 */
	@Override
	protected void doInit() {
		super.doInit();
		setType(FieldType.INTEGER.getValue());
		setTextAlign(Alignment.RIGHT);
		// This fixed width of 120 overrides any width set by a constructor before doInit ran. A
		// caller can still change it afterwards with setWidth.
		setWidth(120); // Changeable par l'utilisateur
		setShowHint(true);
		
		setValueFormatter(this);
		setEditorValueFormatter(this);
		setEditorValueParser(this);
		
		setInputTransformer(this);
		
		setSelectOnFocus(true);
		
		// Enregistrement de la valeur initiale
		setInitHandler(new FormItemInitHandler() {
			public void onInit(FormItem item) {
				// The starting value is stored under "cxOldValue". isChangedOnBlur compares the
				// current value against it.
				setAttribute("cxOldValue", getValueAsString());
			}
		});
		
		// Enregistrement de la valeur pour la detection de changement de valeur.
		addEditorEnterHandler(new EditorEnterHandler() {
			@Override
			public void onEditorEnter(EditorEnterEvent event) {
				// The old value is recorded again each time the editor is entered. So a change is
				// measured from the value at focus, not from the initial load.
				setAttribute("cxOldValue", getValueAsString());			
			}
		});	
	}
	
	/**
	 * formate et affiche un chiffre ;
	 */
	public String formatValue(Object value, Record record,
			DynamicForm form, FormItem item) {
		// si null, on retourne null
		if (value == null)
			return null;
		
		try {
			String javaValue = value.toString();
			// On enleve les espaces
			javaValue = javaValue.replaceAll("[\\s\\u00A0]+", "");
			// The grouping separator comes from the current locale. For example, 1234567 shows as
			// "1,234,567" or "1 234 567".
			NumberFormat nf = NumberFormat.getFormat("#,##0");
			return nf.format(Integer.parseInt(javaValue));
		}catch(Exception e) {
			// quelque chose n'a pas fonctionné, on laisse comme c'était
			return value.toString();
		}
	}
	
	/**
	 * Verifie que ca soit un chiffre et enleve les espaces
	 */
	public Object transformInput(DynamicForm form, FormItem item,
			Object value, Object oldValue) {
		// si null, on retourne null
		if (value == null)
			return null;
		
		String javaValue = value.toString();
		// On enleve les espaces
		javaValue = javaValue.replaceAll("[\\s\\u00A0]+", "");
		
		// Only an optional sign followed by digits is accepted; anything else brings back
		// oldValue. An empty string or a lone "-" passes this check, but it fails later in
		// parseInt.
		if (!javaValue.matches("[-+]?[0-9]*"))
			return oldValue;
		
		// The raw input is returned with its spaces kept. Removing the spaces is left to the
		// parser and to getValue.
		return value;
	}
	
	/**
	 * Retourne un chiffre contenant juste un Integer sans point, 
	 * ni mise en forme supplementaire
	 */
	@Override
	public Object getValue() {
		Object realValue = super.getValue();
		// si null, on retourne null
		if (realValue == null)
			return null;
		
		try {
			String javaValue = realValue.toString();
			// On enleve les espaces
			javaValue = javaValue.replaceAll("[\\s\\u00A0]+", "");	// Prend espace et espace insecable
			
			// Integer.valueOf rejects values beyond the int range, for example "3000000000". Such
			// values drop to the catch and are returned unchanged.
			return Integer.valueOf(javaValue);
		}catch(Exception e) {
			// valeur non numerique
		}
		
		// quelque chose n'a pas fonctionne, on laisse comme c'etait
		return realValue;
	}
	
	/**
	 * transforme en nombre
	 */
	public Object parseValue(String value, DynamicForm form, FormItem item) {
		
		try {
			// A null value throws here and is caught, so null is returned.
			String javaValue = value.toString();
			// On enleve les espaces
			javaValue = javaValue.replaceAll("[\\s\\u00A0]+", "");	// Prend espace et espace insecable
			
			return Integer.valueOf(javaValue);
		}catch(Exception e) {
			// valeur non numerique
		}
		
		// quelque chose n'a pas fonctionne, on laisse comme c'etait
		return value;
	}

	/**
	 * pour la detection de changement de valeur.
	 * Utilise le attribut "cxOldValue" pour enregistrer l'ancienne valeur.
	 */
	public boolean isChangedOnBlur() {
		boolean isChanged = false;
		// The stored old value is updated only when a change is found. A second call with no edit
		// in between therefore returns false.
		if (getValue() != null) {
			isChanged = !getValueAsString().equals(getAttributeAsString("cxOldValue"));
		} else {
			// When the value is now null, it counts as changed only if a previous value had been
			// recorded.
			isChanged = (getAttribute("cxOldValue") != null);
		}
		if (isChanged)
			setAttribute("cxOldValue", getValueAsString());
		return isChanged;
	}

}
