package com.jalreria.framework.client.forms;

import com.smartgwt.client.widgets.form.fields.LinkItem;

/**
 * Lien affiche dans un formulaire, sans titre.
 */
public class CXLinkItem extends LinkItem {

  /**
   * default
   */
  public CXLinkItem() {
    super();
    doInit();
  }

  /**
   * Constructeur
   * 
   * @param value la valeur.
   * @param colspan l'etendue.
   */
  public CXLinkItem(String value, int colspan) {
    super();
    // The value is the link target, and the colspan sets how many columns it spans.
    setValue(value);
    setColSpan(colspan);
    doInit();
  }

  /**
   * initialisation de l'objet
   */
  protected void doInit() {
    // The shared form settings are applied first, and the width and hidden title set after them
    // take priority.
    CXDynamicForm.initCommonProperties(this);
    setWidth("*");
    setShowTitle(false);
  }

}
