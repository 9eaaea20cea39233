/*
 * Accumulates access rights per object name as a bit mask: create, update and delete each have a
 * direct bit and a restricted "executing" bit, and there is one view bit. addObjectAccessRights
 * ORs in bits from a letter code and from the rights maps of a DatabaseConfig, so rights only ever
 * grow. rightToString and rightToInt convert between these masks and four-letter strings.
 */
package com.jalreria.framework.server.context;

import com.jalreria.framework.business.dao.mapping.DatabaseConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Arbre des droits d'accès.
 *
 * Nom clé + flag
 *
 */
public class CxfRightsTree {

	// Bits
	public static final int DIRECT_CREATE_RIGHT =  0x01;			// Créer
	public static final int EXECUTING_CREATE_RIGHT =  0x02;		// Restreint
	public static final int DIRECT_UPDATE_RIGHT =  0x04;			// Modifier
	public static final int EXECUTING_UPDATE_RIGHT =  0x08;		// Restreint
	public static final int DIRECT_DELETE_RIGHT =  0x10;			// Supprimer
	public static final int EXECUTING_DELETE_RIGHT =  0x20;		// Restreint
	public static final int VIEW_RIGHT =  0x40;									// Visualiser


	private final Map<String,Integer> rightsMap = new HashMap<String,Integer>();

	/**
	 * Merges every entry of the given map, not just one object, ORing each value into any existing
	 * mask; a null map is ignored.
	 */
	private void addRight(Map<String, Integer> suplimentar) {
		if (suplimentar == null) {
 return;
		}
		for (String objName : suplimentar.keySet()) {
			int t = rightsMap.containsKey(objName) ? rightsMap.get(objName) :0;
			int s = suplimentar.containsKey(objName) ? suplimentar.get(objName) :0;
			rightsMap.put(objName, t | s);
		}
	}

	private void addRight(String objName, Integer suplimentar) {
		int t = rightsMap.containsKey(objName) ? rightsMap.get(objName) :0;
		rightsMap.put(objName, t | suplimentar);
	}

	public boolean existObjectAccessRights(String objName) {
		return rightsMap.containsKey(objName);
	}


	/**
	 * @param pDBCfg Config BD
	 * @param objName Nom de la classe traitée.
	 * @param aCUVD Droit : 1 à 4 caractères CUVD.<ul>
	 * <li>C : Créer</li>
	 * <li>U : Modifer Update</li>
	 * <li>V : Visualiser View</li>
	 * <li>D : Supprimer Delete</li>
	 * </ul>
	 */
	public void addObjectAccessRights(DatabaseConfig pDBCfg, String objName, String aCUVD) {
		// Letters are matched case-sensitively, so "cv" adds nothing. Only the direct bits come
		// from the letters, and "C" and "U" both merge the same create/update map.
		if (aCUVD.contains("C")) {
			addRight(objName, DIRECT_CREATE_RIGHT);
			addRight(pDBCfg.getCreateUpdateXmlRights().get(objName));
		}
		if (aCUVD.contains("U")) {
			addRight(objName, DIRECT_UPDATE_RIGHT);
			addRight(pDBCfg.getCreateUpdateXmlRights().get(objName));
		}
		if (aCUVD.contains("D")) {
			addRight(objName, DIRECT_DELETE_RIGHT);
			addRight(pDBCfg.getDeleteXmlRights().get(objName));
		}
		if (aCUVD.contains("V")) {
			addRight(objName, VIEW_RIGHT);
			addRight(pDBCfg.getViewXmlRights().get(objName));
		}
	}

	public Map<String, String> getAsString() {
		Map<String, String> result = new HashMap<String, String>();
		for (String objName : rightsMap.keySet()) {
			result.put("o." + objName, rightToString(rightsMap.get(objName)));
		}
		return result;
	}

	/**
	 * At each position an upper-case letter means the direct bit, lower-case means only the
	 * executing bit, and 'x' means neither. For example, 0x4B (bits 0x01, 0x02, 0x08, 0x40) gives
	 * "CuxV".
	 */
	public static String rightToString(Integer aDroit) {
		return new String(new char[]{
 (aDroit & 0x01) != 0 ? 'C' : (aDroit & 0x02) != 0 ? 'c' :'x'
 , (aDroit & 0x04) != 0 ? 'U' : (aDroit & 0x08) != 0 ? 'u' :'x'
 , (aDroit & 0x10) != 0 ? 'D' : (aDroit & 0x20) != 0 ? 'd' :'x'
 , (aDroit & 0x40) != 0 ? 'V' : 'x'
 });
	}

	/**
	 * Upper-case C, U or D sets both the direct and executing bits, lower-case sets only the
	 * executing one, and V matches in either case. "CuV" gives 0x03|0x08|0x40 = 0x4B, which
	 * rightToString turns back into "CuxV".
	 */
	public static int rightToInt(String aDroit) {
		int result = 0;
		result |= aDroit.contains("C") ?  0x03 : 0;
		result |= aDroit.contains("c") ?  0x02 : 0;
		result |= aDroit.contains("U") ?  0x0C : 0;
		result |= aDroit.contains("u") ?  0x08 : 0;
		result |= aDroit.contains("D") ?  0x30 : 0;
		result |= aDroit.contains("d") ?  0x20 : 0;
		result |= aDroit.toUpperCase().contains("V") ?0x40 : 0;
		return result;
	}

}
