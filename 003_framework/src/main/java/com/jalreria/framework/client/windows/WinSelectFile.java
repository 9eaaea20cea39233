/*
 * Modal window that uploads one file and returns its title and stored file name. The upload item's
 * hooks write the chosen name into cxsDoc_title when the upload starts and the resulting name into
 * cxsDoc_filename once it is uploaded. canSelect refuses until the second value is set, doSelect
 * hands the form's value map to the callback, and doCancel deletes the temporary uploads.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXUploadItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.widgets.events.ClickHandler;

/**
 * Select a file (upload type)
 *
 * Callback retourne les informations du fichier. Map:cxsDoc_title puis cxsDoc_filename
 */
public class WinSelectFile extends WinSelect implements ClickHandler {

    private final IMapCallback callback;
    private CXDynamicForm form;

    /**
     *
     * @param callback callback peut etre null
     */
    public WinSelectFile(String title, String objectName, boolean isImage, IMapCallback callback) {
        // Image mode gets a taller window, 220 instead of 150 pixels, to fit the 100 by 100
        // preview given to the upload item below; plain files get a 200 by 25 item instead.
        super(null, 400, (isImage?220:150));
        this.callback = callback;

        setTitle(title==null?CxfTraductClient.getString("all.titreAddFile"):title);

        form = new CXDynamicForm();
        form.setNumCols(2);
        form.setPadding(15);
        form.setWidth(350);
        form.setColWidths("*", 250);

        // These two overrides are the only place the two form values are filled, so their field
        // names must match the static items declared in setFields.
        CXUploadItem cxUploadItem = new CXUploadItem(objectName, null, isImage, false, (isImage?100:200), (isImage?100:25)) {

            @Override
            protected void startUploadFileName(String fileName) {
                form.setValue("cxsDoc_title", fileName);
            }

            @Override
            protected void uploadedFileName(String fileName) {
                form.setValue("cxsDoc_filename", fileName);
            }
        };
        cxUploadItem.setColSpan(2);
        // Auto-submit starts the upload as soon as a file is chosen, so no separate upload button
        // is needed.
        cxUploadItem.setAutoSubmit(true);
        
        form.setFields(new CXStaticTextItem("cxsDoc_title", CxfTraductClient.getString("all.fileName")),
                       new CXStaticTextItem("cxsDoc_filename", "Temp fileName"),  //Placeholder, value will be set in uploadedFileName
                       cxUploadItem);

        addItem(form);
    }

    @Override
    protected void doInitFenetre() {
        super.doInitFenetre();
        setShowMaximizeButton(false);
        setShowMinimizeButton(false);
        setShowCloseButton(false);
        setDismissOnEscape(false);
        setDismissOnOutsideClick(false);
        setIsModal(true);
        setShowModalMask(true);
    }

    @Override
    protected boolean canSelect() {
        // Null here means no upload has finished yet, because only uploadedFileName sets this
        // value.
        if (form.getValue("cxsDoc_filename") == null) {
            CxfClientUtils.say(CxfTraductClient.getString("all.selectAFile"));
            return false;
        }
        return true;
    }

    @Override
    protected void doSelect() {
        if (callback != null) {
            callback.execute(this.form.getValues());
        }
        super.doSelect();
    }

    @Override
    protected void doCancel() {
        // Removes uploads already sent to the server when the user abandons the window, before the
        // base cancel runs.
        form.deleteTemporaryUploads();
        super.doCancel();
    }
    
}
