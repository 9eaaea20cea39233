package com.jalreria.framework.client.gwtrpc;

import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.util.SC;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Client-only data source. This DS use records, not data
 * object.
 *
 */
public class CxfClientDataSourceRecords extends DataSource {

	/**
	 * Create an empty client-only data source without fields. Subclasses
	 * should add their own fields.
	 */
	protected CxfClientDataSourceRecords() {
		// A generated ID keeps the SmartGWT global ID unique for each instance.
		super(SC.generateID("cxcdsr"));
		// Client-only, so every operation works on the cache data and no request reaches a server.
		this.setClientOnly(true);
		// Starts with an empty array so the lookups below work before any data is set.
		this.setCacheData(new Record[0]);
	}

	/**
	 * Create an empty data source with only one integer field (primary key).
	 * 
	 * @param primaryKey name of the primary key field
	 */
	public CxfClientDataSourceRecords(String primaryKey) {
		this();
		DataSourceField[] fields = new DataSourceField[1];
		fields[0] = new DataSourceIntegerField(primaryKey);
		// The single field is the primary key that the client-only add, update and remove
		// operations identify records by.
		fields[0].setPrimaryKey(true);
		this.setFields(fields);
	}

	/**
	 * Empty the locally stored data.
	 */
	public void clearAllData() {
		// Unlike CxfClientDataSourceInfo.clearAllData, this does not invalidate the cache.
		this.setCacheData(new Record[0]);
	}

	/**
	 * Set the data to manipulate in this data source.
	 * 
	 * @param data Data to set
	 */
	public void setData(Record[] data) {
		// Clean previous data
		this.invalidateCache();
		// The array passed in replaces the current data entirely. If data is null, the null
		// branches of the lookups apply.
		this.setCacheData(data);
	}

	/**
	 * Compute the number of records in the data source.
	 * 
	 * @return The number of record in the data source
	 */
	public int getNumberOfRecords() {
		Record[] allData = this.getCacheData();
		if (allData != null) {
			return allData.length;
		}
		return 0;
	}

	/**
	 * Find a local record cached for.
	 * 
	 * @param attribute: attribute to search
	 * @param value:     value of the attribute to find
	 * @return The first record found that match the given criteria or null if no
	 *         data are available or none record was found that match the criteria
	 */
	public Record findRecord(String attribute, String value) {
		Record[] allData = this.getCacheData();
		if (allData == null) {
			return null;
		}

		for (Record record : allData) {
			if (value == null) {
				// A null value matches the first record whose attribute is null or absent.
				if (record.getAttribute(attribute) == null) {
					return record;
				}
			} else {
				if (value.equals(record.getAttribute(attribute))) {
					return record;
				}
			}
		}
		return null;
	}

	/**
	 * Find a local record cached for.
	 * 
	 * @param attribute: attribute to search
	 * @param value:     value of the attribute to find
	 * @return The first record found that match the given criteria or null if no
	 *         data are available or none record was found that match the criteria
	 */
	public Record findRecord(String attribute, Integer value) {
		Record[] allData = this.getCacheData();
		if (allData == null) {
			return null;
		}

		for (Record record : allData) {
			if (value == null) {
				if (record.getAttribute(attribute) == null) {
					return record;
				}
			} else {
				// Compares the Integer's string form with the attribute as a string.
				if (value.toString().equals(record.getAttribute(attribute))) {
					return record;
				}
			}
		}
		return null;
	}

	/**
	 * Get a list of all values of the given attribute
	 * 
	 * @param attribute attribute to search
	 * @return
	 */
	public List<String> getValues(String attribute) {
		List<String> result = new ArrayList<String>();
		Record[] allData = this.getCacheData();
		if (allData != null) {
			for (Record record : allData) {
				// Records without the attribute add a null entry.
				result.add(record.getAttribute(attribute));
			}
		}
		return result;
	}

	/**
	 * Get a list of all values of the given attribute
	 * 
	 * @param attribute attribute to search
	 * @return
	 */
	public List<Integer> getValuesAsInt(String attribute) {
		List<Integer> result = new ArrayList<Integer>();
		Record[] allData = this.getCacheData();
		if (allData != null) {
			for (Record record : allData) {
				// Null attributes are skipped, so the list can be shorter than the record count.
				if (record.getAttribute(attribute) != null) {
					result.add(record.getAttributeAsInt(attribute));
				}
			}
		}
		return result;
	}
}
