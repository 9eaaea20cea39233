/*
 * Keeps two process-wide registries of role settings, one for configurations and one for hidden
 * fields. Each registry is a lazily created instance of this map, keyed by setting key. The
 * configurations registry is seeded with three look settings, all with value "0", on first access.
 * The add methods store entries directly, while the get methods hand out copies built with
 * initFrom, so callers cannot change the registered entries.
 */
package com.jalreria.framework.shared;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CxfRoleConfigurations extends HashMap<String, CxfRoleConfigurationInfo> implements Serializable {
	private static final long serialVersionUID = 1L;
	private static CxfRoleConfigurations roleConfigurationsSingleton = null;
	private static CxfRoleConfigurations hiddenFieldsSingleton = null;
	private static CxfRoleConfigurations getConfigurationsBase(){
		if (roleConfigurationsSingleton == null) {
			// The singleton is assigned before seeding because addConfiguration calls back into
			// this method. The nested call then finds the instance and returns it instead of
			// creating another.
			roleConfigurationsSingleton = new CxfRoleConfigurations();
	    	// interface look default values
			addConfiguration(new CxfRoleConfigurationInfo().setKey("cxf.look.interface").setValuesKey("cxf.look.interface").setValue("0"));
			addConfiguration(new CxfRoleConfigurationInfo().setKey("cxf.look.hideMenuBar").setValuesKey("all.noyes").setValue("0"));
			addConfiguration(new CxfRoleConfigurationInfo().setKey("cxf.look.arborescence").setValuesKey("cxf.look.arborescence").setValue("0"));
	    	
		}
		return roleConfigurationsSingleton;
	} // getConfigurationsBase()
	private static CxfRoleConfigurations getHiddenFieldsBase(){
		if (hiddenFieldsSingleton == null) {
			hiddenFieldsSingleton = new CxfRoleConfigurations();
		}
		return hiddenFieldsSingleton;
	} // getHiddenFieldsBase();
	// methods
	public static void addConfiguration(CxfRoleConfigurationInfo roleConfiguration){
		// A later entry with the same key replaces the earlier one, which is how a seeded default
		// can be overridden.
		getConfigurationsBase().put(roleConfiguration.getKey(), roleConfiguration);
	} // addConfiguration();
	public static void addHiddenField(CxfRoleConfigurationInfo hiddenField){
		getHiddenFieldsBase().put(hiddenField.getKey(), hiddenField);
	} // addHiddenField();
	// reset with default values
	public static Map<String, CxfRoleConfigurationInfo> getDefaultConfigurations(){
    	// Each entry is copied into a new map, so changing the result leaves the registry as it
    	// was. Ids are not carried over.
    	Map<String, CxfRoleConfigurationInfo> result = new HashMap<String, CxfRoleConfigurationInfo>();
    	for (String key: getConfigurationsBase().keySet()){
	    	result.put(key, new CxfRoleConfigurationInfo().initFrom(getConfigurationsBase().get(key)));
    	}
    	return result;
	} // getDefaultConfigurations()
	// hidden fields
	public static Map<String, CxfRoleConfigurationInfo> getHiddenFields(){
    	Map<String, CxfRoleConfigurationInfo> result = new HashMap<String, CxfRoleConfigurationInfo>();
    	for (String key: getHiddenFieldsBase().keySet()){
	    	result.put(key, new CxfRoleConfigurationInfo().initFrom(getHiddenFieldsBase().get(key)));
    	}
    	return result;
	} // getHiddenFields()
	// get value 
    public static String getConfigValue(String key) {
    	// Returns null both for an unknown key and for a key whose stored value is null.
    	if (getConfigurationsBase().containsKey(key)) return getConfigurationsBase().get(key).getValue();
		return null;
	} // getConfigValue();
}
