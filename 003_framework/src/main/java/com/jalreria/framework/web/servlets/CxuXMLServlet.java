/*
 * Answers plain-text or XML-fragment requests about the schema's image gallery and its company
 * list. service chooses a branch from the object and action parameters and builds the body in a
 * buffer. It writes that buffer to the response with status 200, or answers 400 with the exception
 * message on any failure. The gallery actions hand their file work to CxfGalleryUtils using the
 * session's schema directories. getSocieteData loads the companies through a fresh business
 * context.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxsSocieteBusiness;
import com.jalreria.framework.server.context.CxfSchemaDirectories;
import com.jalreria.framework.server.utils.CxfGalleryUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsSocieteInfo;
import com.jalreria.framework.web.CxfWebUtils;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * CxuXMLServlet.java.
 */

public class CxuXMLServlet extends CxfBaseServlet {

    private static Logger logger = Logger.getLogger(CxuXMLServlet.class);

    /**
     * Handles the gallery actions and the company list, writing the result to the response.
     *
     * @param pRequest
     * @param pResponse
     * @throws IOException
     * @throws ServletException
     */
    public void service(final HttpServletRequest pRequest, final HttpServletResponse pResponse) throws IOException, ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("[service] " + pRequest.getParameter("object") + " " + pRequest.getParameter("action"));
        }

        final String object = pRequest.getParameter("object");
        final String action = pRequest.getParameter("action");

        // The directories come from the session, so every gallery action works on the folders of
        // the caller's schema.
        CxfSchemaDirectories directories = CxfWebUtils.getDirectories(pRequest.getSession());

        try {
            StringBuffer data = new StringBuffer();

            // An unknown object or action leaves the buffer empty, and the reply is an empty body
            // with status 200.
            if ("cxgallery".equalsIgnoreCase(object) == true) {
                if ("list".equalsIgnoreCase(action) == true) {
                    String[] galleryFiles = CxfGalleryUtils.getFiles(directories);

                    data.append("<list>");
                    for (String fileName : galleryFiles) {
                        data.append("<file>");
                        // The title is the name without its last extension, so logo.small.png
                        // gives logo.small. A name with no dot makes substring throw, and the
                        // whole request answers 400.
                        data.append("<title>").append(fileName.substring(0, fileName.lastIndexOf('.'))).append("</title>");
                        data.append("<name>").append(fileName).append("</name>");
                        data.append("</file>");
                    }
                    data.append("</list>");
                } else if ("copyToObjectAsTemp".equalsIgnoreCase(action) == true) {
                    // The copy and save actions return the resulting name as plain text, not XML.
                    // A null result produces an empty body.
                    String tempFileName = CxfGalleryUtils.copyToObjectAsTemp(pRequest.getParameter("fileName"), pRequest.getParameter("destObject"),
                        directories);

                    if (tempFileName != null) {
                        data.append(tempFileName);
                    }
                } else if ("save".equalsIgnoreCase(action) == true) {
                    String newFileName = CxfGalleryUtils.saveImage(pRequest.getParameter("fileTitle"), pRequest.getParameter("tempFileName"), directories);

                    if (newFileName != null) {
                        data.append(newFileName);
                    }
                } else if ("delete".equalsIgnoreCase(action) == true) {
                    // Delete writes nothing to the body.
                    CxfGalleryUtils.deleteImage(pRequest.getParameter("fileName"), directories);
                }
            } else if ("cxsSociete".equalsIgnoreCase(object) == true) {
                if ("list".equalsIgnoreCase(action) == true) {
                    data.append("<list>");
                    data.append(getSocieteData(pRequest.getSession()));
                    data.append("</list>");
                }
            }

            ServletOutputStream ouputStream = pResponse.getOutputStream();
            ouputStream.print(data.toString());

            ouputStream.flush();
            ouputStream.close();

            pResponse.setStatus(HttpServletResponse.SC_OK);

        } catch (Exception e) {
            e.printStackTrace();

            // On failure the stack trace is printed and the client receives 400 with the exception
            // message.
            pResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            pResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    /**
     * Builds the XML entries for the list of companies.
     *
     * @param pSession
     * @return String
     * @throws CxfException
     */
    private String getSocieteData(final HttpSession pSession) throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[getSocieteData]");
        }

        // Each call builds a new business context. Each company becomes one societe element
        // holding its nom, and the caller wraps them in list.
        List<CxsSocieteInfo> socs = new CxsSocieteBusiness(getNewBusinessContext()).getList();

        StringBuffer data = new StringBuffer();
        for (CxsSocieteInfo societe : socs) {
            data.append("<societe><nom>");
            data.append(societe.getNom());
            data.append("</nom></societe>");
        }

        return data.toString();
    }
}
