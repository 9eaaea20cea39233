/*
 * Shows the state of one upload from the gwtupload library: a cancel icon, the file name and a
 * status text on one row, and below them a progress bar with its percentage. The uploader drives
 * it through IUploadStatus with setFileNames, setProgress and setStatus. setStatus maps each
 * Status to a message and to visibility changes through updateStatusPanel, and for some states it
 * detaches the widget from its parent. The cancel icon is shown only when a cancel handler was
 * registered and the cancel configuration allows it. The status-changed handler is called only
 * when the status really changes.
 */
package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.CxfClientUtils;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Widget;
import com.smartgwt.client.types.Cursor;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Img;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.Progressbar;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

import gwtupload.client.IUploadStatus;
import gwtupload.client.Utils;

import java.util.List;
import java.util.Set;

public class CXGWTUploaderStatut extends HLayout implements IUploadStatus {

	Progressbar pb;

	Label statusMsg;

	Img cancelImage;

	Label fileNameLabel;

	Label statusLabel;

	/**
	 * Holds the last status given to setStatus. Its lowercase name is the dependent style that is
	 * removed from statusLabel on the next change, so it must stay in step with that style.
	 */
	Status status = Status.UNINITIALIZED;
	Set<CancelBehavior> cancelCfg = DEFAULT_CANCEL_CFG;
	/**
	 * Set by addCancelHandler. While it is false, updateStatusPanel keeps the cancel icon hidden
	 * whatever the cancel configuration says.
	 */
	boolean hasCancelActions = false;

	/**
	 * Default strings from GWT deferred binding, which setI18Constants can replace.
	 */
	UploadStatusConstants i18nStrs = (UploadStatusConstants) GWT
			.create(UploadStatusConstants.class);

	// Handler notified when the status changes.
	UploadStatusChangedHandler onUploadStatusChangedHandler = null;

	/**
	 * Builds the status panel: cancel icon, file name and status label, then a
	 * progress bar with its percentage.
	 */
	public CXGWTUploaderStatut() {

		HLayout labelLayout = new HLayout();

		cancelImage = new Img("cancel-upload.gif", 12, 12);
		cancelImage.setCursor(Cursor.HAND);
		cancelImage.setVisible(true);

		labelLayout.addMember(cancelImage);

		fileNameLabel = new Label("xx.gif");
		fileNameLabel.setStyleName("cx-uploadItemFilename");
		fileNameLabel.setHeight(15);

		labelLayout.addMember(fileNameLabel);

		statusLabel = new Label("Done");
		statusLabel.setStyleName("cx-uploadItemStatus");
		statusLabel.setHeight(15);
		statusLabel.setVisible(true);

		labelLayout.addMember(statusLabel);

		HLayout progressLayout = new HLayout();

		pb = new CXProgressbar();
		pb.setHeight(15);
		pb.setWidth(100);

		progressLayout.addMember(pb);

		statusMsg = new Label(" 0%");
		statusMsg.setHeight(15);

		progressLayout.addMember(statusMsg);

		VLayout main = new VLayout();
		main.setAlign(VerticalAlignment.TOP);
		main.setBorder("1px solid red");
		main.addMember(labelLayout);
		main.addMember(progressLayout);

		setHeight(30);
		addMember(main);
	}

	@Override
	public HandlerRegistration addCancelHandler(final UploadCancelHandler handler) {
		hasCancelActions = true;

		// Each call adds one more click handler to the same icon, so one click runs every
		// registered handler.
		return cancelImage.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handler.onCancel();
			}
		});

	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public Widget getWidget() {
		return this;
	}

	@Override
	public IUploadStatus newInstance() {
		// The new widget gets this widget's cancel configuration set, but default strings and no
		// status-changed handler.
		IUploadStatus ret = new CXGWTUploaderStatut();
		ret.setCancelConfiguration(cancelCfg);
		return ret;
	}

	@Override
	public void setCancelConfiguration(Set<CancelBehavior> config) {
		cancelCfg = config;
	}

	@Override
	public void setError(String msg) {
		setStatus(Status.ERROR);
		// The status goes to ERROR first so the panel shows the error text, and then the message
		// is handed to CxfClientUtils.say.
		CxfClientUtils.say(msg.replaceAll("\\\\n", "\\n"));
	}

	@Override
	public void setFileNames(List<String> names) {
		// Only the first name is shown, and an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		fileNameLabel.setContents(names.get(0));

	}

	@Override
	public void setI18Constants(UploadStatusConstants strs) {
		assert (strs != null);
		this.i18nStrs = strs;
	}

	@Override
	public void setStatus(Status stat) {

		String statusName = stat.toString().toLowerCase();

		// Swaps the dependent style. For example, going from UNINITIALIZED to SUCCESS drops the
		// "uninitialized" suffix and adds "success", which gives cx-uploadItemStatus-success.
		statusLabel.removeStyleDependentName(status.toString().toLowerCase());
		statusLabel.addStyleDependentName(statusName);

		switch (stat) {
		case CANCELED:
			updateStatusPanel(false, i18nStrs.uploadStatusCanceled());
			if (cancelCfg.contains(CancelBehavior.REMOVE_CANCELLED_FROM_LIST)) {
				// Cancelled uploads are detached only under REMOVE_CANCELLED_FROM_LIST, while
				// DELETED and INVALID always detach.
				getWidget().removeFromParent();
			}
			break;
		case CANCELING:
			updateStatusPanel(false, i18nStrs.uploadStatusCanceling());
			break;
		case DELETED:
			updateStatusPanel(false, i18nStrs.uploadStatusDeleted());
			getWidget().removeFromParent();
			break;
		case ERROR:
			updateStatusPanel(false, i18nStrs.uploadStatusError());
			break;
		case INPROGRESS:
			updateStatusPanel(true, i18nStrs.uploadStatusInProgress());
			// Runs after updateStatusPanel so it can hide the icon that was just shown, which
			// means cancelling a running upload needs STOP_CURRENT.
			if (!cancelCfg.contains(CancelBehavior.STOP_CURRENT)) {
				cancelImage.setVisible(false);
			}
			break;
		case QUEUED:
		case CHANGED:
			updateStatusPanel(false, i18nStrs.uploadStatusQueued());
			break;
		case REPEATED:
		case SUCCESS:
			updateStatusPanel(false, i18nStrs.uploadStatusSuccess());
			if (!cancelCfg.contains(CancelBehavior.REMOVE_REMOTE)) {
				cancelImage.setVisible(false);
			}
			break;
		case INVALID:
			// INVALID detaches the widget without changing any label.
			getWidget().removeFromParent();
			break;
		case SUBMITING:
			updateStatusPanel(false, i18nStrs.uploadStatusSubmitting());
			break;
		}

		// The field is written before the callback so that getStatus inside the callback returns
		// the new value. The assignment after this block covers the case where no handler is set.
		if (status != stat && onUploadStatusChangedHandler != null) {
			status = stat;
			onUploadStatusChangedHandler.onStatusChanged(this);
		}
		status = stat;

	}

	@Override
	public void setStatusChangedHandler(UploadStatusChangedHandler handler) {
		onUploadStatusChangedHandler = handler;
	}

	@Override
	public void setProgress(long done, long total) {
		int percent = Utils.getPercent(done, total);

		// For example, a percent of 42 fills the bar to 42 and shows the text " 42%".
		pb.setPercentDone(percent);
		statusMsg.setContents(new StringBuilder(" ").append(percent)
				.append("%").toString());

	}

	/**
	 * Updates the visibility of the panel and its labels and shows the given
	 * status message.
	 * 
	 * @param showProgress
	 *            true while the upload is in progress
	 * @param message
	 *            the status message to display
	 */
	protected void updateStatusPanel(boolean showProgress, String message) {

		// The progress bar and percentage are visible only while in progress.
		pb.setVisible(showProgress);
		statusMsg.setVisible(showProgress);
		fileNameLabel.setVisible(true);
		// The status text and the progress row exclude each other, so the text is hidden while the
		// bar is shown.
		statusLabel.setVisible(!showProgress);
		statusLabel.setContents(message);

		// Needs a registered cancel handler and no DISABLED entry. setStatus may hide the icon
		// again for INPROGRESS, SUCCESS and REPEATED.
		cancelImage.setVisible(hasCancelActions
				&& !cancelCfg.contains((CancelBehavior.DISABLED)));
	}

}
