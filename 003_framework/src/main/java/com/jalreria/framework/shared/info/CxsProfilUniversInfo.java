/*
 * Join entity that links one profile to one universe as a row of cxs_profil_univers, with its id
 * drawn from the shared cxs_pkvalues counter table. Both links are mandatory many-to-one
 * references. The clear methods prune the linked objects by calling their own clearForList, and
 * they differ only in which side they reach.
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
@Table(name = "cxs_profil_univers")
public class CxsProfilUniversInfo implements Serializable, IClearDetails {

        private static final long serialVersionUID = 1L;
                
        /**
         * Each new row takes the next PK_VALUE from the cxs_pkvalues row keyed
         * CxsProfilUnivers_id, starting at 1; allocationSize 1 means the counter is updated once
         * per insert.
         */
        @Id
        @GeneratedValue(generator="CxsProfilUnivers_GEN", strategy= GenerationType.TABLE)
        @TableGenerator(name="CxsProfilUnivers_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", pkColumnValue="CxsProfilUnivers_id", allocationSize=1, initialValue=1)
        @Column(name="PRU_ID", nullable = false)
        private Integer id;
        
        /**
         * optional=false together with nullable=false means the persistence provider refuses to
         * save a link that has no profile; the universe link below follows the same rule.
         */
        @ManyToOne(optional=false)
        @JoinColumn(name="PRU_PRO_ID", nullable = false)
        private CxsProfilInfo profil;
        
        @ManyToOne(optional=false)
        @JoinColumn(name="PRU_UNI_ID", nullable = false)
        private CxsUniversInfo univers;
        
        public CxsProfilUniversInfo() {
        }

        /**
         * Each side is checked for null first, so a link that has only one side set can still be
         * cleared without a NullPointerException.
         */
        public void clearForList() {
                if (profil != null) { profil.clearForList(); }
                if (univers != null) { univers.clearForList(); }
        }

        public void clearForDetail() { clearForList(); }
        
        /**
         * Prunes only the universe side and leaves the profile object as it is, whereas
         * clearForList prunes both sides.
         */
        public void clearForProfil() { 
                if (univers != null) { univers.clearForList(); }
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

        public CxsUniversInfo getUnivers() {
                return univers;
        }

        public void setUnivers(CxsUniversInfo univers) {
                this.univers = univers;
        }
}
