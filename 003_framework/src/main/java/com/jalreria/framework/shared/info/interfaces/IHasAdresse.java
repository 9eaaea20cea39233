package com.jalreria.framework.shared.info.interfaces;

import com.jalreria.framework.shared.info.CxsAdresseInfo;

/**
 * Declares a getter and a setter for an object's CxsAdresseInfo address.
 */
public interface IHasAdresse {

	public CxsAdresseInfo getCxsAdresse();

	public void setCxsAdresse(CxsAdresseInfo adresse);

}
