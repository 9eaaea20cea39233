package com.jalreria.framework.client.business;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

/**
 * <p>The RemoteService to manage Import</p>
 */
@RemoteServiceRelativePath(".cxuImport") //$NON-NLS-1$
public interface CxuImportServices extends RemoteService {

    /**
     * @return a key that can be used to retrieve information
     * @throws CxfException
     */
    String importFromOutlook() throws CxfException;

    /**
     * @param userName the gMail user name
     * @param userPassword the gmail user password
     * @return a key that can be used to retrieve information
     * @throws CxfException
     */
    String importFromGMail(String userName, String userPassword) throws CxfException;

    /**
     * nbSampleRows is the number of sample rows requested for the file preview.
     */
    String getImportFileInfoAndSampleData(String fileName, Integer nbSampleRows, CxsImportInfo desc) throws CxfException;

    // google calendar
    List<String> getGoogleCalendars(String user, String password) throws CxfException;

}
