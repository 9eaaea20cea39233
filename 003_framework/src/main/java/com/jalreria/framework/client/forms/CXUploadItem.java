/*
 * A SmartGWT form item that puts an optional image preview, a hidden progress bar and a gwtupload
 * single-file uploader in a fixed-size canvas. The item passes itself to the uploader as its
 * upload status, so the uploader's status, progress and error calls come back to this class. When
 * an upload starts, the bar is shown and startUploadFileName gets the bare file name. On success
 * the XML reply gives a server-side temporary name, and the previous temporary file is deleted.
 * The preview then points at the new file and uploadedFileName is called. Gallery picks and
 * setNewValues follow the same delete-then-replace order through oldFileName.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfGalleryXMLDS;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.windows.WinSelectFromGallery;
import com.google.gwt.dom.client.FormElement;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.XMLParser;
import com.reveregroup.gwt.imagepreloader.FitImage;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Progressbar;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.MouseOutEvent;
import com.smartgwt.client.widgets.events.MouseOutHandler;
import com.smartgwt.client.widgets.events.MouseOverEvent;
import com.smartgwt.client.widgets.events.MouseOverHandler;
import com.smartgwt.client.widgets.form.fields.CanvasItem;
import com.smartgwt.client.widgets.layout.VLayout;

import gwtupload.client.IFileInput;
import gwtupload.client.IUploadStatus;
import gwtupload.client.IUploader;
import gwtupload.client.SingleUploader;
import gwtupload.client.Utils;

import java.util.List;
import java.util.Set;

/**
 * Also implements IUploadStatus, so most of the interface methods below are empty or return
 * placeholders, and only status, progress and errors are handled.
 */
public class CXUploadItem extends CanvasItem implements IUploadStatus {
	private Canvas canvas = new Canvas();
	private String objectName;
	/**
	 * Name of the file the preview currently shows, which deleteTemporaryFile asks the server to
	 * delete before it is replaced; null means there is nothing to delete.
	 */
	private String oldFileName;
	private FitImage imgField;
	private SingleUploader gwtUploader;
	private Progressbar progressbar;
	private ImgButton galleryButton;
	private ImgButton delImageButton;
	/**
	 * Written by the uploader through setStatus and read back through getStatus.
	 */
	private Status status = Status.UNINITIALIZED;

	/**
	 * Same as the full constructor with gallery selection turned on.
	 */
	public CXUploadItem(String object, String fileName, boolean showImage, int width, int height) {
		this(object, fileName, showImage, true, width, height);
	}

	/**
	 * Width and height size the canvas and the preview and place the hover buttons, and object is
	 * added to the upload servlet URL as its object parameter.
	 */
	public CXUploadItem(String object, String fileName, boolean showImage, boolean canSelectFromGallery, int width, int height) {
		setShowTitle(false);
		setAutoDestroy(true);
		this.objectName = object;
		this.canvas.setWidth(width);
		this.canvas.setHeight(height);
		this.galleryButton = null;
		this.delImageButton = null;
		this.oldFileName = null;

		VLayout formLayout = new VLayout();
		formLayout.setAlign(Alignment.CENTER);
		formLayout.setAlign(VerticalAlignment.TOP);
		// Without the preview, imgField stays null, so setNewValues does nothing and no hover
		// buttons are added.
		if (showImage) {
			String imgURL = CxfClientUtils.getCXImgURL(this.objectName, fileName);
			this.imgField = new FitImage(imgURL, width, height);
			formLayout.addMember(imgField);

			if (canSelectFromGallery) {
				// Both hover buttons are created on the first mouse-over and only shown again on
				// later ones.
				formLayout.addMouseOverHandler(new MouseOverHandler() {
					@Override
					public void onMouseOver(MouseOverEvent event) {
						if (CXUploadItem.this.galleryButton != null) {
							CXUploadItem.this.galleryButton.show();
						} else {
							CXUploadItem.this.galleryButton = new ImgButton();
							CXUploadItem.this.galleryButton.setShowRollOver(true);
							CXUploadItem.this.galleryButton.setShowDown(true);
							CXUploadItem.this.galleryButton.setSrc("[SKIN]/headerIcons/find.png");
							CXUploadItem.this.galleryButton.addClickHandler(new ClickHandler() {
								@Override
								public void onClick(ClickEvent event) {
									new WinSelectFromGallery(new IStringCallback() {
										@Override
										public void execute(String galleryFileName) {
											selectImageFromGallery(galleryFileName);
										}
									});
								}
							});
							formLayout.addChild(CXUploadItem.this.galleryButton);
							CXUploadItem.this.galleryButton.setTop(0);
							// Leaves room for two 15px buttons with 5px gaps at the right edge:
							// for width 200 the gallery button sits at 160 and the delete button
							// at 180.
							CXUploadItem.this.galleryButton.setLeft(width - 15 - 5 - 15 - 5);
							CXUploadItem.this.galleryButton.setWidth(15);
							CXUploadItem.this.galleryButton.setHeight(15);
						}
						if (CXUploadItem.this.delImageButton != null) {
							CXUploadItem.this.delImageButton.show();
						} else {
							CXUploadItem.this.delImageButton = new ImgButton();
							CXUploadItem.this.delImageButton.setShowRollOver(true);
							CXUploadItem.this.delImageButton.setShowDown(true);
							CXUploadItem.this.delImageButton.setSrc("[SKIN]/headerIcons/close.png");
							CXUploadItem.this.delImageButton.addClickHandler(new ClickHandler() {
								@Override
								public void onClick(ClickEvent event) {
									// Clears the value, tells the hook the file is gone with null,
									// then setNewValues deletes the temporary file and reloads the
									// preview with no file name.
									CXUploadItem.this.setValue((String) null);
									uploadedFileName(null);
									CXUploadItem.this.setNewValues(CXUploadItem.this.objectName, null, null);
								}
							});
							formLayout.addChild(CXUploadItem.this.delImageButton);
							CXUploadItem.this.delImageButton.setTop(0);
							CXUploadItem.this.delImageButton.setLeft(width - 15 - 5);
							CXUploadItem.this.delImageButton.setWidth(15);
							CXUploadItem.this.delImageButton.setHeight(15);
						}
					}
				});

				formLayout.addMouseOutHandler(new MouseOutHandler() {
					@Override
					public void onMouseOut(MouseOutEvent event) {
						if (CXUploadItem.this.galleryButton != null) {
							CXUploadItem.this.galleryButton.hide();
						}
						if (CXUploadItem.this.delImageButton != null) {
							CXUploadItem.this.delImageButton.hide();
						}
					}

				});
			}
		} else {
			this.imgField = null;
		}

		this.progressbar = new Progressbar();
		this.progressbar.setHeight(15);
		this.progressbar.setVisible(false);
		formLayout.addMember(this.progressbar);

		// Passing this as the status widget routes progress, status and error callbacks to the
		// methods of this class.
		this.gwtUploader = new SingleUploader(IFileInput.FileInputType.ANCHOR, this, null);
		try {
			// A failed cast or setter is ignored, so the uploader is still configured without the
			// charset.
			this.gwtUploader.getForm().getElement().<FormElement>cast().setAcceptCharset("UTF-8");
		} catch (Exception e1) {}
		this.gwtUploader.setSize(width + "px", "15px");
		// With auto-submit the upload starts as soon as a file is chosen, with no separate submit
		// button.
		this.gwtUploader.setAutoSubmit(true);
		// Adds the object query parameter to the default servlet path, giving for example
		// "<path>?object=photo" for object "photo".
		StringBuffer url = new StringBuffer();
		url.append(this.gwtUploader.getServletPath());
		url.append("?object=");
		url.append(object);
		this.gwtUploader.setServletPath(url.toString());
		this.gwtUploader.addOnStartUploadHandler(new IUploader.OnStartUploaderHandler() {
			@Override
			public void onStart(IUploader uploader) {
				CXUploadItem.this.progressbar.setVisible(true);
				String fileName = uploader.getFileInput().getFilename();
				// Some browsers report a full Windows path, so only the text after the last
				// backslash is kept: "C:\dir\a.png" becomes "a.png".
				if (fileName.indexOf("\\") != -1) {
					fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
				}
				startUploadFileName(fileName);
			}
		});

		this.gwtUploader.addOnFinishUploadHandler(new IUploader.OnFinishUploaderHandler() {
			@Override
			public void onFinish(IUploader uploader) {
				// Only a successful upload that carries server info updates the item.
				if (uploader.getStatus() == Status.SUCCESS) {
					if (uploader.getServerInfo() != null) {
						try {
							// Runs before oldFileName is overwritten, so the file replaced by this
							// upload is the one deleted.
							deleteTemporaryFile();

							Document doc = XMLParser.parse(uploader.getServerMessage().getMessage());
							// The server reply is XML, and the node "file-1-name" holds the
							// temporary name the file was stored under.
							String tempFileName = Utils.getXmlNodeValue(doc, "file-1-name");
							if (imgField != null) {
								String imgURL = CxfClientUtils.getCXImgURL(objectName, tempFileName);
								imgField.setUrl(imgURL);
							}
							gwtUploader.isFinished();
							uploadedFileName(tempFileName);
							CXUploadItem.this.oldFileName = tempFileName;
							CXUploadItem.this.progressbar.setVisible(false);
						} catch (Exception e) {
							CxfClientUtils.say("Error=" + e.getMessage());
						}
					}
				}
			}
		});
		formLayout.addMember(this.gwtUploader);
		formLayout.setAutoHeight();

		this.canvas.addChild(formLayout);
		this.setCanvas(this.canvas);
	}

	public Canvas getCanvas() {
		return this.canvas;
	}

	/**
	 * Hook for subclasses, called with the base name of the file being uploaded; does nothing by
	 * default.
	 */
	protected void startUploadFileName(String fileName) {}

	/**
	 * Hook for subclasses, called with the new temporary name after an upload or gallery pick, and
	 * with null when the image is cleared.
	 */
	protected void uploadedFileName(String fileName) {}

	public void setAutoSubmit(boolean b) {
		this.gwtUploader.setAutoSubmit(b);
	}

	/**
	 * Builds the delete request from the preview URL of the current file plus "&action=delete";
	 * does nothing when no file is remembered.
	 */
	public void deleteTemporaryFile() {
		if (this.oldFileName != null) {
			String delURL = CxfClientUtils.getCXImgURL(this.objectName, this.oldFileName) + "&action=delete";
			CxfClientUtils.executeActionOnServer(delURL);
		}
	}

	@Override
	public HandlerRegistration addCancelHandler(UploadCancelHandler handler) {
		return null;
	}

	@Override
	public Status getStatus() {
		return this.status;
	}

	@Override
	public Widget getWidget() {
		// Returns an empty HTML widget, so the uploader shows no status text of its own.
		return new HTML();
	}

	@Override
	public IUploadStatus newInstance() {
		return null;
	}

	@Override
	public void setCancelConfiguration(Set<CancelBehavior> config) {}

	/**
	 * Only non-null error messages are shown.
	 */
	@Override
	public void setError(String error) {
		if (error != null)
			CxfClientUtils.say(error);
	}

	@Override
	public void setFileNames(List<String> names) {}

	@Override
	public void setI18Constants(UploadStatusConstants strs) {}

	@Override
	public void setStatus(Status status) {
		this.status = status;
	}

	@Override
	public void setStatusChangedHandler(UploadStatusChangedHandler handler) {}

	@Override
	public void setVisible(boolean b) {}

	/**
	 * Converts the byte counts into the bar's percentage through Utils.getPercent.
	 */
	@Override
	public void setProgress(long done, long total) {
		this.progressbar.setPercentDone(Utils.getPercent(done, total));
	}

	/**
	 * Deletes the previous file, points the preview at the given file, and remembers fileName, so
	 * the next replacement deletes it in turn.
	 */
	public void setNewValues(String object, String fileName, String option) {
		if (this.imgField == null) {
			return;
		}

		deleteTemporaryFile();
		String imgURL = CxfClientUtils.getCXImgURL(object, fileName, option);
		this.imgField.setUrl(imgURL);
		this.oldFileName = fileName;
	}

	/**
	 * The server copies the gallery file into this object's temporary area. The callback then
	 * repeats the steps of a successful upload: delete the old file, show the new one, call the
	 * hook, remember the name.
	 */
	private void selectImageFromGallery(String galleryFileName) {
		CxfGalleryXMLDS.copyToObjectAsTemp(galleryFileName, this.objectName, new IStringCallback() {
			@Override
			public void execute(String tempFileName) {
				deleteTemporaryFile();

				String imgURL = CxfClientUtils.getCXImgURL(CXUploadItem.this.objectName, tempFileName);
				CXUploadItem.this.imgField.setUrl(imgURL);
				uploadedFileName(tempFileName);
				CXUploadItem.this.oldFileName = tempFileName;
			}
		});
	}



	/**
	 * The progress bar is the widget handed out as this status's widget.
	 */
	@Override
	public Widget asWidget() {
		return progressbar;
	}
}
