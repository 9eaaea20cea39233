package com.jalreria.framework.client.business;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Map;

/**
 * <p>The RemoteService to manage Miscellaneous</p>
 */
@RemoteServiceRelativePath(".cxuUtils") //$NON-NLS-1$
public interface CxuUtilsService extends RemoteService {

    /**
     * Returns the level of debugging
     *
     * @return level of debugging
     */
    public String getDebugLevel() throws CxfException;

    /**
     * Sets the level of debugging
     *
     * @param level new level of debugging
     */
    public void setDebugLevel(String level) throws CxfException;

    /**
     * @return information about progress for work
     */
    public String getWorkProgress(String workKey) throws CxfException;

    /**
     * Returns the available timezone values as a map of strings to strings.
     */
    public Map<String, String> getTimezoneValues() throws CxfException;

    /**
     * Exports data in the given format filtered by the criteria string, and returns the result as
     * a string.
     */
    public String exportData(String format, String criteria) throws CxfException;
}
