package com.jalreria.framework.server.context;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * Groupe les fonctionnalités JPA avec la gestion des transactions imbriquées, et la gestion des EntityManager
 * 
 * Surveille le nombre de EM actives et les logs.
 * 
 * L'EM est créé lors du premier appel de getEM()
 */
public class CxfJPA {

    public static String EM_MAP_KEY = "CX_EM";              // dans le MDC du thread. La cle de la map des EM
    public static String EM_COUNT_KEY = "CX_NO";            // dans le MDC du thread. Utilisé pour générer les emId 
    
    // surveillance pour logs
    private static Logger logger = Logger.getLogger(CxfJPA.class);
    /**
     * Counter shared by all threads, kept for logging only; instance methods change it while
     * locked on the instance, not the class.
     */
    private static int countEM = 0;         // nombre d'EM actifs
    
    private EntityManager em;               // l'EM pour cet objet
    private int transactionCounter;         // pour gerer les transactions imbriquees
    private final CxfSchemaContext schemaContext;
    
    private String emId = null;             // le NOM donné à l'EM pour les logs
    
    public CxfJPA(CxfSchemaContext schemaContext) {
        this.schemaContext = schemaContext;
        this.transactionCounter = 0;
    }
    
    /**
     * L'instance de EM est creee ici si elle n'existe pas deja.
     * 
     * @return l'EM
     */
    synchronized public EntityManager getEM() {
        if (em == null) {
            // The EM flushes only on commit, so queries inside a transaction may not see changes
            // not yet flushed.
            em = schemaContext.getEmf().get(this.schemaContext.getDirectories()).createEntityManager();
            em.setFlushMode(FlushModeType.COMMIT);
            countEM++;
            // Per-thread sequence kept in the MDC gives ids like "12.1", "12.2" for thread 12;
            // clearAllEM resets it.
            String countKEY = CxfJPA.EM_COUNT_KEY + Thread.currentThread().getId();
            if (MDC.get(countKEY) == null) {
                MDC.put(countKEY, 1);
                emId = Thread.currentThread().getId() + "." + 1;
            } else {
                int nextNumber = ((Integer)MDC.get(countKEY)) + 1;
                MDC.put(countKEY, nextNumber);
                emId = Thread.currentThread().getId() + "." + nextNumber;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("CREATE EM " + emId);
            }
            CxfJPA.addEM(em, emId);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("GET EM " + emId);
            }
        }
        return em;
    }
    
    /**
     * essai demarrer une nouvelle transaction.
     * L'EM est créé ici s'il n'existe pas, et la transaction est ouverte au premier niveau
     */
    synchronized public void beginTransaction() {
        // Only the outermost begin opens a transaction; nested calls just raise the level, so
        // begin, begin, commit, commit commits once at the last commit.
        if (transactionCounter <= 0) {
            if (this.em == null) {
                getEM();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("[beginTransaction] EM " + emId);
            }
            if (!this.em.getTransaction().isActive()) {
                this.em.getTransaction().begin();
            }
            // Resets a negative level left by extra commits so the level after this begin is
            // exactly 1.
            transactionCounter = 0;
        }
        transactionCounter++;
    }
    
    /**
     * commit la transaction.
     * Commit seulement quand le niveau est a zero. 
     */
    synchronized public void commitTransaction() {
        transactionCounter--;
        // Commit and clear happen only at the outermost level; the EM stays open after a commit
        // and is reused.
        if (transactionCounter <= 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("[commitTransaction] EM " + emId);
                }
            if (em != null && em.getTransaction().isActive()) {
                em.getTransaction().commit();
                logger.debug("[commitTransaction] after commit before clear EM " + emId);
                em.clear();
            }
            transactionCounter = 0;
        }
    }
    
    /**
     * roll back la transaction active, vide et clos l'EM,
     * puis remet le niveau de transaction a zero
     */
    synchronized public void rollbackTransaction() {
        // A rollback at any level undoes the whole transaction and closes the EM, and the level is
        // reset, so later commits by outer callers find nothing to commit.
        if (em != null && em.getTransaction().isActive()) {
            em.getTransaction().rollback();
            em.clear();
            close();
        }
        transactionCounter = 0;
    }
    
    /**
     * clos l'entity manager
     * Je ne fait le close que si je ne suis pas dans une transaction
     */
    synchronized public void close() {
        // An EM with an active transaction is never closed here; it stays open and is registered
        // until commit, rollback or clearAllEM.
        if (em != null && !em.getTransaction().isActive()) {
            em.close();
            if (logger.isDebugEnabled()) {
                logger.debug("DESTROY EM " + emId);
            }
            countEM--;
            CxfJPA.removeEM(emId);
            em = null;
            emId = null;
        }
    }
    
    /**
     * log le nombre d'EM actifs
     */
    public static void logEM() {
        logger.info("EM counter "+countEM);
    }

    // ------------------------------------------
    // gestion des em de maniere globale
    // ------------------------------------------
    
    /**
     * Appel quand un em est crée.
     * 
     * @param newEM - l'em
     * @param emId - son id
     */
    private static synchronized void addEM(EntityManager newEM, String emId) {
        String mapKEY = EM_MAP_KEY + Thread.currentThread().getId();
        @SuppressWarnings("unchecked")
        Map<String, EntityManager> mapEM = (Map<String, EntityManager>)MDC.get(mapKEY);
        if (mapEM == null) {
            mapEM = new HashMap<String, EntityManager>();
            MDC.put(mapKEY, mapEM);
        }
        mapEM.put(emId, newEM);
        if (logger.isDebugEnabled()) {
            logger.debug("Total EM in thread " + mapEM.size() + ". Active EM " + countEM);
        }
    }
    
    /**
     * appelé a la fermeture d'un EM pour le retirer de la map du thread
     */
    private static synchronized void removeEM(String emNumber) {
        String mapKEY = EM_MAP_KEY + Thread.currentThread().getId();
        @SuppressWarnings("unchecked")
        Map<String, EntityManager> mapEM = (Map<String, EntityManager>)MDC.get(mapKEY);
        // Assumes addEM ran on this same thread for this EM; on another thread the map may be
        // missing and this throws.
        mapEM.remove(emNumber);
        if (logger.isDebugEnabled()) {
            logger.debug("Total EM in thread " + mapEM.size() + ". Active EM " + countEM);
        }
    }
    
    /**
     * en cas d'erreur plus ou moins grave, appeler cette methode pour zigouiller tout ce qui traine
     * au niveau du thread courant.
     * 1/ roll back toutes les transactions en cours
     * 2/ zigouille tous les EM
     */
    public static synchronized void clearAllEM() {
        String mapKEY = EM_MAP_KEY + Thread.currentThread().getId();
        @SuppressWarnings("unchecked")
        Map<String, EntityManager> mapEM = (Map<String, EntityManager>)MDC.get(mapKEY);
        if (mapEM != null && mapEM.size() > 0) {
            if (logger.isDebugEnabled()) {
                Logger.getRootLogger().info("[processCall] end. CxfJPA.clearALL ");
            }
            // Each EM is rolled back if needed and closed; a failure is logged and the loop goes
            // on, and the active count is lowered in both cases.
            for (String emId: mapEM.keySet()) {
                EntityManager em = mapEM.get(emId);
                try {
                    if (em.getTransaction().isActive()) {
                        Logger.getRootLogger().warn("[processCall] end. CxfJPA.clearALL !!!!!!!!!!!!!!! with active transaction in EM " + emId + ". Trying to close them...");
                        em.getTransaction().rollback();
                        em.clear();
                    }
                    em.close();
                    if (logger.isDebugEnabled()) {
                        Logger.getRootLogger().info("[processCall] end. DESTROY EM " + emId);
                    }
                }
                catch (Exception e) {
                    Logger.getRootLogger().warn("[processCall] end. CxfJPA.clearALL. Drop EM " + emId + ". Error " + e.getMessage());
                }
                countEM--;
            }
            // The CxfJPA objects still hold their closed EMs; only the thread map and its id
            // sequence are reset here.
            mapEM.clear();
            String countKEY = CxfJPA.EM_COUNT_KEY + Thread.currentThread().getId();
            MDC.remove(countKEY);
        }
        if (logger.isDebugEnabled()) {
            Logger.getRootLogger().info("[processCall] end. Active EM " + countEM);
        }
    }

}
