/*
 * Persists one screen in cds_screen: a name unique across rows, a type code, an optional large
 * content text and an optional one-to-one link to a table definition. Two maps, for section titles
 * and page contents, have no columns and are created empty on first read, so callers can fill them
 * without null checks. clearForList and clearForDetail both hand the same trimming to the linked
 * table.
 */
package com.dorvedex.chronolist.shared.info;

import com.jalreria.framework.shared.info.interfaces.IClearDetails;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name="cds_screen")
public class CdsScreenInfo implements IClearDetails , Serializable
{
	/**
	 * Generated ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Type codes; the constructor starts every new screen as TYPE_PARAMETRAGE. getType has no
	 * default, so a value set through setType(null) reads back as null.
	 */
	public static final int TYPE_PARAMETRAGE = 0;
	public static final int TYPE_HTML = 1;
	public static final int TYPE_CALENDAR = 2;

	public CdsScreenInfo()
	{
		setType(TYPE_PARAMETRAGE);
	}

	@Id
	@GeneratedValue(strategy=GenerationType.TABLE, generator="CdsScreen_GEN")
	@TableGenerator(name="CdsScreen_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", 
		pkColumnValue="CdsScreen_id", allocationSize=1, initialValue=1)
	@Column(name="CDS_ID", nullable=false)
	private Integer id;
	
	/**
	 * The unique index CDS_NOM makes a second row with the same name fail at the database.
	 */
	@Column(name="CDS_NOM", nullable=false, length=250)
	@Index(name="CDS_NOM", unique=true)
	private String nom;
	
	@Column(name="CDS_TYPE")
	private Integer type;
	
	/**
	 * Mapped as a large object, so the text is stored in a LOB column with a declared length of
	 * 100000.
	 */
	@Lob
	@Column(name="CDS_CONTENT", length=100000)	
	private String content;
	
	/**
	 * Optional link; both clearing methods skip it when it is null.
	 */
	@OneToOne(optional=true)
	@JoinColumn(name="SCR_TAB_ID")
	private CdsTableInfo cdsTable;
	
	@Transient
	private Map<String, String> sectionsTitles;
	
	@Transient
	private Map<Integer, String> pageContents;

	/**
	 * Initialize this object with data from incoming copyMe
	 * @param copyMe incoming object with data
	 */
	public void initFrom(CdsScreenInfo copyMe) 
	{
		// Copies only name, type and table link. Id, content and both maps keep their current
		// values, and the table is shared by reference, not cloned.
		setNom(copyMe.getNom());
		setType(copyMe.getType());
		setCdsTable(copyMe.getCdsTable());
	}
	
	public Integer getId() 
	{
		return id;
	}

	public void setId(Integer id) 
	{
		this.id = id;
	}

	public String getNom() 
	{
		return nom;
	}

	public void setNom(String nom) 
	{
		this.nom = nom;
	}

	public Integer getType() 
	{
		return type;
	}

	public void setType(Integer type) 
	{
		this.type = type;
	}

	public CdsTableInfo getCdsTable() 
	{
		return cdsTable;
	}

	public void setCdsTable(CdsTableInfo cdsTable) 
	{
		this.cdsTable = cdsTable;
	}

	public void clearForList() 
	{
		if (cdsTable != null)
			cdsTable.clearForList();
	}

	/**
	 * Does the same as clearForList: the linked table gets its list-level clearing, not a
	 * detail-level one.
	 */
	public void clearForDetail() 
	{
		if (cdsTable != null)
			cdsTable.clearForList();
	}

	/**
	 * @return the content
	 */
	public String getContent() 
	{
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) 
	{
		this.content = content;
	}

	/**
	 * @return the sectionsTitles
	 */
	public Map<String, String> getSectionsTitles() 
	{
		// The map created here is kept in the field, so every later call returns the same instance
		// and entries put into it stay on this object.
		sectionsTitles = (sectionsTitles == null) ? new HashMap<String, String>() : sectionsTitles;
		return sectionsTitles;
	}

	/**
	 * @param sectionsTitles the sectionsTitles to set
	 */
	public void setSectionsTitles(Map<String, String> sectionsTitles) 
	{
		this.sectionsTitles = sectionsTitles;
	}

	/**
	 * @return the pageContents
	 */
	public Map<Integer, String> getPageContents() 
	{
		// Same lazy creation as for section titles, keyed by Integer.
		pageContents = (pageContents == null) ? new HashMap<Integer, String>() : pageContents;
		return pageContents;
	}

	/**
	 * @param pageContents the pageContents to set
	 */
	public void setPageContents(Map<Integer, String> pageContents) 
	{
		this.pageContents = pageContents;
	}

}
