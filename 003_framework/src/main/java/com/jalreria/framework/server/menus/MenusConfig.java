package com.jalreria.framework.server.menus;

import com.jalreria.framework.business.CxsApplicationLicenseBusiness;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomMenuInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

public class MenusConfig {  

	/**
	 * Logs through log4j; load failures are reported as fatal but do not propagate.
	 */
	private static Logger logger = Logger.getLogger(MenusConfig.class);
	
	/**
	 * Chargement des menus a l'etat brut. Aucune traduction n'a ete faite
	 * 
	 * @return les menus charges, ou une liste vide en cas d'erreur
	 */
	public static XMLMenus loadMenus() {
		logger.info("[loadMenus]");
		try {
	        // Any failure, including a missing resource, is caught and turned into an empty
	        // XMLMenus, so callers never receive null.
	        JAXBContext context = JAXBContext.newInstance(XMLMenus.class);
	        Unmarshaller unmarshaller = context.createUnmarshaller();
	        InputStream xmlStream = MenusConfig.class
					.getResourceAsStream("/com/jalreria/framework/server/menus/menus.xml");
	        XMLMenus xmlMenus = (XMLMenus) unmarshaller.unmarshal(xmlStream);
	        return xmlMenus;
		} catch (Exception e) {
			e.printStackTrace();
			logger.fatal("[loadMenus] error=" + e.getMessage());
		}		
		return new XMLMenus();
	}
	

	/**
	 * Chargement des menus a l'etat brut. Aucune traduction n'a ete faite
	 * 
	 * @param ressource Nom de la ressource a importer
	 * @return les menus charges, ou une liste vide en cas d'erreur
	 */
	public static XMLMenus loadMenusFrom(String ressource) {
		logger.info("[loadMenusFrom]");
		try {            
	        JAXBContext context = JAXBContext.newInstance(XMLMenus.class);
	        Unmarshaller unmarshaller = context.createUnmarshaller();
	        // The name is resolved by Class.getResourceAsStream: a leading slash means a
	        // classpath-absolute path, otherwise it is relative to this package.
	        InputStream xmlStream = MenusConfig.class
					.getResourceAsStream(ressource);
	        XMLMenus xmlMenus = (XMLMenus)unmarshaller.unmarshal(xmlStream);
	        return xmlMenus;
		} catch (Exception e) {
			e.printStackTrace();
			logger.fatal("[loadMenusFrom] error=" + e.getMessage());			
		}		
		return new XMLMenus();
	}
	
	
	/**
	 * Traduction de tous les libelles des menus	 
	 * 
	 * @param menus		Liste des menus a traduire
	 * @param traduct	TraductServer utilise pour la traduction des menus
	 */
	public static void traductMenus(Collection<XMLMenuDesc> menus, TraductServer traduct) throws CxfException {
		// Translates titles in place, recursing into sub-menus; at most one license menu per level
		// is removed, after the loop to avoid a concurrent modification.
		if (menus == null) return;
		
		XMLMenuDesc menuToRemove = null;
		
		for(XMLMenuDesc leMenu : menus) {
			if ("cxsApplicationLicense".equals(leMenu.getAction()) &&
				!CxsApplicationLicenseBusiness.canGenerate()) {
				// on n'affiche pas le menu car il n'est pas accessible
				menuToRemove = leMenu;
			}	
			if (leMenu.getTitleKey() != null) {
				// "!" marks a literal title: "!Help" becomes "Help" untranslated.
				if (leMenu.getTitleKey().startsWith("!")) {
					// le label n'est pas a traduire
					leMenu.setTitleKey(leMenu.getTitleKey().substring(1));
				} else if (leMenu.getTitleKey().indexOf(';') != -1) {
					// on demande le libelle d'un enumere. La syntaxe doit etre table;valueID
					String key =  leMenu.getTitleKey().substring(0, leMenu.getTitleKey().indexOf(';'));
					// "status;3" reads the enum label from key "status.values" with value 3; a
					// non-numeric value throws NumberFormatException.
					if (!key.endsWith(".values")) {
						key = key + ".values";
					}
					int value = Integer.parseInt(leMenu.getTitleKey().substring(leMenu.getTitleKey().indexOf(';') + 1));
							
					leMenu.setTitleKey(traduct.getValueMap(value, key));
				} else {
					leMenu.setTitleKey(traduct.getString(leMenu.getTitleKey()));
				}
			} else if (leMenu.getAction() != null) {
				// "order.create" strips ".create" to "order", translates it, lowercases its first
				// letter and inserts it into the "all.titreNew" template.
				if (leMenu.getAction().endsWith(".create")) {
					// c'est un bloc new
					String actionSansSuffix = leMenu.getAction().substring(0, leMenu.getAction().length() - "create".length() - 1);
					String objectName = traduct.getString(actionSansSuffix);
					
					// Assumes the translated name is non-empty; an empty string would make
					// substring(0, 1) throw.
					objectName = objectName.substring(0, 1).toLowerCase() + objectName.substring(1);
					
					leMenu.setTitleKey(traduct.getString("all.titreNew", objectName));
				} else if (leMenu.getAction().endsWith(".search")) {
					// c'est un bloc de recherche
					String actionSansSuffix = leMenu.getAction().substring(0, leMenu.getAction().length() - "search".length() - 1);
					String objectName = traduct.getString(actionSansSuffix);
					
					objectName = objectName.substring(0, 1).toLowerCase() + objectName.substring(1);
					
					leMenu.setTitleKey(traduct.getString("all.titreSearch", objectName));
				} else {
					// c'est une future action associee au menu
					leMenu.setTitleKey(traduct.getString(leMenu.getAction()));
				}				
			}
			if (leMenu.getSousMenus() != null) {
				traductMenus(leMenu.getSousMenus(), traduct);
			}			
		}
		if (menuToRemove != null) {
			menus.remove(menuToRemove);
		}
	}
	
	
	
	/**
	 * Suppression des menus standards se rapportant a un module si ce module n'est pas dans la liste
	 * transmise en parametre
	 * 
	 * @param menus			Liste des menus a traiter
	 * @param allModules	Liste des modules valides
	 */
	public static void menusSelonModules(Collection<XMLMenuDesc> menus, List<String> allModules) {
		// An empty or null module list means no restriction, so nothing is removed.
		if (allModules == null || allModules.size() == 0) {
			// l'utilisateur a acces a tous les menus standard
			return;
		}
		Collection<XMLMenuDesc> menuToRemove = new ArrayList<XMLMenuDesc>();
		
		for(XMLMenuDesc leMenu : menus) {
			boolean remove = false;
			
			String module = leMenu.getId();
			// For "m.sales.orders" the module is "sales"; ids without the n./m. prefix are never
			// removed here.
			if (CxsCustomMenuInfo.isStandardXmlMenu(module) && (module.startsWith("n.") || module.startsWith("m."))) {
				module = module.substring(2);
				if (module.indexOf(".") != -1) {
					module = module.substring(0, module.indexOf("."));
				}
				remove = !allModules.contains(module);				
			}
			
			if (remove) {
				menuToRemove.add(leMenu);
			} else {
				// Only kept menus are searched further; a removed menu takes its whole subtree
				// with it.
				if (leMenu.getSousMenus() != null && leMenu.getSousMenus().size() > 0) {
					menusSelonModules(leMenu.getSousMenus(), allModules);
				}				
			}			
		}
		// Removed after the loop because removing during iteration would break the iterator.
		if (menuToRemove != null && menuToRemove.size() > 0) {
			// on supprime les menus a masquer
			menus.removeAll(menuToRemove);
		}
	}
	
	
	
	
	/**
	 * Suppression des menus standards se rapportant a un modules pour l'utilisateur courant
	 * 
	 * @param menus		Liste des menus a traiter
	 * @param rights	Liste des rights : {id du menu} -> '1' si le menu est accessible
	 */
	public static void removeSelonRights(Collection<XMLMenuDesc> menus, Map<String, String> rights) {
		if (menus == null || menus.size() == 0) {
			return;
		}
		Collection<XMLMenuDesc> menuToRemove = new ArrayList<XMLMenuDesc>();
		
		for(XMLMenuDesc leMenu : menus) {
			String menuId = leMenu.getId();
			// Ids without an n./m. prefix are kept untouched and their sub-menus are not filtered.
			if (!menuId.startsWith("n.") && !menuId.startsWith("m.")) {
				continue;
			}
			menuId = menuId.substring(2);
			
			// A top-level id like "m.sales" is always kept; a deeper id like "m.sales.orders"
			// needs rights value "1" for its full id.
			if ((menuId.indexOf(".") == -1) || // menu general
					"1".equals(rights.get(leMenu.getId())) // menu particulier -> on verifie que l'utilisateur a droit dessus
					) {
				// a priori ce menu est accessible par l'utilisateur
				if (leMenu.getSousMenus() != null && leMenu.getSousMenus().size() > 0) {					
					removeSelonRights(leMenu.getSousMenus(), rights);
					// A parent left empty after filtering its children is hidden too, so users see
					// no empty sections.
					if (leMenu.getSousMenus().size() == 0) {
						// on supprime le menu parent
						menuToRemove.add(leMenu);
					}
				}				
				
			} else {
				// Il faut supprimer ce menu pour l'utilisateur courant
				menuToRemove.add(leMenu);
			}					
		}
		
		if (menuToRemove != null && menuToRemove.size() > 0) {
			// on supprime les menus a masquer
			menus.removeAll(menuToRemove);
		}
	}
	
}
