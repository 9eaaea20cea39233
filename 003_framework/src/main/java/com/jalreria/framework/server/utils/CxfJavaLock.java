package com.jalreria.framework.server.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Give instances of java locks.<br/>
 * All locks are static so the name of a lock must be unique in all the application :<br/>
 * <code>
 * public  Observer getNewInstance(CxfSessionContext sessionContext) { 
 * String lockKey = "MyObject.getNewInstance_";
 * ReentrantLock lock  = CxfJavaLock.getLock(lockKey);
 * if(lock == null) 
 * 		throw new CxfInvalidArgumentException("Unable to get object creation lock for "+lockKey);
 * try {
 * lock.lock();
 * 
 * <i>.... do something</i>
 * 
 * } finally {
 *    lock.unlock();
 *   }
 *  }
 * </code>
 */
public class CxfJavaLock {
	private static Logger logger = Logger.getLogger(CxfJavaLock.class);
	/**
	 * One lock per key for the life of the class. Entries are never removed, so every distinct key
	 * stays in the map.
	 */
	private static final Map<String, ReentrantLock> lockingMap = new HashMap<String, ReentrantLock> ();
	
	/**
	 * Allow only one lock by given lockKey. Return always a non-null lock.
	 * @param lockKey
	 * @return a lock.
	 */
	public synchronized static ReentrantLock getLock(String lockKey) {
		if(logger.isDebugEnabled())logger.debug("[getLock] "+lockKey);
		// The check and the insert both run under the class monitor, so concurrent callers with
		// the same key always get the same lock instance.
		if(lockingMap.containsKey(lockKey))
			return lockingMap.get(lockKey);
	
		ReentrantLock newLock = new ReentrantLock();
		lockingMap.put(lockKey, newLock);
		return newLock;
	}
	
}
