/*
 * Wraps a menu entry as a Smart GWT tree node that keeps the action ID, parameter and filter as
 * record attributes, next to the name, title and icon. A record can be built from constructor
 * arguments or from an XMLMenuDesc, and it can be converted back. On the way in the icon gains a
 * ".png" suffix, and on the way out it loses it. A name ending in "cxmSeparator" marks a
 * separator, and its title is forced to that marker. Children live in the "children" attribute and
 * are walked recursively to flatten, disable or convert the subtree. getCriteria turns a simple
 * "field=value" filter into Smart GWT criteria.
 */
package com.jalreria.framework.client.menus;

import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class CxfMenuRecord extends TreeNode {
	
	/**
	 * The shared separator entry. Its name and action ID are "cxmSeparator", so isMenuSeparator is
	 * true for it and the constructor sets its title to the marker.
	 */
	public static CxfMenuRecord MENU_SEPARATOR = new CxfMenuRecord("cxmSeparator");
	
	public CxfMenuRecord() {
		super();
	}
	
	public CxfMenuRecord(String actionID, CxfMenuRecord... children) {
		this(null, actionID, null, children);
	}
	
	public CxfMenuRecord(String icon, String actionID, CxfMenuRecord... children) {
		this(icon, actionID, null, children);
	}
	
	/**
	 * Both the name and the action ID take actionID. A null title or icon leaves that attribute
	 * unset, and an icon gets ".png" appended, so "save" becomes "save.png". The separator check
	 * runs last, so it overrides any title passed in, and it reads the name, so actionID must be
	 * non-null.
	 */
	public CxfMenuRecord(String icon, String actionID, String title, CxfMenuRecord... children) {
		super();
		this.setName(actionID);
		this.setActionID(actionID);
		if (title != null) {
			this.setTitle(title);
		}
		if (icon != null) {
			this.setIcon(icon + ".png");
		}
		if (children != null) {
			this.setChildren(children);
		}
		if (this.isMenuSeparator()) {
			this.setTitle("cxmSeparator");
		}
	}
	
	/**
	 * The name comes from the descriptor ID while the action ID comes separately from its action.
	 * Child menus are not copied here.
	 */
	public CxfMenuRecord(XMLMenuDesc menuDesc) {
		super();
		this.setName(menuDesc.getId());
		this.setActionID(menuDesc.getAction());
		if (menuDesc.getTitleKey() != null) {
			this.setTitle(menuDesc.getTitleKey());
		}
		if (menuDesc.getIcon() != null) {
			this.setIcon(menuDesc.getIcon() + ".png");
		}
		if (menuDesc.getParam() != null) {
			this.setParam(menuDesc.getParam());
		}
		if (menuDesc.getFilter() != null) {
			this.setFilter(menuDesc.getFilter());
		}
		if (this.isMenuSeparator()) {
			this.setTitle("cxmSeparator");
		}
	}
	
	/**
	 * Matches by suffix, so any name ending in "cxmSeparator" counts, not only the exact marker.
	 */
	public boolean isMenuSeparator() {
		return getName().endsWith("cxmSeparator");
	}
	
	/**
	 * Reads the attribute as text and compares it case-insensitively. Anything other than "true",
	 * including an unset attribute, gives false.
	 */
	public boolean isFolder() {
		return "true".equalsIgnoreCase(getAttribute("isFolder"));
	}
	
	public void setActionID(String actionID) {
		setAttribute("actionID", actionID);
	}

	public String getActionID() {
		return getAttributeAsString("actionID");
	}
	
	public void setParam(String param) {
		setAttribute("param", param);
	}
	
	public String getParam() {
		return getAttributeAsString("param");
	}
	
	public void setFilter(String filter) {
		setAttribute("filter", filter);
	}

	public String getFilter() {
		return getAttributeAsString("filter");
	}
	
	/**
	 * Handles only one "field=value" pair, split at the first '='. "status=3(i)" gives status
	 * EQUALS 3. "status=1,2(i)" gives an OR of status EQUALS 1 and status EQUALS 2. Without the
	 * "(i)" suffix the value stays a string, so "code=A" gives code EQUALS "A". A filter with no
	 * '=' returns null, and a non-numeric integer part throws NumberFormatException.
	 */
	public AdvancedCriteria getCriteria() {
		String stringCriteria = getFilter();
		if ((stringCriteria == null) || (stringCriteria.indexOf('=') == -1)) {
			return null;
		}
		String fieldName = stringCriteria.substring(0, stringCriteria.indexOf('='));
		String fieldValue = stringCriteria.substring(stringCriteria.indexOf('=') + 1);
		if (fieldValue.endsWith("(i)")) {
			fieldValue = fieldValue.substring(0, fieldValue.length() - 3);
			if (fieldValue.indexOf(',') == -1) {
				return new AdvancedCriteria(fieldName, OperatorId.EQUALS, Integer.parseInt(fieldValue));				
			} else {
				String[] values = fieldValue.split(",");
				AdvancedCriteria[] criterias = new AdvancedCriteria[values.length];
				for (int i=0; i < criterias.length; i++) {
					criterias[i] = new AdvancedCriteria(fieldName, OperatorId.EQUALS, Integer.parseInt(values[i]));
				}
				return new AdvancedCriteria(OperatorId.OR, criterias);
			}
		} else {
			return new AdvancedCriteria(fieldName, OperatorId.EQUALS, fieldValue);
		}
	}
	
	public Record[] getChildren() {
		return getAttributeAsRecordArray("children");
	}
	
	/**
	 * An empty children array counts as having no children, just like an unset attribute.
	 */
	public boolean hasChildren() {
		Record[] children = getAttributeAsRecordArray("children");
		if ((children != null) && (children.length > 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sets canSelect to false on this node and then recursively on each child. The cast requires
	 * every child record to be a CxfMenuRecord.
	 */
	public void setCanNotSelect() {
		this.setAttribute("canSelect", false);
		Record[] children = getChildren();
		if (children != null) {
			for (Record recChild : children) {
				((CxfMenuRecord)recChild).setCanNotSelect();
			}
		}
	}
	
	/**
	 * Returns this node first, then its descendants in depth-first pre-order. A root with children
	 * A (which holds A1) and B gives root, A, A1, B.
	 */
	public List<CxfMenuRecord> toList() {
		List<CxfMenuRecord> result = new ArrayList<CxfMenuRecord>();
		result.add(this);
		toList(result, this);
		return result;
	}
	
	private void toList(List<CxfMenuRecord> resultList, CxfMenuRecord record) {
		Record[] children = record.getChildren();
		if (children != null) {
			for (Record recChild : children) {
				resultList.add((CxfMenuRecord)recChild);
				toList(resultList, (CxfMenuRecord)recChild);
			}
		}
	}

	/**
	 * Copies one node without its children and leaves an empty sub-menu list for the caller to
	 * fill. The ".png" added on import is stripped, so a round trip keeps the bare name, for
	 * example "save.png" becomes "save".
	 */
	public static XMLMenuDesc toXMLMenuDesc(CxfMenuRecord menuRecord) {
		XMLMenuDesc result = new XMLMenuDesc();
		result.setId(menuRecord.getName());
		result.setAction(menuRecord.getActionID());
		if (menuRecord.getTitle() != null) {
			result.setTitleKey(menuRecord.getTitle());
		}
		if (menuRecord.getIcon() != null) {
			if (menuRecord.getIcon().endsWith(".png")) {
				result.setIcon(menuRecord.getIcon().substring(0, menuRecord.getIcon().length() - ".png".length()));
			} else {
				result.setIcon(menuRecord.getIcon());				
			}
		}
		if (menuRecord.getParam() != null) {
			result.setParam(menuRecord.getParam());
		}
		if (menuRecord.getFilter() != null) {
			result.setFilter(menuRecord.getFilter());
		}
		if (menuRecord.isMenuSeparator()) {
			result.setTitleKey("cxmSeparator");
		}
		result.setSousMenus(new ArrayList<XMLMenuDesc>());
		return result;
	}
	
	/**
	 * Builds the whole descriptor tree by appending each child's converted subtree to the empty
	 * list the static overload created.
	 */
	public XMLMenuDesc toXMLMenuDesc() {
		XMLMenuDesc menuDesc = toXMLMenuDesc(this);
		Record[] children = getChildren();
		if (children != null) {
			for (Record recChild : children) {
				menuDesc.getSousMenus().add(((CxfMenuRecord)recChild).toXMLMenuDesc());
			}
		}
		return menuDesc;
	}
	
}
