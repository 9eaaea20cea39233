/*
 * Rule entity stored in cxs_regle: it names an object, holds main actions, three execution flags
 * for create, update and scheduled runs, a cron text with a filter, and an ordered set of detail
 * lines. The rule owns its lines: saves and deletes cascade, lines dropped from the collection are
 * removed as orphans, and each line points back through cxsRegle. addRegle keeps that
 * back-reference in step; clearForList drops the lines and clearForDetail rebuilds the list while
 * re-pointing each line at this rule. The line and flag getters never return null.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

@Entity()
@Table(name = "cxs_regle")
public class CxsRegleInfo implements Serializable, ICXInfo, IClearDetails {
    
	private static final long serialVersionUID = 1L;
        
        /**
         * Distinct codes 0, 1 and 2 for the three execution modes; each mode also has its own flag
         * column below.
         */
        public static final int EXECUTE_ON_CREATE = 0;
        public static final int EXECUTE_ON_UPDATE = 1;
        public static final int EXECUTE_SCHEDULED = 2;
	
	@Id
	@GeneratedValue(generator="CxsRegle_GEN", strategy= GenerationType.TABLE)
	@TableGenerator(name="CxsRegle_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", pkColumnValue="CxsRegle_id", allocationSize=1, initialValue=1)
	@Column(name="RGL_ID", nullable = false)
	private Integer id;
        
        @Column(name="RGL_OBJECT_NAME", length = 50)
        @Index(name="RGL_OBJECT_NAME")
	private String objectName;
        
        @Column(name="RGL_NOM", length = 50)
        @Index(name="RGL_NOM")
	private String nom;
        
        @Column(name="RGL_DESCRIPTION", length = 250)
	private String description;
        
        @Column(name="RGL_ACTIONS", length = 1000)
	private String mainActions;
        
        /**
         * Each flag defaults to 0 on new instances, and a null loaded from the column is still
         * reported as 0 by its getter.
         */
        @Column(name="RGL_EXEC_CREATE")
	private Integer executeOnCreate = 0;
        
        @Column(name="RGL_EXEC_UPDATE")
	private Integer executeOnUpdate = 0;
        
        @Column(name="RGL_EXEC_SCHEDULED")
	private Integer executeScheduled = 0;
        
        @Column(name="RGL_SCHEDULER_CRON", length = 100)
	private String schedulerCron;
        
        @Column(name="RGL_SCHEDULER_FILTER", length = 2000)
	private String schedulerFilter;  
        
        /**
         * Inverse side of the line relation: the foreign key comes from each line's cxsRegle, so a
         * line added here without that back-reference is not linked to this rule. CascadeType.ALL
         * saves and deletes lines together with the rule, and orphanRemoval deletes a line that is
         * removed from this collection. Lines load sorted ascending by their order attribute.
         */
        @OneToMany(mappedBy = "cxsRegle", cascade = CascadeType.ALL, orphanRemoval = true)
        @OrderBy("order ASC")
        private Collection<CxsRegleDetailInfo> regles;
        
        public CxsRegleInfo() {
        }

        /**
         * contains means object identity here, because CxsRegleDetailInfo does not override
         * equals. A line already present is left as it is. A new line gets its back-reference set
         * and is appended, so a rule with two lines ends with three, the new one last.
         */
        public void addRegle(CxsRegleDetailInfo field) {
                if (!getRegles().contains(field)) {
                        field.setCxsRegle(this);
                        getRegles().add(field);
                }
        }

        /**
         * Setting the lines to null rather than emptying the collection leaves the line objects
         * themselves intact; getRegles then returns a new empty list.
         */
        @Override
        public void clearForList() {
                setRegles(null);
        }
        
        /**
         * Copies the lines into a new ArrayList in iteration order and points each one back to
         * this rule, so the rule ends up holding a plain list in place of whatever collection it
         * had. If regles was null, getRegles supplies an empty list and the result is an empty
         * ArrayList.
         */
        @Override
        public void clearForDetail() {
                Collection<CxsRegleDetailInfo> newRegles = new ArrayList<CxsRegleDetailInfo>();
                for (CxsRegleDetailInfo ligneInfo : getRegles()) {
                        ligneInfo.setCxsRegle(this);
                        newRegles.add(ligneInfo);
                }
                setRegles(newRegles);
        }

        @Override
        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        /**
         * @return the objectName
         */
        public String getObjectName() {
            return objectName;
        }

        /**
         * @param objectName the objectName to set
         */
        public void setObjectName(String objectName) {
            this.objectName = objectName;
        }

        /**
         * @return the nom
         */
        public String getNom() {
            return nom;
        }

        /**
         * @param nom the nom to set
         */
        public void setNom(String nom) {
            this.nom = nom;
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
         * @return the mainActions
         */
        public String getMainActions() {
            return mainActions;
        }

        /**
         * @param mainActions the mainActions to set
         */
        public void setMainActions(String mainActions) {
            this.mainActions = mainActions;
        }        

        /**
         * Creates and stores an empty list when the field is null, so addRegle and clearForDetail
         * can add or iterate without a null check and later additions stay on this rule.
         */
        public Collection<CxsRegleDetailInfo> getRegles() {
                if (regles == null) {
                        regles = new ArrayList<CxsRegleDetailInfo>();
                }
                return regles;
        }

        public void setRegles(Collection<CxsRegleDetailInfo> regles) {
                this.regles = regles;
        }

        /**
         * @return the executeOnCreate
         */
        public Integer getExecuteOnCreate() {
            // Maps a null flag to 0: after setExecuteOnCreate(null) this returns 0 while the field
            // itself stays null.
            return executeOnCreate == null ? 0 : executeOnCreate;
        }

        /**
         * @param executeOnCreate the executeOnCreate to set
         */
        public void setExecuteOnCreate(Integer executeOnCreate) {
            this.executeOnCreate = executeOnCreate;
        }

        /**
         * @return the executeOnUpdate
         */
        public Integer getExecuteOnUpdate() {
            return executeOnUpdate == null ? 0 : executeOnUpdate;
        }

        /**
         * @param executeOnUpdate the executeOnUpdate to set
         */
        public void setExecuteOnUpdate(Integer executeOnUpdate) {
            this.executeOnUpdate = executeOnUpdate;
        }

        /**
         * @return the executeScheduled
         */
        public Integer getExecuteScheduled() {
            return executeScheduled == null ? 0 : executeScheduled;
        }

        /**
         * @param executeScheduled the executeScheduled to set
         */
        public void setExecuteScheduled(Integer executeScheduled) {
            this.executeScheduled = executeScheduled;
        }

        /**
         * @return the schedulerCron
         */
        public String getSchedulerCron() {
            return schedulerCron;
        }

        /**
         * @param schedulerCron the schedulerCron to set
         */
        public void setSchedulerCron(String schedulerCron) {
            this.schedulerCron = schedulerCron;
        }

        /**
         * @return the schedulerFilter
         */
        public String getSchedulerFilter() {
            return schedulerFilter;
        }

        /**
         * @param schedulerFilter the schedulerFilter to set
         */
        public void setSchedulerFilter(String schedulerFilter) {
            this.schedulerFilter = schedulerFilter;
        }

    
}
