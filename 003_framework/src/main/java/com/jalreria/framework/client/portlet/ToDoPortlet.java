package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.widgets.events.DropCompleteEvent;
import com.smartgwt.client.widgets.events.DropCompleteHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.events.EditCompleteEvent;
import com.smartgwt.client.widgets.grid.events.EditCompleteHandler;

public class ToDoPortlet extends CxfPortletWin
{
	private static final String FIELD_TODO = "todo";
	private CXListGrid todoGrid = new CXListGrid();
	
	public ToDoPortlet()
		{super(CxfTraductClient.getString("cxfPortlet.todoPortlet"));

		// Propriété de la zone d'affichage
		todoGrid.setModalEditing(true);
		todoGrid.setEditEvent(ListGridEditEvent.CLICK);
		todoGrid.setCanEdit(true);
		todoGrid.setCanReorderRecords(true);
		todoGrid.setFields(new ListGridField[] {new CXTextListField(FIELD_TODO, CxfTraductClient.getString("cxfPortlet.todoPortlet"))});
		todoGrid.setWidth100();
		todoGrid.setHeight100();
		todoGrid.addDropCompleteHandler(new DropCompleteHandler()
			{public void onDropComplete(DropCompleteEvent event)
				{ToDoPortlet.this.saveList();
				}				
			});
		todoGrid.addEditCompleteHandler(new EditCompleteHandler()
			{public void onEditComplete(EditCompleteEvent event)
				{ToDoPortlet.this.saveList();
				}
			});
		
		mainLayout.addMember(todoGrid);
		
		// Charge la liste depuis les préférences de Portlets
		loadList();
		}
	
	public static CxfPortletWin.PortletFactory<ToDoPortlet> getFactory()
		{return new CxfPortletWin.PortletFactory<ToDoPortlet>()
			{public Class<ToDoPortlet> getPortletClass()
				{return ToDoPortlet.class;
				}
			public String getKey()
				{return "cxfPortlet.todoPortlet";
				}
			public String getIcon()
				{return "icons/16/portletTodo.png";
				}
			public ToDoPortlet createPortlet()
				{return new ToDoPortlet();
				}
			public boolean isSingleton()
				{return true;
				}
			};
		}

	@Override
	protected boolean hasDuplicate()
		{return false;
		}
	
	/**
	 * Example: rows "buy", "" and a blank row save as ["buy"], the two empty rows are removed and
	 * one new blank row is added; the array follows grid order, so a drag reorder changes the
	 * saved order.
	 */
	private void saveList()
		{JSONArray jsonTodos = new JSONArray();

		Record records[] = todoGrid.getDataAsRecordList().toArray();
		for (Record record : records)
			{String todoRowValue = record.getAttribute(FIELD_TODO);
			if (todoRowValue == null || todoRowValue.trim().length() == 0)
				todoGrid.removeData(record);
			else
				jsonTodos.set(jsonTodos.size(), new JSONString(todoRowValue));
			}

		todoGrid.addData(new Record());

		CXServicesUtils.getPreferenceService().savePref(
									-1, 
									"cxf.todoPortlet", jsonTodos.toString(), 
									new CxfAsyncCallback<Integer>(false));
		}
	
	/**
	 * A null preference leaves only the blank row; stored text must be a JSON array of strings,
	 * since each element is read through isString().
	 */
	void loadList()
		{CXServicesUtils.getPreferenceService().getPref(
										-1, 
										"cxf.todoPortlet", 
										new CxfAsyncCallback<String>()
			{protected void doOnSuccess(String result)
				{if (result != null)
					{JSONArray jsonArray = JSONParser.parseStrict(result).isArray();
					
					for (int i = 0; i < jsonArray.size(); i++)
						{Record todoRecord = new Record();
						todoRecord.setAttribute(FIELD_TODO, jsonArray.get(i).isString().stringValue());
						todoGrid.addData(todoRecord);
						}
					}
				// Added after the stored items, and also when nothing is stored.
				todoGrid.addData(new Record());
				}
			});
		}
}
