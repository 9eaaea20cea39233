/*
 * Builds the editing form for a mail type: an object name combo, a read-only echo of that name, a
 * title, a subject text field and a rich-text message editor. In entry mode, picker icons let the
 * user choose a property and insert a "${P:property}" token into the subject or the message. The
 * message also has an options picker that loads HTML actions from the service into a context menu,
 * and choosing an entry fetches that HTML into the editor. The subject's selection range is kept
 * between its blur handler and its picker callback so a token can replace selected text. Saving
 * first turns the message value into a string, the toolbar gets preview and alerts buttons, and
 * destroy releases the context menu.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsMailTypeDS;
import com.jalreria.framework.client.data.CxfHelpSystem;
import com.jalreria.framework.client.forms.CXCKEditorItem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.IContextMenuCallback;
import com.jalreria.framework.client.toolbars.CXToolbarButton;
import com.jalreria.framework.client.toolbars.CXToolbarDetail;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.BlurEvent;
import com.smartgwt.client.widgets.form.fields.events.BlurHandler;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.Map;
import java.util.Set;

public class DetailViewCxsMailType extends CxfDetailViewObject
{
	/** Memorized selected text interval in "Message" */
	private int[] cursorPositions = null;
	/**
	 * Built only in entry mode by createForm, emptied and refilled on every click of the options
	 * picker, and destroyed and set to null in destroy; it stays null when the form is not in
	 * entry mode.
	 */
	private CXContextMenu optionsContextMenu;
	
	//========================================================================================
	public DetailViewCxsMailType(Object objID, int openMode, IDetailViewInit initHandler)
	{
		// Uses the shared CxsMailTypeDS instance as the data source, then goes through the same
		// path as the other constructor.
		this(CxsMailTypeDS.getInstance(), objID, openMode, initHandler);
	}
	
	//========================================================================================
	public DetailViewCxsMailType(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler)
	{
		super(ds, objID, openMode, initHandler);
		
		// Logging only happens when client logging is enabled, so the object name lookup is
		// skipped otherwise.
		if (CxfClientLog.isLogEnabled())
		{
			CxfClientLog.logEvent("CREATE DetailViewObject " + this.listDS.getCxObjectName(), "end");
		}
	}
	
	//========================================================================================
	public static class Factory implements IDetailViewFactory
	{
		//----------------------------------------------------------------------------------
		public Factory() {}

		//----------------------------------------------------------------------------------
		@Override
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler)
		{
			// Each call builds a new view on the default mail type data source.
			return new DetailViewCxsMailType(objID, openMode, initHandler);
		}

		//----------------------------------------------------------------------------------
		@Override
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler)
		{
			// Same as above, but on the data source the caller supplies.
			return new DetailViewCxsMailType(ds, objID, openMode, initHandler);
		}
	}
		
	//========================================================================================
	/**
	 * Return the object for which we eval the rule
	 */
	protected static String getForObject(IDetailViewInit initHandler)
	{
		// With no open parameters there is nothing to read, so null is returned; otherwise the
		// result is the "req.mailType.for" parameter, which can itself be null, and createForm
		// then leaves the object name editable.
		if (initHandler.getFormOpenParameters() == null)
		{
			return null;
		}
		return initHandler.getFormOpenParameters().getParam("req.mailType.for");
	}
	
	//========================================================================================
	@Override
	protected Canvas createForm(int mode, Record theRecord)
	{
		//------------------------------------------------------------------------------
		// Canvas
		//------------------------------------------------------------------------------
		HLayout formLayout = new HLayout();
		
		//
		// Sections principales
		//------------------------------------------------------------------------------
		SectionStack sectionStack = new CXSectionStack();
		
		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
        firstSection.setResizeable(false);  
        firstSection.setCanCollapse(true);
  
        // =============================================================================
        // 1ere section
        // =============================================================================
        CXDynamicForm form1 = new CXDynamicForm(listDS, this.currentVm, mode);
        // Four columns let the text items spread over the "3" fraction they are built with, next
        // to their titles.
        form1.setWidth(800);
        form1.setNumCols(4);
        form1.setHeight(1000);
        
        //
        // Liste des objets de la configuration
        //------------------------------------------------------------------------------
        final CXComboBoxItem objectNameItem = CXDynamicForm.createSelectObjectNameItem(listDS, "cxsMat_objectName");
        // Keeps the read-only "objName" item in step with the combo by copying its value into the
        // value manager on every change.
        objectNameItem.addChangedHandler(new ChangedHandler()
		{
			@Override
			public void onChanged(ChangedEvent event)
			{
				event.getForm().getValuesManager().setValue("objName", event.getForm().getValueAsString("cxsMat_objectName"));
			}
		});
        
        // Buffer de texte : fract = 3
        //------------------------------------------------------------------------------
        final CXTextItem subjectItem = new CXTextItem(listDS, "cxsMat_subject", "3");
        // The token and help pickers are only added in entry mode; the blur handler below is
        // attached in every mode.
        if (this.isInModeSaisie())
        {
            //
    		// Picker pour les possibilite de retour
    		//------------------------------------------------------------------------------
        	PickerIcon searchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler()
    		{
    			@Override
    			public void onFormItemClick(FormItemIconClickEvent event)
    			{
    				// The item is captured here because the property is delivered later through a
    				// callback.
    				final FormItem item = event.getItem();
    				// The inherited selectVariableInItem is given the field that holds the object
    				// name and calls back with the chosen property.
    				DetailViewCxsMailType.this.selectVariableInItem("cxsMat_objectName", new IStringCallback()
    				{
    					@Override
    					public void execute(String property)
    					{
    						// A null value counts as empty text, so the first token still builds a
    						// valid string.
    						String oldValue = item.getValue() == null ? "" : item.getValue().toString();
    						StringBuffer newValue = new StringBuffer();
    						// With no memorized range the token is appended at the end, e.g. "Dear
    						// " with property "name" becomes "Dear ${P:name}".
    						if (DetailViewCxsMailType.this.cursorPositions == null)
    						{
    							newValue.append(oldValue);
    							newValue.append("${P:");
    							newValue.append(property);
    							newValue.append("}");
    						}
    						else
    						{
    							// When a selection range was memorized on blur, the token replaces
    							// the selected text, e.g. "Hello world" with range {6, 11} becomes
    							// "Hello ${P:name}". Indexes past the end of the current text are
    							// limited to its length.
    							newValue.append(oldValue.substring(0, Math.min(DetailViewCxsMailType.this.cursorPositions[0], oldValue.length())));
    							newValue.append("${P:");
    							newValue.append(property);
    							newValue.append("}");
    							// Marks the offset just after the inserted token, before the rest
    							// of the old text is added.
    							int insertEnd = newValue.length();
    							newValue.append(oldValue.substring(Math.min(DetailViewCxsMailType.this.cursorPositions[1], oldValue.length())));
    							// Collapses the range to just after the token, so a second pick
    							// inserts after the first one instead of replacing it again; for
    							// "Hello ${P:name}" the range becomes {15, 15}.
    							DetailViewCxsMailType.this.cursorPositions = new int[] {insertEnd, insertEnd};
    						}
    						// The whole field value is replaced with the rebuilt string.
    						item.setValue(newValue.toString());
    					}
    				});
    			}
    		});
        	
        	// Picker d'aide
        	PickerIcon helpIcon = new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler()
    		{
    			@Override
    			public void onFormItemClick(FormItemIconClickEvent event)
    			{
    				// Opens the "CX_EVAL" help page, which describes the expressions the tokens
    				// belong to.
    				CxfHelpSystem.showHelpPage("CX_EVAL");
    			}
    		});
        	subjectItem.setIcons(searchIcon, helpIcon);
        }
        
        //
        // Memorization for the cursor position
        //------------------------------------------------------------------------------
        subjectItem.addBlurHandler(new BlurHandler()
		{
			@Override
			public void onBlur(BlurEvent event)
			{
    			// The range in effect when the subject loses focus is what the search picker later
    			// uses to choose the insertion point; the item is read as a TextItem to get that
    			// range.
    			DetailViewCxsMailType.this.cursorPositions = ((TextItem) event.getItem()).getSelectionRange();
			}
		});
        
        //
        // Buffer de texte long : fract = 3 : CKEditor
        //------------------------------------------------------------------------------
        // Creation
        final CXCKEditorItem messageItem = new CXCKEditorItem(listDS, "cxsMat_message", "3");
        // As for the subject, the message pickers only exist in entry mode.
        if (this.isInModeSaisie())
        {
        	// Picker pour les possibiblite de saisie de text
    		//------------------------------------------------------------------------------
        	PickerIcon searchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler()
    		{
    			@Override
    			public void onFormItemClick(FormItemIconClickEvent event)
    			{
    				// Unlike the subject picker, the memorized range is not used: the token goes
    				// through insertHTML, so the editor places it itself.
    				selectVariableInItem("cxsMat_objectName", new IStringCallback()
    				{
    					@Override
    					public void execute(String property)
    					{
    						StringBuilder newValue = new StringBuilder();
    						newValue.append("${P:");
    						newValue.append(property);
    						newValue.append("}");
    						messageItem.insertHTML(newValue.toString());
    					}
    				});
    			}
    		});
        	
        	// Picker pour les évaluations et le sous-typage
    		//------------------------------------------------------------------------------
        	// Création du menuContext 
        	this.optionsContextMenu = new CXContextMenu(new IContextMenuCallback() 
			{
				// The menu is never disabled; it only shows when the options picker fills it.
				@Override
				public boolean isMenuDisabled() 
				{
					return false;
				}
				@Override
				public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem)
				{
					// Only the menu id is passed on; addHTMLActionFromMenu asks the service for
					// the HTML matching that id.
					addHTMLActionFromMenu(menuID);
				}
			});
        	// Création du picker et de son action
        	PickerIcon optionsIcon = new CXPickerIcon(PickerIcon.COMBO_BOX, new FormItemClickHandler()
    		{
    			@Override
    			public void onFormItemClick(FormItemIconClickEvent event)
    			{
    				// The object name is read when the icon is clicked, so the actions match the
    				// current combo value and not the one present when the form was built.
    				String objectName = DetailViewCxsMailType.this.currentVm.getValueAsString("cxsMat_objectName");
    				// Cleared before the asynchronous call so entries from an earlier object or
    				// click are not shown again.
    				DetailViewCxsMailType.this.optionsContextMenu.removeAllItems();
    				// Recuperation de la liste
    				CxsMailTypeDS.getInstance().getServiceAsync().getHTMLActions(objectName, new CxfAsyncCallback<Map<String, String>>()
					{
						@Override
						protected void doOnSuccess(Map<String, String> htmlActions)
						{
				            // A null or empty answer returns without showing the menu, so the
				            // click has no visible effect.
				            if (htmlActions == null || htmlActions.isEmpty()) 
				            {
				                return; 
				            }
				            Set<String> keys = htmlActions.keySet();
				            for (String menuId : keys) 
				            {
				            	// Each map key becomes the menu id sent back on selection, and its
				            	// value is the title shown.
				            	DetailViewCxsMailType.this.optionsContextMenu.addMenuItem(menuId, htmlActions.get(menuId));  
				            }   
				            // Affichage du contextMenu 
							DetailViewCxsMailType.this.optionsContextMenu.showContextMenu();
						}
					});
    			}
    		});
        	// The search icon comes before the options icon.
        	messageItem.setIcons(searchIcon, optionsIcon);
        }
        
    	// Field order sets the layout; the static "objName" item reuses the combo's title and
    	// shows the object name read-only.
    	form1.setFields(objectNameItem,
    			new CXStaticTextItem("objName", listDS.getCxFieldTitle("cxsMat_objectName")),
    			new CXTextItem(listDS, "cxsMat_title", "3"),
    			subjectItem,
    			messageItem );

    	// Force the object name to the CX_EVAL context
    	String objectName = getForObject(initHandler);
    	// When the form is opened for a given object, both items default to it and the combo is
    	// disabled so the user cannot change it; otherwise, for an existing record, only the
    	// read-only echo is filled from it.
    	if (objectName != null)
    	{
    		objectNameItem.setDefaultValue(objectName);
    		form1.getField("objName").setDefaultValue(objectName);
    		CXDynamicForm.disableField(objectNameItem);
    	}
    	
    	// Donner le titre au formulaire lors de l'open dans un form
    	else if (theRecord != null)
    	{
    		form1.getField("objName").setDefaultValue(theRecord.getAttribute("cxsMat_objectName"));
    	}
    	
    	firstSection.addItem(form1);
        firstSection.setExpanded(true);
        sectionStack.addSection(firstSection);
        
        //------------------------------------------------------------------------------
        // Extension
        //------------------------------------------------------------------------------
        if (ExtensionViewFactory.exists("cxsMailType"))
        {
        	// The registered "cxsMailType" extension gets the section stack, value manager, mode
        	// and record after the first section is added, so any sections it adds come after it.
        	ExtensionViewFactory.get("cxsMailType").extendCreateForm(this, sectionStack, currentVm, mode, theRecord);
        }
	  
        //------------------------------------------------------------------------------
        // Canvas
        //------------------------------------------------------------------------------
        formLayout.addMember(sectionStack);
		
        return formLayout;
	}
	
	//========================================================================================
	/**
	 * Ajoute l'action HTML au texte existant
	 */
	protected void addHTMLActionFromMenu(String menuID) 
	{
		String objectName = this.currentVm.getValueAsString("cxsMat_objectName");
		// The object name is read from the value manager at call time and sent with the menu id;
		// the answer is handled asynchronously.
		CxsMailTypeDS.getInstance().getServiceAsync().getHTMLAction(objectName, menuID, new CxfAsyncCallback<String>()
		{
			@Override
			protected void doOnSuccess(String htmlText)
			{
				// Mise à jour du textField 
				CXCKEditorItem messageItem = (CXCKEditorItem)currentVm.getItem("cxsMat_message");
				// The editor is looked up again through the value manager when the answer arrives,
				// and the HTML is inserted at the editor's own position.
				messageItem.insertHTML(htmlText);
			}
		});
	}

	//========================================================================================
	@Override
	protected boolean doBeforeSave()
	{
		// Must convert HTML to String
		if (this.currentVm.getItem("cxsMat_message").getValue() != null)
		{
			// Replaces the message value with its toString form before saving; a null value is
			// left alone.
			this.currentVm.getItem("cxsMat_message").setValue(this.currentVm.getItem("cxsMat_message").getValue().toString());
		}
		
		// The superclass decides whether the save goes ahead.
		return super.doBeforeSave();
	}
	
	//========================================================================================
	@Override
	public int getMinPopupWidth()
	{
		// The popup is at least 900 wide, more than the form's 800 width.
		return 900;
	}

	//========================================================================================
	@Override
	public int getMinPopupHeight()
	{
		// Minimum popup height of 600, while the form declares a 1000 height and is expected to
		// scroll within the section.
		return 600;
	}
	
	//========================================================================================
	@Override
	protected void doExtendToolbarViewButtons(CXToolbarDetail viewToolbar, int positionBeforeFill)
	{
		// Starts at the given slot and moves forward after each button or separator, so both
		// buttons and their separators stay in that order.
		int position = positionBeforeFill;
		
		CXToolbarButton enCoursButton = new CXToolbarButton();
		enCoursButton.setTitle(CxfTraductClient.getString("all.previewMailType"));
		enCoursButton.setTooltip(CxfTraductClient.getString("all.previewMailType"));
		enCoursButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Uses the detail record current at click time, not the one present when the
				// toolbar was built.
				ListViewCxsMailType.previewMail(detailRecord);
			}
		});
		viewToolbar.addButton(enCoursButton, position++);
		viewToolbar.addSeparator(position++);
		
		// Button for alerts
		CXToolbarButton alertesLinkedButton = new CXToolbarButton();
		alertesLinkedButton.setTitle(CxfTraductClient.getString("cxsAlert.titreListe"));
		alertesLinkedButton.setTooltip(CxfTraductClient.getString("cxsAlert.titreListe"));
		alertesLinkedButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Same pattern as the preview button, showing the alerts linked to the current
				// record.
				ListViewCxsMailType.previewAlertes(detailRecord);
			}
		});
		viewToolbar.addButton(alertesLinkedButton, position++);
		viewToolbar.addSeparator(position++);
	}

	//========================================================================================
	@Override
	public void destroy()
	{
		// Explicitly destroy the optionsContextMenu
		if (this.optionsContextMenu != null)
		{
			// Setting the field to null after destroying it means a second call to destroy skips
			// the menu; the superclass is destroyed afterward.
			this.optionsContextMenu.destroy();
			this.optionsContextMenu = null;
		}
		
		super.destroy();
	}
	
}
