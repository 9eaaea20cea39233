package com.dorvedex.chronolist.test;

import com.dorvedex.chronolist.server.AppServerInit;
import com.dorvedex.chronolist.business.CdsScreenBusiness;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.dorvedex.chronolist.web.servlets.CdsMenuServletImpl;
import com.jalreria.framework.business.CxsInternationalizationBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.shared.CxfSharedUtils.DataType;
import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.jalreria.framework.test.CxfTestSchema;
import com.jalreria.framework.test.CxfTestWeb;
import com.jalreria.framework.web.CxfWebUtils;

import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The application's schema for the tests: AppServerInit registers its mapping, changelog and
 * extensions, then the framework's test schema starts behind the licence check.
 */
public final class AppTestSchema {

	public static final String APP_MAPPING = "/com/dorvedex/chronolist/business/dao/mapping/database.xml";

	private AppTestSchema() {
	}

	public static CxfSchemaContext start() throws Exception {
		// AppServerInit runs first so that the mapping, changelog and extensions are registered
		// when the schema starts.
		AppServerInit.init();
		return CxfTestSchema.start(APP_MAPPING);
	}

	/** a session of the administrator who designs the application, in French */
	public static CxfSessionContext designerSession() throws Exception {
		CxuProfilInfo admin = new CxuProfilInfo(1, "admin", 1, 0);
		// The designer is an administrator, and its language is French.
		admin.setAdmin(true);
		admin.setLangueAbrev("fr");
		CxfSessionContext session = CxfTestSchema.newSessionContext();
		session.setUser(admin);
		return session;
	}

	public static CxfBusinessContext designer() throws Exception {
		return new CxfBusinessContext(designerSession());
	}

	/** a request of a new HTTP session of the designer, as the logon leaves it (with the translations of the database) */
	public static HttpServletRequest designerRequest() throws Exception {
		HttpSession session = CxfTestWeb.session("designer");
		CxfSessionContext sessionContext = designerSession();
		// The database translations are loaded into the session's map, as a logon does, so menu
		// titles and messages resolve.
		sessionContext.getTraduct().putAll(new CxsInternationalizationBusiness(new CxfBusinessContext(sessionContext)).getMessagesForCurrentLocale());
		CxfWebUtils.setSessionContext(session, sessionContext);
		return CxfTestWeb.request(session, Collections.<String, String>emptyMap());
	}

	/** the menu servlet the client asks for its dynamic menu, on the session of the request */
	public static CdsMenuServletImpl menuService(final HttpServletRequest request) {
		// The servlet reads the session through getRequest, so this override ties it to the given
		// request.
		return new CdsMenuServletImpl() {
			private static final long serialVersionUID = 1L;

			@Override
			protected HttpServletRequest getRequest() {
				return request;
			}
		};
	}

	/** the titles of the menus in their order, sub-menus in brackets: "A[A1 A2] B" */
	public static String titles(Collection<XMLMenuDesc> menus) {
		StringBuilder sb = new StringBuilder();
		for (XMLMenuDesc menu : menus)
			sb.append(sb.length() == 0 ? "" : " ").append(menu.getTitleKey()).append(menu.getSousMenus().isEmpty() ? "" : "[" + titles(menu.getSousMenus()) + "]");
		return sb.toString();
	}

	/** a menu of a designed screen */
	public static CdsMenuInfo menu(String name, CdsScreenInfo screen, CdsMenuInfo parent, int openMode, int position) {
		// The menu is built but not added; the caller saves it.
		CdsMenuInfo menu = new CdsMenuInfo();
		menu.setNom(name);
		menu.setScreen(screen);
		menu.setParent(parent);
		menu.setOpenMode(openMode);
		menu.setPosition(position);
		return menu;
	}

	/** a designed screen, added */
	public static CdsScreenInfo screen(CxfBusinessContext context, String name, int type, CdsTableInfo table) throws Exception {
		CdsScreenInfo screen = new CdsScreenInfo();
		screen.setNom(name);
		screen.setType(type);
		screen.setCdsTable(table);
		// The screen content is an empty JSON array: a screen with nothing on it.
		screen.setContent("{\"jsonArray\":[]}");
		// The screen is saved here so that menus can refer to a stored screen.
		new CdsScreenBusiness(context).add(screen);
		return screen;
	}

	/** a field of a designed table */
	public static CdsTableFieldInfo field(String name, DataType type, int length) {
		CdsTableFieldInfo field = new CdsTableFieldInfo();
		field.setNameAPP(name);
		// The data type is stored as its int value.
		field.setDataTypeAPP(type.asInt());
		field.setDataLengthAPP(length);
		return field;
	}

	/** a designed table, titled and searched by its first field */
	public static CdsTableInfo table(String name, CdsTableFieldInfo... fields) {
		// The table is built but not added.
		CdsTableInfo table = new CdsTableInfo();
		table.setNomAPP(name);
		// The first field titles and searches the table, so at least one field is needed. With
		// none, fields[0] throws ArrayIndexOutOfBoundsException.
		table.setTitleField(fields[0].getNameAPP());
		table.setRechField(fields[0].getNameAPP());
		for (CdsTableFieldInfo field : fields)
			table.addField(field);
		return table;
	}
}
