/*
 * Gives a role function record an XML-bindable form: id, nom and access are copied as is, and the
 * linked role is cut down to its id. getInfo reverses this, creating a CxsRoleInfo stub that
 * carries only that id when roleId is set.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.jalreria.framework.shared.info.CxsRoleFonctionInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;

import javax.xml.bind.annotation.XmlAttribute;

public class XMLCxsRoleFonction
{
  // Attributes
  private Integer id;
  private String nom;
  private String access;
  private Integer roleId;

  // Constructors
  public XMLCxsRoleFonction() {}

  public XMLCxsRoleFonction(CxsRoleFonctionInfo copyMe)
  {
    setId(copyMe.getId());
    setNom(copyMe.getNom());
    setAccess(copyMe.getAccess());
    // With no role on the source, roleId stays null, and the round trip through getInfo yields a
    // record with no role.
    if (copyMe.getCxsRole() != null)
      setRoleId(copyMe.getCxsRole().getId());
  }

  /**
   * xmlInfo must not be null. With roleId 12, the result holds a new CxsRoleInfo whose id is 12,
   * the only value set on it here.
   */
  public static CxsRoleFonctionInfo getInfo(XMLCxsRoleFonction xmlInfo)
  {
    CxsRoleFonctionInfo        newInfo;

    newInfo = new CxsRoleFonctionInfo();
    newInfo.setId(xmlInfo.getId());
    newInfo.setNom(xmlInfo.getNom());
    newInfo.setAccess(xmlInfo.getAccess());

    if (xmlInfo.getRoleId() != null)
    {
      newInfo.setCxsRole(new CxsRoleInfo());
      newInfo.getCxsRole().setId(xmlInfo.getRoleId());
    }

    return newInfo;
  }

  // Getters
  @XmlAttribute()
  public Integer getId() { return id; }
  @XmlAttribute()
  public String getNom() { return nom; }
  @XmlAttribute()
  public String getAccess() { return access; }
  @XmlAttribute()
  public Integer getRoleId() { return roleId; }

  // Setters
  public void setId(Integer newId)
  {
    id = newId;
  }

  public void setNom(String newNom)
  {
    nom = newNom;
  }

  public void setAccess(String newAccess)
  {
    access = newAccess;
  }

  public void setRoleId(Integer newRoleId)
  {
    roleId = newRoleId;
  }
}
