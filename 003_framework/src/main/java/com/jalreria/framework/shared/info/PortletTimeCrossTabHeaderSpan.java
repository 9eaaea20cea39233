/*
 * Describes one header span in a tree: each span has a name, a title, a list of field names
 * directly under it, and child spans keyed by name. Both collections are created lazily by
 * addField and addSpan, so a fresh span holds null for them.
 */
package com.jalreria.framework.shared.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entête regroupant les colonnes de temps
 */
public class PortletTimeCrossTabHeaderSpan implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String title;
	private List<String> fields;
	private Map<String, PortletTimeCrossTabHeaderSpan> spans;
	
	public PortletTimeCrossTabHeaderSpan() {
		
	}
	
	public PortletTimeCrossTabHeaderSpan(String name) {
		this.name = name;
		// With only a name given, the title repeats the name.
		this.title = name;
	}
	
	public PortletTimeCrossTabHeaderSpan(String name, String title) {
		this.name = name;
		this.title = title;
	}
	
	public void addField(String newField) {
		if (fields == null) fields = new ArrayList<String>();
		fields.add(newField);
	}
	
	public void addSpan(PortletTimeCrossTabHeaderSpan newSpan) {
		if (spans == null) spans = new HashMap<String, PortletTimeCrossTabHeaderSpan>();
		// Children are keyed by getName(), so a second span with the same name replaces the first;
		// the name must be set before adding.
		spans.put(newSpan.getName(), newSpan);
	}
	
	public PortletTimeCrossTabHeaderSpan getSpan(String spanName) {
		if (spans == null) return null;
		return spans.get(spanName);
	}
	
	public boolean hasSpans() {
		if (spans == null)	return false;
		return ! spans.isEmpty();
	}
	
	public Collection<String> getSpans() {
		// Returns null rather than an empty set when no span was added; otherwise the child names
		// in HashMap order.
		if (spans == null) return null;
		return spans.keySet();
	}
	
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getTitle() {
		return this.title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public List<String> getFields() {
		// Null until addField has been called at least once.
		return this.fields;
	}
}
