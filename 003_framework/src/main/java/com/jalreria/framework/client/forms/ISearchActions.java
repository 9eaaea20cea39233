/*
 * Callbacks a search item calls on its owner to get forced criteria, initial and disabled values
 * and the popup choice. They also handle the search, clear, view and link actions, the records
 * passed after a change, and the event before a change.
 */
package com.jalreria.framework.client.forms;

import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ChangeEvent;

import java.util.Collection;
import java.util.Map;

public interface ISearchActions {
	public AdvancedCriteria getForcedCriteria(FormItem searchForm);
	public Map<String, Object> getInitialValues(FormItem searchForm);
	public Collection<String> getDisabledValues();
	public void doSearch(FormItem searchForm);
	public void doClear(FormItem searchForm);
	public void doView(FormItem searchForm);
	public void doLink(FormItem searchForm);
	/**
	 * Receives the records along with the search item they came from.
	 */
	public void doChanged(Record[] records, FormItem searchForm);
	public boolean getShowInPopup();
	public void doBeforeChanged(ChangeEvent event);
}
