/*
 * Holds a flat, XML-bindable copy of a profile preference whose eight values are all scalars. The
 * copying constructor and the static getInfo move them across one for one, with no nested objects
 * to rebuild. Converting to this form and back with getInfo yields an info object carrying the
 * same eight values.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.jalreria.framework.shared.info.CxsProfilPreferenceInfo;

import javax.xml.bind.annotation.XmlAttribute;

public class XMLCxsProfilPreference
{
  // Attributes
  private Integer id;
  private Integer profilID;
  private String prefID;
  private String prefValue;
  private Integer prefObjID;
  private Integer type;
  private Integer visibility;
  private Integer isDefault;

  public XMLCxsProfilPreference() {}

  public XMLCxsProfilPreference(CxsProfilPreferenceInfo copyMe)
  {
    setId(copyMe.getId());
    setProfilID(copyMe.getProfilID());
    setPrefID(copyMe.getPrefID());
    setPrefValue(copyMe.getPrefValue());
    setPrefObjID(copyMe.getPrefObjID());
    setType(copyMe.getType());
    setVisibility(copyMe.getVisibility());
    setIsDefault(copyMe.getIsDefault());
  }

  /**
   * xmlInfo must not be null. Each value is read through its getter and set on a newly created
   * CxsProfilPreferenceInfo, with no defaults or checks applied to null values.
   */
  public static CxsProfilPreferenceInfo getInfo(XMLCxsProfilPreference xmlInfo)
  {
    CxsProfilPreferenceInfo        newInfo;

    newInfo = new CxsProfilPreferenceInfo();
    newInfo.setId(xmlInfo.getId());
    newInfo.setProfilID(xmlInfo.getProfilID());
    newInfo.setPrefID(xmlInfo.getPrefID());
    newInfo.setPrefValue(xmlInfo.getPrefValue());
    newInfo.setPrefObjID(xmlInfo.getPrefObjID());
    newInfo.setType(xmlInfo.getType());
    newInfo.setVisibility(xmlInfo.getVisibility());
    newInfo.setIsDefault(xmlInfo.getIsDefault());

    return newInfo;
  }

  // Getters
  @XmlAttribute()
  public Integer getId() { return id; }
  @XmlAttribute()
  public Integer getProfilID() { return profilID; }
  @XmlAttribute()
  public String getPrefID() { return prefID; }
  @XmlAttribute()
  public String getPrefValue() { return prefValue; }
  public Integer getPrefObjID() { return prefObjID; }
  @XmlAttribute()
  public Integer getType() { return type; }
  @XmlAttribute()
  public Integer getVisibility() { return visibility; }
  @XmlAttribute()
  public Integer getIsDefault() { return isDefault; }

  // Setters
  public void setId(Integer newId)
  {
    id = newId;
  }

  public void setProfilID(Integer newProfilID)
  {
    profilID = newProfilID;
  }

  public void setPrefID(String newPrefID)
  {
    prefID = newPrefID;
  }

  public void setPrefValue(String newPrefValue)
  {
    prefValue = newPrefValue;
  }

  /**
   * JAXB applies an annotation placed on either the getter or the setter of a property pair.
   * prefObjID is therefore still bound as an attribute even though its getter carries no
   * annotation.
   */
  @XmlAttribute()
  public void setPrefObjID(Integer newPrefObjID)
  {
    prefObjID = newPrefObjID;
  }

  public void setType(Integer newType)
  {
    type = newType;
  }

  public void setVisibility(Integer newVisibility)
  {
    visibility = newVisibility;
  }

  public void setIsDefault(Integer newIsDefault)
  {
    isDefault = newIsDefault;
  }
}
