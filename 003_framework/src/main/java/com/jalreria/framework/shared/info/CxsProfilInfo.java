/*
 * JPA entity for table cxs_profil that holds a user account: logon, password, type codes,
 * language, optional license and links to roles, univers and update groups. Roles are joined
 * many-to-many through cxs_profil_role. Univers and update groups are child rows that point back
 * to the profile, and the profile cascades all operations to them. The collection getters create
 * empty lists on demand, so they never return null. clearForList drops the collections and
 * clearForDetail rebuilds them with cleared children. Display options live in transient fields
 * whose defaults are set by the constructor.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.IClearDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_profil")
public class CxsProfilInfo implements Serializable, IClearDetails
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Codes stored in PRO_TYPE. getIsAdmin and getIsPortail compare against the first two, so any
	 * other value, including null, counts as neither.
	 */
	public static final int TYPE_ADMIN = 10 ;
	public static final int TYPE_PORTAIL = 25 ;
	public static final int TYPE_NORMAL = 0 ; 

	public static final int USER_TYPE_UTILISATEUR = 0 ;
	
	/**
	 * Codes held by the transient optionDateFormat; the constructor picks
	 * DATETIME_FORMATTER_EUROPEAN.
	 */
	public static final int DATETIME_FORMATTER_EUROPEAN = 0 ;
	public static final int DATETIME_FORMATTER_US = 1 ;
	public static final int DATETIME_FORMATTER_JAPAN = 2 ;
	
	public static final String RECH_PAR_ROLE = "rechParRole" ;
	public static final String RECH_PAR_UNIVERS = "rechParUnivers" ;
	public static final String RECH_PAR_UPDATE_GROUPE = "rechParUpdateGroupe" ;
	
	/**
	 * Short option keys. No method here parses the options column, so the transient option fields
	 * below keep their constructor defaults until they are set directly.
	 */
	public static final String OPTION_DATE_FORMAT = "df" ;
	public static final String OPTION_TIMEZONE = "tz" ;
	public static final String OPTION_WELCOME_ACTION = "wa" ;
	public static final String OPTION_BG_COLOR_APP = "bcAp" ;
	public static final String OPTION_BG_COLOR_HEADER = "bcHe" ;
	public static final String OPTION_BG_COLOR_MENUS = "bcMe" ;
	public static final String OPTION_BG_COLOR_FAVORIS = "bcFa" ;
	public static final String OPTION_LOOK = "lk" ;

	public static final String LOOK_DESKTOP = "0" ;
	public static final String LOOK_SMARTPHONE = "1" ;
	
	@GeneratedValue(generator = "CxsProfil_GEN", strategy = GenerationType.TABLE)
	@Id
	@TableGenerator(name = "CxsProfil_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsProfil_id", allocationSize = 1, initialValue = 1)
	@Column(name = "PRO_ID", nullable = false)
	private Integer id ;
	
	/**
	 * Unique index, so a second profile with the same logon id fails on insert.
	 */
	@Column(name="PRO_LOGON_ID", length=50, nullable=false)
	@Index(name = "PRO_LOGON_ID", unique = true )
	private String logonID ;
	
	/**
	 * Stored exactly as passed to setPassword; nothing in this class transforms it. The column
	 * holds at most 40 characters.
	 */
	@Column(name="PRO_PASSWORD", length=40)
	private String password ;
	
	@Column(name="PRO_USER_TYPE")
	private Integer userType ;

	@Column(name="PRO_USER_INTERFACE")
	private Integer userInterface ;
	
	/**
	 * Starts at TYPE_NORMAL, so a new profile is neither admin nor portal until a setter changes
	 * it.
	 */
	@Column(name="PRO_TYPE")
	private Integer type = TYPE_NORMAL ;
	
	@Column(name="PRO_QUESTION", length=100)
	private String securityQuestion ;

	@Column(name="PRO_RESPONSE", length=100)
	private String securityAnswer ;
	
	/**
	 * userId and userName are plain columns rather than a relation, so nothing checks that they
	 * match an existing record.
	 */
	@Column(name="PRO_UTI_ID")
	private Integer userId ;

	@Column(name="PRO_UTI_NAME", length=100)
	private String userName ;

	@Column(name="PRO_OPTIONS", length=1000)
	private String options ;

	/**
	 * DATE keeps the day only and drops the time of day.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "PRO_EXPIRE_DATE")
	private Date expireDate ;
	

	/**
	 * optional=false together with a non-null join column means persisting a profile without a
	 * language fails.
	 */
	@ManyToOne(optional=false)
	@JoinColumn(nullable=false, name="PRO_LAN_ID")
	private CxsLangueInfo cxsLangue ;

	@ManyToOne(optional=true)
	@JoinColumn(name="PRO_APP_ID")
	private CxsApplicationLicenseInfo cxsApplicationLicense ;

	/**
	 * No cascade is set, so roles are only referenced through this profile; they are never created
	 * or deleted by saving it.
	 */
	@ManyToMany
	@JoinTable(name = "cxs_profil_role", joinColumns = { @JoinColumn(name = "PRO_ID") }, inverseJoinColumns = { @JoinColumn(name = "ROL_ID") })
	private Collection<CxsRoleInfo> roles ;

	/**
	 * The child's profil field owns the link. With orphanRemoval, removing a child from this
	 * collection deletes its row when the profile is saved.
	 */
	@OneToMany(mappedBy="profil", cascade=CascadeType.ALL, orphanRemoval=true)
	private Collection<CxsProfilUniversInfo> univers ;

	@OneToMany(mappedBy="profil", cascade=CascadeType.ALL, orphanRemoval=true)
	private Collection<CxsProfilUpdateGroupInfo> updateGroups ;

	/**
	 * Transient fields are never written to the database and come back empty from a load except
	 * for the constructor defaults.
	 */
	@Transient
	private int optionDateFormat ;
	@Transient
	private String optionTimezone ;
	@Transient
	private String optionWelcomeAction ;
	@Transient
	private String optionLook ;

	@Transient
	private String bgColorAPP ;
	@Transient
	private String bgColorHEADER ;
	@Transient
	private String bgColorMENUS ;
	@Transient
	private String bgColorFAVORIS ;

	/**
	 * Defaults apply to every instance, including ones the persistence provider builds on load:
	 * user type 0, interface 0, European dates, Europe/Paris time zone and the desktop look.
	 */
	public CxsProfilInfo()
	{
		userType = USER_TYPE_UTILISATEUR ;
		userInterface = 0 ;
		this.optionDateFormat = CxsProfilInfo.DATETIME_FORMATTER_EUROPEAN ;
		this.optionTimezone = "Europe/Paris" ;
		this.optionLook = LOOK_DESKTOP ;
	}
	
	/**
	 * Copies only logon, password and user type. The type, language, license, options and all
	 * collections stay as they were on this instance.
	 */
	public void initFrom(CxsProfilInfo copyMe) 
	{
		setLogonID(copyMe.getLogonID());
		setPassword(copyMe.getPassword());
		setUserType(copyMe.getUserType());
	}
	
	
	
	/**
	 * Duplicates are detected through contains, which uses CxsRoleInfo.equals; adding a role
	 * already present does nothing.
	 */
	public void addRole (final CxsRoleInfo role)
	{
		if (!getRoles().contains(role))
			getRoles().add(role);
	}
	
	/**
	 * Sets the back-reference before adding, because the child's profil field is what gets saved
	 * as the link; without it the child row would have no profile.
	 */
	public void addProfilUnivers (final CxsProfilUniversInfo profilUnivers)
	{
		profilUnivers.setProfil(this);
		getUnivers().add(profilUnivers);
	}

	public void addProfilUpdateGroup (final CxsProfilUpdateGroupInfo profilUpdateGroup)
	{
		profilUpdateGroup.setProfil(this);
		getUpdateGroups().add(profilUpdateGroup);
	}
	/**
	 * The fields are set to null, but the getters recreate them: after this call getRoles returns
	 * a new empty list rather than null.
	 */
	public void clearForList() {
		setRoles( null ) ;
		setUnivers( null ) ;
		setUpdateGroups( null ) ;
	}
	
	/**
	 * Each collection is copied into a fresh ArrayList, which replaces whatever collection the
	 * provider supplied. setProfil runs after clearForProfil, so each child ends up pointing at
	 * this profile whatever the clearing did. Calling this on a profile with no children leaves
	 * three empty lists.
	 */
	public void clearForDetail() {
		Collection<CxsRoleInfo> newRoles = new ArrayList<CxsRoleInfo>() ;
		for (CxsRoleInfo role : getRoles()) {
			role.clearForList() ;
			newRoles.add( role ) ;
		}
		setRoles( newRoles );
		
		Collection<CxsProfilUniversInfo> newUnivers = new ArrayList<CxsProfilUniversInfo>() ;
		for (CxsProfilUniversInfo univer : getUnivers()) {
			univer.clearForProfil() ;
			univer.setProfil( this );
			newUnivers.add( univer ) ;
		}
		setUnivers( newUnivers ) ;

		Collection<CxsProfilUpdateGroupInfo> newUpdateGroups = new ArrayList<CxsProfilUpdateGroupInfo>() ;
		for (CxsProfilUpdateGroupInfo updateGroup : getUpdateGroups()) {
			updateGroup.clearForProfil() ;
			updateGroup.setProfil( this ) ;
			newUpdateGroups.add( updateGroup ) ;
		}
		setUpdateGroups( newUpdateGroups ) ;
	}
	
	/**
	 * Null-safe: with type null the check short-circuits and returns false. Otherwise the Integer
	 * is unboxed and compared with 10.
	 */
	public boolean getIsAdmin() {
		if (type!=null && type==TYPE_ADMIN)
			return true ;
		return false ;
	}

	/**
	 * Takes no argument; the only way to clear the admin flag is setType with another value.
	 */
	public void setIsAdmin() {
		this.type = TYPE_ADMIN ;
	}

	public boolean getIsPortail() {
		if (this.type!=null && this.type==TYPE_PORTAIL)
			return true ;
		return false ;
	}

	public void setIsPortail() {
		this.type = TYPE_PORTAIL ;
	}

	public Integer getId()
	{
		return this.id ;
	}
	
	public void setId (final Integer id)
	{
		this.id = id ;
	}
	
	public String getLogonID()
	{
		return this.logonID ;
	}
	
	public void setLogonID (final String logonID)
	{
		this.logonID = logonID ;
	}
	
	public String getPassword()
	{
		return this.password ;
	}
	
	public void setPassword (final String password)
	{
		this.password = password ;
	}
	
	public Integer getUserType()
	{
		return this.userType ;
	}
	
	public void setUserType (final Integer userType)
	{
		this.userType = userType ;
	}
	
	public CxsLangueInfo getCxsLangue()
	{
		return this.cxsLangue ;
	}
	
	public void setCxsLangue (final CxsLangueInfo cxsLangue)
	{
		this.cxsLangue = cxsLangue ;
	}
	
	public Integer getType()
	{
		return this.type ;
	}
	
	public void setType (final Integer type)
	{
		this.type = type ;
	}
	
	/**
	 * Creates the list on first access, so addRole and clearForDetail can iterate without a null
	 * check.
	 */
	public Collection<CxsRoleInfo> getRoles()
	{
		if (roles == null)
			roles = new ArrayList<CxsRoleInfo>() ;
		
		return this.roles ;
	}
	
	public void setRoles (final Collection<CxsRoleInfo> roles)
	{
		this.roles = roles ;
	}
	
	public Integer getUserInterface()
	{
		return this.userInterface ;
	}
	
	public void setUserInterface (final Integer userInterface)
	{
		this.userInterface = userInterface ;
	}
	
	public String getSecurityQuestion()
	{
		return this.securityQuestion ;
	}
	
	public void setSecurityQuestion (final String securityQuestion)
	{
		this.securityQuestion = securityQuestion ;
	}
	
	public String getSecurityAnswer()
	{
		return this.securityAnswer ;
	}
	
	public void setSecurityAnswer (final String securityAnswer)
	{
		this.securityAnswer = securityAnswer ;
	}
	
	public CxsApplicationLicenseInfo getCxsApplicationLicense()
	{
		return this.cxsApplicationLicense ;
	}
	
	public void setCxsApplicationLicense (final CxsApplicationLicenseInfo cxsApplicationLicense)
	{
		this.cxsApplicationLicense = cxsApplicationLicense ;
	}
	
	public Integer getUserId()
	{
		return this.userId ;
	}
	
	public void setUserId (final Integer userId)
	{
		this.userId = userId ;
	}
	
	public String getUserName()
	{
		return this.userName ;
	}
	
	public void setUserName (final String userName)
	{
		this.userName = userName ;
	}
	
	public String getOptions()
	{
		return this.options ;
	}
	
	public void setOptions (final String options)
	{
		this.options = options ;
	}
	
	/**
	 * The field is a primitive int. The getter boxes it, and the setter unboxes its argument, so
	 * passing null throws NullPointerException.
	 */
	public Integer getOptionDateFormat()
	{
		return this.optionDateFormat ;
	}
	
	public void setOptionDateFormat (final Integer optionDateFormat)
	{
		this.optionDateFormat = optionDateFormat ;
	}
	
	public String getOptionTimezone()
	{
		return this.optionTimezone ;
	}
	
	public void setOptionTimezone (final String optionTimezone)
	{
		this.optionTimezone = optionTimezone ;
	}
	
	public String getOptionWelcomeAction()
	{
		return this.optionWelcomeAction ;
	}
	
	public void setOptionWelcomeAction (final String optionWelcomeAction)
	{
		this.optionWelcomeAction = optionWelcomeAction ;
	}
	
	public Date getExpireDate()
	{
		return this.expireDate ;
	}
	
	public void setExpireDate (final Date expireDate)
	{
		this.expireDate = expireDate ;
	}
	/**
	 * Same lazy creation as getRoles; addProfilUnivers relies on it.
	 */
	public Collection<CxsProfilUniversInfo> getUnivers()
	{
		if (univers == null)
			univers = new ArrayList<CxsProfilUniversInfo>() ;
		
		return this.univers ;
	}
	
	public void setUnivers (final Collection<CxsProfilUniversInfo> univers)
	{
		this.univers = univers ;
	}
	
	public Collection<CxsProfilUpdateGroupInfo> getUpdateGroups()
	{
		if (updateGroups == null)
			updateGroups = new ArrayList<CxsProfilUpdateGroupInfo>() ;
		return this.updateGroups ;
	}
	
	public void setUpdateGroups (
			final Collection<CxsProfilUpdateGroupInfo> updateGroups)
	{
		this.updateGroups = updateGroups ;
	}

	public String getBgColorAPP()
	{
		return bgColorAPP ;
	}

	public void setBgColorAPP( String bgColorAPP )
	{
		this.bgColorAPP = bgColorAPP ;
	}

	public String getBgColorHEADER()
	{
		return bgColorHEADER ;
	}

	public void setBgColorHEADER( String bgColorHEADER )
	{
		this.bgColorHEADER = bgColorHEADER ;
	}

	public String getBgColorMENUS()
	{
		return bgColorMENUS ;
	}

	public void setBgColorMENUS( String bgColorMENUS )
	{
		this.bgColorMENUS = bgColorMENUS ;
	}

	public String getBgColorFAVORIS()
	{
		return bgColorFAVORIS ;
	}

	public void setBgColorFAVORIS( String bgColorFAVORIS )
	{
		this.bgColorFAVORIS = bgColorFAVORIS ;
	}

	public String getOptionLook()
	{
		return optionLook;
	}

	public void setOptionLook( String optionLook )
	{
		this.optionLook = optionLook;
	}
}
