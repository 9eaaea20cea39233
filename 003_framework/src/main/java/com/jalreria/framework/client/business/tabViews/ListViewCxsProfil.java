/*
 * Lists user profiles, showing the language as a flag icon with its description, and adds a
 * toolbar button that creates profiles in bulk. The bulk path is a chain of windows: select users,
 * enter default profile values in a detail form, choose the logon-ID format. Then the matching
 * users are counted, the server creation is called, a progress bar sized by that count is shown,
 * and on success the list is refreshed and a report is displayed. The user criteria go through
 * every step unchanged.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsLangueDS;
import com.jalreria.framework.client.business.CxsProfilDS;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.forms.CXSelectLangueItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IDetailViewInitAdapter;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.views.IPopupActionsAdapter;
import com.jalreria.framework.client.views.IViewInitialisationAdapter;
import com.jalreria.framework.client.windows.WinCxsProfilLogonFormat;
import com.jalreria.framework.client.windows.WinProgressBar;
import com.jalreria.framework.client.windows.WinSelectFromView;
import com.jalreria.framework.client.windows.WinShowObject;
import com.jalreria.framework.client.windows.WinShowResults;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** 
* @description<b> Vue de la ListView du CxsProfil </b></br>
  ********************** Jalreria FRAMEWORK <br>
* @project FRAMEWORK <br>
**/
public class ListViewCxsProfil extends CxfListViewObject
{
	/**
	 * Binds the view to the profile data source. listDS, read in the log line, comes from the
	 * parent constructor.
	 */
	public ListViewCxsProfil(IListViewInit pAppelant)
	{
		super(CxsProfilDS.getInstance(), pAppelant);

		if(CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE ListViewObject "+listDS.getCxObjectName(), "end");
	}

	/**
	 * Builds this view for the framework through IListViewFactory.
	 */
	public static class Factory implements IListViewFactory
	{
		public CxfListViewObject getListView(IListViewInit pAppelant) { return new ListViewCxsProfil(pAppelant); }
	}

	/**
	 * The language column gets a custom formatter and its own option source and editors before it
	 * is placed last in the column array.
	 */
	public  ListGridField[] getListeColumns()
	{
		CXTextListField langueField = new CXTextListField(listDS, "cxsLan_id",150);
		
		
		
		// Renders the language as a flag icon plus a description. For abbreviation "fr" the icon
		// path is "flags/16/fr.png", followed by a space and the description. A null value or
		// record yields null.
		langueField.setCellFormatter(new CellFormatter()
		{
			@Override
			public String format(Object value, ListGridRecord record, int rowNum, int colNum)
			{
				if((value != null) && (record != null))
				{
					String formatValue = CxfClientUtils.getCXIconHTML("flags/16/" + record.getAttributeAsString("cxsLan_abreviation") + ".png");
					formatValue += " "+record.getAttributeAsString("cxsLan_description");
					return formatValue;
				}
				else
				{
					return null;
				}
			}
		});
		
		// The language data source serves as the option source for this column.
		langueField.setOptionDataSource(CxsLangueDS.getInstance());
		langueField.setAlign(Alignment.LEFT);
		// Filter row and inline editing each get their own language select item, bound to the same
		// field.
		langueField.setFilterEditorProperties(new CXSelectLangueItem(listDS, "cxsLan_id"));
		langueField.setEditorProperties(new CXSelectLangueItem(listDS, "cxsLan_id"));
		 

		// Profile columns in display order, with the two admin and portal flags as checkbox fields
		// and the configured language column at the end.
		return new ListGridField[] {
			new CXTextListField(listDS,"cxsPro_logonID", 200),
			new CXTextListField(listDS,"cxsPro_userName", true, false),


			new CXTextListField(listDS,"cxsPro_userType", 100),
			new CXTextListField(listDS,"cxsPro_userInterface", 100, false),
			new CXTextListField(listDS,"cxsPro_securityQuestion",false),
			new CXTextListField(listDS,"cxsPro_securityAnswer",false),
			new CXCheckboxListField(listDS,"cxsPro_isAdmin", 80, true, false),
			new CXCheckboxListField(listDS,"cxsPro_isPortail", 80, true, false), 
			langueField
		};
	}


	/**
	 * Runs after the standard toolbar buttons are set up, adding a separator and the bulk-creation
	 * button at the end.
	 */
	@Override
	protected void doInitToolbarButtonsAfter()
	{
		mainToolbar.addSeparator();

		final ToolStripButton tbCreateLOT = new ToolStripButton(CxfTraductClient.getString("all.createLOT"));
		tbCreateLOT.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				selectUtiForCreateLOT();

			}
		});

		mainToolbar.addButton(tbCreateLOT);

	}
	
	/**
	 * Sélectionne les utilisateurs afin de créer les connexions pour la liste
	 */
	protected void selectUtiForCreateLOT()
	{
		// Opens the user list in a popup so the user can choose who gets a new profile. Either the
		// picked rows or the current search criteria go on to saisieInitValuesForCreateLOT.
		new WinSelectFromView(new IPopupActionsAdapter()
		{
			@Override
			public void doSelect(final Record[] pSelRecords)
			{
				// With nothing selected only a prompt appears, and the chain stops.
				if(pSelRecords == null || pSelRecords.length == 0)
				{
					CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
					return;
				}

				AdvancedCriteria filterCriteria = null;

				// Several rows become an OR of equality criteria on cxsUti_id. For users 4 and 9
				// that is (cxsUti_id = 4) OR (cxsUti_id = 9). A single row needs just one
				// criterion.
				if(pSelRecords.length != 1)
				{
					AdvancedCriteria[] criterias = new AdvancedCriteria[pSelRecords.length];
					for(int i = 0 ; i < criterias.length ; i++)
					{
						criterias[i] = new AdvancedCriteria("cxsUti_id", OperatorId.EQUALS, pSelRecords[i].getAttributeAsInt("cxsUti_id"));
					}

					filterCriteria = new AdvancedCriteria(OperatorId.OR,criterias);
				}
				else
				{
					filterCriteria = new AdvancedCriteria("cxsUti_id", OperatorId.EQUALS, pSelRecords[0].getAttributeAsInt("cxsUti_id"));
				}

				saisieInitValuesForCreateLOT(filterCriteria);
			}

			// Uses the search criteria as they are, so every user matching the search is included,
			// not only checked rows.
			public void selectCriteria(AdvancedCriteria pSearchCriteria)
			{
				saisieInitValuesForCreateLOT(pSearchCriteria);
			}

		},"cxsUtilisateur", 
		
			//- Propriétés d'affichage de la vue de sélection
			new IViewInitialisationAdapter()
			{
				@Override
				public boolean getShowInPopup()
				{
					return(true);
				}

				@Override
				public boolean getListShowCheckboxes()
				{
					// Checkboxes allow several users to be checked at once, which feeds the OR
					// filter in doSelect.
					return true;
				}

				@Override
				public int getOpenMode()
				{
					return(5);
				}
			});
	}
	
	/**
	 * Ouvre l'écran de saisie des valeurs par défaut du formulaire pour générer les connexions conformément au format des id de connexion définis
	 * @param utiCriteria 
	 */
	protected void saisieInitValuesForCreateLOT(final AdvancedCriteria utiCriteria)
	{
		// The detail form only collects default values. Its save is intercepted in doBeforeSave
		// below, so the bulk creation starts instead of a normal save.
		final DetailViewCxsProfil dvProfil = new DetailViewCxsProfil(null, 1, new IDetailViewInitAdapter()
		{
			@Override
			public boolean getShowInPopup()
			{
				return true;
			}

			// These four fields are disabled in the form. The logon ID is later overwritten with
			// the chosen formula in executeCreateLOT.
			@Override
			public Collection<String> getFormDisabledValues()
			{
				return Arrays.asList(new String[]{
					"cxsPro_logonID",
					"cxsPro_userType",
					"cxsPro_userId",
					"cxsPro_userName"
				});
			}
		})
		{
			@Override
			protected boolean doBeforeSave()
			{
				super.doBeforeSave();

				// The values are read from the form model before destroyIfPopup closes the popup.
				final CxsProfilInfo initialValues = CxsProfilDS.getInstance().getObjectFromVM(currentVm);

				destroyIfPopup();

				// Hands the captured values and the user criteria on to the next step in the
				// chain.
				ListViewCxsProfil.this.executeCreateLOT(initialValues,utiCriteria);

				// Returns false rather than the result of super.doBeforeSave().
				return false;
			}
		};
		// Shows the form in a popup whose title joins the object title and the translated
		// bulk-creation label, sized to the form's minimum popup size.
		new WinShowObject(dvProfil, listDS.getCxObjectTitle() + " : " + CxfTraductClient.getString("all.createLOT"), dvProfil.getMinPopupWidth(), dvProfil.getMinPopupHeight());
	}
	
	/**
	 * Procède à la création des connexions conformément au format d'id de connexion défini
	 * @param initialValues
	 * @param utiCriteria 
	 */
	protected void executeCreateLOT(final CxsProfilInfo initialValues, final AdvancedCriteria utiCriteria)
	{
		
		 // Asks for the logon-ID format first. Everything after runs in the window's callback.
		 new  WinCxsProfilLogonFormat(new IMapCallback()
		 {

			@Override
			public void execute(Map<String, Object> pMapResult)
			{
				
				
				// The entered formula replaces the logon ID in the default values sent to the
				// server.
				initialValues.setLogonID((String)(pMapResult.get("logonIDFormula")));

				// Converted once and reused, so the count and the creation use the same filter.
				final List<CxfCriteriaInfo> utiFilter = CxsUtilisateurDS.getInstance().transformCriteriaForServer(utiCriteria, null);
				// Counts the matching users first. The count sets the total of the progress
				// display.
				CxsUtilisateurDS.getInstance().getServiceAsync().count(null, utiFilter, new CxfAsyncCallback<Integer>(false)
				{
					@Override
					protected void doOnSuccess(final Integer nbUti)
					{
						final String progressId = "cxsProfils.createLOT";

						// 2e étape : création des profils
						CxsProfilDS.getInstance().getServiceAsync().createLOT(initialValues, utiFilter, new CxfHashMap(), new CxfAsyncCallback<Map<String, Integer>>()
						{
							// Closes the progress bar, reloads the list to show the new profiles
							// and displays the report map returned by the server.
							@Override
							protected void doOnSuccess(Map<String, Integer> rapportList)
							{
								WinProgressBar.end();

								ListViewCxsProfil.this.refresh();

								WinShowResults.showResults(rapportList);
							}
						});

						// Shows the progress display under the id "cxsProfils.createLOT" after the
						// creation call has been sent, with the user count as its total.
						CxfClientUtils.showWorkProgress(progressId, nbUti.intValue());

					}
				});
			}
		 
		 });
		
		
	}


}
