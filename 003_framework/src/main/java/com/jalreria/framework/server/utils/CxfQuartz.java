/*
 * Runs one Quartz scheduler per schema that plans alert jobs, with a Timer that feeds it from the
 * alert store. startScheduler builds the scheduler from Quartz's bundled defaults under a
 * schema-specific instance name. It then queues two Timer tasks: firstTimeScheduler once after one
 * minute, and poolingScheduler every five minutes. Both read alerts through a CxsAlertBusiness
 * built on createSchedulerContext, whose profile carries the admin role's rights. scheduleJob
 * turns each alert into a one-shot trigger keyed by the alert id and sets the alert's statut to 2.
 * stopScheduler cancels the timer and shuts Quartz down, and the instance can then be started
 * again.
 */
package com.jalreria.framework.server.utils;

import com.jalreria.framework.business.CxsAlertBusiness;
import com.jalreria.framework.business.CxsRoleBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfJPA;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.server.quartzjobs.AlertGenericJob;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsAlertInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.jalreria.framework.shared.info.CxuProfilInfo;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.json.JSONArray;
import org.json.JSONObject;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * Each instance holds at most one live scheduler and timer for its schema. The job-class map is
 * static, so a class registered through addSpecificJobClass is seen by every instance.
 */
public class CxfQuartz {

	/**
	 * Logger
	 */
	private static Logger logger = Logger.getLogger(CxfQuartz.class);

	/**
	 * Délai avant de commencer la partie planification
	 */
	private static final int QUARTZ_INIT_DELAY = 1000 * 60 * 1;
	/**
	 * Période de replanification du pool
	 */
	private static final int QUARTZ_POOL_DELAY = 1000 * 60 * 5;

	/**
	 * Scheduler
	 */
	private Scheduler scheduler;

	/**
	 * Profil
	 */
	private CxuProfilInfo schedulerProfil;
	/**
	 * Traduct
	 */
	private TraductServer schedulerTraduct;

	/**
	 * Correspondance objet <--> class job
	 */
	private static Map<String, Class<? extends Job>> objectToSpecificJobClass = new HashMap<String, Class<? extends Job>>();

	/**
	 * Shema context
	 */
	private final CxfSchemaContext schemaContext;
	/**
	 * Timer
	 */
	private Timer timer;

	/**
	 * Constructeur
	 * 
	 * @param schemaContext
	 */
	public CxfQuartz(CxfSchemaContext schemaContext) {
		// The profile, translator and timer start empty. startScheduler and createSchedulerContext
		// fill them, and stopScheduler sets them back to null.
		this.schemaContext = schemaContext;
		schedulerProfil = null;
		schedulerTraduct = null;
		timer = null;
	}

	/**
	 * Permet d'ajouter une classe de job pour un objet metier donné
	 * 
	 * @param objectName
	 * @param objectJob
	 */
	public static void addSpecificJobClass(String objectName, Class<? extends Job> objectJob) {
		// Registering the same object name again replaces the earlier class. In scheduleJob the
		// key is compared with the parent type of type 1 alerts.
		objectToSpecificJobClass.put(objectName, objectJob);
	}

	/**
	 * Démarre le scheduler
	 * 
	 * @throws CxfException
	 */
	public void startScheduler() throws CxfException {
		logger.info("[startScheduler]");
		// A started instance must go through stopScheduler before it can be started again.
		if (scheduler != null) {
			throw new CxfException("[scheduler already started]");
		}
		try {
			// one scheduler by schema: the default properties of Quartz, under the name of the schema
			Properties quartzProperties = new Properties();
			try (InputStream defaults = StdSchedulerFactory.class.getResourceAsStream("/org/quartz/quartz.properties")) {
				quartzProperties.load(defaults);
			}
			// Distinct instance names keep each schema's scheduler apart, because the factory
			// hands back an already registered scheduler when the name matches.
			quartzProperties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "CxfQuartz." + schemaContext.getSchemaName());
			scheduler = new StdSchedulerFactory(quartzProperties).getScheduler();
			scheduler.start();
			// A Timer runs its tasks on a single thread, so a slow first planning delays the first
			// pooling run rather than overlapping with it.
			timer = new Timer();
			// première planification des jobs
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Two NDC tags are pushed: the context with the optional schema, and the
					// thread id. Both are popped in the finally block.
					NDC.push("[Quartz " + CxfServerConfig.getInstance().getAppContext()
							+ (CxfJavaUtils.isValeurNonVide(schemaContext.getSchemaName()) ? (" schema=" + schemaContext.getSchemaName()) : "")
							+ "]");
					NDC.push("[Thread=" + Thread.currentThread().getId() + "]");
					Logger.getRootLogger().debug("[poolingScheduler] start-----------------------------------------------------------------------");
					try {
						// Runs once, QUARTZ_INIT_DELAY = 60,000 ms after start.
						firstTimeScheduler();
					} catch (Exception ex) {
						// Exceptions are logged and swallowed, because an exception escaping run()
						// would end the Timer thread and with it the recurring pooling task.
						logger.error("[poolingScheduler] !!!!!! " + ex.getMessage());
					} finally {
						// Sits in finally so it runs on this timer thread after failed runs too.
						CxfJPA.clearAllEM();
						Logger.getRootLogger().debug("[poolingScheduler] end");
						// The two pops match the two pushes, leaving the thread's NDC stack as it
						// was before the run.
						NDC.pop();
						NDC.pop();
					}
				}
			}, QUARTZ_INIT_DELAY);
			// pool de planification
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					NDC.push("[Quartz " + CxfServerConfig.getInstance().getAppContext()
							+ (CxfJavaUtils.isValeurNonVide(schemaContext.getSchemaName()) ? (" schema=" + schemaContext.getSchemaName()) : "")
							+ "]");
					NDC.push("[Thread=" + Thread.currentThread().getId() + "]");
					Logger.getRootLogger().debug("[poolingScheduler] start-----------------------------------------------------------------------");
					try {
						// The first run comes 300,000 ms after start. Timer.schedule with a period
						// is fixed-delay, so each interval counts from the start of the previous
						// run.
						poolingScheduler();
					} catch (Exception ex) {
						logger.error("[poolingScheduler] !!!!!! " + ex.getMessage());
					} finally {
						CxfJPA.clearAllEM();
						Logger.getRootLogger().debug("[poolingScheduler] end");
						NDC.pop();
						NDC.pop();
					}
				}
			}, QUARTZ_POOL_DELAY, QUARTZ_POOL_DELAY);
		} catch (Exception se) {
			logger.error("[startScheduler] " + se.getMessage());
			// Tears down whatever was built before the failure. Without this, the scheduler !=
			// null guard would reject a retry.
			stopScheduler();
			throw new CxfException("[startScheduler] " + se.getMessage());
		}
	}

	/**
	 * Arret du scheduler
	 * 
	 * @throws CxfException
	 */
	public void stopScheduler() throws CxfException {
		logger.info("[stopScheduler]");
		// cancel pool
		if (timer != null) {
			// cancel drops the queued tasks and lets a task already running finish. purge then
			// clears the cancelled tasks from the queue.
			timer.cancel();
			timer.purge();
			timer = null;
		}
		// Reached when a start failed before the scheduler existed, or on a second stop. Both
		// cases return quietly.
		if (scheduler == null) {
			return;
		}
		try {
			// shutdown() without an argument does not wait for running jobs to finish.
			scheduler.shutdown();
		} catch (SchedulerException se) {
			logger.error("[stopScheduler] " + se.getMessage());
			throw new CxfException("[stopScheduler] " + se.getMessage());
		}
		// Reached only after a successful shutdown. If shutdown throws, the reference stays set
		// and startScheduler keeps refusing.
		scheduler = null;
		// Clearing the cache makes createSchedulerContext look up the admin role again on the next
		// start.
		schedulerProfil = null;
		schedulerTraduct = null;
	}

	/**
	 * Voir si scheduler started
	 * 
	 * @return
	 * @throws CxfException
	 */
	public boolean isSchedulerStarted() throws CxfException {
		logger.info("[isSchedulerStarted]");
		// An instance that was never started, or has been stopped, reports false without asking
		// Quartz.
		if (scheduler == null) {
			return false;
		}
		try {
			return scheduler.isStarted();
		} catch (SchedulerException e) {
			logger.error("[isSchedulerStarted] " + e.getMessage());
			throw new CxfException("[isSchedulerStarted] " + e.getMessage());
		}
	}

	/**
	 * Premiere planification
	 * 
	 * @throws CxfException
	 */
	public void firstTimeScheduler() throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[firstTimeScheduler]");
		}

		if (scheduler == null) {
			throw new CxfException("[firstTimeScheduler] scheduler not started]");
		}
		try {
			CxfBusinessContext schedulerContext = createSchedulerContext();
			CxsAlertBusiness alertBusiness = new CxsAlertBusiness(schedulerContext);
			// At startup every listed alert goes to scheduleJob whatever its statut, unlike
			// pooling, which filters on statut.
			List<CxsAlertInfo> alertList = alertBusiness.getListToScheduleWhenStart();
			for (CxsAlertInfo alertInfo : alertList) {
				scheduleJob(alertBusiness, alertInfo);
				// scheduleJob already sets statut 2 when it succeeds. This update covers alerts it
				// skipped or failed on (no start time, unknown type, statut outside 0 to 2), so
				// every listed alert ends at statut 2.
				if (alertInfo.getStatut().intValue() != 2) {
					alertInfo.setStatut(2);
					alertBusiness.update(alertInfo, Arrays.asList("statut"));
				}
			}
		} catch (Exception se) {
			logger.error("[firstTimeScheduler] " + se.getMessage());
			// In SaaS mode a missing root directory is taken to mean the schema was removed. The
			// scheduler is then stopped instead of throwing, which also cancels the timer that is
			// running this call.
			if (CxfServerConfig.getInstance().isSAAS()) {
				// test de l'existence du dossier SAAS
				if (!new File(schemaContext.getDirectories().getRootDirectory()).exists()) {
					logger.warn("[firstTimeScheduler] SAAS HOME DIRECTORY NOT FOUND. ASSUMING IT WAS DESTROYED. I WILL STOP !");
					stopScheduler();
				} else {
					throw new CxfException("[poolingScheduler] " + se.getMessage());
				}
			} else {
				throw new CxfException("[poolingScheduler] " + se.getMessage());
			}
		}

	}

	/**
	 * Pool de planification
	 * 
	 * @throws CxfException
	 */
	public void poolingScheduler() throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[poolingScheduler]");
		}
		if (scheduler == null) {
			throw new CxfException("[poolingScheduler] scheduler not started]");
		}
		try {
			CxfBusinessContext schedulerContext = createSchedulerContext();
			CxsAlertBusiness alertBusiness = new CxsAlertBusiness(schedulerContext);
			List<CxsAlertInfo> alertList = alertBusiness.getListToScheduleWhenPooling();
			for (CxsAlertInfo alertInfo : alertList) {
				// Statut 0 is scheduled fresh and statut 1 is deleted and then rescheduled; any
				// other statut is left alone. Example: an alert with id 42 and statut 1 loses
				// jobAlert42, is scheduled again at its current start time and moves to statut 2,
				// so later pooling runs skip it.
				if (alertInfo.getStatut().intValue() == 0 || alertInfo.getStatut().intValue() == 1) {
					if (alertInfo.getStatut().intValue() == 0) {
						scheduleJob(alertBusiness, alertInfo);
					} else {
						updateScheduledJob(alertBusiness, alertInfo);
					}
				}
			}
		} catch (Exception se) {
			logger.error("[poolingScheduler] " + se.getMessage());
			if (CxfServerConfig.getInstance().isSAAS()) {
				// test de l'existence du dossier SAAS
				if (!new File(schemaContext.getDirectories().getRootDirectory()).exists()) {
					logger.warn("[poolingScheduler] SAAS HOME DIRECTORY NOT FOUND. ASSUMING IT WAS DESTROYED. I WILL STOP !");
					stopScheduler();
				} else {
					throw new CxfException("[poolingScheduler] " + se.getMessage());
				}
			} else {
				throw new CxfException("[poolingScheduler] " + se.getMessage());
			}
		}
	}

	/**
	 * Planifier l'alert
	 * 
	 * @param alertBusiness
	 * @param alertInfo
	 * @throws CxfException
	 */
	public void scheduleJob(CxsAlertBusiness alertBusiness, CxsAlertInfo alertInfo) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[scheduleJob] alert " + alertInfo.getId());
		}
		// Returns without error when the scheduler is not running.
		if (scheduler == null) {
			return;
		}
		if (alertInfo == null || alertInfo.getStartTime() == null) {
			return;
		}
		// Only statut 0, 1 or 2 is planned. Any other value returns without touching the alert.
		if (alertInfo.getStatut().intValue() != 0 && alertInfo.getStatut().intValue() != 1 && alertInfo.getStatut().intValue() != 2) {
			return;
		}
		try {
			Class<? extends Job> objJobClass = null;
			// Type 1 uses the class registered for the alert's parent type, and type 0 uses
			// AlertGenericJob. Any other type, or a type 1 alert with no registered class, returns
			// with the statut unchanged.
			if (alertInfo.getType().intValue() == 1) {
				objJobClass = objectToSpecificJobClass.get(alertInfo.getParentType());
			} else if (alertInfo.getType().intValue() == 0) {
				objJobClass = AlertGenericJob.class;
			}
			if (objJobClass == null) {
				return;
			}

			// For id 42 this gives job "jobAlert42" in group "Alert42" and trigger "trig42". The
			// job receives the schema name as poolConfigName and the alert id as alertId. The
			// trigger has no repeat schedule, so it fires once at the start time.
			JobDetail job = JobBuilder.newJob(objJobClass).withIdentity("jobAlert" + alertInfo.getId(), "Alert" + alertInfo.getId()).usingJobData("poolConfigName", schemaContext.getSchemaName()).usingJobData("alertId", alertInfo.getId())
					.build();
			// trigger key
			TriggerKey triggerKey = new TriggerKey("trig" + alertInfo.getId(), "Alert" + alertInfo.getId());

			// trigger
			Trigger trigger = TriggerBuilder.newTrigger().withIdentity(triggerKey).startAt(alertInfo.getStartTime()).build();

			// When the job already exists, only its trigger is replaced. The existing job is kept,
			// and the job detail built above is not stored.
			if (scheduler.checkExists(job.getKey())) {
				scheduler.rescheduleJob(triggerKey, trigger);
			} else {
				scheduler.scheduleJob(job, trigger);
			}

			// mise à jour en planifié
			alertInfo.setStatut(2);
			// Statut 2 is written only after Quartz has accepted the job.
			alertBusiness.update(alertInfo, Arrays.asList("statut"));

		} catch (Exception ex) {
			// Failures, including a failed update, are logged and not rethrown, so callers go on
			// to the next alert.
			logger.error("[scheduleJob] " + ex.getMessage());
		}
	}

	/**
	 * Mettre à jour l'alert planifié
	 * 
	 * @param alertInfo
	 * @throws CxfException
	 */
	private void updateScheduledJob(CxsAlertBusiness alertBusiness, CxsAlertInfo alertInfo) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[updateScheduledJob]");
		}
		// Without a running scheduler nothing is deleted or rescheduled.
		if (scheduler == null) {
			return;
		}
		// delete
		deleteScheduledJob(alertInfo);
		// schedule
		scheduleJob(alertBusiness, alertInfo);
	}

	/**
	 * Supprimer l'alert planifié
	 * 
	 * @param alertInfo
	 * @throws CxfException
	 */
	public void deleteScheduledJob(CxsAlertInfo alertInfo) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[deleteScheduledJob]");
		}
		if (scheduler == null) {
			return;
		}
		try {
			// même clé que celle utilisée par scheduleJob
			JobKey identity = new JobKey("jobAlert" + alertInfo.getId(), "Alert" + alertInfo.getId());
			// deleteJob also removes the job's triggers. For a job that does not exist it returns
			// false without an error, so deleting an unscheduled alert has no effect.
			scheduler.deleteJob(identity);
		} catch (Exception ex) {
			logger.error("[updateScheduledJob] " + ex.getMessage());
			// A CxfException passes through unchanged. Any other exception is wrapped using its
			// cause's message when it has a cause.
			throw ex instanceof CxfException ? (CxfException) ex : new CxfException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
		}
	}

	/**
	 * Fonction de test
	 * 
	 * @throws SchedulerException
	 */
	public void test() throws SchedulerException {
	}

	/**
	 * Crée le context de scheduler
	 * 
	 * @return
	 * @throws CxfException
	 */
	public CxfBusinessContext createSchedulerContext() throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[createSchedulerContext]");
		}
		if (schedulerTraduct == null) {
			// The translator is fixed to "fr" and built once per start.
			schedulerTraduct = new TraductServer("fr");
		}
		if (schedulerProfil == null) {
			CxuProfilInfo profilInfo = CxfLogonUtils.createSchedulerProfil();
			// These temporary CUDV rights on o.cxsRole let CxsRoleBusiness look up the admin role
			// before the profile takes on that role's rights.
			profilInfo.getRights().put("o.cxsRole", "CUDV");
			
			// A throwaway session used only for the admin role lookup.
			CxfSessionContext tempContext = new CxfSessionContext(schemaContext);
			tempContext.setTraduct(schedulerTraduct);
			tempContext.setUser(profilInfo);
			
			CxsRoleBusiness roleBusiness = new CxsRoleBusiness(new CxfBusinessContext(tempContext));
			
			CxsRoleInfo roleAdmin = roleBusiness.getRoleAdmin();
			if (roleAdmin == null) {
				// The profile is cached only on success, so a missing admin role is looked up
				// again on the next call.
				throw new CxfException("[createSchedulerContext] no role admin found");
			}
			// recuperer le role admin
			profilInfo.setRights(roleAdmin.fonctionsAsMap());
			schedulerProfil = profilInfo;
		}
		// Each call gets a new session and business context, sharing the cached profile and
		// translator.
		CxfSessionContext newContext = new CxfSessionContext(schemaContext);
		newContext.setTraduct(schedulerTraduct);
		newContext.setUser(schedulerProfil);
		
		return new CxfBusinessContext(newContext);
	}

	/**
	 * SCheduler jobs
	 * 
	 * @return
	 * @throws CxfException
	 */
	public String getSchedulerJobs() throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getSchedulerJobs]");
		}
		if (scheduler == null) {
			// Returns null when not started, which is distinct from "[]" when the scheduler holds
			// no jobs.
			return null;
		}
		try {
			JSONArray jsonJobs = new JSONArray();
			// The index runs across all groups, so entries are numbered consecutively, e.g.
			// [{"jobkey":"jobAlert42"}]. Only job names are listed, not their groups.
			int i = 0;
			List<String> groupNames = scheduler.getJobGroupNames();
			for (String group : groupNames) {
				Set<JobKey> jobKeys = scheduler.getJobKeys(GroupMatcher.jobGroupEquals(group));
				for (JobKey jobKey : jobKeys) {
					JSONObject jsonJob = new JSONObject();
					jsonJob.put("jobkey", jobKey.getName());
					jsonJobs.put(i, jsonJob);
					i++;
				}
			}
			return jsonJobs.toString();
		} catch (Exception ex) {
			logger.error("[getSchedulerJobs] " + ex.getMessage());
			throw new CxfException(ex.getMessage());
		}
	}

}
