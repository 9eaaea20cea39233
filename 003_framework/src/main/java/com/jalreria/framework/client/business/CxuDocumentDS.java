/*
 * Lazily creates and shares one client data source for document records, and copies values between
 * SmartGWT records and CxuDocumentInfo objects in both directions. The constructor declares the
 * document table fields and then adds the document type fields under the name "cxsDocumentType".
 * The copy methods build on each other: the mini copy moves the id and title, the table-only copy
 * adds the parent, creator, date and file name, and copyValues adds the nested document type
 * through CxsDocumentTypeDS. Factory.resetDS destroys and clears the shared instance, so the next
 * getInstance call builds a new one.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.forms.CXDataSourceDateTimeField;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsDocumentTypeInfo;
import com.jalreria.framework.shared.info.CxuDocumentInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;

public class CxuDocumentDS  extends CxfGenericGwtRpcDataSource<CxuDocumentInfo,CxuDocumentServiceAsync> {
    

    //Singleton access
     public static CxuDocumentDS getInstance(){
        if (instance == null) {
            instance = new CxuDocumentDS("CXDocumentDS");
        }
        return instance;
     } 

    //Constructors
   protected CxuDocumentDS(String id) {
        super(id);           
        // The document's own fields are set before the document type fields are added next to
        // them.
        setTableFields(createAllFields());       
        addCXFields(CxsDocumentTypeDS.generateAllFields(), 2, "cxsDocumentType");

    }

    //Methods
    public static List<DataSourceField> createAllFields() {
        List<DataSourceField> result = new ArrayList<>();        
        DataSourceIntegerField sf = null;
        DataSourceTextField tf = null;
        sf = new DataSourceIntegerField(DOC_ID);
        sf.setPrimaryKey(true);
        sf.setHidden(true);
        result.add(sf);
        tf = new DataSourceTextField(DOC_TITLE);                
        result.add(tf);
        tf = new DataSourceTextField(DOC_PARENT_TYPE);                
        result.add(tf);
        sf = new DataSourceIntegerField(DOC_PARENT_ID);                
        result.add(sf);
        tf = new DataSourceTextField(DOC_CREATED_BY);                
        result.add(tf);
        
        CXDataSourceDateTimeField dtf;
        // The creation date uses the framework's own date-time field, not a plain text or integer
        // field.
        dtf = new CXDataSourceDateTimeField(DOC_CREATED_DATE);
        result.add(dtf);

        return result;
    }
   
    @Override
        public void copyTableMini(Record from, CxuDocumentInfo to) {
        if ((from == null) || (to == null)) {
            return;
        }

       if (from.getAttributeAsString(DOC_ID) != null) {
            to.setId(from.getAttributeAsInt(DOC_ID));
        }

        to.setTitle(from.getAttributeAsString(DOC_TITLE));       
        to.setFileName(from.getAttributeAsString(DOC_FILENAME));
    }
        
    @Override
    public void copyTableOnly(Record from, CxuDocumentInfo to) {
        if ((from == null) || (to == null)) {
            return;
        }

        if (from.getAttributeAsString(DOC_ID) != null) {
            to.setId(from.getAttributeAsInt(DOC_ID));
        }

        to.setTitle(from.getAttributeAsString(DOC_TITLE));
        to.setFileName(from.getAttributeAsString(DOC_FILENAME));
        to.setParentType(from.getAttributeAsString(DOC_PARENT_TYPE));

        // As with the id, the parent id is copied only when present, so the object keeps its
        // earlier value when the attribute is absent.
        if (from.getAttributeAsString(DOC_PARENT_ID) != null) {
            to.setParentId(from.getAttributeAsInt(DOC_PARENT_ID));
        }

        to.setCreatedBy(from.getAttributeAsString(DOC_CREATED_BY));


        if (from.getAttributeAsString(DOC_CREATED_DATE) != null) {           
            // The date is read only when the attribute is non-null and passes through
            // validateDateTime before it is stored.
            to.setCreatedDate(validateDateTime(from.getAttributeAsDate(DOC_CREATED_DATE)));            
        }        
    }

    
    @Override
    public void copyValues(Record from, CxuDocumentInfo to) {
        if ((from == null) || (to == null)) {
            return;
        }


        // The document's own attributes are copied first, and the nested type is filled in from
        // the same flat record afterwards.
        copyTableOnly(from, to);       

        // Document type is copied only when its key is present in the record
        if (from.getAttributeAsString("cxsDot_id") != null) {
            // A fresh CxsDocumentTypeInfo replaces any type the object already held before its
            // attributes are copied in.
            to.setCxsDocumentType(new CxsDocumentTypeInfo());
            CxsDocumentTypeDS.getInstance().copyTableOnly(from, to.getCxsDocumentType());
        }        

    }
    
    @Override
    public void copyTableMini(CxuDocumentInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }

            to.setAttribute(DOC_ID, from.getId());

        to.setAttribute(DOC_TITLE, from.getTitle());
    }

    
    @Override
    public void copyTableOnly(CxuDocumentInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }

        // Every attribute is written, including null values from the object, so existing record
        // values are overwritten rather than kept.
        to.setAttribute(DOC_ID, from.getId());
        to.setAttribute(DOC_TITLE, from.getTitle());
        to.setAttribute(DOC_PARENT_TYPE, from.getParentType());                
        to.setAttribute(DOC_PARENT_ID, from.getParentId());        
        to.setAttribute(DOC_CREATED_BY, from.getCreatedBy());                
        to.setAttribute(DOC_CREATED_DATE, from.getCreatedDate());
        to.setAttribute(DOC_FILENAME, from.getFileName());

    }

    
    @Override
    public void copyValues(CxuDocumentInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }

        copyTableOnly(from, to);
        // The type's attributes go into the same record as the document's, which is the flat
        // layout the record-to-object copyValues reads back through "cxsDot_id".
        CxsDocumentTypeDS.getInstance().copyTableOnly(from.getCxsDocumentType(), to);        
          
    }
    
    @Override
    public CxuDocumentInfo getNewDataObjectInstance() {
        return new CxuDocumentInfo();
    }
   

    @Override
    public CxuDocumentServiceAsync getServiceAsync() {
        // Each call asks GWT.create for a proxy of CxuDocumentService and does not cache it.
        return GWT.create(CxuDocumentService.class);
    }

    @Override
    public String getCxObjectName() { return "cxsDocumentType";}

    @Override
    public String getCxPKAttribute() { return DOC_ID;}

    @Override
    public String getCxTitleAttribute() { return DOC_TITLE;}

    
       //Factory Pattern Implementation

    public static class Factory implements IDSFactory {

        @Override
        public void resetDS() {
           if (!(instance!= null)) { return;}
           instance.destroy();
           instance = null;
       }

        @Override
        public CxfGwtRpcDataSource getDS() {
           return getInstance();
        }

    }

    @Override
    public ListGridRecord getNewRecordInstance() {
        return new ListGridRecord();
    }
    
    //Constants
    public static final String DOC_ID = "cxsDoc_id";
    public static final String DOC_TITLE = "cxsDoc_title";
    public static final String DOC_PARENT_TYPE = "cxsDoc_parentType";
    public static final String DOC_PARENT_ID = "cxsDoc_parentId";
    public static final String DOC_CREATED_BY = "cxsDoc_createdBy";
    public static final String DOC_CREATED_DATE = "cxsDoc_createdDate";
    public static final String DOC_FILENAME = "cxsDoc_filename";
  
    
    //Singleton instance
    private static CxuDocumentDS instance;    

  
    
}
