package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.Canvas;

/**
 * A Smart GWT Component for the CKEditor online HTML editor.  See (http://ckeditor.com/).
 * <p>
 * Common usage is:
 * <pre>
 * {@code
 *      final CKEditor editor = new CKEditor();
 *      editor.setHeight(500);
 *      editor.setChangedCallback(new IStringCallback() {
 *          public void execute(String result) {
 *              // Do something
 *          }
 *      });
 * }
 * </pre>
 * 
 * For the CKEDitor configuration file, see
 * http://docs.cksource.com/CKEditor_3.x/Developers_Guide/Setting_Configurations
 */
public class CKEditor extends Canvas {

	private JavaScriptObject ckEditor;
	private IStringCallback changedCallback;
	private String initialValue;

	/**
	 * Create an editor.  Use setChangedCallback to handle changes to the text
	 * in the editor.
	 */
	public CKEditor() {
		super();
		// Redrawing would regenerate the textarea from getInnerHTML and lose the editor CKEditor
		// attached to it, so resizes must not redraw.
		setRedrawOnResize(false);
		changedCallback = null;
		initialValue = null;
	}

	@Override
	public String getInnerHTML() {
		// The textarea id must match getCkID and the id built in onDraw, since CKEDITOR.replace
		// looks the element up by that id.
		StringBuilder StringBuilder = new StringBuilder();
		StringBuilder.append("<textarea id='").append(getID()).append("_ckEditor").append("' style='width:")
				.append(getWidth()).append("px;height:").append(getHeight()).append("px;margin-bottom:15px'></textarea>");

		return StringBuilder.toString();
	}

	public native String getCkID() /*-{
		return this.getID()+"_ckEditor";
	}-*/;

	/**
	 * Runs after the textarea is in the page; setValue and getValue are only usable once ckEditor
	 * is assigned here, and setData is only reliable after instanceReady.
	 */
	@Override
	protected native void onDraw() /*-{
		var id = this.getID() + "_ckEditor";
		// Save the ckEditor as a member, so the JSNI functions can use it.
		this.ckEditor = $wnd.CKEDITOR
				.replace(
						id,
						{
							'removePlugins' : 'elementspath',
							'resize_enabled' : false
						});

		this.ckEditor.owner = this;

		// Trigger onChange notification when the contents are changed.
		var that = this;
		this.ckEditor.on('change', function(event) {
			that.@com.jalreria.framework.client.widgets.CKEditor::onChange()();
		});

		// Callback for when the editor is done being created.
		this.ckEditor.on('instanceReady', function(event) {
			that.@com.jalreria.framework.client.widgets.CKEditor::doAfterCreated()();
		});
	}-*/;

	/**
	 * Get the HTML contents of the editor.
	 * 
	 * @return A String with the HTML of the editor.
	 */
	public native String getValue() /*-{
		return this.ckEditor.getData(this.ckEditor);
	}-*/;

	/**
	 * Set the HTML contents of the editor.
	 * 
	 * @param aHtml
	 *            A String with the HTML of the editor.
	 */
	public native void setValue(String aHtml) /*-{
		this.ckEditor.setData(aHtml);
	}-*/;

	/**
	 * Checks if the content was changed.
	 * 
	 * @return True if the contents have changed since the last snapshot was taken.
	 */
	public native boolean checkDirty() /*-{
		return this.ckEditor.checkDirty();
	}-*/;

	/**
	 * Insert HTML into the body of the CKEditor.
	 * 
	 * @param html
	 *            The HTML to insert.
	 */
	public native void insertHTML(String html) /*-{
		this.ckEditor.insertHtml(html);
	}-*/;

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * Remove the registered CKEditor instances.  Mainly for when moving the
	 * CKEditor from division to division.
	 */
	public native void destroyCKEditorInstance() /*-{
		var instances = $wnd.CKEDITOR.instances;
		for ( var instanceName in instances)
			$wnd.CKEDITOR.remove($wnd.CKEDITOR.instances[instanceName]);
		instances = null;
	}-*/;

	/**
	 * If an initial HTML value was set, apply it now.  It must be called
	 * after the editor is fully created on the client.
	 */
	protected void doAfterCreated() {
		// The pending value is applied once and then cleared, so a later instanceReady will not
		// overwrite the user's edits.
		if (initialValue != null) {
			setValue(initialValue);
			initialValue = null;
		}
	}

	/**
	 * Set a change callback for this CKEditor Canvas.
	 * 
	 * @param newChangedCallback
	 *            A callback with the HTML after the change as an argument.
	 */
	public void setChangedCallback(IStringCallback newChangedCallback) {
		changedCallback = newChangedCallback;
	}

	/**
	 * Each change event reads the full HTML through getValue; it does nothing when no callback is
	 * set.
	 */
	protected void onChange() {
		if (changedCallback != null) {
			changedCallback.execute(getValue());
		}
	}
}
