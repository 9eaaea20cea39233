/*
 * Flat JAXB form of a CdsMenuInfo, in which every property is an XML attribute and the linked
 * screen and parent menu are reduced to their ids. The copy constructor flattens an info for
 * export. getInfo rebuilds an info from imported data, turning those links into placeholders that
 * carry only an id.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.dorvedex.chronolist.shared.info.CdsMenuInfo;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

import javax.xml.bind.annotation.XmlAttribute;

public class XMLCdsMenu {
    private Integer id;
    private Integer position;
    private Integer openMode;
    private String param;
    private Integer screenId;
    private Integer parentId;

    /**
     * JAXB needs this no-argument constructor to create instances while unmarshalling.
     */
    public XMLCdsMenu() {
    }

    public XMLCdsMenu(CdsMenuInfo copyMe) {
        this.setId(copyMe.getId());
        this.setPosition(copyMe.getPosition());
        this.setOpenMode(copyMe.getOpenMode());
        this.setParam(copyMe.getParam());
        // A menu with no screen or no parent leaves the matching id null, and JAXB then writes no
        // attribute for it.
        if (copyMe.getScreen() != null) {
            this.setScreenId(copyMe.getScreen().getId());
        }
        if (copyMe.getParent() != null) {
            this.setParentId(copyMe.getParent().getId());
        }
    }

    /**
     * The screen and parent objects created here get only the id set by this method. For example,
     * parentId 4 and no screenId yield a parent placeholder with id 4 and a null screen.
     */
    public static CdsMenuInfo getInfo(XMLCdsMenu xmlInfo) {
        CdsMenuInfo newInfo = new CdsMenuInfo();
        newInfo.setId(xmlInfo.getId());
        newInfo.setPosition(xmlInfo.getPosition());
        newInfo.setOpenMode(xmlInfo.getOpenMode());
        newInfo.setParam(xmlInfo.getParam());
        if (xmlInfo.getScreenId() != null) {
            newInfo.setScreen(new CdsScreenInfo());
            newInfo.getScreen().setId(xmlInfo.getScreenId());
        }
        if (xmlInfo.getParentId() != null) {
            newInfo.setParent(new CdsMenuInfo());
            newInfo.getParent().setId(xmlInfo.getParentId());
        }
        return newInfo;
    }

    @XmlAttribute
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @XmlAttribute
    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @XmlAttribute
    public Integer getOpenMode() {
        return openMode;
    }

    public void setOpenMode(Integer openMode) {
        this.openMode = openMode;
    }

    @XmlAttribute
    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    @XmlAttribute
    public Integer getScreenId() {
        return screenId;
    }

    public void setScreenId(Integer screenId) {
        this.screenId = screenId;
    }

    @XmlAttribute
    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

}
