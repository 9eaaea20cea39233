package com.jalreria.framework.client.forms;

import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;

/**
 * Version de FormItemIcon qui affiche les pickers d'insertion.
 */
public class CXPickerIcon extends PickerIcon {

  /**
   * Le constructeur.
   * 
   * @param icon le picker qu'affiche cette version.
   * @param clickHandler le clickhandler.
   */
  public CXPickerIcon(PickerIcon.Picker icon, FormItemClickHandler clickHandler) {
    super(icon, clickHandler);
    // L'icone reste active meme si l'item est desactive.
    setNeverDisable(true);
    // On n'applique aucun effet d'animation sur ceux-ci.
    setShowFocused(false);
    setShowOver(false);
  }
}
