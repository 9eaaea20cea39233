/*
 * Join entity that links one profile to one update group as a row of cxs_profil_update_gr, with
 * its id taken from the shared cxs_pkvalues counter table. Both references are mandatory. The
 * clear methods prune the linked objects by calling their clearForList, and they differ only in
 * which side they reach.
 */
package com.jalreria.framework.shared.info;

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

@Entity
@Table(name = "cxs_profil_update_gr")
public class CxsProfilUpdateGroupInfo implements Serializable, IClearDetails {

        private static final long serialVersionUID = 1L;
        
        /**
         * New ids come from the cxs_pkvalues row whose PK_NAME is CxsProfilUpdateGr_id, starting
         * at 1 and advanced by one per insert.
         */
        @Id
        @GeneratedValue(generator="CxsProfilUpdateGr_GEN", strategy= GenerationType.TABLE)
        @TableGenerator(name="CxsProfilUpdateGr_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", pkColumnValue="CxsProfilUpdateGr_id", allocationSize=1, initialValue=1)
        @Column(name="PRUG_ID", nullable = false)
        private Integer id;
        
        /**
         * optional=false together with nullable=false means the provider rejects saving a link
         * that has no profile; the same applies to the update group.
         */
        @ManyToOne(optional=false)
        @JoinColumn(name="PRUG_PRO_ID", nullable = false)
        private CxsProfilInfo profil;
        
        @ManyToOne(optional=false)
        @JoinColumn(name="PRUG_UPG_ID", nullable = false)
        private CxsUpdateGroupInfo updateGroup;

        public CxsProfilUpdateGroupInfo() {
        }
        
        /**
         * Each side is checked for null first, so a half-built link can be cleared without a
         * NullPointerException.
         */
        public void clearForList() {
                if (profil != null) { profil.clearForList(); }
                if (updateGroup != null) { updateGroup.clearForList(); }
        }
        
        /**
         * The detail view prunes exactly as the list view does, including both sides.
         */
        public void clearForDetail() { clearForList(); }

        /**
         * Only the update group is pruned; the profile reference is left untouched.
         */
        public void clearForProfil() { 
                if (updateGroup != null) { updateGroup.clearForList(); }
        }
                
        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }
        
        public CxsProfilInfo getProfil() {
                return profil;
        }

        public void setProfil(CxsProfilInfo profil) {
                this.profil = profil;
        }

        public CxsUpdateGroupInfo getUpdateGroup() {
                return updateGroup;
        }

        public void setUpdateGroup(CxsUpdateGroupInfo updateGroup) {
                this.updateGroup = updateGroup;
        }
}
