/*
 * Shows a read-only list of application version entries, with version, module, date and user
 * columns, backed by the CxsApplicationVersionDS singleton. The list object gets its columns from
 * getListeColumns and its toolbar setting from getListShowMainToolbar, both overridden inline. A
 * nested Factory builds the view for the view framework.
 */
package com.jalreria.framework.client.business.views;

import com.jalreria.framework.client.business.CxsApplicationVersionDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewInitReadOnlyNoToolbarAdapter;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.VLayout;

public class CxsApplicationVersionView extends VLayout {

  private static final String DESCRIPTION = CxsApplicationVersionView.class.getName();
  /**
   * Protected, so subclasses can reach the list directly.
   */
  protected CxfListViewObject laListe;

  public CxsApplicationVersionView(final IViewInitialisation viewParams,
      final IViewAction viewAction) {

    setStyleName("cx-body");

    laListe = new CxfListViewObject(CxsApplicationVersionDS.getInstance(),
        new IListViewInitReadOnlyNoToolbarAdapter()) {
      @Override
      public ListGridField[] getListeColumns() {
        // Each column takes its definition from listDS by field name; the numbers are widths.
        return new ListGridField[] {new CXTextListField(listDS, "cxsApv_version", 100),
            new CXTextListField(listDS, "cxsApv_module", 200),
            new CXTextListField(listDS, "cxsApv_date", 100),
            new CXTextListField(listDS, "cxsApv_user", 200)};
      }

      @Override
      public boolean getListShowMainToolbar() {
        return true;
      }
    };

    addMember(laListe);

  }

  /**
   * Each create builds a new view from the given parameters and keeps its ID, so getID returns the
   * latest view's ID, or null before any create.
   */
  public static class Factory implements IViewFactory {
    private String id;

    @Override
    public Canvas create(final IViewInitialisation viewParams, final IViewAction viewAction) {
      final CxsApplicationVersionView view =
          new CxsApplicationVersionView(viewParams, viewAction);
      id = view.getID();
      return view;
    }

    @Override
    public String getID() {
      return id;
    }

		@Override
		public String getDescription() {
			return DESCRIPTION;
    }

  }

}
