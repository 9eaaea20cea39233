package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.widgets.CKEditor;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.widgets.HTMLPane;
import com.smartgwt.client.widgets.form.fields.CanvasItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.FormItemInitHandler;
import com.smartgwt.client.widgets.form.fields.events.ShowValueEvent;
import com.smartgwt.client.widgets.form.fields.events.ShowValueHandler;

/**
 * Item de saisie d'un mémo mimant un canvas contenant un editeur CK
 */
public class CXCKEditorItem extends CanvasItem implements ICXItem {

	/** The mode: 0 = edit, 1 = view. */
	private int mode = 0;

	/** The ck editor. */
	private CKEditor ckEditor;

	/** The html pane. */
	private HTMLPane htmlPane;

	/** The height. */
	private int height = 1000;

	/**
	 * Constructor.
	 * 
	 */
	public CXCKEditorItem() {
		// The mode field defaults to 0, so an item built without a later setInViewMode call gets a
		// CKEditor on init.
		super();
		doInit();
	}

	/**
	 * Constructeur.
	 * 
	 * @param name Nom du champ.
	 * @param title Libellé du champ.
	 */
	public CXCKEditorItem(String name, String title) {
		super(name, title);
		doInit();
	}

	/**
	 * Constructeur.
	 * 
	 * @param ds DS contenant le champ.
	 * @param fieldName Nom du champ.
	 */
	public CXCKEditorItem(CxfGwtRpcDataSource ds, String fieldName) {
		this(ds, fieldName, null);
	}

	/**
	 * Constructeur.
	 * 
	 * @param ds DS contenant le champ.
	 * @param fieldName Nom du champ.
	 * @param width Largeur de l'item.
	 */
	public CXCKEditorItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		// Width is set after delegation because that constructor would otherwise not apply it.
		this(ds, fieldName, null);
		this.setWidth(width);
	}

	/**
	 * Constructeur.
	 * 
	 * @param ds DS contenant le champ.
	 * @param fieldName Nom du champ.
	 * @param colSpan Nombre de colonnes occupées.
	 */
	public CXCKEditorItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		DataSourceField dsField = ds.getField(fieldName);
		this.setName(dsField.getName());
		this.setTitle(ds.getCxFieldTitle(fieldName));
		this.setRequired(dsField.getRequired());
		if (colSpan != null && colSpan.length() > 0) {
			this.setColSpan(colSpan);
		}
		doInit();
	}

	/**
	 * Common initialisation.
	 */
	protected void doInit() {
		CXDynamicForm.initCommonProperties(this);
		this.setShouldSaveValue(true);
		this.setAutoDestroy(true);

		this.addShowValueHandler(new ShowValueHandler() {
			@Override
			public void onShowValue(ShowValueEvent event) {
				if (event.getDataValue() == null || event.getDataValue() instanceof String) {
					String initialValue = event.getDataValue() == null ? "" : (String) event.getDataValue();
					// The mode chooses which widget was built in onInit; the other one is null, so
					// the mode must not change after init.
					if (mode == 0) {
						ckEditor.setValue(initialValue);
					} else {
						htmlPane.setContents(initialValue);
					}
				}
			}
		});
		this.setInitHandler(new FormItemInitHandler() {
			@Override
			public void onInit(final FormItem item) {
				// The mode is read once here; calling setInEditMode or setInViewMode after init
				// does not rebuild the canvas.
				if (mode == 0) {
					ckEditor = new CKEditor();
					ckEditor.setHeight("*");
					ckEditor.setWidth("*");
					ckEditor.setChangedCallback(new IStringCallback() {
						@Override
						public void execute(String value) {
							((CanvasItem) item).storeValue(value);
						}
					});
					setCanvas(ckEditor);
					// The height is applied again after setCanvas so the editor fills the saved
					// height, 1000 by default.
					setHeight(height);
				} else {
					htmlPane = new HTMLPane();
					htmlPane.setBorder("1px solid lightgray");
					htmlPane.setHeight(height);
					setCanvas(htmlPane);
					setHeight(height);
				}
			}
		});
	}

	/**
	 * getValue of Item.
	 * 
	 */
	@Override
	public Object getValue() {
		if (mode == 0) {
			// Calling this before onInit, or when the widget for the current mode was never built,
			// throws NullPointerException.
			return ckEditor.getValue();
		}
		return htmlPane.getContents();
	}

	@Override
	public void setHeight(int height) {
		super.setHeight(height);
		// The height is kept so that onInit can apply it to the canvas built later.
		this.height = height;
	}

	/**
	 * Mise à jour du mode d'affichage de l'item.
	 */
	public void setInEditMode() {
		mode = 0;
	}

	/**
	 * Mise à jour du mode d'affichage de l'item.
	 */
	public void setInViewMode() {
		mode = 1;
	}

	/**
	 * Intentionally empty.
	 */
	public void destroy() {
	}

	/**
	 * Insere le code HTML au curseur.
	 * 
	 * @param htmlText le code HTML
	 */
	public void insertHTML(String htmlText) {
		// The editor exists only after init and only in edit mode, so the call is ignored
		// otherwise.
		if (ckEditor != null) {
			ckEditor.insertHTML(htmlText);
		}
	}

}
