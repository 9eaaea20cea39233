/*
 * Adjusts each EclipseLink session. When the driver class name contains the jTDS driver,
 * transaction isolation drops to read-uncommitted. The default table sequence is then pointed at
 * table cxs_pkvalues, with columns PK_NAME and PK_VALUE.
 */
package com.jalreria.framework.business.dao.utils;

import org.apache.log4j.Logger;
import org.eclipse.persistence.config.SessionCustomizer;
import org.eclipse.persistence.sequencing.TableSequence;
import org.eclipse.persistence.sessions.Session;

public final class CxfJPASessionCustomizer implements SessionCustomizer {

	private static Logger logger = Logger.getLogger(CxfJPASessionCustomizer.class);

	@Override
	public void customize(Session session) {
		logger.info("[customize] pingSQL=" + session.getLogin().getPingSQL());
		// This is a substring match, so any driver name that contains this text also triggers the
		// change.
		if (session.getLogin().getDriverClassName().indexOf("net.sourceforge.jtds.jdbc.Driver") != -1) {
			session.getLogin().setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_UNCOMMITTED);
		}
		// personalise des sequences
		TableSequence defaultSequence = (TableSequence) session.getLogin().getDefaultSequence();
		defaultSequence.setTableName("cxs_pkvalues");
		defaultSequence.setNameFieldName("PK_NAME");
		defaultSequence.setCounterFieldName("PK_VALUE");
	}

}
