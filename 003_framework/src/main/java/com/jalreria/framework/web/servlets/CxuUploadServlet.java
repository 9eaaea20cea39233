/*
 * Receives file uploads through the gwtupload UploadAction base and stores them on disk under the
 * folders of the current schema. executeAction writes each uploaded file to a temp file for the
 * requested object and can delete a replaced document. It answers with an XML-like list describing
 * the saved files, then clears the upload items from the session. doPost sends ckeditor image
 * uploads down a separate path that parses the multipart body itself and stores the image in the
 * document directory. That path replies with a script that calls the editor's callback with the
 * image URL or an error. removeItem deletes a named document file and then drops the session item.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfSchemaDirectories;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.web.CxfWebUtils;

import gwtupload.server.UploadAction;
import gwtupload.server.exceptions.UploadActionException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * CxuUploadServlet.java.
 */

public class CxuUploadServlet extends UploadAction {
    /**
     * The serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(CxuUploadServlet.class);

    /*
     * (non-Javadoc)
     * @see gwtupload.server.UploadAction#executeAction(javax.servlet.http.HttpServletRequest, java.util.List)
     */
    @Override
    public String executeAction(final HttpServletRequest request, final List<FileItem> sessionFiles)
        throws UploadActionException {

        if (logger.isInfoEnabled()) {
            logger.info("[executeAction]");
        }

        // The body holds four numbered entries per uploaded file and is closed only after every
        // item has been handled.
        StringBuffer response = new StringBuffer("<response>\n");

        // cont counts only file items, so form fields do not leave gaps in the numbering: a form
        // field followed by two files gives entries numbered 1 and 2.
        int cont = 0;
        for (FileItem item : sessionFiles) {
            if (!item.isFormField()) {
                cont++;
                try {
                    String object = request.getParameter("object");

                    if (logger.isInfoEnabled()) {
                        logger.info("[executeAction] file received " + item.getName() + " for object=" + object);
                    }

                    CxfSchemaDirectories directories = CxfWebUtils.getDirectories(request);

                    /* Create file with the same extension in a temp directory */
                    File file = directories.getTempFileForObject(object, FilenameUtils.getExtension(item.getName()));
                    // The temp file keeps the extension of the upload, so photo.png gives a .png
                    // temp file. The response reports this temp name, not the client's file name.
                    item.write(file);

                    // When the client names a replaced file, that file is deleted from the
                    // object's document directory. FilenameUtils.getName keeps only the last path
                    // segment of the parameter, so a/b/old.png targets old.png in that directory.
                    if (request.getParameter("oldFileName") != null) {
                        String dirName = directories.getDocumentDirectory(object);
                        new File(dirName + FilenameUtils.getName(request.getParameter("oldFileName"))).delete();
                    }

                    if (logger.isInfoEnabled()) {
                        logger.info("[executeAction] file saved as " + file.getAbsolutePath());
                    }

                    response.append("<file-").append(cont).append("-field>");
                    response.append(item.getFieldName());
                    response.append("</file-").append(cont).append("-field>\n");
                    response.append("<file-").append(cont).append("-name>");
                    response.append(file.getName());
                    response.append("</file-").append(cont).append("-name>\n");
                    response.append("<file-").append(cont).append("-size>");
                    response.append(item.getSize());
                    response.append("</file-").append(cont).append("-size>\n");
                    // The fourth entry is tagged type-N-type, not with the file-N- prefix used by
                    // the other three entries.
                    response.append("<type" + "-").append(cont).append("-type>");
                    response.append(item.getContentType());
                    response.append("</type-").append(cont).append("-type>\n");
                } catch (Exception e) {
                    // Any failure aborts the whole request. Files already written stay on disk,
                    // and the session items are not removed because the method exits before
                    // removeSessionFileItems.
                    throw new UploadActionException(e);
                }
            }
        }

        // / Remove files from session because we have a copy of them

        removeSessionFileItems(request);

        return response.append("</response>\n").toString();
    }

    /*
     * (non-Javadoc)
     * @see gwtupload.server.UploadAction#removeItem(javax.servlet.http.HttpServletRequest, java.lang.String)
     */
    @Override
    public void removeItem(final HttpServletRequest request, final String fieldName) throws UploadActionException {
        if (logger.isInfoEnabled()) {
            logger.info("[removeItem]");
        }

        // The method does nothing unless both object and oldFileName are present; without them
        // neither the disk file nor the session item is removed.
        if (request.getParameter("object") != null && request.getParameter("oldFileName") != null) {
            CxfSchemaDirectories directories = CxfWebUtils.getDirectories(request);
            String dirName = directories.getDocumentDirectory(request.getParameter("object"));

            if (dirName != null) {
                // / Remove file from disk
                new File(dirName + FilenameUtils.getName(request.getParameter("oldFileName"))).delete();
            }

            // The session item is dropped through the parent even when the document directory is
            // null and no disk file was deleted.
            super.removeItem(request, fieldName);
        }
    }

    /*
     * (non-Javadoc)
     * @see gwtupload.server.UploadAction#doPost(javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws IOException,
        ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("[doPost] in " + request.getCharacterEncoding());
        }

        // Both encodings are set before any parameter is read, so parameters decode as UTF-8 on
        // the ckeditor path and on the parent path.
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");

        final String object = request.getParameter("object");

        // Only the ckeditor object takes the custom path. Every other object, and ckeditor when it
        // has no document directory, falls through to the parent's normal upload handling.
        if ("ckeditor".equalsIgnoreCase(object) == true) {
            // add image from ckeditor

            CxfSchemaContext schemaContext = CxfWebUtils.getSessionContext(request.getSession()).getSchemaContext();
            CxfSchemaDirectories directories = schemaContext.getDirectories();

            String dirName = directories.getDocumentDirectory(object);

            if (dirName != null) {
                String fileURL = "";
                String error = "";

                try {
                    // The multipart body is parsed here with the parent's item factory and maxSize
                    // limit. A request over that limit fails in parseRequest, and its message is
                    // sent back as the error text.
                    FileItemFactory factory = this.getFileItemFactory(request.getContentLength());

                    ServletFileUpload uploader = new ServletFileUpload(factory);
                    uploader.setSizeMax(this.maxSize);

                    @SuppressWarnings("unchecked")
                    final List<FileItem> uploadedItems = uploader.parseRequest(request);
                    // Only the first parsed item is stored. An empty list makes get(0) throw, and
                    // that failure is also reported as the error text.
                    final FileItem item = uploadedItems.get(0);

                    String extension = "." + FilenameUtils.getExtension(item.getName());
                    // createTempFile adds a generated part between the img prefix and the
                    // extension, so repeated uploads with the same name do not overwrite each
                    // other.
                    File file = File.createTempFile("img", extension, new File(dirName));

                    item.write(file);

                    /* Return file url */

                    StringBuilder sb = new StringBuilder();
                    // The request URL is cut after its last slash, which places the download link
                    // beside this servlet's own path. The stored name is sent with a fromDisk.
                    // prefix in the fileName parameter.
                    sb.append(request.getRequestURL().substring(0, request.getRequestURL().lastIndexOf("/") + 1));
                    sb.append("images.cxuDownload?object=").append(object);
                    sb.append("&fileName=fromDisk.").append(file.getName());

                    // In SAAS mode the schema name is added as contextDir, so the download request
                    // can find the right schema's folders.
                    if (CxfServerConfig.getInstance().isSAAS() == true) {
                        sb.append("&contextDir=").append(schemaContext.getSchemaName());
                    }

                    fileURL = sb.toString();
                    error = "";

                } catch (Exception e) {
                    fileURL = "";
                    error = e.getMessage();
                }

                // The callback number is written unquoted into the script, so only digits are accepted
                String funcNum = request.getParameter("CKEditorFuncNum");
                // A value that is not all digits is replaced by null, which StringBuilder writes
                // as the literal text null in the script.
                if (funcNum != null && !funcNum.matches("\\d+")) {
                    funcNum = null;
                }

                StringBuilder sbResponse = new StringBuilder();
                sbResponse.append("<html><body><script type='text/javascript'>");
                sbResponse.append("window.parent.CKEDITOR.tools.callFunction(");
                sbResponse.append(funcNum);

                sbResponse.append(", '");

                // The URL and the error are both escaped because each sits between single quotes.
                // After a failure the URL is empty and the error holds the exception message.
                sbResponse.append(escapeJs(fileURL));

                sbResponse.append("', '");

                sbResponse.append(escapeJs(error));

                sbResponse.append("');</script></body></html>");

                this.renderHtmlMessage(response, sbResponse.toString());
            } else {
                super.doPost(request, response);
            }
        } else {
            super.doPost(request, response);
        }
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string in an HTML script block.
     *
     * @param value
     * @return String
     */
    private static String escapeJs(final String value) {
        // A null value passes through unchanged, and the caller's StringBuilder then writes the
        // text null inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again; for example it's becomes it\'s. Each < becomes \x3C, so a value
        // containing </script> cannot end the script block.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("<", "\\x3C")
            .replace("\n", "\\n").replace("\r", "\\r");
    }

    /*
     * (non-Javadoc)
     * @see gwtupload.server.UploadAction#checkRequest(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public void checkRequest(HttpServletRequest request) {
        super.checkRequest(request);
    }
}
