/*
 * Converts user profiles between the GWT-RPC info object CxsProfilInfo and SmartGWT records, for a
 * client-side data source. One shared instance is created lazily by getInstance, and the nested
 * Factory destroys and clears it so that the next call builds a new one. The constructor registers
 * the profile columns and then joined columns from the language and application-license data
 * sources. The copy methods come in levels, each building on the one below. Mini copies id and
 * logon ID, and only adds the scalar columns and options. Detail adds the nested role, univers and
 * update-group arrays, and copyValues adds the language and license parts.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.CxfSharedCxsProfil;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.CxsLangueInfo;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.jalreria.framework.shared.info.CxsProfilUniversInfo;
import com.jalreria.framework.shared.info.CxsProfilUpdateGroupInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.jalreria.framework.shared.info.CxsUniversInfo;
import com.jalreria.framework.shared.info.CxsUpdateGroupInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsProfilDS extends CxfGenericGwtRpcDataSource<CxsProfilInfo, CxsProfilServiceAsync> {

	public static final String PRO_ID 								= "cxsPro_id";
	public static final String PRO_LOGON_ID 					= "cxsPro_logonID";
	public static final String PRO_TYPE 							= "cxsPro_type";
	public static final String PRO_USER_TYPE 					= "cxsPro_userType";
	public static final String PRO_USER_INTERFACE 		= "cxsPro_userInterface";
	public static final String PRO_USER_ID 						= "cxsPro_userId";
	public static final String PRO_USER_NAME 					= "cxsPro_userName";
	public static final String PRO_SECURITY_QUESTION 	= "cxsPro_securityQuestion";
	public static final String PRO_SECURITY_ANSWER 		= "cxsPro_securityAnswer";
	public static final String PRO_OPTIONS 						= "cxsPro_options";
	public static final String PRO_EXPIRE_DATE 				= "cxsPro_expireDate";
	public static final String PRO_ROLES 							= "cxsPro_roles";
	public static final String PRO_UNIVERS 						= "cxsPro_univers";
	public static final String PRO_UPDATE_GROUPS 			= "cxsPro_updateGroups";
	public static final String PRO_IS_ADMIN 					= "cxsPro_isAdmin";
	public static final String PRO_IS_PORTAIL 				= "cxsPro_isPortail";
	
	public static final String PRO_OPTION_DATEFORMAT 			= "cxsPro_optionDateFormat";
	public static final String PRO_OPTION_TIMEZONE 				= "cxsPro_optionTimezone";
	public static final String PRO_OPTION_WELCOME_ACTION 	= "cxsPro_optionWelcomeAction";
	public static final String PRO_OPTION_LOOK 							= "cxsPro_optionLook";
	public static final String PRO_OPTION_BG_COLOR_APP 			= "cxsPro_optAppBgColor";
	public static final String PRO_OPTION_BG_COLOR_HEADER 	= "cxsPro_optHeaderBgColor";
	public static final String PRO_OPTION_BG_COLOR_MENUS 		= "cxsPro_optMenusBgColor";
	public static final String PRO_OPTION_BG_COLOR_FAVORIS 	= "cxsPro_optFavBgColor";

	/**
	 * Shared by getInstance and Factory: null until the first getInstance call, and set back to
	 * null by resetDS.
	 */
	private static CxsProfilDS instance = null;
	public static CxsProfilDS getInstance() {
		if (instance == null) instance = new CxsProfilDS("cxsProfilDS");
		return instance;
	}
	/**
	 * Gives access to the data source through IDSFactory. After resetDS, the next getDS call
	 * builds a fresh instance. Calling resetDS when nothing has been built does nothing.
	 */
	public static class Factory implements IDSFactory {
		@Override
		public void resetDS() {
			if (instance == null) return;
			instance.destroy();
			instance = null;
		}
		@Override
		public CxfGwtRpcDataSource getDS() {
			return CxsProfilDS.getInstance();
		}
	}
	
	/**
	 * Protected, so callers go through getInstance. The profile's own fields are set first, then
	 * the language and license fields are added with the arguments 1 and 2. Those joined fields
	 * are why copyValues can read language and license values from the same flat record.
	 */
	protected CxsProfilDS(String id) {
		super(id);
		setTableFields(generateAllFields());
		addCXFields(CxsLangueDS.generateAllFields(), 1, "cxsLangue");
		addCXFields(CxsApplicationLicenseDS.generateAllFields(), 2, "cxsApplicationLicense");
	}
	public static List<DataSourceField> generateAllFields() {
		// Copies the map's values into a new list, so callers get a list they can change without
		// touching the map.
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsProfil");    
    return new ArrayList<DataSourceField>(generatedFieldsMap.values());
		}

	@Override
	public CxsProfilServiceAsync getServiceAsync() {
		// Calls GWT.create on every invocation to obtain the async proxy of CxsProfilService.
		return (CxsProfilServiceAsync) GWT.create(CxsProfilService.class);
	}
	@Override
	public CxsProfilInfo getNewDataObjectInstance() {
		return new CxsProfilInfo();
	}
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	@Override
	public String getCxPKAttribute() {
		return PRO_ID;
	}
	/**
	 * The logon ID, not the user name, serves as the title attribute.
	 */
	@Override
	public String getCxTitleAttribute() {
		return PRO_LOGON_ID;
	}
	@Override
	public String getCxObjectName() {
		return "cxsProfil";
	}
	@Override
	public void copyTableMini(Record from, CxsProfilInfo to) {
		if (from == null || to == null)
			return;
		// The id is set only when the attribute is present, so a record without an id leaves the
		// object's current id in place instead of reading an int from a missing value.
		if (from.getAttributeAsString(PRO_ID) != null)
			to.setId(from.getAttributeAsInt(PRO_ID));
		to.setLogonID(from.getAttributeAsString(PRO_LOGON_ID));
	}
	@Override
	public void copyTableOnly(Record from, CxsProfilInfo to) {
		if (from == null || to == null)
			return;
		if (from.getAttributeAsString(PRO_ID) != null)
			to.setId(from.getAttributeAsInt(PRO_ID));
		to.setLogonID(from.getAttributeAsString(PRO_LOGON_ID));
		if (from.getAttributeAsString(PRO_USER_TYPE) != null)
			to.setUserType(from.getAttributeAsInt(PRO_USER_TYPE));
		if (from.getAttributeAsString(PRO_USER_INTERFACE) != null)
			to.setUserInterface(from.getAttributeAsInt(PRO_USER_INTERFACE));
		if (from.getAttributeAsString(PRO_USER_ID) != null)
			to.setUserId(from.getAttributeAsInt(PRO_USER_ID));
		to.setUserName(from.getAttributeAsString(PRO_USER_NAME));
		// The record's PRO_TYPE value is not read in this direction, while
		// copyTableOnly(CxsProfilInfo, Record) writes PRO_TYPE from getType. A record taken
		// through an object and back therefore carries 0 for PRO_TYPE.
		to.setType(0);  //  Au lieu d'utiliser PRO_TYPE
		
		// setIsAdmin and setIsPortail take no argument and are called only for a present, true
		// attribute. A false or missing flag leaves whatever the object already holds.
		if (from.getAttributeAsString(PRO_IS_ADMIN) != null && from.getAttributeAsBoolean(PRO_IS_ADMIN)) {
			to.setIsAdmin();
    }
		if (from.getAttributeAsString(PRO_IS_PORTAIL) != null && from.getAttributeAsBoolean(PRO_IS_PORTAIL)) {
			to.setIsPortail();
		}				
		to.setSecurityQuestion(from.getAttributeAsString(PRO_SECURITY_QUESTION));
		to.setSecurityAnswer(from.getAttributeAsString(PRO_SECURITY_ANSWER));
		to.setOptions(from.getAttributeAsString(PRO_OPTIONS));
		// The expiry date is passed through the inherited validateDate only when the attribute
		// exists. Otherwise the object's date is untouched.
		if (from.getAttributeAsString(PRO_EXPIRE_DATE) != null)
			to.setExpireDate(validateDate(from.getAttributeAsDate(PRO_EXPIRE_DATE)));
	}
	@Override
	public void copyTableDetail(Record from, CxsProfilInfo to) {
		if (from == null || to == null)
			return;
		// The scalar columns are copied first. Each nested array is then read only if its
		// attribute exists, so a record without roles leaves the object's role list as it was.
		copyTableOnly(from, to);
		if (from.getAttribute(PRO_ROLES) != null) {
			// Roles go through CxsRoleDS.copyTableOnly, so all of their scalar columns are copied.
			// Univers and update groups below only get copyTableMini.
			Record[] arrRoles = from.getAttributeAsRecordArray(PRO_ROLES);
			for (int i = 0; i < arrRoles.length; i++) {
				CxsRoleInfo role = new CxsRoleInfo();
				CxsRoleDS.getInstance().copyTableOnly(arrRoles[i], role);
				to.addRole(role);
			}
		}
		if (from.getAttribute(PRO_UNIVERS) != null) {
			Record[] arrUnivers = from.getAttributeAsRecordArray(PRO_UNIVERS);
			for (int i = 0; i < arrUnivers.length; i++) {
				CxsProfilUniversInfo profilUnivers = new CxsProfilUniversInfo();
				// Each univers record becomes a link object that holds a new CxsUniversInfo filled
				// by copyTableMini. Only the univers side of the link is set.
				profilUnivers.setUnivers(new CxsUniversInfo());
				CxsUniversDS.getInstance().copyTableMini(arrUnivers[i], profilUnivers.getUnivers());
				to.addProfilUnivers(profilUnivers);
			}
		}		
		if (from.getAttribute(PRO_UPDATE_GROUPS) != null) {
			Record[] arrUpdateGroups = from.getAttributeAsRecordArray(PRO_UPDATE_GROUPS);
			for (int i = 0; i < arrUpdateGroups.length; i++) {
				// Same pattern as univers: a new CxsUpdateGroupInfo is placed in the link before
				// it is filled, because copyTableMini returns early on a null target.
				CxsProfilUpdateGroupInfo profilUpdateGroup = new CxsProfilUpdateGroupInfo();
				profilUpdateGroup.setUpdateGroup(new CxsUpdateGroupInfo());
				CxsUpdateGroupDS.getInstance().copyTableMini(arrUpdateGroups[i], profilUpdateGroup.getUpdateGroup());
				to.addProfilUpdateGroup(profilUpdateGroup);
			}
		}
	}
	@Override
	public void copyTableMini(CxsProfilInfo from, Record to) {
		if (from == null || to == null)
			return;
		// Writes only the two attributes that getCxPKAttribute and getCxTitleAttribute name.
		to.setAttribute(PRO_ID, from.getId());
		to.setAttribute(PRO_LOGON_ID, from.getLogonID());
	}
	@Override
	public void copyTableOnly(CxsProfilInfo from, Record to) {
		if (from == null || to == null)
			return;
		to.setAttribute(PRO_ID, from.getId());
		to.setAttribute(PRO_LOGON_ID, from.getLogonID());
		to.setAttribute(PRO_TYPE, from.getType());
		to.setAttribute(PRO_USER_TYPE, from.getUserType());
		to.setAttribute(PRO_USER_INTERFACE, from.getUserInterface());
		to.setAttribute(PRO_USER_ID, from.getUserId());
		to.setAttribute(PRO_USER_NAME, from.getUserName());
		to.setAttribute(PRO_SECURITY_QUESTION, from.getSecurityQuestion());
		to.setAttribute(PRO_SECURITY_ANSWER, from.getSecurityAnswer());
		to.setAttribute(PRO_OPTIONS, from.getOptions());
		to.setAttribute(PRO_EXPIRE_DATE, from.getExpireDate());		
		to.setAttribute(PRO_IS_ADMIN, from.getIsAdmin());		
		to.setAttribute(PRO_IS_PORTAIL, from.getIsPortail());		
		
		// explode is run on the info object before the eight option getters are read. Moving it
		// below them would write the option values as they stood before the call.
		CxfSharedCxsProfil.explode(from);      
		to.setAttribute(PRO_OPTION_DATEFORMAT, from.getOptionDateFormat());
		to.setAttribute(PRO_OPTION_TIMEZONE, from.getOptionTimezone());
		to.setAttribute(PRO_OPTION_WELCOME_ACTION, from.getOptionWelcomeAction());
		to.setAttribute(PRO_OPTION_LOOK, from.getOptionLook());
		to.setAttribute(PRO_OPTION_BG_COLOR_APP, from.getBgColorAPP());
		to.setAttribute(PRO_OPTION_BG_COLOR_HEADER, from.getBgColorHEADER());
		to.setAttribute(PRO_OPTION_BG_COLOR_MENUS, from.getBgColorMENUS());
		to.setAttribute(PRO_OPTION_BG_COLOR_FAVORIS, from.getBgColorFAVORIS());
	}
	@Override
	public void copyTableDetail(CxsProfilInfo from, Record to) {
		if (from == null || to == null)
			return;
		copyTableOnly(from, to);
		// Each array is written only for a non-null, non-empty list, so an empty list leaves the
		// record's attribute as it was rather than setting an empty array.
		if (from.getRoles() != null && from.getRoles().size() > 0) {
			// The array is sized from the list, and i follows the loop, so entries keep the list's
			// order. For example, three roles fill indexes 0, 1 and 2.
			Record[] arrRoles = new Record[from.getRoles().size()];
			int i = 0;
			for (CxsRoleInfo role : from.getRoles()) {
				arrRoles[i] = new ListGridRecord();
				CxsRoleDS.getInstance().copyTableOnly(role, arrRoles[i]);
				i++;
			}
			// The cast selects the setAttribute overload that takes a DataClass array, so the
			// nested records are stored as records.
			to.setAttribute(PRO_ROLES, (DataClass[]) arrRoles);
		}
		if (from.getUnivers() != null && from.getUnivers().size() > 0) {
			Record[] arrUnivers = new Record[from.getUnivers().size()];
			int i = 0;
			for (CxsProfilUniversInfo profilUnivers : from.getUnivers()) {
				arrUnivers[i] = new ListGridRecord();
				// Only the univers side of each link is written, through copyTableMini. The link's
				// own fields are not carried into the record.
				CxsUniversDS.getInstance().copyTableMini(profilUnivers.getUnivers(), arrUnivers[i]);
				i++;
			}
			to.setAttribute(PRO_UNIVERS, (DataClass[]) arrUnivers);
		}
		if (from.getUpdateGroups() != null && from.getUpdateGroups().size() > 0) {
			Record[] arrUpdateGroups = new Record[from.getUpdateGroups().size()];
			int i = 0;
			for (CxsProfilUpdateGroupInfo profilUpdateGroup : from.getUpdateGroups()) {
				arrUpdateGroups[i] = new ListGridRecord();
				CxsUpdateGroupDS.getInstance().copyTableMini(profilUpdateGroup.getUpdateGroup(), arrUpdateGroups[i]);
				i++;
			}
			to.setAttribute(PRO_UPDATE_GROUPS, (DataClass[]) arrUpdateGroups);
		}
	}
	@Override
	public void copyValues(Record from, CxsProfilInfo to) {
		if (from == null || to == null)
			return;
		// Language and license values are read from the same flat record, using the joined fields
		// added in the constructor. A new language object is always created.
		copyTableDetail(from, to);
    to.setCxsLangue(new CxsLangueInfo());
		CxsLangueDS.getInstance().copyTableOnly(from, to.getCxsLangue());
		// The license object is created only when the record carries cxsApp_id. Without it, the
		// object's current license reference is kept.
		if (from.getAttributeAsString("cxsApp_id") != null) {
		  to.setCxsApplicationLicense(new CxsApplicationLicenseInfo());
		  CxsApplicationLicenseDS.getInstance().copyTableOnly(from, to.getCxsApplicationLicense());
		}
	}
	@Override
	public void copyValuesList(CxsProfilInfo from, Record to) {
		if (from == null || to == null)
			return; 
		// Unlike copyValues, no role, univers or update-group arrays are written, and only the
		// mini fields of language and license are added.
		copyTableOnly(from, to);
		CxsLangueDS.getInstance().copyTableMini(from.getCxsLangue(), to);
		CxsApplicationLicenseDS.getInstance().copyTableMini(from.getCxsApplicationLicense(), to);
	}
  @Override
	public void copyValues(CxsProfilInfo from, Record to) {
		if (from == null || to == null)
			return;
		// Only the mini fields of language and license are written here, while copyValues(Record,
		// CxsProfilInfo) reads them back with copyTableOnly.
		copyTableDetail(from, to);
		CxsLangueDS.getInstance().copyTableMini(from.getCxsLangue(), to);
		CxsApplicationLicenseDS.getInstance().copyTableMini(from.getCxsApplicationLicense(), to);
	}

}
