package com.jalreria.framework.client.listgrid;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.util.DateUtil;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.Date;

/**
 * Élément de configuration pour des listes de heures. Les dates sont
 * affichées au format heure courte sur 24 heures.
 */
public class CXTimeListField extends CXDateTimeListField implements CellFormatter {

	public CXTimeListField() {
		super();
	}

	/**
	 * Initialise le champs via la structure du dataSource.
	 * 
	 * @param listDS  le dataSource concerné
	 * @param fieldName le nom du champ
	 */
	public CXTimeListField(CxfGwtRpcDataSource listDS, String fieldName) {
		super(listDS, fieldName);
	}

	/**
	 * Initialise le champs via la structure du dataSource en limitant la largeur à
	 * width.
	 * 
	 * @param listDS  le dataSource concerné
	 * @param fieldName le nom du champ
	 * @param width   la largeur associée
	 */
	public CXTimeListField(CxfGwtRpcDataSource listDS, String fieldName, int width) {
		super(listDS, fieldName);
		setWidth(width);
	}

	/**
	 * * Initialise le champs via la structure du dataSource en rendant le champs
	 * masqué ou visible.
	 * 
	 * @param listDS  le dataSource concerné
	 * @param fieldName le nom du champ
	 * @param visible champs visible ou non
	 */
	public CXTimeListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible) {
		super(listDS, fieldName, visible);
	}

	/**
	 * * Initialise le champs via la structure du dataSource en rendant le champs
	 * masqué ou visible et modifiable si canEdit.
	 * 
	 * @param listDS  le dataSource concerné
	 * @param fieldName le nom du champ
	 * @param visible champs visible ou non
	 * @param canEdit can edit or not
	 */
	public CXTimeListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible, boolean canEdit) {
		super(listDS, fieldName, visible, canEdit);
	}

	/**
	 * Null stays null. A Date is shown as a short 24-hour time, so 14:05 displays as "14:05". Any
	 * other type falls back to toString().
	 */
	public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
      
      if(value==null)
      	return null;
      else if (value instanceof Date)
         return DateUtil.TOSHORT24HOURTIME.format((Date) value);
      else return value.toString();
        

   }
		

	/**
	 * Runs the parent initialisation first, then overrides its width and formatter. A width passed
	 * to a constructor is set after this and wins over 40.
	 */
	@Override
	protected void doInit() {
		super.doInit();
		
		setWidth(40);
		
		// The field is its own formatter, so format() above decides what every cell displays.
		setCellFormatter(this);

	}
	

}
