/*
 * Builds a mail settings window for one profile: two sections whose forms share one values
 * manager, a provider and compose-mail part and an advanced server part with a test button. The
 * constructor lays out the widgets and then asks the connection service for the profile's stored
 * configuration as JSON, which loadCurrentMailConfig copies into the fields when the reply
 * arrives. Saving and testing both validate the shared values, turn them into JSON through
 * getMailConfigAsJSON and stop when it returns null. Only saving sends the profile id; a
 * successful save updates the connected user's compose URL, runs the caller's callback and closes
 * the window.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.forms.CXButtonItem;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPasswordItem;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.shared.CxfMailServer;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStackSection;

/**
 * Fenêtre de parametrage du service de mail
 * 
 */
public class WinConfigMail extends WinShow {

	/**
	 * Form field names; some differ from the JSON keys exchanged with the service ("isSSL" is sent
	 * as "isSsl", "isLOTUS" as "isLotus", "sendTempo" as "tempo"), so loadCurrentMailConfig and
	 * getMailConfigAsJSON map each key by hand.
	 */
	private static final String FIELD_HOST = "host";

	private static final String FIELD_PORT = "port";

	private static final String FIELD_USER = "user";

	private static final String FIELD_PASSWORD = "password";

	private static final String FIELD_IS_SSL = "isSSL";

	private static final String FIELD_IS_STARTTLS = "isStartTLS";

	private static final String FIELD_IS_LOTUS = "isLOTUS";

	private static final String FIELD_FROM = "from";

	private static final String FIELD_COMPOSE_MAIL_URL = "composeMailURL";

	private static final String FIELD_SEND_TEMPO = "sendTempo";

	/**
	 * The provider and compose-mail selects only drive other fields through change handlers;
	 * getMailConfigAsJSON never sends them to the service.
	 */
	private static final String FIELD_PROVIDER = "providerList";

	private static final String FIELD_COMPOSE_MAIL = "composeMailList";

	/**
	 * Name of the test button item, used to fetch it back from the advanced form so its click
	 * handler can be attached.
	 */
	private static final String BTN_TESTER = "btnTester";

	// Valeurs courantes des champs (liees au formulaire)
	private CXValuesManager currentVm;

	// Identifiant du profil dont on configure le mail
	private int profilId;

	// Callback a appeler apres sauvegarde
	private IVoidCallback onSaveCallback;

	/**
	 * Constructeur
	 */
	public WinConfigMail(int profilId, IVoidCallback onSaveCallback) {
		super(null, 550, 325);
		this.profilId = profilId;
		this.onSaveCallback = onSaveCallback;

		// Titre de la fenetre
		setTitle("&nbsp;Jalreria - " + CxfTraductClient.getString("cxsApplicationConfig.configMail"));

		// Creation du ValuesManager de donnes courantes
		currentVm = new CXValuesManager();

		// Item Mail provider sur section 1
		CXSelectItem mailServerItem = new CXSelectItem(FIELD_PROVIDER, CxfTraductClient.getString("configMail.provider"));
		// Picking a provider name looks up its preset and overwrites host, port, SSL, StartTLS and
		// LOTUS through changeMailServer; user, password and sender are left untouched.
		mailServerItem.setValueMap(CxfMailServer.getAvailableSMTPHosts());
		mailServerItem.addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent event) {
				changeMailServer(CxfMailServer.getMailServerByName(String.valueOf(event.getValue())));
			}
		});

		// Item Url envoi de mail sur section 1
		CXSelectItem composeMailItem = new CXSelectItem(FIELD_COMPOSE_MAIL, CxfTraductClient.getString("configMail.composeMail"));
		composeMailItem.setValueMap(CxfMailServer.getComposeMailOptions());
		// Option "0" is the default and the URL area defaults to getComposeMailURL("0"), so the
		// two fields start out matching.
		composeMailItem.setDefaultValue("0");
		// Choosing a compose option replaces the URL text with that option's URL, while the URL
		// area's handler below maps an edited URL back to its option, so the pair stays in step
		// whichever one the user changes.
		composeMailItem.addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent event) {
				String composeMail = currentVm.getValueAsString(FIELD_COMPOSE_MAIL);
				currentVm.setValue(FIELD_COMPOSE_MAIL_URL, CxfMailServer.getComposeMailURL(composeMail));
			}
		});

		// Item de formule url envoi de mail sur section 1
		CXTextAreaItem composeMailURLItem = new CXTextAreaItem(FIELD_COMPOSE_MAIL_URL, CxfTraductClient.getString("configMail.composeMailURL"));
		composeMailURLItem.setDefaultValue(CxfMailServer.getComposeMailURL("0"));
		composeMailURLItem.setRequired(true);
		composeMailURLItem.addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent event) {
				String composeMailURL = currentVm.getValueAsString(FIELD_COMPOSE_MAIL_URL);
				currentVm.setValue(FIELD_COMPOSE_MAIL, CxfMailServer.getComposeMailOption(composeMailURL));
			}
		});

		// Formulaire des informations sur le serveur mail (section 1 de la fenetre)
		CXDynamicForm formMailServer = new CXDynamicForm();
		// Both forms are bound to currentVm, so one validate call and one set of reads cover the
		// fields of both sections.
		formMailServer.setValuesManager(currentVm);
		formMailServer.setWidth(520);
		formMailServer.setNumCols(4);
		// Four columns hold two title and value pairs per row; the compose URL area spans three
		// columns so it fills the rest of its row after its title.
		formMailServer.setColWidths(new Object[] { "*", 120, "*", 230 });
		formMailServer.setFields(mailServerItem, new CXTextItem(FIELD_USER, CxfTraductClient.getString("configMail.user")), composeMailItem,
				new CXPasswordItem(FIELD_PASSWORD, CxfTraductClient.getString("configMail.password")), composeMailURLItem.cxSetColSpan(3));

		// Formulaire des informations avancees sur le serveur mail (section 2 de la fenetre)
		CXDynamicForm formAdvanced = new CXDynamicForm();
		formAdvanced.setValuesManager(currentVm);
		formAdvanced.setWidth(520);
		formAdvanced.setNumCols(5);
		formAdvanced.setColWidths(new Object[] { "*", 120, "*", 120, 80 });
		formAdvanced.setFields(new CXTextItem(FIELD_HOST, CxfTraductClient.getString("configMail.host"), "3"),
				new CXCheckboxItem(FIELD_IS_SSL, CxfTraductClient.getString("configMail.isSSL")).cxHideTitle(),
				new CXIntegerItem(FIELD_PORT, CxfTraductClient.getString("configMail.port")),
				new CXIntegerItem(FIELD_SEND_TEMPO, CxfTraductClient.getString("configMail.sendTempo")),
				new CXCheckboxItem(FIELD_IS_STARTTLS, "Start TLS").cxHideTitle(),
				new CXTextItem(FIELD_FROM, CxfTraductClient.getString("configMail.from")).cxSetColSpan(3),
				new CXCheckboxItem(FIELD_IS_LOTUS, CxfTraductClient.getString("configMail.isLOTUS")).cxHideTitle(),
				new CXButtonItem(BTN_TESTER, CxfTraductClient.getString("configMail.btnTester")));

		// The button is fetched back by name because no local reference to the item was kept when
		// it was created inline.
		formAdvanced.getItem(BTN_TESTER).addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				executeTest();
			}
		});

		// Creation de la structure globale
		CXSectionStack section = new CXSectionStack();

		// Section 1 de la fenetre
		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("configMail.provider"));
		// Both sections have a fixed size, can be collapsed and start expanded.
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);
		firstSection.setItems(formMailServer);
		firstSection.setExpanded(true);
		section.addSection(firstSection);

		// Section 2 de la fenetre
		SectionStackSection secondSection = new SectionStackSection(CxfTraductClient.getString("cxsApplicationConfig"));
		secondSection.setResizeable(false);
		secondSection.setCanCollapse(true);
		secondSection.setItems(formAdvanced);
		secondSection.setExpanded(true);
		section.addSection(secondSection);
		addItem(section);

		// Boutons de la fenetre
		// Bouton OK
		CXButton buttonOK = new CXButton(CxfTraductClient.getString("button.ok"));
		buttonOK.setAutoFit(false);
		buttonOK.setWidth(70);
		// OK only triggers saveConfigMail; the window stays open when validation or JSON building
		// fails and closes only once the server confirms the save.
		buttonOK.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {

			@Override
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
				saveConfigMail();
			}
		});
		// Bouton Cancel
		CXButton buttonCancel = new CXButton(CxfTraductClient.getString("button.cancel"));
		buttonCancel.setAutoFit(false);
		buttonCancel.setWidth(70);
		buttonCancel.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {

			@Override
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
				// Cancel closes without saving and without calling onSaveCallback.
				destroy();
			}
		});

		// Layout avec boutons
		HLayout hl = new HLayout();
		hl.setWidth100();
		hl.setHeight(20);
		hl.setMargin(5);
		hl.setMembersMargin(5);
		hl.setAlign(Alignment.RIGHT);
		hl.setMembers(buttonOK, buttonCancel);
		addItem(hl);

		// Charger la configuration de mail en cours
		CXServicesUtils.getConnectionService().getMailConfig(profilId, new CxfAsyncCallback<String>() {
			@Override
			protected void doOnSuccess(String jsonMailConfig) {
				loadCurrentMailConfig(jsonMailConfig);
			}
		});

	}

	/**
	 * Chargement des parametres lies a un serveur mail pre-enregistre
	 * 
	 * @param mailServer
	 */
	protected void changeMailServer(CxfMailServer mailServer) {
		// Overwrites only the connection fields, so a host or port typed earlier is replaced when
		// another provider is chosen.
		currentVm.setValue(FIELD_HOST, mailServer.getSmtpHost());
		currentVm.setValue(FIELD_PORT, mailServer.getSmtpPort());
		currentVm.setValue(FIELD_IS_SSL, mailServer.isSSL());
		currentVm.setValue(FIELD_IS_STARTTLS, mailServer.isStartTLS());
		currentVm.setValue(FIELD_IS_LOTUS, mailServer.isLOTUS());
	}

	/**
	 * Chargement du parametrage actuel du mail gere avec GWT
	 */
	protected void loadCurrentMailConfig(String jsonMailConfig) {
		try {
			// isObject gives null for any JSON value that is not an object; the exception that
			// follows is caught below and its message shown.
			JSONObject jsonObject = JSONParser.parseLenient(jsonMailConfig).isObject();

			// Each key is optional and a missing key leaves its field as it was; the provider
			// select is derived from the loaded host so it shows the matching preset name.
			if (jsonObject.containsKey("host")) {
				currentVm.setValue(FIELD_HOST, jsonObject.get("host").isString().stringValue());
				currentVm.setValue(FIELD_PROVIDER, CxfMailServer.getNameByHost(currentVm.getValueAsString(FIELD_HOST)));
			}
			if (jsonObject.containsKey("port")) {
				// JSON numbers arrive as doubles and are truncated to int, e.g. 587.0 becomes 587.
				currentVm.setValue(FIELD_PORT, (int) jsonObject.get("port").isNumber().doubleValue());
			}

			if (jsonObject.containsKey("user")) {
				currentVm.setValue(FIELD_USER, jsonObject.get("user").isString().stringValue());
			}
			if (jsonObject.containsKey("password")) {
				currentVm.setValue(FIELD_PASSWORD, jsonObject.get("password").isString().stringValue());
			}
			if (jsonObject.containsKey("from")) {
				currentVm.setValue(FIELD_FROM, jsonObject.get("from").isString().stringValue());
			}
			if (jsonObject.containsKey("isSsl")) {
				currentVm.setValue(FIELD_IS_SSL, jsonObject.get("isSsl").isBoolean().booleanValue());
			}
			if (jsonObject.containsKey("isStartTLS")) {
				currentVm.setValue(FIELD_IS_STARTTLS, jsonObject.get("isStartTLS").isBoolean().booleanValue());
			}
			if (jsonObject.containsKey("isLotus")) {
				currentVm.setValue(FIELD_IS_LOTUS, jsonObject.get("isLotus").isBoolean().booleanValue());
			}
			if (jsonObject.containsKey("composeMailURL")) {
				currentVm.setValue(FIELD_COMPOSE_MAIL_URL, jsonObject.get("composeMailURL").isString().stringValue());
				// The compose option is not stored; it is derived again from the stored URL.
				currentVm.setValue(FIELD_COMPOSE_MAIL, CxfMailServer.getComposeMailOption(currentVm.getValueAsString(FIELD_COMPOSE_MAIL_URL)));
			}
			if (jsonObject.containsKey("tempo")) {
				currentVm.setValue(FIELD_SEND_TEMPO, (int) jsonObject.get("tempo").isNumber().doubleValue());
			}
		} catch (Exception ex) {
			// A failure, such as a key holding another JSON type, stops loading at that key;
			// fields set before it keep their new values.
			CxfClientUtils.say(ex.getMessage());
		}
	}

	/**
	 * Sauvegarde de la configuration courante
	 */
	protected void saveConfigMail() {

		// Valider le formulaire
		if (!currentVm.validate()) {
			// validate covers both forms because they share currentVm; failing stops before any
			// JSON is built.
			return;
		}

		// Construire la configuration de mail
		String jsonMailConfig = getMailConfigAsJSON();
		// null means getMailConfigAsJSON has already shown the error, so nothing more is reported
		// here.
		if (jsonMailConfig == null) {
			return;
		}

		// Enregistrer la configuration de mail
		CXServicesUtils.getConnectionService().saveMailConfig(profilId, jsonMailConfig, new CxfAsyncCallback<Void>() {
			@Override
			protected void doOnSuccess(Void result) {

				// On recupere l'URL de lancement du client de messagerie
				CxfClientUtils.getConnectedUser().getRights().put("composeMailUrl", currentVm.getValueAsString(FIELD_COMPOSE_MAIL_URL));

				// The callback is optional and runs only after a successful save.
				if (onSaveCallback != null) {
					onSaveCallback.execute();
				}
				destroy();
			}
		});
	}

	/**
	 * Execution d'un test de communication vers le serveur mail
	 */
	private void executeTest() {

		// Valider le formulaire
		if (!currentVm.validate()) {
			return;
		}

		// Construire la configuration de mail
		String jsonMailConfig = getMailConfigAsJSON();
		if (jsonMailConfig == null) {
			return;
		}

		// Executer le test de connectivite
		CXServicesUtils.getConnectionService().testMailConfig(jsonMailConfig, new CxfAsyncCallback<Void>() {
			@Override
			protected void doOnSuccess(Void result) {
				showSuccess();
			}
		});

	}

	/**
	 * Recuperation de la configuration de mail au format JSON a partir du Form
	 */
	private String getMailConfigAsJSON() {
		try {
			JSONObject jsonObject = new JSONObject();
			// Host, port, from, the three flags and composeMailURL are always written, while user
			// and password are added only when set.
			jsonObject.put("host", new JSONString(currentVm.getValueAsString(FIELD_HOST)));
			// Integer.parseInt throws on an empty or non-numeric port; the catch below shows the
			// message and returns null, so both callers stop.
			jsonObject.put("port", new JSONNumber(Integer.parseInt(currentVm.getValueAsString(FIELD_PORT))));
			if (currentVm.getValue(FIELD_USER) != null) {
				jsonObject.put("user", new JSONString(currentVm.getValueAsString(FIELD_USER)));
			}
			if (currentVm.getValue(FIELD_PASSWORD) != null) {
				jsonObject.put("password", new JSONString(currentVm.getValueAsString(FIELD_PASSWORD)));
			}
			jsonObject.put("from", new JSONString(currentVm.getValueAsString(FIELD_FROM)));
			// Checkbox values are read as strings and compared with "true" ignoring case, so null
			// or any other text gives false.
			jsonObject.put("isSsl", JSONBoolean.getInstance("true".equalsIgnoreCase(currentVm.getValueAsString(FIELD_IS_SSL))));
			jsonObject.put("isStartTLS", JSONBoolean.getInstance("true".equalsIgnoreCase(currentVm.getValueAsString(FIELD_IS_STARTTLS))));
			jsonObject.put("isLotus", JSONBoolean.getInstance("true".equalsIgnoreCase(currentVm.getValueAsString(FIELD_IS_LOTUS))));
			jsonObject.put("composeMailURL", new JSONString(currentVm.getValueAsString(FIELD_COMPOSE_MAIL_URL)));
			// The tempo key is written only when the field has a value other than "0"; otherwise
			// it is left out of the JSON.
			if (currentVm.getValue(FIELD_SEND_TEMPO) != null && !"0".equals(currentVm.getValue(FIELD_SEND_TEMPO))) {
				jsonObject.put("tempo", new JSONNumber(Integer.parseInt(currentVm.getValueAsString(FIELD_SEND_TEMPO))));
			}

			return jsonObject.toString();
		} catch (Exception ex) {
			CxfClientUtils.say(ex.getMessage());
			return null;
		}
	}

}
