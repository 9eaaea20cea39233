/*
 * Shows mail templates in a list with title, subject, message and object-type columns, and adds a
 * context-menu entry that previews the selected template. The static helpers work without an open
 * list. previewMail has the user pick a sample record of the template's object type, asks the
 * server for the rendered mail and shows it in an HTML window. previewAlertes lists the alerts
 * filtered by a template. sendEmail gathers the subject, message and attachments in WinSendMail,
 * then hands them with the converted criteria to executeSendEmail, which calls the service.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxsMailTypeDS;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.views.IPopupActionsAdapter;
import com.jalreria.framework.client.views.IViewInitialisationAdapter;
import com.jalreria.framework.client.views.IViewInitialisationReadOnlyAdapter;
import com.jalreria.framework.client.windows.WinHTMLContent;
import com.jalreria.framework.client.windows.WinSelectFromView;
import com.jalreria.framework.client.windows.WinSendMail;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.List;
import java.util.Map;

/** 
* @description<b> Vue de la ListView du CxsMailType </b></br>
  ********************** Jalreria FRAMEWORK <br>
* @project FRAMEWORK <br>
**/
public class ListViewCxsMailType extends CxfListViewObject
{
	/**
	 * Binds the view to the shared mail-type data source. listDS, read by the log message, is set
	 * by the parent constructor.
	 */
	public ListViewCxsMailType(IListViewInit pAppelant)
	{
		super(CxsMailTypeDS.getInstance(), pAppelant);

		if(CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE ListViewObject "+listDS.getCxObjectName(), "end");

	}

	/**
	 * Lets the framework build this view through IListViewFactory, passing the caller straight on
	 * to the constructor.
	 */
	public static class Factory implements IListViewFactory
	{
		public CxfListViewObject getListView(IListViewInit pAppelant) { return new ListViewCxsMailType(pAppelant); }
	}

	/**
	 * Columns in display order. The message column uses the constructor variant with a false flag,
	 * unlike the three others.
	 */
	public  ListGridField[] getListeColumns()
	{
        	return new ListGridField[]{
        		new CXTextListField(listDS,"cxsMat_title"),
				new CXTextListField(listDS,"cxsMat_subject"),
				new CXTextListField(listDS,"cxsMat_message", false),
				new CXTextListField(listDS,"cxsMat_objectName")
			};
	}
	
	/**
	 * Builds on the parent's context menu and adds one preview entry, whose ID
	 * doContextMenuSelected matches.
	 */
	@Override
	protected CXContextMenu doCreateContextMenu(boolean pNouveauContext)
	{
		CXContextMenu lMenu = super.doCreateContextMenu(true);

        lMenu.addMenuItem("all.previewMailType");
		
		return lMenu;
	}

	public void doContextMenuSelected(String pMenuID, String pMenuTitle, MenuItem pMenuItem)
	{
        // Any other menu ID falls through to the parent, so the standard entries keep working.
        if("all.previewMailType".equals(pMenuID))
		{
			previewMail(getSelectedRecord());
		}
		else
		{
			super.doContextMenuSelected(pMenuID, pMenuTitle, pMenuItem);
		}
	}	
	
	/**
	* Prévisualiser le mail lié au modèle de mailtype pour des données définies
	*
	* @param mailTypeRecord
	*/
	public static void previewMail(Record mailTypeRecord)
	{
		// Without a template record there is nothing to preview, so no window opens.
		if(mailTypeRecord == null)
			return;

		// Both values are read once for the anonymous callbacks: the template ID for the server
		// call, and the object type that decides which list the sample record is picked from.
		final Integer mailTypeId	= mailTypeRecord.getAttributeAsInt("cxsMat_id");
		final String objectName	= mailTypeRecord.getAttribute("cxsMat_objectName");

		new WinSelectFromView(new IPopupActionsAdapter()
		{
			@Override
			public void doSelect(final Record[] pSelRecords)
			{
				// An empty or missing selection only shows a prompt, and no server call is made.
				if(pSelRecords == null || pSelRecords.length == 0)
				{
					CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
					return;
				}

				// The key attribute comes from the data source of the template's object type, so
				// the same code serves any object type. Only the first selected record is
				// previewed.
				String pkAttribute = CxfDSUtils.getDSFactory(objectName).getDS().getCxPKAttribute();

				CxsMailTypeDS.getInstance().getServiceAsync().getMailPreview(mailTypeId, pSelRecords[0].getAttributeAsInt(pkAttribute), new CxfAsyncCallback<String>()
				{
					@Override
					protected void doOnSuccess(String mailContent)
					{
						if(mailContent == null)
							return;
						// The server joins subject and body with a three-character marker, hence
						// the + 3. For "Hello@@@<p>Hi</p>" the title is "Hello" and the content is
						// "<p>Hi</p>".
						String title	= mailContent.substring(0, mailContent.indexOf("@@@"));
						String content	= mailContent.substring(mailContent.indexOf("@@@") + 3);
						new WinHTMLContent(title, content);
					}
				});

			}
		}, objectName, 
		new IViewInitialisationReadOnlyAdapter()
		{
			@Override
			public boolean getShowInPopup()
			{
				return true;
			}
			@Override
			public boolean getListShowCheckboxes()
			{
				return false;
			}
			@Override
			public boolean getListShowMainToolbar()
			{
				return(true);
			}
			@Override
			public boolean getListShowStatusABC()
			{
				return(true);
			}
			@Override
			public boolean getListShowSearch()
			{
				return(true);
			}
		});
	}


	/**
	* Prévisualiser les alertes liées à un modèle de mailtype
	*
	* @param mailTypeRecord
	*/
	public static void previewAlertes(Record mailTypeRecord)
	{
		// Without a template record no alert list opens.
		if(mailTypeRecord == null)
			return;

		// Shows cxsAlert records in a selection window that is only used for viewing. The actions
		// adapter has no overrides and the select buttons are hidden below.
		WinSelectFromView winSelect = new WinSelectFromView(new IPopupActionsAdapter(),"cxsAlert", 
		new IViewInitialisationAdapter()
		{
			// Forced criteria keep the alert list limited to the given template, using the data
			// source's find-by-id criteria for that record.
			public AdvancedCriteria getListForcedCriteria()
			{
				return CxsMailTypeDS.getInstance().getFindByIdCriteria(mailTypeRecord);
			}
			@Override
			public boolean getShowInPopup()
			{
				return true;
			}
			@Override
			public boolean getListShowCheckboxes()
			{
				return false;
			}
		});
		
		//- On cache les boutons de sélection
		winSelect.hideSelectButtons();
		
	}
	
	
	/**
	* Envoi de mail selon un modèle de mailtype pour des données définies
	*
	* @param listDS
	* @param sendEmailCriteria
	*/
	public static void sendEmail(final CxfGwtRpcDataSource listDS, final AdvancedCriteria sendEmailCriteria)
	{
		// WinSendMail collects the subject, the message and the attachments. It returns them in a
		// map keyed by the mail-type field names plus "attachements".
		new WinSendMail(listDS,sendEmailCriteria,new IMapCallback()
		{
			
			@SuppressWarnings("unchecked")
			@Override
			public void execute(Map<String, Object> pMapResult) 
			{
				String mailSubject = (String)pMapResult.get("cxsMat_subject");
				String mailContent = (String)pMapResult.get("cxsMat_message");
				// The attachments value is cast unchecked to a string map, which is why the
				// warning is suppressed.
				Map<String, String> attachements = (Map<String, String>)pMapResult.get("attachements");

				// The client criteria are converted to server form only once the user confirms.
				// They then go with the typed values to executeSendEmail.
				List<CxfCriteriaInfo> sendEmailFilter = listDS.transformCriteriaForServer(sendEmailCriteria, null);
				ListViewCxsMailType.executeSendEmail(listDS.getCxObjectName(), sendEmailFilter, mailSubject, mailContent, attachements);
			}
		});
	}
	
	/**
	 * Asks the service to send the mail for objects of objectName that match the filter. The
	 * string it returns is shown to the user unchanged.
	 */
	public static void executeSendEmail(String objectName, List<CxfCriteriaInfo> sendEmailFilter, String pMailSubject, String pMailContent, Map<String, String> attachements)
	{
		CxsMailTypeDS.getInstance().getServiceAsync().sendEmail(objectName, sendEmailFilter, pMailSubject, pMailContent, attachements, new CxfAsyncCallback<String>()
		{
			@Override
			protected void doOnSuccess(String result)
			{
				CxfClientUtils.say(result);
			}
		});
	}
}
