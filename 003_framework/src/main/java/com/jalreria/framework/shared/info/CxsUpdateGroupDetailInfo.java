/*
 * Maps one row of cxs_update_gr_detail: a condition of up to 2000 characters tied to an object
 * name and an integer action code, and it must belong to one CxsUpdateGroupInfo. The group creates
 * that link by calling setCxsUpdateGroup from addRestriction or clearForDetail. getAsKey joins the
 * object name and the action into a single string key.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;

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

/**
 *
 * Conditions du contrôle
 */
@Entity
@Table(name = "cxs_update_gr_detail")
public class CxsUpdateGroupDetailInfo implements Serializable, ICXInfo {

    /**
     * serialVersionUID repr&eacute;sentant l'identifiant num&eacute;rique de
     * la classe pour la s&eacute;rialisation.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The action field holds one of these codes as an Integer, and setAction does not check the
     * value it receives.
     */
    public static final int ACTION_CAN_UPDATE = 0;
    public static final int ACTION_CAN_VALIDATE = 1;
    public static final int ACTION_CAN_DELETE = 2;

    /**
     * Keys come from the shared cxs_pkvalues table, row CxsUpdateGroupDetail_id. With
     * allocationSize 1, each insert takes the next single value from that row, starting at 1.
     */
    @Id
    @Column(name = "UPGD_ID", nullable = false)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsUpdateGroupDetail_GEN")
    @TableGenerator(name = "CxsUpdateGroupDetail_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsUpdateGroupDetail_id", allocationSize = 1, initialValue = 1)
    private Integer id;

    @Column(name = "UPGD_OBJECT_NAME", length = 50)
    private String objectName;

    @Column(name = "UPGD_ACTION")
    private Integer action;

    @Column(name = "UPGD_CONDITION", length = 2000)
    private String condition;
    //Relation master

    @ManyToOne(optional = false)
    @JoinColumn(name = "UPGD_UPG_ID")
    private CxsUpdateGroupInfo cxsUpdateGroup;

    /**
     * Built by plain concatenation, so objectName "Order" with action 1 gives "Order.1". A null
     * part appears as the text "null", as in "Order.null".
     */
    public String getAsKey() {
        return getObjectName() + "." + getAction();
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(final String objectName) {
        this.objectName = objectName;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(final Integer action) {
        this.action = action;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(final String condition) {
        this.condition = condition;
    }

    public CxsUpdateGroupInfo getCxsUpdateGroup() {
        return cxsUpdateGroup;
    }

    public void setCxsUpdateGroup(final CxsUpdateGroupInfo cxsUpdateGroup) {
        this.cxsUpdateGroup = cxsUpdateGroup;
    }
}
