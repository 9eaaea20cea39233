package com.jalreria.framework.shared.info;

import java.io.Serializable;

/**
 * Client description of an index of a table: its name, the fields composing it and those of them
 * that must not be null, each list given as a single string as in the table mapping.
 */
public class CxuTableIndexDescInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * The whole list is one string, as in the table mapping. This class neither splits nor checks
	 * it.
	 */
	private String fields;

	private String notNullFields;

	public CxuTableIndexDescInfo()
	{
		super();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getFields()
	{
		return fields;
	}

	public void setFields(String fields)
	{
		this.fields = fields;
	}

	public String getNotNullFields()
	{
		return notNullFields;
	}

	public void setNotNullFields(String notNullFields)
	{
		this.notNullFields = notNullFields;
	}
}
