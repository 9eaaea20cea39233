package com.jalreria.framework.server.context;

import com.jalreria.framework.server.smtp.CxfMailConfig;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.CxuProfilInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stockage et restitution de contextes applicatifs utiles pour le traitement des logiciels <br>
 * Contient entre autres choses un objet traduct utile lors des traductions des labels soumis aux clients.
 */
public class CxfSessionContext {

    private CxuProfilInfo user;

    /** adresse IP de la machine cliente */
    private String remoteIP;

    /** Identifiant de connexion */
    private Integer connectionID;

    /** Objet de traduction associe au context */
    private TraductServer traduct;

    /** Objet de configuration mail pour ce context */
    private CxfMailConfig mailConfig;

    /**
     * Cache de restrictions
     */
    private Map<String, List<CxfCriteriaInfo>> cacheRestrictions;

    /**
     * Cache update group rights = {[ObjectName].[ActionID] -> Condition}
     */
    private Map<String, String> cacheUpdateGroupRights;

    /**
     * etat d'avancement des taches actuellement en traitement pour la session courante
     */
    private Map<String, CxfProgressInfo> progress;

    /**
     * Contexte stockant les informations se rapportant au schema utilise pour la base de donnees.
     */
    private CxfSchemaContext schemaContext;

    /**
     * constructeur a partir du contexte de schema.<br>
     */
    public CxfSessionContext(final CxfSchemaContext schemaContext) {
        super();
        this.schemaContext = schemaContext;
        // Starts empty so the progress setters can register task ids lazily; the mail config stays
        // unset so getMailConfig falls back to the schema context.
        this.progress = new HashMap<String, CxfProgressInfo>();
        this.mailConfig = null;
    }

    /**
     * The schema context is assigned first by the other constructor, then the translator is
     * attached.
     */
    public CxfSessionContext(final TraductServer traduct, final CxfSchemaContext schemaContext) {
        this(schemaContext);
        this.traduct = traduct;
    }

    /**
     * @return the user
     */
    public CxuProfilInfo getUser() {
        return user;
    }

    /**
     * @see user
     */
    public void setUser(final CxuProfilInfo user) {
        this.user = user;
    }

    /**
     * @return Nom complet de l'utilisateur
     */
    public String getUserCompleteName() {
        // An unset user yields an empty string rather than null, so callers can concatenate the
        // result directly.
        if (this.user == null) {
            return "";
        }
        return user.getCompleteName();
    }

    /**
     * @return the connectionID
     */
    public Integer getConnectionID() {
        return connectionID;
    }

    /**
     * @param connectionID the connectionID to set
     */
    public void setConnectionID(final Integer connectionID) {
        this.connectionID = connectionID;
    }

    /**
     * @return the server configuration
     */
    public CxfServerConfig getAppConfig() {
        return CxfServerConfig.getInstance();
    }

    /**
     * @return the clientTimeZone
     */
    public TimeZone getClientTimeZone() {
        // Fixed zone: every session reports the same client time zone, whatever the remote machine
        // uses.
        return TimeZone.getTimeZone("Europe/Paris");
    }

    /**
     * @return la locale courante
     */
    public Locale getLocale() {
        // Requires a translator; a context built with the schema-only constructor and never given
        // one has none to ask.
        return getTraduct().getLocale();
    }

    /**
     * @return the traduct
     */
    public TraductServer getTraduct() {
        return traduct;
    }

    /**
     * @param traduct the traduct to set
     */
    public void setTraduct(TraductServer traduct) {
        this.traduct = traduct;
    }

    /**
     * Methode permettant d'affecter le travail effectue pour une tache identifiee par son nom
     *
     * @param progressID Nom de la tache
     * @param value
     */
    public void setWorkProgress(String progressID, Integer value) {
        // All progress access locks the map itself, so a poller reading progress sees either none
        // or all of an update from a worker thread.
        synchronized (this.progress) {
            CxfProgressInfo progressInfo = this.progress.get(progressID);
            // First call for an id creates its entry, so current, max and detail may be set in any
            // order.
            if (progressInfo == null) {
                progressInfo = new CxfProgressInfo();
                this.progress.put(progressID, progressInfo);
            }
            progressInfo.setCurrent(value);
        }
    }

    /**
     * Methode permettant d'affecter un details textuels sur l'evolution d'une tache
     *
     * @param progressID Nom de la tache
     * @param detail Texte de details
     */
    public void setDetailProgress(String progressID, String detail) {
        synchronized (this.progress) {
            CxfProgressInfo progressInfo = this.progress.get(progressID);
            if (progressInfo == null) {
                progressInfo = new CxfProgressInfo();
                this.progress.put(progressID, progressInfo);
            }
            progressInfo.setDetail(detail);
        }
    }

    /**
     * @param progressID Nom de la tache
     * @param value
     * @param detail
     */
    public void setWorkProgress(String progressID, Integer value, String detail) {
        // Sets current and detail under one lock so a reader never sees the new count with the old
        // detail.
        synchronized (this.progress) {
            CxfProgressInfo progressInfo = this.progress.get(progressID);
            if (progressInfo == null) {
                progressInfo = new CxfProgressInfo();
                this.progress.put(progressID, progressInfo);
            }
            progressInfo.setCurrent(value);
            progressInfo.setDetail(detail);
        }
    }

    /**
     * Methode permettant d'affecter le travail a faire pour une tache
     *
     * @param progressID Nom de la tache
     * @param value Valeur max
     */
    public void setMaxProgress(String progressID, Integer value) {
        synchronized (this.progress) {
            CxfProgressInfo progressInfo = this.progress.get(progressID);
            if (progressInfo == null) {
                progressInfo = new CxfProgressInfo();
                this.progress.put(progressID, progressInfo);
            }
            progressInfo.setMax(value);
        }
    }

    /**
     * @param progressID
     * @return travail effectue ; travail total ; details
     */
    public String getWorkProgress(String progressID) {
        // Always returns two separators, e.g. "40;100;import" or ";;" for an unknown id; a null
        // max or detail leaves its field empty.
        StringBuilder sb = new StringBuilder();
        synchronized (this.progress) {
            CxfProgressInfo progressInfo = this.progress.get(progressID);
            if (progressInfo == null) {
                sb.append(";");
                sb.append(";");
            }
            else {
                // Appended without a null check, so a task with only max or detail set prints
                // "null" as its current value.
                sb.append(progressInfo.getCurrent());
                sb.append(";");
                if (progressInfo.getMax() != null) sb.append(progressInfo.getMax());
                sb.append(";");
                if (progressInfo.getDetail() != null) sb.append(progressInfo.getDetail());
            }
        }
        return sb.toString();
    }

    /**
     * @param progressID
     */
    public void clearWorkProgress(String progressID) {
        synchronized (this.progress) {
            // Removing an unknown id does nothing; a later getWorkProgress for it returns ";;".
            this.progress.remove(progressID);
        }
    }

    /**
     * @return la licence applicative courante
     */
    public CxsApplicationLicenseInfo getApplicationLicenseInfo() {
        return getSchemaContext().getApplicationLicenseInfo();
    }

    /**
     * @return the cacheRestrictions
     */
    public Map<String, List<CxfCriteriaInfo>> getRestrictions() {
        return cacheRestrictions;
    }

    /**
     * @param restrictions the cacheRestrictions to set
     */
    public void setRestrictions(final Map<String, List<CxfCriteriaInfo>> restrictions) {
        this.cacheRestrictions = restrictions;
    }

    /**
     * @see schemaContext
     */
    public void setSchemaContext(final CxfSchemaContext cxfSchemaContext) {
        this.schemaContext = cxfSchemaContext;
    }

    /**
     * @return le contexte applicatif pour le schema courant de la base de donnees
     */
    public CxfSchemaContext getSchemaContext() {
        return schemaContext;
    }

    /**
     * @see remoteIP
     */
    public String getRemoteIP() {
        return remoteIP;
    }

    /**
     * @see remoteIP
     */
    public void setRemoteIP(final String remoteIP) {
        this.remoteIP = remoteIP;
    }

    /**
     * @param objectName Nom de l'objet
     * @param action Action
     * @return Clause condition liee a l'action, suivant le groupe
     */
    public String getUpdateGroupCondition(final String objectName, final int action) {
        // Null means no group rules are cached; a key like "Client.2" with no entry also returns
        // null.
        if (this.cacheUpdateGroupRights == null) return null;
        return this.cacheUpdateGroupRights.get(objectName + "." + action);
    }

    /**
     * @param updateGroupRightsParam {[ObjectName].[ActionID] -> Condition}
     */
    public void setUpdateGroupRights(Map<String, String> updateGroupRightsParam) {
        this.cacheUpdateGroupRights = updateGroupRightsParam;
    }

    /**
     * @return Configuration mail
     */
    public CxfMailConfig getMailConfig() {
        // A session-level config overrides the one shared by the schema; setting null restores the
        // fallback.
        if (this.mailConfig != null) return this.mailConfig;
        return getSchemaContext().getAppMailConfig();
    }

    /**
     * Définir une configuration mail
     *
     * @param newMailConfig
     */
    public void setMailConfig(CxfMailConfig newMailConfig) {
        this.mailConfig = newMailConfig;
    }
}
