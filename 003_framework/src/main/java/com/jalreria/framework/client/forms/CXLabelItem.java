package com.jalreria.framework.client.forms;

import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Label;

/**
 * Objet permettant d'afficher juste un texte dans un formulaire
 * 
 */
public class CXLabelItem extends CXCanvasItem {

	/**
	 * constructeur par default ; public 
	 */
	public CXLabelItem(){
		// A fixed size of 10 by 10 is given to the label here. doInit then switches it to auto
		// height and width "*".
		super(null, 10, 10, new Label(""));
		doInit();
	}
	
	/**
	 * constructeur pour le CXLabelItem
	 * 
	 * @param name nom logique de l'item (ex : idEmploye)
	 * @param text texte affiche (ex : Numero d'employe)
	 */
	public CXLabelItem(String name, String text) {
		super(null, 10, 10, new Label(text));
		setName(name);
		doInit();
	}

	/**
	 * initialisation de l'objet
	 */
	private void doInit() {
		// Initialisation de base du Label
		Label label = ((Label) getCanvas());
		label.setAutoHeight();
		label.setWidth("*");
		label.setStyleName("colorText");
		label.setWrap(false);
		label.setAlign(Alignment.LEFT);
		label.setValign(VerticalAlignment.CENTER);
	}
	
	/*************************
	 * Methodes pour Label 
	 * *************************/
	
	/**
	 * change le style du texte
	 * 
	 * @param newStyle nouveau style
	 * 
	 * @return retourne une instance de cet objet avec les changements
	 */
	public CXLabelItem cxSetStyleName(String newStyle) {
		// Every setter below returns this, so calls can be chained.
		Label label = ((Label) getCanvas());
		label.setStyleName(newStyle);
		
		return this;
	}
	
	/**
	 * aligne le texte au centre du composant
	 * 
	 * @return retourne une instance de cet objet avec les changements
	 */
	public CXLabelItem cxSetAlignCenter() {
		Label label = ((Label) getCanvas());
		label.setAlign(Alignment.CENTER);
		
		return this;
	}
	
	/**
	 * change le texte contenu dans ce composant
	 * 
	 * @param text nouveau texte
	 * 
	 * @return retourne une instance de cet objet avec les changements
	 */
	public CXLabelItem cxSetText(String text){
		Label label = ((Label) getCanvas());
		label.setContents(text);
		
		return this;
	}
	
	/**
	 * change le colspan du composant
	 * 
	 * @param colspan (ex : 2)
	 * 
	 * @return retourne une instance de cet objet avec les changements
	 */
	public CXLabelItem cxSetColspan(String colspan){
		setColSpan(colspan);
		
		return this;
	}
	
	/**
	 * change la couleur du fond de ce composant
	 * 
	 * @param backgroundColor la couleur (ex : black)
	 * 
	 * @return retourne une instance de cet objet avec les changements
	 */
	public CXLabelItem setBackGroundColor(String backgroundColor) {
		Label label = ((Label) getCanvas());
		label.setBackgroundColor(backgroundColor);
		
		return this;
	}
	
	/**
	 * aligne le titre en haut du composant
	 * 
	 * @return retourne une instance de cet objet avec les changements
	 */
	public CXLabelItem cxSetTitleVAlignTop() {
		setTitleVAlign(VerticalAlignment.TOP);
		
		return this;
	}
}
