package com.jalreria.framework.server.quartzjobs;

import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfJPA;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.server.utils.CxfJavaUtils;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * base class for all jobs
 * execute the job in the context of right pooling schema
 */
public class CxfBaseQuartzJob implements Job {
	private static Logger logger = Logger.getLogger(CxfBaseQuartzJob.class);
	
	// transmitted or calculated attributes
	protected int alertId;			// alert id attribute
	/**
	 * Empty or null means no schema is shown in the log context.
	 */
	private String poolConfigName;	// pool configuration name

	// The main method of the job
	@Override
	public void execute(JobExecutionContext jobContext) throws JobExecutionException {
		if (logger.isDebugEnabled()) logger.debug("[execute]");

		// Create Logger context
		NDC.push("[Quartz " + CxfServerConfig.getInstance().getAppContext() + (CxfJavaUtils.isValeurNonVide(poolConfigName)?" schema="+poolConfigName:"") + "]");
		NDC.push("[Thread=" + Thread.currentThread().getId() + "]");
		org.apache.log4j.Logger.getRootLogger().debug("[CxfBaseQuartzJob] start-----------------------------------------------------------------------");

		// start execution
		try {
			// initialize context and execute job
			CxfBusinessContext schedulerContext = CxfSchemaContext.getInstance(poolConfigName).getQuartz().createSchedulerContext();
			doExecuteJob(jobContext, schedulerContext);
		}
		catch (Exception ex) {
			logger.error("[execute] " + ex.getMessage());
			// Reports the cause's message when there is one, which usually describes a wrapped
			// failure better than the wrapper's.
			throw new JobExecutionException(ex.getCause()!=null?ex.getCause().getMessage():ex.getMessage());
		}
		finally {
			// Runs even when the job fails, so entity managers opened by this thread are not left
			// for the next job on the same pooled thread.
			CxfJPA.clearAllEM();
			// Remove log Context
			org.apache.log4j.Logger.getRootLogger().debug("[CxfBaseQuartzJob] end");
			NDC.pop();
			NDC.pop();
		}
	}

	// to override for doing particular action
	protected void doExecuteJob(JobExecutionContext jobContext, CxfBusinessContext businessContext) throws Exception {
	}

	// getter / setter
	public int getAlertId() {
		return alertId;
	}
	public void setAlertId(int alertId) {
		this.alertId = alertId;
	}
	public String getPoolConfigName() {
		return poolConfigName;
	}
	public void setPoolConfigName(String poolConfigName) {
		this.poolConfigName = poolConfigName;
	}

}
