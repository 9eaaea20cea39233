/*
 * A SmartGWT data source that lists gallery files. It fetches XML from the server and turns each
 * /list/file element into a record with a title and an image name. It also offers static helpers
 * that send copy, save and delete actions to the same endpoint. All three helpers handle the reply
 * the same way: on a non-success status they show an error built from the raw HTTP text, or from
 * the response data when there is none, and only on success do they call the optional callback.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.URL;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.fields.DataSourceImageField;
import com.smartgwt.client.rpc.RPCCallback;
import com.smartgwt.client.rpc.RPCRequest;
import com.smartgwt.client.rpc.RPCResponse;
import com.smartgwt.client.types.DSDataFormat;
import com.smartgwt.client.types.FieldType;

public class CxfGalleryXMLDS extends DataSource {

	public static final String FILE_TITLE = "title";

	public static final String FILE_NAME = "name";

	/**
	 * Created on the first getInstance call and reused afterwards; the public constructor still
	 * builds separate instances with whatever ID it is given.
	 */
	private static CxfGalleryXMLDS instance = null;

	public static CxfGalleryXMLDS getInstance() {
		if (instance == null) {
			instance = new CxfGalleryXMLDS("GalleryXMLDS");
		}
		return instance;
	}

	public CxfGalleryXMLDS(String id) {
		setID(id);
		// Not client-only, so fetches go to the data URL set below.
		setClientOnly(false);
		setDataFormat(DSDataFormat.XML);
		// Each file child of the root list element becomes one record, and its child elements
		// supply the title and name values.
		setRecordXPath("/list/file");

		DataSourceField nameField = new DataSourceField(FILE_TITLE, FieldType.TEXT,
				CxfTraductClient.getString("all.titre"));
		DataSourceImageField pictureField = new DataSourceImageField(FILE_NAME, CxfTraductClient.getString("all.image"));
		// The stored name is appended to this prefix to build the image URL, so the name "a.png"
		// is loaded from the page base followed by
		// .cxuDownload?object=cxgallery&fileName=fromDisk.a.png.
		pictureField.setImageURLPrefix(GWT.getHostPageBaseURL() + ".cxuDownload" + "?object="
				+ "cxgallery" + "&fileName=fromDisk.");
		setFields(nameField, pictureField);
		// Relative URL with action=list; the copy, save and delete helpers below call the same
		// path with their own action values.
		setDataURL("jalreria.dsXML" + "?object=" + "cxgallery" + "&action=list");

	}

	/**
	 * The callback receives rawData passed through String.valueOf, so a null payload arrives as
	 * the text "null".
	 */
	public static void copyToObjectAsTemp(String galleryFileName, String objectName, final IStringCallback callback) {
		// The gallery file name is encoded, since it comes from a title the user typed.
		CxfClientUtils.executeActionOnServer(
				GWT.getHostPageBaseURL() + "jalreria.dsXML" + "?object=" + "cxgallery"
						+ "&action=copyToObjectAsTemp" + "&fileName=" + URL.encodeQueryString(galleryFileName) + "&destObject=" + objectName,
				true, new RPCCallback() {

					@Override
					public void execute(RPCResponse response, Object rawData, RPCRequest request) {
						// On failure the callback is not called, so the caller gets no signal
						// beyond the message shown.
						if (response.getStatus() != RPCResponse.STATUS_SUCCESS) {
							if (response.getHttpResponseText() != null) {
								CxfClientUtils.say("ERROR : " + response.getHttpResponseText());
							} else {
								CxfClientUtils.say("ERROR : " + response.getDataAsString());
							}
						} else {
							if (callback != null) {
								callback.execute(String.valueOf(rawData));
							}
						}
					}
				});
	}

	/**
	 * Saves an already uploaded temp file into the gallery under the given title; the title is
	 * query-encoded and the callback gets the server reply as a string.
	 */
	public static void addNewGalleryImage(String fileTitle, String fileName, final IStringCallback callback) {
		CxfClientUtils.executeActionOnServer(
				GWT.getHostPageBaseURL() + "jalreria.dsXML" + "?object="
						+ "cxgallery" + "&action=save" + "&fileTitle=" + URL.encodeQueryString(fileTitle)
						+ "&tempFileName=" + fileName,
				true, new RPCCallback() {

					@Override
					public void execute(RPCResponse response, Object rawData, RPCRequest request) {
						if (response.getStatus() != RPCResponse.STATUS_SUCCESS) {
							if (response.getHttpResponseText() != null) {
								CxfClientUtils.say("ERROR : " + response.getHttpResponseText());
							} else {
								CxfClientUtils.say("ERROR : " + response.getDataAsString());
							}
						} else {
							if (callback != null) {
								callback.execute(String.valueOf(rawData));
							}
						}
					}
				});
	}

	/**
	 * On success the void callback runs with no data, so any refresh of the gallery list has to be
	 * started from it.
	 */
	public static void deleteImage(String fileName, final IVoidCallback callback) {
		CxfClientUtils.executeActionOnServer(GWT.getHostPageBaseURL() + "jalreria.dsXML" + "?object="
				+ "cxgallery" + "&action=delete" + "&fileName=" + URL.encodeQueryString(fileName), true,
				new RPCCallback() {

					@Override
					public void execute(RPCResponse response, Object rawData, RPCRequest request) {
						if (response.getStatus() != RPCResponse.STATUS_SUCCESS) {
							if (response.getHttpResponseText() != null) {
								CxfClientUtils.say("ERROR : " + response.getHttpResponseText());
							} else {
								CxfClientUtils.say("ERROR : " + response.getDataAsString());
							}
						} else {
							if (callback != null) {
								callback.execute();
							}
						}
					}
				});
	}
}
