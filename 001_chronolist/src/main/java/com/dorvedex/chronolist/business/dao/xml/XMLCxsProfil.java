/*
 * Carries a flat, XML-bindable copy of a profile. Twelve scalar values are copied one for one,
 * while the linked language, application licence and roles are cut down to their integer ids. The
 * constructor flattens a CxsProfilInfo into this form. The static getInfo builds a new
 * CxsProfilInfo back from it, giving each linked entity a fresh stub with only its id set by this
 * code. A round trip therefore keeps the ids of linked objects but none of their other values.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.CxsLangueInfo;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

public class XMLCxsProfil
{
  // Attributes
  private Integer id;
  private String logonID;
  private String password;
  private Integer userType;
  private Integer userInterface;
  private Integer type;
  private String securityQuestion;
  private String securityAnswer;
  private Integer userId;
  private String userName;
  private String options;
  private Date expireDate;
  private Integer langueId;
  private Integer applicationLicenseId;
  /**
   * Created lazily by getRoleIds, so it stays null until that getter runs or setRoleIds is called.
   * The copying constructor only fills it when the source has at least one role.
   */
  private List<Integer> roleIds;

  // Constructors
  public XMLCxsProfil() {}

  public XMLCxsProfil(CxsProfilInfo copyMe)
  {
    setId(copyMe.getId());
    setLogonID(copyMe.getLogonID());
    setPassword(copyMe.getPassword());
    setUserType(copyMe.getUserType());
    setUserInterface(copyMe.getUserInterface());
    setType(copyMe.getType());
    setSecurityQuestion(copyMe.getSecurityQuestion());
    setSecurityAnswer(copyMe.getSecurityAnswer());
    setUserId(copyMe.getUserId());
    setUserName(copyMe.getUserName());
    setOptions(copyMe.getOptions());
    setExpireDate(copyMe.getExpireDate());

    // A missing language leaves langueId null, and getInfo reads null as no language, so no empty
    // stub is created on the way back.
    if (copyMe.getCxsLangue() != null)
      setLangueId(copyMe.getCxsLangue().getId());

    if (copyMe.getCxsApplicationLicense() != null)
      setApplicationLicenseId(copyMe.getCxsApplicationLicense().getId());

    // Ids are added through getRoleIds so the list is created on the first add. Source roles with
    // ids 4 and 9 become [4, 9], in the order the source list yields them.
    if (copyMe.getRoles() != null)
      for (CxsRoleInfo roleInfo : copyMe.getRoles())
        getRoleIds().add(roleInfo.getId());
  }

  /**
   * xmlInfo must not be null, since its getters are called straight away on it.
   */
  public static CxsProfilInfo getInfo(XMLCxsProfil xmlInfo)
  {
    CxsProfilInfo        newInfo;
    CxsRoleInfo          newRole;

    newInfo = new CxsProfilInfo();
    newInfo.setId(xmlInfo.getId());
    newInfo.setLogonID(xmlInfo.getLogonID());
    newInfo.setPassword(xmlInfo.getPassword());
    newInfo.setUserType(xmlInfo.getUserType());
    newInfo.setUserInterface(xmlInfo.getUserInterface());
    newInfo.setType(xmlInfo.getType());
    newInfo.setSecurityQuestion(xmlInfo.getSecurityQuestion());
    newInfo.setSecurityAnswer(xmlInfo.getSecurityAnswer());
    newInfo.setUserId(xmlInfo.getUserId());
    newInfo.setUserName(xmlInfo.getUserName());
    newInfo.setOptions(xmlInfo.getOptions());
    newInfo.setExpireDate(xmlInfo.getExpireDate());

    if (xmlInfo.getLangueId() != null)
    {
      newInfo.setCxsLangue(new CxsLangueInfo());
      newInfo.getCxsLangue().setId(xmlInfo.getLangueId());
    }

    if (xmlInfo.getApplicationLicenseId() != null)
    {
      newInfo.setCxsApplicationLicense(new CxsApplicationLicenseInfo());
      newInfo.getCxsApplicationLicense().setId(xmlInfo.getApplicationLicenseId());
    }

    // getRoleIds returns an empty list when none was set, so a profile read without role ids gets
    // no roles, and xmlInfo is left holding that empty list.
    if (xmlInfo.getRoleIds() != null)
      for (Integer roleId : xmlInfo.getRoleIds())
      {
        // Each id gets its own new CxsRoleInfo with only that id set here. Ids [4, 9] give two
        // role stubs with ids 4 and 9.
        newRole = new CxsRoleInfo();
        newRole.setId(roleId);
        newInfo.addRole(newRole);
      }

    return newInfo;
  }

  // Getters
  @XmlAttribute()
  public Integer getId() { return id; }
  @XmlAttribute()
  public String getLogonID() { return logonID; }
  @XmlAttribute()
  public String getPassword() { return password; }
  @XmlAttribute()
  public Integer getUserType() { return userType; }
  @XmlAttribute()
  public Integer getType() { return type; }
  @XmlAttribute()
  public Integer getUserInterface() { return userInterface; }
  @XmlAttribute
  public String getSecurityQuestion() { return securityQuestion; }
  @XmlAttribute
  public String getSecurityAnswer() { return securityAnswer; }
  @XmlAttribute
  public Integer getUserId() { return userId; }
  @XmlAttribute
  public String getUserName() { return userName; }
  @XmlAttribute
  public String getOptions() { return options; }
  @XmlAttribute
  public Date getExpireDate() { return expireDate; }
  @XmlAttribute
  public Integer getLangueId() { return langueId; }
  @XmlAttribute
  public Integer getApplicationLicenseId() { return applicationLicenseId; }
  /**
   * Never returns null: a missing list is replaced by an empty ArrayList that is stored in the
   * field. Callers such as the constructor can add to the returned list directly and the change is
   * kept.
   */
  public List<Integer> getRoleIds()
  {
    if (roleIds == null)
      roleIds = new ArrayList<Integer>();

    return roleIds;
  }

  // Setters
  public void setId(Integer newId)
  {
    id = newId;
  }

  public void setLogonID(String newLogonID)
  {
    logonID = newLogonID;
  }

  public void setPassword(String newPassword)
  {
    password = newPassword;
  }

  public void setUserType(Integer newUserType)
  {
    userType = newUserType;
  }

  public void setType(Integer newType)
  {
    type = newType;
  }

  public void setUserInterface(Integer newUserInterface)
  {
    userInterface = newUserInterface;
  }

  public void setSecurityQuestion(String newSecurityQuestion)
  {
    securityQuestion = newSecurityQuestion;
  }

  public void setSecurityAnswer(String newSecurityAnswer)
  {
    securityAnswer = newSecurityAnswer;
  }

  public void setUserId(Integer newUserId)
  {
    userId = newUserId;
  }

  public void setUserName(String newUserName)
  {
    userName = newUserName;
  }

  public void setOptions(String newOptions)
  {
    options = newOptions;
  }

  public void setExpireDate(Date newExpireDate)
  {
    expireDate = newExpireDate;
  }

  public void setLangueId(Integer newLangueId)
  {
    langueId = newLangueId;
  }

  public void setApplicationLicenseId(Integer newAppLicenseId)
  {
    applicationLicenseId = newAppLicenseId;
  }

  /**
   * Stores the given list reference as is. Passing null means the next getRoleIds call creates a
   * fresh empty list.
   */
  public void setRoleIds(List<Integer> newRoleIds)
  {
    roleIds = newRoleIds;
  }
}
