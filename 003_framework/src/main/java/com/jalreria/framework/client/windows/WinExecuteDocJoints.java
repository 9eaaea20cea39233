/*
 * Shows a modal window listing the documents attached to one parent record, given as an object
 * name and the record, and lets the user view, download, attach or delete them. The constructor
 * builds the toolbar, the grid and a small HTML pane, shows the window, then fetches the grid rows
 * matching the parent's type and primary key. Attaching goes through the static addDocJoint
 * dialog, which uploads a file and returns a CxuDocumentInfo; clickAdd fills in the parent and
 * saves it through the document data source. A successful add or a confirmed delete sets a shared
 * flag, and closing runs the caller's callback only when that flag is set.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxsDocumentTypeDS;
import com.jalreria.framework.client.business.CxuDocumentDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXUploadItem;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IGenericCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.listgrid.CXDateTimeListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.toolbars.CXToolbarButton;
import com.jalreria.framework.client.toolbars.CXToolbarPrint;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.shared.info.CxsDocumentTypeInfo;
import com.jalreria.framework.shared.info.CxuDocumentInfo;
import com.google.gwt.http.client.URL;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.rpc.RPCResponse;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ContentsType;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLPane;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.events.RecordDoubleClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordDoubleClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

/**
 * Window to allow the user to see/add/remove document joints of a record
 */
public class WinExecuteDocJoints extends CxfWindow {
    // Attributs
    private final String objectName;
    private final Record objectRecord;
    private CXListGrid laListe;
    private final IVoidCallback callback;
    /**
     * Set to true by a successful add or a confirmed delete and never reset. Once set, closing
     * runs the callback even if a later action fails.
     */
    private boolean callCallback;
    /**
     * Kept at 10x10 pixels. clickDownload points its contents URL at the file URL with
     * forSave=true, so the download is requested by loading that URL inside this pane.
     */
    protected HTMLPane downloadPane;
    /**
     * Kept as a field so clickFilter can find the filter button by its icon path and select or
     * deselect it.
     */
    private CXToolbarPrint toolbar;

    /**
     * Constructor
     *
     * @param objectName   the object name of the parent record
     * @param objectRecord the parent record
     * @param callback     a callback to execute on close (if document joints have been modified)
     */
    public WinExecuteDocJoints(final String objectName, final Record objectRecord, final IVoidCallback callback) {

        // Stocker les paramètres
        this.objectName = objectName;
        this.objectRecord = objectRecord;
        this.callback = callback;
        // None call on call back (no modification)
        callCallback = false;

        // Aspect de la fenêtre
        setWidth(650);
        setHeight(400);
        setShowHeader(true);
        setShowEdges(true);
        setCanDragResize(true);
        setShowResizeBar(true);
        setShowCloseButton(true);
        setShowMinimizeButton(false);
        setShowMaximizeButton(false);
        setIsModal(true);
        setDismissOnEscape(true);
        setDismissOnOutsideClick(true);
        setTitle(CxfTraductClient.getString("button.docJoints"));

        // Instancier les contrôles de la fenêtre
        doInitFenetre();

        // Gérer le click close
        addCloseClickHandler(new CloseClickHandler() {
            @Override
            public void onCloseClick(final CloseClickEvent event) {
                // Every close-button click goes through clickClose, which may run the caller's
                // callback before destroying the window.
                clickClose();
            }
        });

        //afficher la fenètre
        show();
        // Centring happens after show. The fetch that follows runs last because it fills laListe,
        // which doInitFenetre has already created.
        centerInPage();

        // Charger les données
        loadData();
    }

    /**
     * Handle clicks on the close button.<br/>
     * Also close the window.
     */
    protected void clickClose() {
        // A null callback is skipped. A non-null one runs only when at least one add or delete
        // happened. The window is destroyed either way.
        if (callback != null && callCallback) {
            callback.execute();
        }

        destroy();
    }

    /*-----------*
     * Fonctions *
     *-----------*/
    /**
     * Method to init the window
     */
    protected void doInitFenetre() {
        // Toolbar simple
        final boolean canCreate = CxfClientUtils.getConnectedUser().canCreate("cxsDocumentObject");
        final boolean canDelete = CxfClientUtils.getConnectedUser().canDelete("cxsDocumentObject");

        // The create and delete buttons depend on the connected user's rights on
        // cxsDocumentObject. The overridden hooks route toolbar clicks to this window's handlers,
        // and refresh simply refetches through loadData.
        toolbar = new CXToolbarPrint(canCreate, false, false, canDelete, true, false, true, true) {
            @Override
            protected void doClickCreate() {
                clickAdd();
            }

            @Override
            protected void doClickDelete() {
                clickDelete();
            }

            @Override
            protected void doClickFilter() {
                clickFilter();
            }

            @Override
            protected void doClickRefresh() {
                loadData();
            }

            @Override
            protected void doClickDownload() {
                clickDownload();
            }
        };

        // Ajouter un bouton pour voir le document
        ToolStripButton viewButton = new CXToolbarButton(null).setTitleKey("all.view");

        // The view button and a double-click on a row both lead to clickView.
        viewButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                clickView();
            }
        });

        // The view button is appended after the toolbar's own buttons, followed by a separator.
        toolbar.addButton(viewButton);

        toolbar.addSeparator();
        addItem(toolbar);

        // Liste des documents joints
        final CxuDocumentDS docDS = CxuDocumentDS.getInstance();
        laListe = new CXListGrid();
        laListe.setWidth100();
        laListe.setHeight100();
        // Bound to the shared CxuDocumentDS instance, which is also the data source clickAdd and
        // clickDelete write through.
        laListe.setDataSource(docDS);
        // Build fields
        laListe.setFields(new ListGridField[]{
            new CXTextListField("cxsDoc_title", CxfTraductClient.getString("all.document")),
            new CXTextListField(docDS, "cxsDot_libelle", 150),
            new CXDateTimeListField(docDS, "cxsDoc_createdDate", 100),
            new CXTextListField(docDS, "cxsDoc_createdBy", 150)
        });
        // Rows come only from loadData, which supplies the parent criteria. No fetch happens until
        // the constructor calls it.
        laListe.setAutoFetchData(false);

        laListe.setSelectionAppearance(SelectionAppearance.ROW_STYLE);
        // Several rows can be selected. clickDelete removes all of them, while view and download
        // act only on getSelectedRecord.
        laListe.setSelectionType(SelectionStyle.MULTIPLE);
        laListe.setCanDragSelect(true);

        // Gérer double clic dans la liste
        laListe.addRecordDoubleClickHandler(new RecordDoubleClickHandler() {
            @Override
            public void onRecordDoubleClick(final RecordDoubleClickEvent event) {
                clickView();
            }
        });

        addItem(laListe);

        // Preparation du contenu pour faire le download
        downloadPane = new HTMLPane();
        downloadPane.setWidth(10);
        downloadPane.setHeight(10);
        // Starts empty and gets a real URL only when clickDownload runs.
        downloadPane.setContentsURL("");
        downloadPane.setContentsType(ContentsType.PAGE);
        addItem(downloadPane);
    }

    /**
     * Method to load the record data
     */
    protected void loadData() {
        // The data source factory is looked up by objectName, so that name must be known to
        // CxfDSUtils. The criteria match cxsDoc_parentType and cxsDoc_parentId against
        // objectRecord.
        final CxfGwtRpcDataSource objDS = (CxfDSUtils.getDSFactory(objectName)).getDS();

        // Liste des doc joints
        final Criteria fetchCriteria = objDS.getFindByTypeAndIdCriteria(objectRecord, "cxsDoc_parentType", "cxsDoc_parentId");

        laListe.fetchData(fetchCriteria);
    }

    /**
     * Voir  document
     */
    protected void clickView() {
        if (laListe.getSelectedRecord() == null) {
            CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
        } else {
            // The file URL is built from objectName and the stored file name, with the document
            // title URL-encoded into the titre parameter.
            final String url = CxfClientUtils.getCXImgURL(objectName, laListe.getSelectedRecord().getAttribute(
                "cxsDoc_filename"))
                + "&titre=" + URL.encodeQueryString(laListe.getSelectedRecord().getAttribute("cxsDoc_title"));
            // The extension check ignores case. For example, "Plan.JPG" becomes "plan.jpg" and
            // opens in WinShowImage, while "report.pdf" matches no image extension and opens in
            // WinHTMLURL.
            final String fileNameLowerCase = laListe.getSelectedRecord().getAttribute("cxsDoc_filename").toLowerCase();
            final boolean isImage = fileNameLowerCase.endsWith(".png") || fileNameLowerCase.endsWith(".jpg")
                || fileNameLowerCase.endsWith(".jpeg") || fileNameLowerCase.endsWith(".gif");

            if (isImage) {
                new WinShowImage(url);
            } else {
                new WinHTMLURL(url);
            }
        }
    }

    /**
     * Télécharger document
     */
    protected void clickDownload() {
        if (laListe.getSelectedRecord() == null) {
            CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
        } else {
            // Same URL as clickView, with forSave=true appended.
            String url =
                CxfClientUtils.getCXImgURL(objectName, laListe.getSelectedRecord().getAttribute("cxsDoc_filename")) + "&titre="
                    + URL.encodeQueryString(laListe.getSelectedRecord().getAttribute("cxsDoc_title")) + "&forSave=true";

            // Loading the URL into the hidden pane requests the file without opening another
            // window.
            downloadPane.setContentsURL(url);
        }
    }

    /**
     * Add a document joint
     */
    protected void clickAdd() {
        // MAJ de la liste des documents
        WinExecuteDocJoints.addDocJoint(objectName, new IGenericCallback<CxuDocumentInfo>() {
            @Override
            public void execute(final CxuDocumentInfo fileInfo) {
                // Remplir le parent
                fileInfo.setParentType(objectName);

                // The parent id is objectRecord's primary key cast to Integer, so the parent
                // object must have an integer key.
                final CxfGwtRpcDataSource objDS = (CxfDSUtils.getDSFactory(objectName)).getDS();
                fileInfo.setParentId((Integer) objDS.getCxPKValue(objectRecord));

                // Creéer le cxDoc
                final CxuDocumentDS docDS = CxuDocumentDS.getInstance();
                // A new document record is filled from fileInfo, which carries the title, file
                // name, parent type and id, and the optional document type.
                final Record record = docDS.getNewRecordInstance();
                docDS.copyValues(fileInfo, record);

                // addData is asynchronous. The grid refresh and the callback flag happen only in
                // this response handler.
                docDS.addData(record, new DSCallback() {
                    @Override
                    public void execute(final DSResponse response, final Object rawData, final DSRequest request) {
                        // On success, invalidateCache makes the grid refetch with its current
                        // criteria so the new document appears. On failure, the uploaded file is
                        // sent a delete action through its file URL, and any server errors are
                        // shown.
                        if (response.getStatus() == RPCResponse.STATUS_SUCCESS) {
                            // OK => On notifier qu'une modification doit être faite
                            laListe.invalidateCache();
                            callCallback = true;
                        } else {
                            // FAILURE => déplacer le doc vers le dossier delete
                            CxfClientUtils.executeActionOnServer(CxfClientUtils.getCXImgURL(objectName, fileInfo.getFileName())
                                + "&action=delete");

                            if (response.getErrors() != null) {
                                CxfClientUtils.showValidationErrors(response.getErrors());
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Add a doc joint to a record
     *
     * @param forObjectName the object name
     * @param callback      a callback which will receive the document info (title, file name, parent type and document type)
     */
    public static void addDocJoint(final String forObjectName, final IGenericCallback<CxuDocumentInfo> callback) {

        // Formulaire de saisie du nom du fichier
        final CxuDocumentDS docDS = CxuDocumentDS.getInstance();

        // The dialog has no close button and cannot be dismissed by Escape or an outside click.
        // Only OK or Cancel closes it, and Cancel also removes the temporary upload.
        final Window winAddFile = new Window();
        winAddFile.setWidth(420);
        winAddFile.setHeight(220);
        winAddFile.setTitle(CxfTraductClient.getString("all.titreAddFile"));
        winAddFile.setShowMaximizeButton(false);
        winAddFile.setShowMinimizeButton(false);
        winAddFile.setShowCloseButton(false);
        winAddFile.setDismissOnEscape(false);
        winAddFile.setDismissOnOutsideClick(false);
        winAddFile.setIsModal(true);
        winAddFile.setShowModalMask(true);
        winAddFile.centerInPage();

        // Creer le formulaire
        final CXDynamicForm form = new CXDynamicForm(docDS, new CXValuesManager(docDS));
        form.setNumCols(2);
        form.setPadding(5);
        form.setWidth(300);

        // Champ upload
        final CXUploadItem cxUploadItem = new CXUploadItem(forObjectName, null, false, 200, 25) {
            @Override
            protected void startUploadFileName(final String fileName) {
                getForm().setValue("cxsDoc_title", fileName);
            }

            @Override
            protected void uploadedFileName(final String fileName) {
                getForm().setValue("cxsDoc_filename", fileName);
            }
        };

        // Upload sur 2 colonnes
        cxUploadItem.setColSpan(2);

        // Dès qu'un fichier est sélectionné
        cxUploadItem.setAutoSubmit(true);

        // Champ de sélection du type de doc, titre et nom du fichier, upload
        form.setFields(
            new CXSearchSelectItem(docDS, CxsDocumentTypeDS.getInstance(), new ISearchActionsAdapter(true).setSearchOpenModeToList()),
            new CXStaticTextItem("cxsDoc_title", CxfTraductClient.getString("all.fileName")),
            new CXStaticTextItem("cxsDoc_filename", "Temp fileName"),
            cxUploadItem);

        // Les boutons
        final CXButton buttonOK = new CXButton(CxfTraductClient.getString("button.ok"));
        buttonOK.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // Vérifier que l'upload a été fait
                if (form.getValue("cxsDoc_filename") == null) {
                    // Clicking OK before the upload has finished finds cxsDoc_filename still null.
                    // The user is asked to pick a file and the dialog stays open.
                    CxfClientUtils.say(CxfTraductClient.getString("all.selectAFile"));

                    return;
                }

                // Stocker les valeurs dans un objet
                CxuDocumentInfo fileInfo = new CxuDocumentInfo();

                fileInfo.setTitle(form.getValueAsString("cxsDoc_title"));
                fileInfo.setFileName(form.getValueAsString("cxsDoc_filename"));
                fileInfo.setParentType(forObjectName);

                // The document type is optional. Its id is read from cxsDot_id, the field filled
                // by the document type search select.
                if (form.getValue("cxsDot_id") != null) {
                    fileInfo.setCxsDocumentType(new CxsDocumentTypeInfo());
                    fileInfo.getCxsDocumentType().setId((Integer) form.getValue("cxsDot_id"));
                }

                // Retourner l'objet
                if (callback != null) {
                    // The caller receives the info before the dialog is destroyed. With a null
                    // callback the dialog just closes.
                    callback.execute(fileInfo);
                }

                winAddFile.destroy();
            }
        });
        buttonOK.setAutoFit(false);
        buttonOK.setLayoutAlign(VerticalAlignment.BOTTOM);
        buttonOK.setWidth(70);

        final CXButton buttonCancel = new CXButton(CxfTraductClient.getString("button.cancel"));
        buttonCancel.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // Annulation => supprimer le fichier du dossier temp
                cxUploadItem.deleteTemporaryFile();
                // The temporary file is deleted first, then the dialog is destroyed.
                winAddFile.destroy();
            }
        });
        buttonCancel.setAutoFit(false);
        buttonCancel.setLayoutAlign(VerticalAlignment.BOTTOM);
        buttonCancel.setWidth(70);

        // Mise en page
        HLayout hl;
        // The form sits in its own row, and the OK and Cancel buttons sit in a second,
        // right-aligned row below it.
        HLayout hlForm = new HLayout();
        hlForm.setMembers(new Canvas[]{form});
        winAddFile.addItem(hlForm);

        hl = new HLayout();
        hl.setWidth100();
        hl.setMargin(10);
        hl.setMembersMargin(5);
        hl.setAlign(Alignment.RIGHT);
        hl.setMembers(new Canvas[]{buttonOK, buttonCancel});

        winAddFile.addItem(hl);

        winAddFile.show();
    }

    /**
     * Méthode appelée lors d'une demande de suppression d'un document joint<br/>
     * Une confirmation est demandée
     */
    protected void clickDelete() {
        // At least one row must be selected. The confirmation callback treats a null or false
        // answer as cancel.
        if (laListe.getSelectedRecord() == null) {
            CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
        } else {
            CxfClientUtils.confirm(CxfTraductClient.getString("all.confirmDelete"), new BooleanCallback() {
                @Override
                public void execute(final Boolean value) {
                    if (value != null && value.booleanValue()) {
                        // Removes every selected row through the grid's data source. The flag is
                        // set right away, without waiting for the server's answer.
                        laListe.removeSelectedData();
                        callCallback = true;
                    }
                }
            });
        }
    }

    /**
     * Afficher ou masquer le champ texte pour filtrer les données du tableau <br/>
     * MAJ du bouton
     */
    protected void clickFilter() {
        // Toggles the filter row. When it is visible, it is hidden, the button is deselected and
        // the data is refetched with the parent criteria only. Otherwise the row is shown and the
        // button selected.
        if (laListe.getFilterEditor() != null && laListe.getFilterEditor().isVisible()) {
            laListe.setShowFilterEditor(false);

            toolbar.getButtonWithIcon("toolbar/simpleFilter.png").deselect();
            toolbar.getButtonWithIcon("toolbar/simpleFilter.png").blur();

            loadData();
        } else {
            laListe.setShowFilterEditor(true);

            toolbar.getButtonWithIcon("toolbar/simpleFilter.png").select();
        }
    }
}
