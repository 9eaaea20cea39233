/*
 * A vertical drop zone that holds form components and also serves as the palette and the field
 * pool of the form editor. Each column is linked to a component stack and a field stack. A drop
 * onto a standard column moves the component in and refills the component stack when a palette
 * item was taken; a duplicable item dropped onto the field stack is destroyed. Closing a column
 * sends its non-duplicable fields back to the field stack and destroys the rest. Contents are
 * written to and read from a "jsonArray" of component objects, and decoding reuses matching
 * instances waiting in the field stack.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.jalreria.framework.client.business.dynamicForm.IJSONCodec;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONValue;
import com.smartgwt.client.util.EventHandler;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.DropEvent;
import com.smartgwt.client.widgets.events.DropHandler;
import com.smartgwt.client.widgets.events.DropOutEvent;
import com.smartgwt.client.widgets.events.DropOutHandler;
import com.smartgwt.client.widgets.events.DropOverEvent;
import com.smartgwt.client.widgets.events.DropOverHandler;
import com.smartgwt.client.widgets.events.MouseOutEvent;
import com.smartgwt.client.widgets.events.MouseOutHandler;
import com.smartgwt.client.widgets.events.MouseOverEvent;
import com.smartgwt.client.widgets.events.MouseOverHandler;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DynamicFormColumn extends VLayout implements IJSONCodec {

	//=============================================================================================
	//========================================= CONSTANTS =========================================
	//=============================================================================================

	public static final int DF_COLUMN_TYPE_STANDARD = 0;
	/**
	 * Palette column: initMembers fills it with the four duplicable components, and its members
	 * get no context menu.
	 */
	public static final int DF_COLUMN_TYPE_COMPONENTS = 1;
	/**
	 * Pool of data fields; duplicable items dropped here are discarded.
	 */
	public static final int DF_COLUMN_TYPE_FIELDS = 2;

	//=============================================================================================
	//=================================== FORM COLUMN HANDLER =====================================
	//=============================================================================================
	
	private final class FormColumnHandler implements DropOverHandler, DropOutHandler, MouseOverHandler, MouseOutHandler {

		@Override
		public void onDropOver(DropOverEvent event) {
			// Yellow highlight while a drag hovers; onDropOut restores white.
			DynamicFormColumn.this.setBackgroundColor("#FFFF88");
		}

		@Override
		public void onDropOut(DropOutEvent event) {
			DynamicFormColumn.this.setBackgroundColor("#ffffff");
		}

		@Override
		public void onMouseOut(MouseOutEvent event) {
			// Hides rather than destroys, so the button built in onMouseOver is reused on the next
			// hover.
			if (closeButton != null) closeButton.hide();
		} // onMouseOut

		@Override
		public void onMouseOver(MouseOverEvent event) {
			// Non-closable columns never get a close button.
			if (!isClosable) return;
			if (closeButton != null) closeButton.show();
			else {

				final DynamicFormColumn formColumn = DynamicFormColumn.this;
				
				// Built lazily on the first hover, sized 15 by 15 and parented to the column so it
				// sits in the column's top-left corner.
				closeButton = new ImgButton();
				closeButton.setTop(0);
				closeButton.setLeft(0);
				closeButton.setWidth(15);
				closeButton.setHeight(15);
				closeButton.setShowRollOver(true);
				closeButton.setShowDown(true);
				closeButton.setSrc("[SKIN]/headerIcons/close.png");
				closeButton.setParentCanvas(formColumn);
				closeButton.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						// freeFields runs first so non-duplicable fields are moved to the field
						// stack while the column and its members still exist.
						formColumn.freeFields();
						formColumn.destroy();
					}
				});
				closeButton.draw();
			} // else
		} // onMouseOver

	} // FormColumnHandler

	//=============================================================================================
	//========================================= MEMBERS ===========================================
	//=============================================================================================
	
	private ImgButton closeButton = null;
	private boolean isClosable = true;
	/**
	 * getFromJson tolerates a null fieldStack; the drop handler, freeFields and delete assume the
	 * stacks they use are set.
	 */
	private final DynamicFormColumn fieldStack, componentStack;

	/**
	 * Passed on to every component this column creates or decodes.
	 */
	private int mode;
	private int type;
	
	//=============================================================================================
	//======================================== CONSTRUCTORS =======================================
	//=============================================================================================
	
	public DynamicFormColumn(boolean isClosable, DynamicFormColumn componentStack, DynamicFormColumn fieldStack, int mode) {
		// Defaults to a standard column.
		this(isClosable, componentStack, fieldStack, mode, DF_COLUMN_TYPE_STANDARD);
		} // constructor

	public DynamicFormColumn(boolean isClosable, DynamicFormColumn componentStack, DynamicFormColumn fieldStack, int mode, int type) {
		super();

		this.mode = mode;
		this.isClosable = isClosable;
		this.componentStack = componentStack;
		this.fieldStack = fieldStack;
		this.type = type;
		
		this.setShowDropLines(false);
		// only mode 0 accepts drops
		this.setCanAcceptDrop(mode == 0);
		this.setMembersMargin(6);
		this.setPadding(6);
		this.setWidth("*");
		this.setShowDragPlaceHolder(true);
		this.setBackgroundColor("#ffffff");

		
		FormColumnHandler formColumnHandler = new FormColumnHandler();
		this.addMouseOverHandler(formColumnHandler);
		this.addMouseOutHandler(formColumnHandler);
		this.addDropOverHandler(formColumnHandler);
		this.addDropOutHandler(formColumnHandler);

		this.addDropHandler(new DropHandler() {
			@Override
			public void onDrop(DropEvent event) {
				// Only form components can land here; any other drag source is rejected.
				if (!(EventHandler.getDragTarget() instanceof DynamicFormComponent)) event.cancel();
				else {
					DynamicFormComponent obj = (DynamicFormComponent)EventHandler.getDragTarget();
					
					// The components column has no case, so drops there are left as they are.
					switch (DynamicFormColumn.this.getType()) {
						case DF_COLUMN_TYPE_STANDARD:
							obj.setMenuDisabled(false);
							// A duplicable item dragged out of the palette has left it, so the
							// palette is rebuilt; e.g. dragging the span out leaves three items
							// until initMembers restores all four.
							if (obj.isDuplicableComponent()) DynamicFormColumn.this.getComponentStack().initMembers();
							break;
							
						case DF_COLUMN_TYPE_FIELDS:
							obj.setMenuDisabled(true);
							if (obj.isDuplicableComponent()) {
								// Duplicable items have no place in the field pool, so they are
								// discarded and the drop is cancelled.
								obj.removeFromParent();
								obj.markForDestroy();
								event.cancel();
								}
							break;
							
						} // switch
					} // else
				} // onDrop
		}); // dropHandler

	} // constructor

	//=============================================================================================
	//===================================== METHODS =======================================
	//=============================================================================================
	
	public void initMembers() {
		// Only the palette column is filled; clearFields first destroys any earlier set, so
		// repeated calls leave the same four components.
		if (this.getType() == DF_COLUMN_TYPE_COMPONENTS) {
			this.clearFields();
			this.addMember(new DynamicFormSpanField(mode));
			this.addMember(new DynamicFormBlankField(mode));
			this.addMember(new DynamicFormHTMLCanvas(mode));
			this.addMember(new DynamicFormURLButton(mode));
			}
		} // initMembers
	
	/**
	 * Both addMember overloads sync the added member's context menu with this column's type.
	 */
	@Override
	public void addMember(Canvas component) { super.addMember(component); updateContextMenuState(component); }

	@Override
	public void addMember(Canvas component, int position) { super.addMember(component, position); updateContextMenuState(component); }
	
	private void updateContextMenuState(Canvas component) {
		if (component instanceof DynamicFormComponent) {
			DynamicFormComponent dComp = (DynamicFormComponent)component;
			// Menus stay enabled only in standard columns; e.g. a field moved back into the field
			// stack loses its delete entry.
			dComp.setMenuDisabled(this.getType() != DF_COLUMN_TYPE_STANDARD);
			}
		} // updateContextMenuState
	
	//=============================================================================================
	//======================================= JSON DECODING =======================================
	//=============================================================================================
	
	@Override
	public DynamicFormColumn getFromJson(JSONObject jsonObject) {
		
		// Input without "jsonArray" leaves the column as it is and still returns it.
		if (jsonObject.containsKey("jsonArray")) {
			
			JSONArray jsonArray = jsonObject.get("jsonArray").isArray();
			
			for (int i = 0; i < jsonArray.size(); i++) {
				DynamicFormComponent field = DynamicFormComponent.getFromJsonStatic(mode, jsonArray.get(i).isObject());

				if (this.getFieldStack() != null) {
					// When a field stack exists, a match found there is used instead. A duplicable
					// type yields a fresh copy, while a field with the same property is removed
					// from the stack so it is not shown in both places.
					DynamicFormComponent field2 = this.getFieldStack().extractField(field);
					if (field != null && field2 != null) {
						field = field2;
						// The reused instance is refilled from the same JSON, so it carries the
						// saved values rather than those it had in the stack.
						field.getFromJson(jsonArray.isArray().get(i).isObject());
						field.setMenuDisabled(true);
						}
					} // if
				
				if (field != null) {
					field.setMode(mode);
					this.addMember(field);
					}
				} // for
			} // if
		
		return this;
		} // getFromJson
		
	//=============================================================================================
	//============================ JSON CODEC IMPLEMENTATION ======================================
	//=============================================================================================
	
	public JSONValue getJSONObject() {
		
		// Members are written in display order, skipping any member that is not a form component;
		// getFromJson reads the same "jsonArray" key back.
		JSONObject result = new JSONObject();
		
		JSONArray array = new JSONArray();
		
		int i = 0;
		for (DynamicFormComponent formField : getAllFields()) {
			array.set(i++, formField.getJSONObject());
		} // for
		
		result.put("jsonArray", array);
		
		return result;
	} // getJSONObject
	
	//=============================================================================================
	//=========================================== UTILITY =========================================
	//=============================================================================================
	
		public DynamicFormComponent extractField(DynamicFormComponent formField) {
		// Returns a fresh duplicate when formField is duplicable and this column holds any member
		// of its type, leaving this column unchanged. Otherwise it removes and returns the first
		// member equal to formField, or returns null. E.g. a field with property "name" matches
		// only a member field whose property is also "name".
		if (this.getMembers() != null) {	
			for (DynamicFormComponent canvas:getAllFields()) {

				if (formField.isDuplicableComponent() && canvas.getComponentType() == formField.getComponentType()) {
					DynamicFormComponent duplicate = formField.duplicate();
					// The returned component takes formField's mode, not the mode it had in this
					// column.
					duplicate.setMode(formField.getMode());
					return duplicate;
					}
				
				if ((canvas).equals(formField)) {
					this.removeMember(canvas);
					canvas.setMode(formField.getMode());
					return canvas;
					}
				} // for
			} // if
		return null;
		} // extractField

	/**
	 * Empties the column when it closes: duplicable members are destroyed and the rest move to the
	 * field stack, which must be set whenever such members exist.
	 */
	public void freeFields() {
		if (this.getMembers() != null) {	
			// getAllFields returns a new list, so moving members inside the loop does not disturb
			// the iteration.
			for (DynamicFormComponent formField:getAllFields())
				if (formField.isDuplicableComponent()) {
					formField.removeFromParent();
					formField.destroy();
					}
				else this.getFieldStack().addMember(formField);
			} // if
		} // freeFields
	
	public void clearFields() {
		if (this.getMembers() != null) {	
			// Iterates a copy from getAllFields, so removing members here is fine.
			for (DynamicFormComponent formField:this.getAllFields()) {
				this.removeMember(formField);
				formField.destroy();
				} // for
			} // if
		} // clearFields
	
	//---------------------------------------------------------------
	public List<DynamicFormComponent> getAllFields() {
		
		// Filters the members down to form components in display order; each call builds a fresh
		// list.
		List<DynamicFormComponent> result = new ArrayList<DynamicFormComponent>();
		
		for (Canvas field:this.getMembers())
			if (field instanceof DynamicFormComponent)
				result.add((DynamicFormComponent)field);
		
		return result;
			
		} // getAllFields
	//---------------------------------------------------------------
	public DynamicFormList getFirstListField() {
		// Returns the first member of type 4, cast to DynamicFormList, or null when there is none.
		for (Canvas canvas : getMembers()) {
			if (canvas instanceof DynamicFormComponent && ((DynamicFormComponent) canvas).isList()) return (DynamicFormList)canvas;
			} // for
		return null;
		} // getFirstListField
	
	//=============================================================================================
	//========================================== FIELDS ===========================================
	//=============================================================================================

	public int getComponentType() { return -1; }
	
	//=============================================================================================
	//======================================= GET & SET ==============================================
	//=============================================================================================

	public DynamicFormColumn getFieldStack() { return fieldStack; }
	public DynamicFormColumn getComponentStack() { return componentStack; }

	public int getType() { return type; }

	/**
	 * Existing members keep their menu state; it is synced only when members are added.
	 */
	public void setType(int type) {
		this.type = type;
		}

	
} // DynamicFormColumn
