/*
 * Sends one alert's mail when the scheduler fires, using the business context the base job builds
 * for its pool schema. It loads the alert by the alertId set on the job and rejects anything but a
 * generic send-mail alert. It then picks the sending profile's mail settings, or falls back to the
 * context's, and sends. The outcome is recorded on the alert, which is written back. Lookup and
 * type checks throw before anything is saved, so a rejected alert keeps its stored status.
 */
package com.jalreria.framework.server.quartzjobs;

import com.jalreria.framework.business.CxsAlertBusiness;
import com.jalreria.framework.business.CxsProfilPreferenceBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.smtp.CxfMailConfig;
import com.jalreria.framework.server.smtp.CxfMailSender;
import com.jalreria.framework.server.smtp.MailMessage;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsAlertInfo;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;

/**
 * Job executing a generic alert of type "send mail"
 */
public class AlertGenericJob extends CxfBaseQuartzJob {
	private static Logger logger = Logger.getLogger(AlertGenericJob.class);

	@Override
	protected void doExecuteJob(JobExecutionContext jobContext, CxfBusinessContext businessContext) throws Exception {
		if (logger.isDebugEnabled()) logger.debug("[doExecuteJob]");

		// get the alert from database
		CxsAlertBusiness alertBusiness = new CxsAlertBusiness(businessContext);
		CxsAlertInfo alertInfo = alertBusiness.findById(getAlertId(), false);
		if (alertInfo == null) throw new CxfException("Alert not found");
		
		// check if execution is authorized (type 0 = generic, action type 0 = send mail)
		if (alertInfo.getType().intValue() != 0) throw new CxfException("This is not a generic alert !");
		if (alertInfo.getActionType().intValue() != 0) throw new CxfException("Only generic alert of type send mail is supported");
		
		// Send errors are caught so the failure is stored on the alert instead of being thrown;
		// the status update below runs in both cases.
		try {
			CxfMailConfig mailConfig = null;
			// A profile id of -1 means no sending profile; a null result from the profile lookup
			// also leads to the fallback on the next line.
			if (alertInfo.getSendByProfilId().intValue() != -1) mailConfig = new CxsProfilPreferenceBusiness(businessContext).getProfilMailConfig(alertInfo.getSendByProfilId());
			if (mailConfig == null) mailConfig = businessContext.getMailConfig();
			
			// send email
			CxfMailSender cxMailSender = new CxfMailSender(mailConfig);
			MailMessage msg = new MailMessage();
			// Destination holds addresses separated by semicolons, so "a@x;b@y" gives two
			// recipients.
			msg.setTo(alertInfo.getDestination().split(";"));
			msg.setSubject(alertInfo.getSubject());
			msg.setContent(alertInfo.getContent(), true);
			// Non-empty params are read as comma-separated attachment URLs.
			if (CxfJavaUtils.isValeurNonVide(alertInfo.getParams())) msg.setAttachmentURL(alertInfo.getParams().split(","));
			cxMailSender.sendMessage(msg);
			
			if (logger.isDebugEnabled()) logger.debug("[execute] mail sent OK to " + alertInfo.getDestination());
			// Clears any error text left by an earlier failed run.
			alertInfo.setExecutionResult(null);
			alertInfo.setStatut(3); // executed
		}
		catch(Exception e) {
			logger.warn("[execute] mail sent error to=" + alertInfo.getDestination() + ",  error=" + e.getMessage());
			alertInfo.setExecutionResult("Send mail error to=" + alertInfo.getDestination() + ", error=" + e.getMessage());
			alertInfo.setStatut(5); // execution error
		}
		// update alert status, execution time and execution result
		alertInfo.setExecutionTime(alertBusiness.getDateTimeFromServer());
		// Only these three fields are written; the alert's other stored values are left unchanged.
		alertBusiness.update(alertInfo, Arrays.asList("statut", "executionTime", "executionResult"));
	}
}
