/*
 * Persists one menu entry in cds_menu and turns it into an action string. Each entry links to a
 * required screen, an optional parent entry, a position, an open mode and a free param text.
 * getAction reads the open mode through getOpenMode, which maps null to 0. For modes 1 to 3 it
 * wraps the screen's action; for any other mode it returns the action unwrapped; with no screen
 * linked it returns param. clearForList and clearForDetail trim the linked screen and parent
 * objects in place.
 */
package com.dorvedex.chronolist.shared.info;

import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;
import com.dorvedex.chronolist.shared.AppSharedUtils;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

/**
 * Represents a <code>persistent</code> menu.
 */
@Entity
@Table(name="cds_menu")
public class CdsMenuInfo implements IClearDetails, Serializable 
{
	/**
	 * Genereted ID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Open modes tested by getAction. The constructor's 0, and any value other than these three,
	 * take the branch that returns the screen's action unwrapped.
	 */
	public static final int OPEN_MODE_CREATE = 1;
	public static final int OPEN_MODE_CREATE_ONLY = 2;
	public static final int OPEN_MODE_SEARCH = 3;
	
	public CdsMenuInfo()
	{
		setOpenMode(0);
	}

	/**
	 * Keys come from the shared cxs_pkvalues table, in the row named CdsMenu_id. With
	 * allocationSize=1 each insert reads and advances that row by one, starting from 1.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.TABLE, generator="CdsMenu_GEN")
	@TableGenerator(name="CdsMenu_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", 
		pkColumnValue="CdsMenu_id", allocationSize=1, initialValue=1)
	@Column(name="MNU_ID", nullable=false)
	private Integer id;
	
	@ManyToOne(optional=false)
	@JoinColumn(name="MNU_SCREEN")
	private CdsScreenInfo screen;
	
	/**
	 * Optional self-reference, so top-level entries have a null parent and child entries point at
	 * another row of this same table.
	 */
	@ManyToOne(optional=true)
	@JoinColumn(name="MNU_PARENT")
	private CdsMenuInfo parent;
	
	@Column(name="MNU_POSITION")
	private Integer position;
	
	@Column(name="MNU_OPEN_MODE")
	private Integer openMode;

	@Column(name="MNU_PARAM", length=250)
	private String param;

	
	/**
	 * Not mapped to a column, so it lives only in memory; initFrom still copies it.
	 */
	@Transient
	private String nom;
	/**
	 * Initialize this object with data from incoming copyMe
	 * @param copyMe incoming object with data
	 */
	public void initFrom(CdsMenuInfo copyMe) 
	{
		setId(copyMe.getId());
		setNom(copyMe.getNom());
		setOpenMode(copyMe.getOpenMode());
		setParam(copyMe.getParam());
		setScreen(copyMe.getScreen());
		setParent(copyMe.getParent());
		setPosition(copyMe.getPosition());
	}

	/**
	 * Changes the linked objects themselves. The parent loses its screen, so its getAction
	 * afterwards takes the no-screen branch, and this entry's own screen is trimmed by its
	 * clearForList.
	 */
	public void clearForList() 
	{
		if (getParent() != null)
			getParent().setScreen(null);
		if (getScreen() != null)
			getScreen().clearForList();
	}

	public void clearForDetail() 
	{
		clearForList();
	}
	
	/**
	 * With a screen set and openMode 2, the screen action goes through getActionIDForCreateOnly.
	 * With openMode null, getOpenMode yields 0 and the action is returned unwrapped. The
	 * comparisons cannot fail on unboxing because getOpenMode never returns null.
	 */
	public String getAction()
	{
		// Without a screen, param is the result, and a null param gives null.
		if (getScreen() == null)
		{
			if ( getParam() != null )
			{
				return getParam();
			}
			
			return null;
		}
		else if (getOpenMode() == OPEN_MODE_CREATE)
		{
			return CxfSharedUtils.getActionIDForCreate(AppSharedUtils.getAction(getScreen()));
		}
		else if (getOpenMode() == OPEN_MODE_CREATE_ONLY)
		{
			return CxfSharedUtils.getActionIDForCreateOnly(AppSharedUtils.getAction(getScreen()));
		}
		else if (getOpenMode() == OPEN_MODE_SEARCH)
		{
			return CxfSharedUtils.getActionIDForSearch(AppSharedUtils.getAction(getScreen()));
		}
		else
		{
			return AppSharedUtils.getAction(getScreen());
		}
	}

	public String getMenuId()
	{
		// A null id concatenates as the text null; id 7 yields cdsMenu.7.
		return "cdsMenu."+getId();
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

	public CdsScreenInfo getScreen() 
	{
		return screen;
	}

	public void setScreen(CdsScreenInfo screen) 
	{
		this.screen = screen;
	}

	public CdsMenuInfo getParent() 
	{
		return parent;
	}

	public void setParent(CdsMenuInfo parent) 
	{
		this.parent = parent;
	}

	public Integer getPosition() 
	{
		return position;
	}

	public void setPosition(Integer position) 
	{
		this.position = position;
	}

	/**
	 * @return the param
	 */
	public String getParam() 
	{
		return param;
	}

	/**
	 * @param param the param to set
	 */
	public void setParam(String param) 
	{
		this.param = param;
	}

	/**
	 * @return the openMode
	 */
	public Integer getOpenMode() 
	{
		// A null openMode reads as 0 without changing the field.
		return (openMode==null) ? 0 : openMode;
	}

	/**
	 * @param openMode the openMode to set
	 */
	public void setOpenMode(Integer openMode) 
	{
		this.openMode = openMode;
	}
}
