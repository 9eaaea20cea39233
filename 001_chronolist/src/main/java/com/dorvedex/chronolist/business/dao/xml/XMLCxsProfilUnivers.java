/*
 * Stores a profile-to-universe link as two plain ids next to its own id. The constructor reads the
 * ids off the linked objects. getInfo turns each non-null id back into a new stub info object with
 * only that id set.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.jalreria.framework.shared.info.CxsProfilUniversInfo;
import com.jalreria.framework.shared.info.CxsUniversInfo;

import javax.xml.bind.annotation.XmlAttribute;

public class XMLCxsProfilUnivers
{
  // Attributes
  private Integer id;
  private Integer profilId;
  private Integer universId;

  public XMLCxsProfilUnivers() {}

  public XMLCxsProfilUnivers(CxsProfilUniversInfo copyMe)
  {
    setId(copyMe.getId());

    // A link missing its profile or universe leaves that id null. getInfo then leaves the matching
    // object unset instead of creating an empty stub.
    if (copyMe.getProfil() != null)
      setProfilId(copyMe.getProfil().getId());

    if (copyMe.getUnivers() != null)
      setUniversId(copyMe.getUnivers().getId());
  }

  /**
   * xmlInfo must not be null. With profilId 5 and universId null, the result holds a profile stub
   * with id 5 and no universe.
   */
  public static CxsProfilUniversInfo getInfo(XMLCxsProfilUnivers xmlInfo)
  {
    CxsProfilUniversInfo        newInfo;

    newInfo = new CxsProfilUniversInfo();
    newInfo.setId(xmlInfo.getId());

    if (xmlInfo.getProfilId() != null)
    {
      newInfo.setProfil(new CxsProfilInfo());
      newInfo.getProfil().setId(xmlInfo.getProfilId());
    }
    if (xmlInfo.getUniversId() != null)
    {
      newInfo.setUnivers(new CxsUniversInfo());
      newInfo.getUnivers().setId(xmlInfo.getUniversId());
    }
    return newInfo;
  }


  // Getters
  @XmlAttribute()
  public Integer getId() { return id; }
  @XmlAttribute()
  public Integer getProfilId() { return profilId; }
  @XmlAttribute()
  public Integer getUniversId() { return universId; }

  // Setters
  public void setId(Integer newId)
  {
    id = newId;
  }

  public void setProfilId(Integer newProfilId)
  {
    profilId = newProfilId;
  }

  public void setUniversId(Integer newUniversId)
  {
    universId = newUniversId;
  }
}
