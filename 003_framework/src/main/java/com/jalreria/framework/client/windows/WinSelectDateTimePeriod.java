/*
 * Asks for a period as two required date-times, a start and an end. The form is built in
 * doInitForm, and each item is given the other's field name. canSelect adds to the base checks by
 * refusing a missing date or a start after the end. Equal start and end dates are accepted. The
 * values go to the map callback passed to WinSelectProperties.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.forms.CXDateTimeItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;

import java.util.Date;
import java.util.Map;

public class WinSelectDateTimePeriod extends WinSelectProperties
{
   public static final String DATE_DEBUT = "dateDebut";
   public static final String DATE_FIN = "dateFin";

   public WinSelectDateTimePeriod(String title, Map<String, Object> initValues, IMapCallback callback)
   {
      super(title, 0, initValues, callback, 400, 150);
   }


   @Override
   protected void doInitForm()
   {
      theForm.setWidth(300);
      theForm.setNumCols(2);
      // The start item gets the end field's name and the end item gets the start field's name,
      // linking the two fields.
      theForm.setFields(
         new CXDateTimeItem(DATE_DEBUT, CxfTraductClient.getString("all.dateDebut")).cxSetEndDateTime(DATE_FIN),
         new CXDateTimeItem(DATE_FIN, CxfTraductClient.getString("all.dateFin")).cxSetStartDateTime(DATE_DEBUT)
      );

      theForm.getItem(DATE_DEBUT).setRequired(true);
      theForm.getItem(DATE_FIN).setRequired(true);
   }

   @Override
   protected boolean canSelect()
   {
      if(!super.canSelect())
         return false;

      if(theForm.getValue(DATE_DEBUT) == null)
         return false;

      if(theForm.getValue(DATE_FIN) == null)
         return false;

      Date startDate = (Date)theForm.getValue(DATE_DEBUT);
      Date endDate = (Date)theForm.getValue(DATE_FIN);

      // Only a start strictly after the end is refused; the same instant at both ends still
      // passes.
      if(startDate.after(endDate))
         return false;

      return true;
   }
}
