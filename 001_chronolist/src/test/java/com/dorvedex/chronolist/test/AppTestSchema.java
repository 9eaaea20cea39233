package com.dorvedex.chronolist.test;

import com.dorvedex.chronolist.server.AppServerInit;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.shared.CxfSharedUtils.DataType;
import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.jalreria.framework.test.CxfTestSchema;

/**
 * The application's schema for the tests: AppServerInit registers its mapping, changelog and
 * extensions, then the framework's test schema starts behind the licence check.
 */
public final class AppTestSchema {

	public static final String APP_MAPPING = "/com/dorvedex/chronolist/business/dao/mapping/database.xml";

	private AppTestSchema() {
	}

	public static CxfSchemaContext start() throws Exception {
		AppServerInit.init();
		return CxfTestSchema.start(APP_MAPPING);
	}

	/** a session of the administrator who designs the application, in French */
	public static CxfSessionContext designerSession() throws Exception {
		CxuProfilInfo admin = new CxuProfilInfo(1, "admin", 1, 0);
		admin.setAdmin(true);
		admin.setLangueAbrev("fr");
		CxfSessionContext session = CxfTestSchema.newSessionContext();
		session.setUser(admin);
		return session;
	}

	public static CxfBusinessContext designer() throws Exception {
		return new CxfBusinessContext(designerSession());
	}

	/** a field of a designed table */
	public static CdsTableFieldInfo field(String name, DataType type, int length) {
		CdsTableFieldInfo field = new CdsTableFieldInfo();
		field.setNameAPP(name);
		field.setDataTypeAPP(type.asInt());
		field.setDataLengthAPP(length);
		return field;
	}

	/** a designed table, titled and searched by its first field */
	public static CdsTableInfo table(String name, CdsTableFieldInfo... fields) {
		CdsTableInfo table = new CdsTableInfo();
		table.setNomAPP(name);
		table.setTitleField(fields[0].getNameAPP());
		table.setRechField(fields[0].getNameAPP());
		for (CdsTableFieldInfo field : fields)
			table.addField(field);
		return table;
	}
}
