/*
 * Declares the layout of a client-side statistics list: a primary-key title, an integer count,
 * then nbColumns text columns named v0, v1 and so on.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceRecords;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class CxfStatistiqueDS extends CxfClientDataSourceRecords
{
	public static final String TITLE
			= "title";
	
	public static final String COUNT
			= "count";
	
	public CxfStatistiqueDS(int nbColumns)
	{
		// Two fixed slots plus one per column, so nbColumns 3 gives title, count, v0, v1 and v2.
		// Any negative value throws.
		DataSourceField fields [] = new DataSourceField[nbColumns+2];

		fields[0] = new DataSourceTextField(TITLE);
		fields[0].setPrimaryKey(true);
		
		fields[1] = new DataSourceIntegerField(COUNT);

		for (int i=0; i<nbColumns; i++)
			fields[2+i] = new DataSourceTextField("v"+i);
		
		setFields(fields);
	}
}
