/*
 * Entity for one line of a rule, stored in cxs_regle_detail: a condition text of up to 2000
 * characters, an action of up to 1000, a description and an order, tied to its parent
 * CxsRegleInfo. The parent owns the lines through a cascading one-to-many mapped on cxsRegle and
 * loads them sorted by order. Both clear methods cut the parent's line list, so that a line handed
 * out on its own no longer leads back to its siblings.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;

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

@Entity()
@Table(name = "cxs_regle_detail")
public class CxsRegleDetailInfo implements Serializable, ICXInfo, IClearDetails {
    
	private static final long serialVersionUID = 1L;
        
	/**
	 * Ids come from the cxs_pkvalues row keyed CxsRegleDetail_id, starting at 1 and advanced by
	 * one per insert.
	 */
	@Id
	@GeneratedValue(generator="CxsRegleDetail_GEN", strategy= GenerationType.TABLE)
	@TableGenerator(name="CxsRegleDetail_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", pkColumnValue="CxsRegleDetail_id", allocationSize=1, initialValue=1)
	@Column(name="RGLD_ID", nullable = false)
	private Integer id;
        
        @Column(name="RGLD_CONDITION", length = 2000)
	private String condition;
        
        @Column(name="RGLD_ACTION", length = 1000)
	private String action;
        
        @Column(name="RGLD_DESCRIPTION", length = 250)
	private String description;
        
        /**
         * This is the sort key for the parent's OrderBy on order ASC; this code does nothing to
         * break ties between lines with equal values.
         */
        @Column(name="RGLD_ORDER")
	private Integer order;
                
        /**
         * Owning side of the parent relation: RGLD_RGL_ID is written from this field, so a line
         * needs its parent set before it is saved. CxsRegleInfo.addRegle and clearForDetail set
         * it.
         */
        @ManyToOne(optional = false)
        @JoinColumn(name="RGLD_RGL_ID")
        private CxsRegleInfo cxsRegle;
        
        public CxsRegleDetailInfo() {
        }

        /**
         * Calls the parent's clearForList, which sets the parent's line list to null. Take a
         * parent that lists lines A, B and C: after A is cleared, A's parent returns a new empty
         * list from getRegles. This breaks the line, parent, lines loop.
         */
        @Override
        public void clearForList() {
                if (getCxsRegle() != null) { getCxsRegle().clearForList(); }
        }
        
        /**
         * Applies the same pruning as clearForList, so a detail view of a line still carries its
         * parent but not the parent's other lines.
         */
        @Override
        public void clearForDetail() {
                if (getCxsRegle() != null) { getCxsRegle().clearForList(); }
        }

        @Override
        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        /**
         * @return the condition
         */
        public String getCondition() {
            return condition;
        }

        /**
         * @param condition the condition to set
         */
        public void setCondition(String condition) {
            this.condition = condition;
        }

        /**
         * @return the action
         */
        public String getAction() {
            return action;
        }

        /**
         * @param action the action to set
         */
        public void setAction(String action) {
            this.action = action;
        }

        /**
         * @return the description
         */
        public String getDescription() {
            return description;
        }

        /**
         * @param description the description to set
         */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * @return the order
         */
        public Integer getOrder() {
            return order;
        }

        /**
         * @param order the order to set
         */
        public void setOrder(Integer order) {
            this.order = order;
        }

    /**
     * @return the cxsRegle
     */
    public CxsRegleInfo getCxsRegle() {
        return cxsRegle;
    }

    /**
     * @param cxsRegle the cxsRegle to set
     */
    public void setCxsRegle(CxsRegleInfo cxsRegle) {
        this.cxsRegle = cxsRegle;
    }

}
