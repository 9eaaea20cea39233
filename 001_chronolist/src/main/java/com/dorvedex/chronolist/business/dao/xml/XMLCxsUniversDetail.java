/*
 * Flattens a universe detail record for XML binding: id, objectName and restriction are copied as
 * is, and the linked universe is reduced to its id. The static getInfo rebuilds a
 * CxsUniversDetailInfo. When universId is present it gets a fresh CxsUniversInfo stub with only
 * the id set, and when universId is null it gets no universe.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.jalreria.framework.shared.info.CxsUniversDetailInfo;
import com.jalreria.framework.shared.info.CxsUniversInfo;

import javax.xml.bind.annotation.XmlAttribute;

public class XMLCxsUniversDetail
{
  // Attributes
  private Integer id;
  private String objectName;
  private String restriction;
  private Integer universId;

  // Constructors

  public XMLCxsUniversDetail() {}

  public XMLCxsUniversDetail(CxsUniversDetailInfo copyMe)
  {
    setId(copyMe.getId());
    setObjectName(copyMe.getObjectName());
    setRestriction(copyMe.getRestriction());

    // With no universe on the source, universId stays null, so getInfo later leaves the universe
    // unset.
    if (copyMe.getCxsUnivers() != null)
      setUniversId(copyMe.getCxsUnivers().getId());
  }

  /**
   * xmlInfo must not be null, since its getters are called straight away on it.
   */
  public static CxsUniversDetailInfo getInfo(XMLCxsUniversDetail xmlInfo)
  {
    CxsUniversDetailInfo        newInfo;

    newInfo = new CxsUniversDetailInfo();
    newInfo.setId(xmlInfo.getId());
    newInfo.setObjectName(xmlInfo.getObjectName());
    newInfo.setRestriction(xmlInfo.getRestriction());

    if (xmlInfo.getUniversId() != null)
    {
      newInfo.setCxsUnivers(new CxsUniversInfo());
      newInfo.getCxsUnivers().setId(xmlInfo.getUniversId());
    }

    return newInfo;
  }

  // Getters
  @XmlAttribute()
  public Integer getId() { return id; }
  @XmlAttribute()
  public String getObjectName() { return objectName; }
  @XmlAttribute()
  public String getRestriction() { return restriction; }
  @XmlAttribute()
  public Integer getUniversId() { return universId; }

  // Setters
  public void setId(Integer newUniversId)
  {
    id = newUniversId;
  }

  public void setObjectName(String newObjectName)
  {
    objectName = newObjectName;
  }

  public void setRestriction(String nenewRestriction)
  {
    restriction = nenewRestriction;
  }

  public void setUniversId(Integer newUniversId)
  {
    universId = newUniversId;
  }
}
