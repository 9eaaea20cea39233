package com.jalreria.framework.client.widgets;

import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.Layout;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Layout that stacks named cards and shows at most one through showCard; each card stays a member
 * of the layout, and only its visibility changes.
 */
public class CXCardLayout extends Layout {

	/**
	 * Cartes du CardLayout, indexées par leur nom
	 */
	private HashMap<String, Canvas> cards = null;

	public CXCardLayout() {
		cards = new HashMap<String, Canvas>();
	}
	/**
	 * On ajoute une carte dans notre CardLayout.<br><br>
	 * La carte prend toute la taille du CardLayout et reste cachée tant qu'elle n'est pas affichée par showCard<br>
	 * @param key Identifiant de la carte (nom) sur laquelle on peut positionner la carte affichée dans le container du CardLayout
	 * @param card Carte à ajouter au CardLayout
	 */
	public void addCard(String key, Canvas card) {
		// Cards added here fill the whole layout, so whichever card is shown takes the full area.
		card.setWidth100();
		card.setHeight100();
		card.hide();
		addMember(card);
		// A duplicate key replaces the map entry, but the earlier canvas stays a member of the
		// layout and can no longer be reached by showCard or hideAllCards.
		cards.put(key, card);
	}
	/**
	 * Ajoute une carte sans modifier sa taille
	 * @param key Identifiant de la carte (nom) sur laquelle on peut positionner la carte affichée dans le container du CardLayout
	 * @param card Carte à ajouter au CardLayout
	 */
	public void addCardKeepSize(String key, Canvas card) {
		card.hide();
		addMember(card);
		cards.put(key, card);
	}
	public boolean containsCard(String key) {
		return cards.containsKey(key);
	}
	/**
	 * Affiche la carte ayant comme nom le nom rentré.<br>
	 * Seule la carte avec ce nom est affichée, toutes les autres cartes sont cachées (hide())
	 * @param key Nom de la carte à afficher dans le CardLayout
	 */
	public void showCard(String key) {
		// A null key leaves every card as it is rather than hiding them all.
		if (key == null) return;
		Iterator<String> keysIterator;
		// Every registered card is visited, so a key with no card hides all of them.
		for (keysIterator = cards.keySet().iterator(); keysIterator.hasNext();) {
			Object _key = keysIterator.next();
			Canvas c = cards.get(_key);
			if (key.equals(_key)) {
				c.show();				
			}
			else {
				c.hide();
			}
		}
	}
	
	/**
	 * Cache toutes les cartes qui ont été ajoutées au CardLayout
	 * 
	 */
	public void hideAllCards() {		
		Iterator<String> keysIterator;
		for (keysIterator = cards.keySet().iterator(); keysIterator.hasNext();) {
			Object _key = keysIterator.next();
			Canvas c = cards.get(_key);			
				c.hide();							
		}
		
	}
	
	/**
	 * Renvoie la carte ayant pour nom le nom passé en paramčtre
	 * @param key Nom de la carte que l'on désire obtenir
	 * @return Objet de type Widget (carte)
	 */
	public Canvas getCard(String key) {
		return cards.get(key);
	}
	
	/**
	 * Supprime la carte ayant pour nom le nom passé en paramčtre
	 * @param key Nom de la carte à supprimer
	 */
	public void removeCard(String key) {
		if (key == null) return;
		// The map entry and the layout member go together, so a removed card no longer shows.
		Canvas card = cards.remove(key);
		if (card != null) removeMember(card);
	}
	
}
