/*
 * Checks alerts end to end: a generator on a business object turns a create or a delete into an
 * alert, filled from its mail type's subject and message templates, and the alert job sends that
 * mail. Each test records the SMTP dialogue in a shared buffer, filled by a listener thread on a
 * free loopback port. @Before points the application's shared mail settings at that listener and
 * @After restores the saved values, so mail sent during a test reaches the listener. Records a
 * test makes are removed in finally blocks or before it starts, because the database outlives the
 * run.
 */
package com.jalreria.framework.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfPoolConfig;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.quartzjobs.AlertGenericJob;
import com.jalreria.framework.server.smtp.CxfMailConfig;
import com.jalreria.framework.server.smtp.CxfMailSender;
import com.jalreria.framework.server.smtp.MailMessage;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxsAdresseInfo;
import com.jalreria.framework.shared.info.CxsAgenceInfo;
import com.jalreria.framework.shared.info.CxsAlertGeneratorInfo;
import com.jalreria.framework.shared.info.CxsAlertInfo;
import com.jalreria.framework.shared.info.CxsMailTypeInfo;
import com.jalreria.framework.shared.info.CxsSocieteInfo;
import com.jalreria.framework.test.CxfTestSchema;
import com.jalreria.framework.test.CxfTestWeb;
import com.jalreria.framework.web.servlets.CxsAgenceServiceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Alerts and their mail: a generator on the creation of addresses makes an alert from its mail
 * type, Quartz runs the alert's job, which sends the mail to an SMTP listener of the test on
 * loopback (the application's mail settings point at it).
 */
public class CxsAlertGeneratorBusinessTest {

	/**
	 * Parent type of the addresses the first test creates; leftovers of an earlier run are found
	 * and removed by this value.
	 */
	private static final String PARENT_TYPE = "testAlerte";

	/**
	 * The listener thread writes to this buffer and the test thread reads it; StringBuffer's
	 * methods are synchronized, so an append and a toString never interleave mid-call.
	 */
	private final StringBuffer received = new StringBuffer();
	private ServerSocket smtp;
	private CxfMailConfig mailConfig;
	private String oldHost;
	private int oldPort;
	private String oldFrom;

	@Before
	public void startSmtpListener() throws Exception {
		// Port 0 lets the system pick a free port, read back with getLocalPort; the backlog is 5
		// and the socket is bound to loopback only.
		smtp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread listener = new Thread(this::answerSmtp);
		// As a daemon, a listener still blocked in accept doesn't keep the JVM alive after the
		// tests end.
		listener.setDaemon(true);
		listener.start();
		// The old values are saved before anything is changed, so @After can put them back.
		mailConfig = CxfTestSchema.start().getAppMailConfig();
		oldHost = mailConfig.getSmtpHost();
		oldPort = mailConfig.getSmtpPort();
		oldFrom = mailConfig.getSmtpFrom();
		// Host and port of the listener, plus the sender address that the MAIL FROM line will
		// carry.
		mailConfig.setSmtpHost("127.0.0.1");
		mailConfig.setSmtpPort(smtp.getLocalPort());
		mailConfig.setSmtpFrom("alertes@chronolist.test");
	}

	@After
	public void stopSmtpListener() throws IOException {
		// The settings are restored before the socket closes, so they never keep pointing at a
		// dead port after the test.
		mailConfig.setSmtpHost(oldHost);
		mailConfig.setSmtpPort(oldPort);
		mailConfig.setSmtpFrom(oldFrom);
		smtp.close();
	}

	/**
	 * Creating an address fires the WHEN_CREATE generator; the alert it makes is scheduled, then
	 * polled until the job has mailed it.
	 */
	@Test
	public void aNewAddressRaisesAnAlertWhoseMailQuartzSends() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		new CxsRoleBusiness(context).getOrCreateRoleAdmin();
		CxsAdresseBusiness adresses = new CxsAdresseBusiness(context);
		// Criteria on parentType, used both to clear an earlier run's addresses and to clean up in
		// finally.
		List<CxfCriteriaInfo> testAddresses = new CxfCriteriaBuilder("parentType", PARENT_TYPE).get();
		adresses.removeLOT(testAddresses);

		// The templates are filled from the created object: with ville "Lyon", "${P:ville}" gives
		// the subject "Nouvelle adresse à Lyon", and "${P:adr1}" puts "3 place Bellecour" in the
		// body.
		CxsAlertGeneratorInfo generator = addGenerator(context, "cxsAdresse", CxsAlertGeneratorInfo.WHEN_CREATE,
				"Nouvelle adresse à ${P:ville}", "<p>${P:adr1}</p>");
		CxsAlertBusiness alerts = new CxsAlertBusiness(context);
		try {
			CxsAdresseInfo adresse = new CxsAdresseInfo();
			adresse.setAdr1("3 place Bellecour");
			adresse.setVille("Lyon");
			adresse.setParentType(PARENT_TYPE);
			adresse.setParentId(1);
			adresses.add(adresse);

			// The alert is found by the address it was made for: parentType cxsAdresse and
			// parentId equal to the id that add set on the info.
			CxsAlertInfo alert = alerts.getFirst(new CxfCriteriaBuilder("parentType", "cxsAdresse").and().equal("parentId", adresse.getId()));
			assertEquals("Nouvelle adresse à Lyon", alert.getSubject());
			// The destination comes from the generator, not from the mail type.
			assertEquals("agence@chronolist.test", alert.getDestination());
			// Hands the alert to the schema's scheduler; the job runs on another thread, so the
			// loop below waits for it.
			context.getSessionContext().getSchemaContext().getQuartz().scheduleJob(alerts, alert);
			// Polls at most 100 times, 200 ms apart (about 20 seconds), and stops as soon as the
			// status is 3.
			for (int i = 0; i < 100 && !Integer.valueOf(3).equals(alert.getStatut()); i++) {
				Thread.sleep(200);
				// Each pass uses a fresh business context, so the status is read from the database
				// rather than from the object given to the scheduler.
				alert = new CxsAlertBusiness(CxfTestSchema.newBusinessContext()).findById(alert.getId(), false);
			}
			// The job must leave no execution result and status 3, and the listener must have seen
			// the recipient line and the address text in the body.
			assertEquals(null, alert.getExecutionResult());
			assertEquals(Integer.valueOf(3), alert.getStatut());
			assertTrue(received.toString().contains("RCPT TO:<agence@chronolist.test>"));
			assertTrue(received.toString().contains("3 place Bellecour"));
			alerts.remove(alert);
		} finally {
			// Runs even when an assertion fails, so no generator or mail type from this test
			// remains to fire on later address creates.
			removeGenerator(context, generator);
			adresses.removeLOT(testAddresses);
		}
	}

	/**
	 * The job runs directly on the caller's thread, without the scheduler, for an alert whose
	 * params hold the path of a file to attach.
	 */
	@Test
	public void theAlertJobSendsTheFilesItWasGivenAsAttachments() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		new CxsRoleBusiness(context).getOrCreateRoleAdmin();
		// A temporary file of the schema, written with known text; its name must appear in a MIME
		// part's filename.
		File attachment = context.getSessionContext().getSchemaContext().getDirectories().getTempFileInTempDir("txt");
		Files.write(attachment.toPath(), "rapport joint".getBytes(StandardCharsets.UTF_8));
		CxsAlertBusiness alerts = new CxsAlertBusiness(context);
		CxsAlertInfo alert = new CxsAlertInfo();
		alert.setTitle("Test alerte jointe");
		alert.setDestination("agence@chronolist.test");
		alert.setSubject("Rapport");
		alert.setContent("<p>Voir le rapport</p>");
		// The params field carries the attachment's absolute path.
		alert.setParams(attachment.getAbsolutePath());
		alert.setStartTime(new Date());
		alerts.add(alert);

		AlertGenericJob job = new AlertGenericJob();
		job.setAlertId(alert.getId());
		// The job finds its schema by pool config name (here the running schema's name) and loads
		// the alert by id.
		job.setPoolConfigName(context.getSessionContext().getSchemaContext().getSchemaName());
		// No Quartz execution context is passed; everything the job needs was given through its
		// setters.
		job.execute(null);
		alerts = new CxsAlertBusiness(CxfTestSchema.newBusinessContext());
		alert = alerts.findById(alert.getId(), false);
		assertEquals(null, alert.getExecutionResult());
		assertEquals(Integer.valueOf(3), alert.getStatut());
		assertTrue(received.toString().contains("filename=" + attachment.getName()));
		alerts.remove(alert);
		// Once the alert is removed, the attachment file must be gone as well.
		assertFalse(attachment.exists());
	}

	/**
	 * Starting and then removing a schema context for another pool name, on the same database URL
	 * and login, must leave this schema's planned job in place.
	 */
	@Test
	public void theAlertsOfASchemaStayPlannedWhenAnotherSchemaOfTheServerStops() throws Exception {
		CxfSchemaContext schema = CxfTestSchema.start();
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		new CxsRoleBusiness(context).getOrCreateRoleAdmin();
		CxsAlertBusiness alerts = new CxsAlertBusiness(context);
		// Clears any alert with the same title left by an earlier run.
		alerts.removeLOT(new CxfCriteriaBuilder("title", "Test alerte planifiée").get());
		CxsAlertInfo alert = new CxsAlertInfo();
		alert.setTitle("Test alerte planifiée");
		alert.setDestination("agence@chronolist.test");
		alert.setSubject("Demain");
		alert.setContent("<p>Demain</p>");
		// One day ahead (24 × 3600 × 1000 = 86,400,000 ms), so the job is still waiting when the
		// check below runs.
		alert.setStartTime(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
		alerts.add(alert);
		schema.getQuartz().scheduleJob(alerts, alert);

		// a second schema of the same server (on the same database) starts its scheduler, then stops
		CxfPoolConfig other = new CxfPoolConfig(3, "com.mysql.cj.jdbc.Driver", schema.getPoolConfig().getUrl(), schema.getPoolConfig().getUser(),
				schema.getPoolConfig().getPassword());
		other.setPoolName("cxdev-w14");
		// getInstance builds a context for the other pool, whose scheduler must be running;
		// removeInstance then removes it by that pool name.
		assertTrue(CxfSchemaContext.getInstance(other, schema.getApplicationLicenseInfo()).getQuartz().isSchedulerStarted());
		CxfSchemaContext.removeInstance("cxdev-w14");

		// The quotes make the match exact: for alert id 42 it looks for "jobAlert42" with its
		// quotes, which a job named jobAlert420 would not match.
		assertTrue(schema.getQuartz().getSchedulerJobs().contains("\"jobAlert" + alert.getId() + "\""));
		// The alert is reloaded through a fresh context, so remove is given the stored record.
		alerts.remove(new CxsAlertBusiness(CxfTestSchema.newBusinessContext()).findById(alert.getId(), false));
	}

	/**
	 * Builds its own config instead of changing the shared one; the user and password are null,
	 * and it points at the same listener.
	 */
	@Test
	public void aMailServerWithoutALoginSendsTheMail() throws Exception {
		CxfMailConfig withoutLogin = new CxfMailConfig();
		withoutLogin.setSmtpHost("127.0.0.1");
		withoutLogin.setSmtpPort(smtp.getLocalPort());
		withoutLogin.setSmtpUser(null);
		withoutLogin.setSmtpPassword(null);
		withoutLogin.setSmtpFrom("alertes@chronolist.test");
		withoutLogin.setSendTempoInMili(1);
		MailMessage msg = new MailMessage();
		msg.setTo("agence@chronolist.test");
		msg.setSubject("Sans login");
		msg.setContent("<p>Sans login</p>", true);
		// The listener appends each line before writing its reply, so once sendMessage has
		// received the replies, the envelope lines are already in the buffer.
		new CxfMailSender(withoutLogin).sendMessage(msg);
		assertTrue(received.toString().contains("MAIL FROM:<alertes@chronolist.test>"));
		assertTrue(received.toString().contains("RCPT TO:<agence@chronolist.test>"));
	}

	/**
	 * The removal goes through the agency web service with a session request; it must both delete
	 * the agency and fire the WHEN_DELETE generator.
	 */
	@Test
	public void anAgencyWithAnOnDeleteGeneratorIsRemovedAndItsAlertMade() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsSocieteBusiness societes = new CxsSocieteBusiness(context);
		// Criteria on the company name, used for leftovers and final cleanup; the agency is
		// created under this company.
		List<CxfCriteriaInfo> testCompanies = new CxfCriteriaBuilder("nom", "W17 Alerte").get();
		societes.removeLOT(testCompanies);
		// getInitValues supplies a new company with its default values before the name is set.
		CxsSocieteInfo societe = societes.getInitValues(null, false);
		societe.setNom("W17 Alerte");
		societes.add(societe);
		CxsAgenceInfo agence = new CxsAgenceInfo();
		agence.setNom("W17 Agence");
		agence.setCxsSociete(societe);
		new CxsAgenceBusiness(context).add(agence);

		CxsAlertGeneratorInfo generator = addGenerator(context, "cxsAgence", CxsAlertGeneratorInfo.WHEN_DELETE,
				"Agence supprimée : ${P:nom}", "<p>${P:nom}</p>");
		CxsAlertBusiness alerts = new CxsAlertBusiness(context);
		try {
			// The service's remove is given an empty parameter map and null as its third argument.
			CxfTestWeb.serving(new CxsAgenceServiceImpl(), CxfTestWeb.sessionRequest("w17-agence")).remove(agence, new HashMap<String, String>(), null);

			assertNull(new CxsAgenceBusiness(CxfTestSchema.newBusinessContext()).findById(agence.getId(), false));
			CxsAlertInfo alert = alerts.getFirst(new CxfCriteriaBuilder("parentType", "cxsAgence").and().equal("parentId", agence.getId()));
			// The subject holds the deleted agency's name, "W17 Agence", so the object's values
			// were available to the template when the delete fired.
			assertEquals("Agence supprimée : W17 Agence", alert.getSubject());
			alerts.remove(alert);
		} finally {
			removeGenerator(context, generator);
			societes.removeLOT(testCompanies);
		}
	}

	/** a mail type and an active generator of alerts to agence@chronolist.test on the object */
	private static CxsAlertGeneratorInfo addGenerator(CxfBusinessContext context, String objectName, int when, String subject, String message) throws Exception {
		// The mail type is saved first so the generator can refer to it; the generator is active
		// (inactif 0) and fires on the given when for objectName.
		CxsMailTypeInfo mailType = new CxsMailTypeInfo();
		mailType.setObjectName(objectName);
		mailType.setTitle("Test " + objectName);
		mailType.setSubject(subject);
		mailType.setMessage(message);
		new CxsMailTypeBusiness(context).add(mailType);
		CxsAlertGeneratorInfo generator = new CxsAlertGeneratorInfo();
		generator.setObjectName(objectName);
		generator.setName("Test alerte " + objectName);
		generator.setWhen(when);
		generator.setDestination("agence@chronolist.test");
		generator.setInactif(0);
		generator.setCxsMailType(mailType);
		new CxsAlertGeneratorBusiness(context).add(generator);
		// The returned generator carries the mail type, whose id removeGenerator uses.
		return generator;
	}

	/**
	 * Removes the generator before the mail type it refers to; both are reloaded by id so remove
	 * receives the stored records.
	 */
	private static void removeGenerator(CxfBusinessContext context, CxsAlertGeneratorInfo generator) throws Exception {
		CxsAlertGeneratorBusiness generators = new CxsAlertGeneratorBusiness(context);
		generators.remove(generators.findById(generator.getId(), false));
		CxsMailTypeBusiness mailTypes = new CxsMailTypeBusiness(context);
		mailTypes.remove(mailTypes.findById(generator.getCxsMailType().getId(), false));
	}

	/** a small SMTP server: accepts every command and keeps what it receives */
	private void answerSmtp() {
		// Serves one connection after another until the socket is closed; a close during accept
		// throws an IOException, caught below, and this loop test then ends the thread.
		while (!smtp.isClosed()) {
			try (Socket socket = smtp.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				// The greeting comes first, since an SMTP client waits for it before sending any
				// command.
				reply(out, "220 localhost");
				boolean data = false;
				String line;
				while ((line = in.readLine()) != null) {
					// Every line is kept, commands and body alike, so assertions can look for both
					// envelope lines and body text.
					received.append(line).append('\n');
					// In DATA mode, lines are body text and are checked before any command word,
					// so a body line starting with "DATA" or "QUIT" has no effect; a lone "." ends
					// the body and gets 250.
					if (data) {
						data = !".".equals(line);
						if (!data) {
							reply(out, "250 OK");
						}
					} else if (line.startsWith("DATA")) {
						data = true;
						reply(out, "354 go on");
					} else if (line.startsWith("QUIT")) {
						reply(out, "221 bye");
						break;
					} else {
						// Any other command, such as EHLO, MAIL FROM or RCPT TO, is accepted with
						// 250.
						reply(out, "250 OK");
					}
				}
			} catch (IOException e) {
				// listener closed
			}
		}
	}

	private static void reply(Writer out, String line) throws IOException {
		// SMTP lines end in CRLF; the flush sends the reply at once, because the client blocks
		// until it reads it.
		out.write(line + "\r\n");
		out.flush();
	}
}
