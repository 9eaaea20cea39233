/*
 * Declares four operations on a mail instance, addressed by its Integer id, each able to fail with
 * a CxfException.
 */
package com.jalreria.framework.server.restfulws;

import com.jalreria.framework.shared.exceptions.CxfException;

public interface IMailActions {
    String participate(Integer mailInstanceId, String nom, String prenom, String email) throws CxfException;
    String unregister(Integer mailInstanceId) throws CxfException;
    String getCustomMailResponseModelFileName(Integer mailInstanceId) throws CxfException;
    void prepareMailPreview(Integer mailInstanceId) throws CxfException;
}
