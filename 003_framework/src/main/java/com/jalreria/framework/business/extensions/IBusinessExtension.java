package com.jalreria.framework.business.extensions;

/**
 * Interface de la mecanisme générique des extensions aux objets business
 * 
 * 
 */
public interface IBusinessExtension {

}
