package com.jalreria.framework.business.dao.utils;

import com.jalreria.framework.server.context.CxfPoolConfig;
import com.jalreria.framework.server.context.CxfSchemaDirectories;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.shared.exceptions.CxfException;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.eclipse.persistence.jpa.JpaEntityManager;

/**
 * The Class CxfEMF holds the JPA entity manager factory, created on first access.
 */
public final class CxfEMF {
	
	/** The instance. */
	private EntityManagerFactory instance = null;
	
	/** The pool configuration. */
	private CxfPoolConfig poolConfig;
	
	/**
	 * Instantiates a new entity manager factory.
	 *
	 * @param poolConfig is the pool configuration.
	 */
	public CxfEMF(CxfPoolConfig poolConfig) {
		this.poolConfig = poolConfig;
	}
	
	/**
	 * Gets EntityManagerFactory instance from Jalreria database configuration.
	 *
	 * @param directories the directories to use for database schema load.
	 * @return the current instance or a created instance if needed.
	 */
	public EntityManagerFactory get(CxfSchemaDirectories directories) {
		// The factory is built once and reused until close or reload; the check is not
		// synchronized.
		if (instance == null) {
			Map<String, String> jpaProps = new HashMap<String, String>();
			
			// The logging file is set only when a config directory exists, and it is written under
			// the root directory.
			if (directories.getConfigDirectory() != null) {
				// Log configuration
				jpaProps.put("eclipselink.application-location", CxfServerConfig.getInstance().getAppDirectory());
				jpaProps.put("eclipselink.logging.file", directories.getRootDirectory() + "/jpaLog.txt");
			}
			
			// Explicit pool settings override the persistence unit's JDBC properties.
			if (poolConfig != null) {
				jpaProps.put("javax.persistence.jdbc.driver", poolConfig.getDriverClassName());
				jpaProps.put("javax.persistence.jdbc.url", poolConfig.getUrl());
				jpaProps.put("javax.persistence.jdbc.user", poolConfig.getUser());
				jpaProps.put("javax.persistence.jdbc.password", poolConfig.getPassword());
			}
			
			// Jalreria persistence unit name from persistence xml
			instance = Persistence.createEntityManagerFactory("jalreriaCXF", jpaProps);
			
			// Without a given pool config, the values in effect are read back from a session so
			// getPoolConfig still reports them.
			if (poolConfig == null) {
				poolConfig = new CxfPoolConfig();
				
				// Get current pool values
				// Create a new entity manager from properties
				JpaEntityManager em = (JpaEntityManager)instance.createEntityManager();
				
				String[] poolProperties = {
						"javax.persistence.jdbc.driver", 
						"javax.persistence.jdbc.url",
						"javax.persistence.jdbc.user",
						"javax.persistence.jdbc.password"
					};
				
				for (String poolProperty : poolProperties) {
					try {
						// String.valueOf turns a missing property into the text "null".
						String poolPropertyValue = String.valueOf(em.getUnitOfWork().getProperty(poolProperty));
						poolConfig.setProperty(poolProperty, poolPropertyValue);
					} catch (CxfException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Close current instance.
	 */
	public void close() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
	
	/**
	 * Reload the factory.
	 *
	 * @param directories the directories to use for database schema load.
	 */
	public void reload(CxfSchemaDirectories directories) {
		// Closing first forces get() to rebuild the factory from the current settings.
		if (instance != null) {
			instance.close();
			instance = null;
		}
		
		// Opening and closing an entity manager at once makes the new factory initialize right
		// away rather than on first use.
		EntityManager entityManager = get(directories).createEntityManager();
		entityManager.close();
	}
	
	/**
	 * Gets current pool configuration object.
	 *
	 * @return the pool configuration.
	 */
	public CxfPoolConfig getPoolConfig() {
		return poolConfig;
	}
}
