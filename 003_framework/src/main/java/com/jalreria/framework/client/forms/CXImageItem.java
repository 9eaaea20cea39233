package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientUtils;
import com.reveregroup.gwt.imagepreloader.FitImage;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.CanvasItem;

/**
 * Objet permettant d'afficher une image précise dans le formulaire qui la contient 
 * 
 */
public class CXImageItem extends CanvasItem {

	/**
	 * This single canvas holds the image and is returned by getCanvas. setNewValues changes the
	 * image URL in place and never builds a new canvas.
	 */
	private Canvas canvas = new Canvas();
	private int width, height;
	private FitImage imgField;
	
	/**
	 * Constructor for CXImageItem
	 * 
	 * @param object Objet (ex : "visite")
	 * @param fileName Nom du fichier (ex : "signature_ouvrier.gif")
	 * @param width largeur du champ dans le formulaire
	 * @param height hauteur du champ dans le formulaire
	 */
	public CXImageItem(String object, String fileName, int width, int height) {
		this(object, fileName, null, width, height);
	}

	/**
	 * Constructor for CXImageItem
	 * 
	 * @param object Objet (ex : "visite")
	 * @param fileName Nom du fichier (ex : "signature_ouvrier.gif")
	 * @param option Option du fichier (ex : null)
	 * @param width largeur du champ dans le formulaire
	 * @param height hauteur du champ dans le formulaire
	 */
	public CXImageItem(String object, String fileName, String option, int width, int height) {
		setShowTitle(false);
		
		setAutoDestroy(true);
		
		// On recupere le bon URL
		String imgURL = CxfClientUtils.getCXImgURL(object, fileName, option);
		
		// The requested size is kept for getWidth and getHeight. These return this stored size,
		// not the item's layout size.
		this.width = width;
		this.height = height;
		
		//On change la taille du canvas
		canvas.setHeight(height);
		canvas.setWidth(width);

		//On cree l'image et on l'ajoute en fils du canvas
		imgField = new FitImage(imgURL, width, height);
		canvas.addChild(imgField);
		
		setCanvas(canvas);
	}
	
	@Override
	public Canvas getCanvas() {		
		return canvas;		
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	/**
	 * change l'image contenue dans le champ 
	 * 
	 * @param object Objet (ex : "visite")
	 * @param fileName Nom du fichier (ex : "signature_ouvrier.gif")
	 * @param option Option du fichier (ex : null)
	 */
	public void setNewValues(String object, String fileName, String option) {
		String imgURL = CxfClientUtils.getCXImgURL(object, fileName, option);
		// The constructor must have run first. Only the URL changes; the size stays as it was set
		// at construction.
		imgField.setUrl(imgURL);
	}
}
