/*
 * Holds the per-request state for business code on top of a session context: a CxfJPA bound to the
 * session's schema context, a string map of transaction parameters, a conversation status, and a
 * cache of business objects keyed by object name. Each member apart from the session is created on
 * first use, and the key/value methods treat an absent map as empty. Flags for dynamic values and
 * linked fields are kept in that same map as the string "true" under prefixed keys.
 */
package com.jalreria.framework.server.context;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.server.smtp.CxfMailConfig;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.shared.CxfConversationStatus;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Contient toutes les info pour une requete metier
 * 
 * dependant de la schemaContext (voir CxfJPA) 
 */
public class CxfBusinessContext {

    public static final String CONTEXT_LABEL = "contextLabel"; 
    public static final String CONTEXT_DESC = "contextDesc"; 
    public static final String IGNORE_REQUIRED = "ignoreReq"; 
    
    private CxfSessionContext sessionContext;
    
    private CxfJPA jpa;
    
    private Map<String, String> transactionContext;
    
    private CxfConversationStatus conversationStatus;
    
    private Map<String, CxfBaseBusiness<?>> cachedBusinessObjects;
    
    public CxfBusinessContext(CxfSessionContext sessionContext) {
        if (sessionContext == null) {
            // A null session is refused at once because getJPA and the translation, licence and
            // mail getters all go through it.
            throw new RuntimeException();
        }
        this.sessionContext = sessionContext;
        jpa = null;
        transactionContext = null;
        conversationStatus = null;
        cachedBusinessObjects = null;
    }

    /**
     * The first call creates the CxfJPA from the session's schema context; later calls return the
     * same instance, so all business code using this context shares one CxfJPA and its transaction
     * counter.
     */
    public CxfJPA getJPA() {
        if (jpa == null) {
            jpa = new CxfJPA(getSessionContext().getSchemaContext());
        }
        return jpa;
    }

    public CxfSessionContext getSessionContext() {
        return sessionContext;
    }
    
    public TraductServer getTraduct() {
        return getSessionContext().getTraduct();
    }
    
    public CxsApplicationLicenseInfo getApplicationLicenseInfo() {
        return getSessionContext().getApplicationLicenseInfo();
    }
    
    public CxfMailConfig getMailConfig() {
        return getSessionContext().getMailConfig();
    }

    /**
     * ajoute les parametres au transactionContext
     */
    public void putAll(Map<String, String> params) {
        // A null map returns without creating the transaction map; otherwise the new entries
        // overwrite existing keys.
        if (params == null) {
            return;
        }
        if (transactionContext == null) {
            transactionContext = new HashMap<>();
        }
        transactionContext.putAll(params);
    }

    /**
     * transfere et efface le transactionContext
     * 
     * @return renvoie le transactionContext
     */
    public Map<String, String> clearTransactionContext() {
        // Returns null only if nothing was ever stored. Once created, the map stays allocated, so
        // a second call after a clear returns an empty map. The copy is taken before the clear so
        // the caller keeps the values.
        if (transactionContext == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        result.putAll(transactionContext);
        transactionContext.clear();
        return result;
    }
    
    public void put(String key, String value) {
        if (transactionContext == null) {
            transactionContext = new HashMap<>();
        }
        transactionContext.put(key, value);
    }

    public String get(String key) {
        if (transactionContext == null) {
            return null;
        }
        return transactionContext.get(key);
    }

    public void remove(String key) {
        if (transactionContext != null) {
            transactionContext.remove(key);
        }
    }

    public boolean containsKey(String key) {
        if (transactionContext == null) {
            return false;
        }
        return transactionContext.containsKey(key);
    }
    
    // Valeurs dynamiques
    public boolean getLoadDynamicValues(String objectName) {
        // A missing map or key reads as false; only the exact string "true" reads as true. For
        // object "Client" the key is cx.req.dynamicValues.Client.
        if (transactionContext == null) {
            return false;
        }
        return "true".equals(transactionContext.get( "cx.req.dynamicValues." + objectName));
    }

    public void setLoadDynamicValues(String objectName) {
        put( "cx.req.dynamicValues." + objectName, "true"); 
    }

    // Linked Fields
    public boolean getUpdateLinkedFields(String objectName) {
        if (transactionContext == null) {
            return false;
        }
        return "true".equals(transactionContext.get( "cx.req.updateLinkedFields." + objectName));
    }

    public void setUpdateLinkedFields(String objectName) {
        put( "cx.req.updateLinkedFields." + objectName, "true"); 
    }

    /**
     * Only the linked-fields flag has a remover; a dynamic-values flag stays until the map is
     * cleared.
     */
    public void removeUpdateLinkedFields(String objectName) {
        remove( "cx.req.updateLinkedFields." + objectName);
    }

    public void setConversationStatus(CxfConversationStatus conversationStatus) {
        this.conversationStatus = conversationStatus;
    }

    public CxfConversationStatus getConversationStatus() {
        // A null passed to setConversationStatus is replaced by a new status on the next read, so
        // this getter never returns null.
        if (conversationStatus == null) {
            conversationStatus = new CxfConversationStatus();
        }
        return conversationStatus;
    }

    /**
     * CACHE DES OBJETS METIER
     */
    private Map<String, CxfBaseBusiness<?>> getCachedBusinessObjects() {
        if (cachedBusinessObjects == null) {
            cachedBusinessObjects = new HashMap<String, CxfBaseBusiness<?>>();
        }
        return cachedBusinessObjects;
    }
    
    /**
     * Looks the name up first, and only on a miss asks CxfBaseBusiness.getBusinessObject for a new
     * instance, which is stored even if it is null. Because the check uses containsKey rather than
     * a null test, such a stored null is returned later without another lookup.
     */
    public CxfBaseBusiness<?> getCachedBusinessObject(String forObjectName) {
        if (forObjectName == null) {
            return null;
        }
        if (getCachedBusinessObjects().containsKey(forObjectName)) {
            return getCachedBusinessObjects().get(forObjectName);
        }
        CxfBaseBusiness<?> newBusinessObject = CxfBaseBusiness.getBusinessObject(forObjectName, this);
        getCachedBusinessObjects().put(forObjectName, newBusinessObject);
        return newBusinessObject;
    }
    
    public boolean existsCachedBusinessObject(String forObjectName) {
        return getCachedBusinessObjects().containsKey(forObjectName);
    }
        
    /**
     * Overwrites any object already cached under the name, so later getCachedBusinessObject calls
     * return this one.
     */
    public void addCachedBusinessObject(String forObjectName, CxfBaseBusiness<?> businessObject) {
        getCachedBusinessObjects().put(forObjectName, businessObject);
    }

}
