/*
 * Maps a user in cxs_utilisateur: identity, professional and personal contacts, dates, an owned
 * address, links to an agency, local, function and service, and a parent user that forms a
 * hierarchy. Only nom is required by the mapping. clearForList and clearForDetail both ask the
 * linked agency, service, local and parent to clear themselves, and the call on the parent
 * recurses up the chain. getCompleteName and getEmail compute their values on each call, and
 * dynamicValues is held in memory only.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;
import com.jalreria.framework.shared.info.interfaces.IHasAdresse;
import com.jalreria.framework.shared.info.interfaces.IHasDynamicValues;
import com.jalreria.framework.shared.info.interfaces.IHasEmail;
import com.jalreria.framework.shared.info.interfaces.IHasImage;
import com.jalreria.framework.shared.info.interfaces.IHierarchy;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Index;

/**
 *
 * Informations génériques relatives aux utilisateurs.
 */
@Entity
@Table(name = "cxs_utilisateur")
public class CxsUtilisateurInfo implements Serializable, ICXInfo, IClearDetails, IHasImage, IHasEmail, IHasAdresse, IHasDynamicValues, IHierarchy<CxsUtilisateurInfo> {

    /**
     * serialVersionUID repr&eacute;sentant l'identifiant num&eacute;rique de
     * la classe pour la s&eacute;rialisation.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Three string constants exposed for other code; nothing in this class reads them.
     */
    public static final String RECH_IN_GROUPE = "inGroupeUti";
    public static final String RECH_NOT_IN_GROUPE = "notInGroupeUti";
    public static final String RECH_IS_IN_ANY_GROUP = "isInAnyGroupe";

    /**
     * The key is taken from row CxsUtilisateur_id of the shared cxs_pkvalues table, one value per
     * insert, starting at 1.
     */
    @Id
    @Column(name = "UTI_ID", nullable = false)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsUtilisateur_GEN")
    @TableGenerator(name = "CxsUtilisateur_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsUtilisateur_id", allocationSize = 1, initialValue = 1)
    private Integer id;

    /**
     * The only column mapped as not null, and it is also indexed as UTI_NOM. The three-argument
     * constructor fills it.
     */
    @Column(name = "UTI_NOM", length = 50, nullable = false)
    @Index(name = "UTI_NOM")
    private String nom;

    /**
     * Optional; getCompleteName leaves it out when it is null or blank.
     */
    @Column(name = "UTI_PRENOM", length = 50)

    private String prenom;

    @Column(name = "UTI_TITRE", length = 10)

    private String civilite;

    @Column(name = "UTI_SEX", length = 1)
    private String sex;

    @Column(name = "UTI_MATRICULE", length = 50)

    private String matricule;

    /**
     * getEmail checks this address first.
     */
    @Column(name = "UTI_EMAIL_PRO", length = 100)
    private String emailPro;

    @Column(name = "UTI_TEL_PRO", length = 25)
    private String telPro;

    @Column(name = "UTI_PORTABLE_PRO", length = 25)
    private String portablePro;

    @Column(name = "UTI_FAX_PRO", length = 25)
    private String faxPro;

    @Column(name = "UTI_IMAGE", length = 50)
    private String image;
    /**
     * TemporalType.DATE keeps only the calendar day, so any time part of the Date is lost when it
     * is stored. The same holds for dateEmbauche and dateDepart.
     */
    @Temporal(value = TemporalType.DATE)
    @Column(name = "UTI_DATE_NAISSANCE")
    private Date dateNaissance;

    @Temporal(value = TemporalType.DATE)
    @Column(name = "UTI_DATE_EMBAUCHE")
    private Date dateEmbauche;

    @Temporal(value = TemporalType.DATE)
    @Column(name = "UTI_DATE_DEPART")
    private Date dateDepart;

    /**
     * getEmail uses this address only when emailPro is null.
     */
    @Column(name = "UTI_EMAIL_PERSO", length = 100)
    private String emailPerso;

    @Column(name = "UTI_TEL_PERSO", length = 25)
    private String telPerso;

    @Column(name = "UTI_PORTABLE_PERSO", length = 25)
    private String portablePerso;

    @Column(name = "UTI_FAX_PERSO", length = 25)
    private String faxPerso;

    /**
     * Owned address: cascade ALL persists, merges and removes it together with the user. Because
     * getCxsAdresse creates an empty address when none is set, reading it once gives the user an
     * address that is saved along with it.
     */
    @OneToOne(optional = true, cascade = CascadeType.ALL)
    @JoinColumn(name = "UTI_ADR_PERSO_ID")
    private CxsAdresseInfo cxsAdresse;

    /*
     * Relations many to one
     */
    @ManyToOne
    @JoinColumn(name = "UTI_AGE_ID")

    private CxsAgenceInfo cxsAgence;
    /**
     * cxsLocal, cxsFonctionUti and cxsService are declared optional. cxsAgence relies on the
     * default, which is also optional.
     */
    @ManyToOne(optional = true)
    @JoinColumn(name = "UTI_LOC_ID")

    private CxsLocalInfo cxsLocal;

    @ManyToOne(optional = true)
    @JoinColumn(name = "UTI_FON_ID")
    private CxsFonctionUtiInfo cxsFonctionUti;

    @ManyToOne(optional = true)
    @JoinColumn(name = "UTI_SER_ID")
    private CxsServiceInfo cxsService;

    /**
     * Self-reference that provides the hierarchy required by IHierarchy. A null parent marks the
     * top of the chain.
     */
    @ManyToOne
    @JoinColumn(name = "UTI_PARENT_ID")
    private CxsUtilisateurInfo parent;

    /**
     * Not mapped to any column, so it is null after loading until other code sets it, and it is
     * never saved.
     */
    @Transient
    private CxuDynamicValuesInfo dynamicValues;

    /**
     * Constructeur utilisé par défaut pour la sérialisation.
     */
    public CxsUtilisateurInfo() {

    }

    /**
     * Sets only id, nom and prenom; every other field keeps its null default.
     */
    public CxsUtilisateurInfo(final Integer id, final String nom, final String prenom) {
        super();
        this.id = id;
        this.nom = nom;
        this.prenom = prenom;
    }

    /**
     * Calls clearForList on each non-null linked agency, service, local and parent. The parent's
     * own clearForList does the same for its parent, so the walk continues until it reaches a user
     * without a parent. cxsFonctionUti and cxsAdresse are left as they are.
     */
    @Override
    public void clearForList() {
        if (getCxsAgence() != null) {
            getCxsAgence().clearForList();

        }
        if (getCxsService() != null) {
            getCxsService().clearForList();

        }
        if (getCxsLocal() != null) {
            getCxsLocal().clearForList();

        }
        if (getParent() != null) {
            getParent().clearForList();
        }
    }

    /**
     * Does exactly what clearForList does: linked entities are cleared in their list form, and the
     * user's own fields are not touched.
     */
    @Override
    public void clearForDetail() {
        if (getCxsAgence() != null) {
            getCxsAgence().clearForList();

        }
        if (getCxsService() != null) {
            getCxsService().clearForList();

        }
        if (getCxsLocal() != null) {
            getCxsLocal().clearForList();

        }
        if (getParent() != null) {
            getParent().clearForList();
        }
    }

    @Transient
    public String getCompleteName() {
        // A prenom that is null, empty or only whitespace is left out, so prenom " " with nom "N"
        // gives "N", while prenom "P" gives "P N". Nom is used as stored, so a null nom yields
        // null or "P null".
        if (getPrenom() == null || getPrenom().trim().length() == 0) {
            return getNom();
        }
        return getPrenom() + " " + getNom();
    }

    /**
     * The label shown in the hierarchy is the same text as getCompleteName.
     */
    @Override
    @Transient
    public String getHierarchyDetails() {
        return getCompleteName();
    }

    /**
     * Prefers the professional address whenever it is non-null, even if it is empty. Only a null
     * emailPro falls back to emailPerso, which may itself be null.
     */
    @Override
    @Transient
    public String getEmail() {
        if (getEmailPro() != null) {
            return getEmailPro();
        }
        return getEmailPerso();
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(final Integer id) {
        this.id = id;
    }

    /**
     * @return le nom
     */
    public String getNom() {
        return nom;
    }

    /**
     * @param nom
     *            le nom &agrave; d&eacute;finir
     */
    public void setNom(final String nom) {
        this.nom = nom;
    }

    /**
     * @return le prenom
     */
    public String getPrenom() {
        return prenom;
    }

    /**
     * @param prenom
     *            le prenom &agrave; d&eacute;finir
     */
    public void setPrenom(final String prenom) {
        this.prenom = prenom;
    }

    /**
     * @return matricule
     */
    public String getMatricule() {
        return matricule;
    }

    /**
     * @param matricule
     *            &agrave; d&eacute;finir
     */
    public void setMatricule(final String matricule) {
        this.matricule = matricule;
    }

    /**
     * @return the emailPro
     */
    public String getEmailPro() {
        return emailPro;
    }

    /**
     * @param email
     *            the emailPro to set
     */
    public void setEmailPro(final String email) {
        this.emailPro = email;
    }

    /**
     * @return the telPro
     */
    public String getTelPro() {
        return telPro;
    }

    /**
     * @param tel
     *            the telPro to set
     */
    public void setTelPro(final String tel) {
        this.telPro = tel;
    }

    /**
     * @return the portablePro
     */
    public String getPortablePro() {
        return portablePro;
    }

    /**
     * @param portable
     *            the portablePro to set
     */
    public void setPortablePro(final String portable) {
        this.portablePro = portable;
    }

    /**
     * @return the faxPro
     */
    public String getFaxPro() {
        return faxPro;
    }

    /**
     * @param fax
     *            the faxPro to set
     */
    public void setFaxPro(final String fax) {
        this.faxPro = fax;
    }

    /**
     * @return l'agence
     */
    public CxsAgenceInfo getCxsAgence() {
        return cxsAgence;
    }

    /**
     * @param cxsAgence
     *            l'agence &agrave; affecter
     */
    public void setCxsAgence(final CxsAgenceInfo cxsAgence) {
        this.cxsAgence = cxsAgence;
    }

    /**
     * @return civilite
     */
    public String getCivilite() {
        return civilite;
    }

    /**
     * @param civilite
     *            &agrave; d&eacute;finir
     */
    public void setCivilite(final String civilite) {
        this.civilite = civilite;
    }

    /**
     * @return sex
     */
    public String getSex() {
        return sex;
    }

    /**
     * @param sex
     *            &agrave; d&eacute;finir
     */
    public void setSex(final String sex) {
        this.sex = sex;
    }

    /**
     * @return the dateNaissance
     */
    public Date getDateNaissance() {
        return dateNaissance;
    }

    /**
     * @param dateNaissance
     *            the dateNaissance to set
     */
    public void setDateNaissance(final Date dateNaissance) {
        this.dateNaissance = dateNaissance;
    }

    /**
     * @return the dateEmbauche
     */
    public Date getDateEmbauche() {
        return dateEmbauche;
    }

    /**
     * @param dateEmbauche
     *            the dateEmbauche to set
     */
    public void setDateEmbauche(final Date dateEmbauche) {
        this.dateEmbauche = dateEmbauche;
    }

    /**
     * @return the dateDepart
     */
    public Date getDateDepart() {
        return dateDepart;
    }

    /**
     * @param dateDepart
     *            the dateDepart to set
     */
    public void setDateDepart(final Date dateDepart) {
        this.dateDepart = dateDepart;
    }

    /**
     * @return cxsLocal
     */
    public CxsLocalInfo getCxsLocal() {
        return cxsLocal;
    }

    /**
     * @param cxsLocal
     *            &agrave; d&eacute;finir
     */
    public void setCxsLocal(final CxsLocalInfo cxsLocal) {
        this.cxsLocal = cxsLocal;
    }

    public CxsFonctionUtiInfo getCxsFonctionUti() {
        return cxsFonctionUti;
    }

    public void setCxsFonctionUti(final CxsFonctionUtiInfo cxsFonctionUti) {
        this.cxsFonctionUti = cxsFonctionUti;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public void setImage(final String image) {
        this.image = image;
    }

    public void setCxsService(final CxsServiceInfo cxsService) {
        this.cxsService = cxsService;
    }

    public CxsServiceInfo getCxsService() {
        return cxsService;
    }

    /**
     * Sets only this side of the link; this class has no child collection on the parent to update.
     */
    @Override
    public void setParent(final CxsUtilisateurInfo parent) {
        this.parent = parent;
    }

    @Override
    public CxsUtilisateurInfo getParent() {
        return parent;
    }

    public String getEmailPerso() {
        return emailPerso;
    }

    public void setEmailPerso(final String emailPERSO) {
        this.emailPerso = emailPERSO;
    }

    public String getTelPerso() {
        return telPerso;
    }

    public void setTelPerso(final String telPERSO) {
        this.telPerso = telPERSO;
    }

    public String getPortablePerso() {
        return portablePerso;
    }

    public void setPortablePerso(final String portablePERSO) {
        this.portablePerso = portablePERSO;
    }

    /**
     * Never returns null. The first call on a user without an address creates and keeps an empty
     * CxsAdresseInfo, which then counts as a real address for cascading.
     */
    @Override
    public CxsAdresseInfo getCxsAdresse() {
        if (cxsAdresse == null) {
            cxsAdresse = new CxsAdresseInfo();
        }
        return cxsAdresse;
    }

    @Override
    public void setCxsAdresse(final CxsAdresseInfo cxsAdresse) {
        this.cxsAdresse = cxsAdresse;
    }

    public String getFaxPerso() {
        return faxPerso;
    }

    public void setFaxPerso(final String faxPerso) {
        this.faxPerso = faxPerso;
    }

    /**
     * Returns whatever was set in memory; loading the user from the database does not fill it.
     */
    @Override
    public CxuDynamicValuesInfo getDynamicValues() {
        return dynamicValues;
    }

    @Override
    public void setDynamicValues(final CxuDynamicValuesInfo dynamicValues) {
        this.dynamicValues = dynamicValues;
    }
}
