/*
 * Base mapping between company records and CxsSocieteInfo objects, shared by a list data source
 * and a tree data source. Each subclass picks its own fields and record type. Copies go both ways
 * at three levels: mini copies id, name and logo; only adds the company's scalar fields and
 * parent; values also carries the company's agency and that agency's address. Agency and address
 * fields are read from and written to the same flat record through the CxsAgenceDS and
 * CxsAdresseDS singletons.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.shared.info.CxsAdresseInfo;
import com.jalreria.framework.shared.info.CxsAgenceInfo;
import com.jalreria.framework.shared.info.CxsSocieteInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceIntegerField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public  abstract class CxsSocieteDS extends CxfGenericGwtRpcDataSource<CxsSocieteInfo, CxsSocieteServiceAsync>{
		
		public static final String SOC_ID	 		= "cxsSoc_id";
		public static final String SOC_NOM	 		= "cxsSoc_nom";
		public static final String SOC_NOMCOMMERCIAL	 		= "cxsSoc_nomCommercial";
		public static final String SOC_CODE	 		= "cxsSoc_code";
		public static final String SOC_NUMEROAPE	 		= "cxsSoc_numeroAPE";
		public static final String SOC_NUMEROSIRET	 		= "cxsSoc_numeroSIRET";
		public static final String SOC_PARENT = "cxsSoc_parent";
		public static final String SOC_LOGO = "cxsSoc_image";
		public static final String SOC_PARENT_TITLE = "cxsSoc_parentTitle";

		protected CxsSocieteDS(String id) {
			super(id);		
		} 
		
		/**
		 * The parent is put in as a plain integer field; put replaces any generated field that has
		 * the same name.
		 */
		public static List<DataSourceField> generateAllFields() {
			Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsSociete");
			generatedFieldsMap.put(SOC_PARENT, new DataSourceIntegerField(SOC_PARENT));
			List<DataSourceField> fields=new ArrayList<DataSourceField>(generatedFieldsMap.values());
			return fields;
		}
		
		public static List<DataSourceField> generateMinFields() {
			// Only id, name and logo are selected, matching what copyTableMini reads and writes.
			Map<String, DataSourceField> generatedFieldsMap = generateSelFieldsMap("cxsSociete",
					Arrays.asList(SOC_ID,SOC_NOM,SOC_LOGO));
			List<DataSourceField> fields=new ArrayList<DataSourceField>(generatedFieldsMap.values());
			return fields;
		}
		
		@Override
		public void copyTableMini(Record from, CxsSocieteInfo to) {		
				if (from == null || to == null) return;		
				// Id and parent are read as ints only when present, so a missing value leaves the
				// target untouched.
				if (from.getAttributeAsString(SOC_ID) != null) { 
					to.setId(from.getAttributeAsInt(SOC_ID));
				}
				to.setNom(from.getAttributeAsString(SOC_NOM));			
				to.setImage(from.getAttributeAsString(SOC_LOGO));
		
		}

		@Override
		public void copyTableOnly(Record from, CxsSocieteInfo to){
			if (from == null || to == null) return;		
			if (from.getAttributeAsString(SOC_ID) != null) { 
				to.setId(from.getAttributeAsInt(SOC_ID));
			}
			to.setNom(from.getAttributeAsString(SOC_NOM));
			to.setNomCommercial(from.getAttributeAsString(SOC_NOMCOMMERCIAL));
			to.setCode(from.getAttributeAsString(SOC_CODE));
			to.setNumeroAPE(from.getAttributeAsString(SOC_NUMEROAPE));
			to.setNumeroSIRET(from.getAttributeAsString(SOC_NUMEROSIRET));
			to.setImage(from.getAttributeAsString(SOC_LOGO));
			if (from.getAttributeAsString(SOC_PARENT) != null) { 
				// The parent becomes a stub holding only its id; its name and other fields stay
				// empty.
				to.setParent(new CxsSocieteInfo());
				to.getParent().setId(from.getAttributeAsInt(SOC_PARENT));
			}
		}

		@Override
		public void copyValues(Record from, CxsSocieteInfo to){
			if (from == null || to == null) return;		
			copyTableOnly(from, to);
			// New agency and address objects are always attached, even when the record holds none
			// of their fields.
			to.setCxsAgence(new CxsAgenceInfo());
			CxsAgenceDS.getInstance().copyTableOnly(from, to.getCxsAgence());
			to.getCxsAgence().setCxsAdresse(new CxsAdresseInfo());
			CxsAdresseDS.getInstance().copyTableMini(from, to.getCxsAgence().getCxsAdresse());
		}
		
		@Override
		public void copyTableMini(CxsSocieteInfo from, Record to){		
			if (from == null || to == null) return;		
			to.setAttribute(SOC_ID, from.getId());
			to.setAttribute(SOC_NOM, from.getNom());
			to.setAttribute(SOC_LOGO, from.getImage());
		}
	
		@Override
		public void copyTableOnly(CxsSocieteInfo from, Record to) {		
			if (from == null || to == null) return;		
			to.setAttribute(SOC_ID, from.getId());
			to.setAttribute(SOC_NOM, from.getNom());
			to.setAttribute(SOC_NOMCOMMERCIAL, from.getNomCommercial());
			to.setAttribute(SOC_CODE, from.getCode());
			to.setAttribute(SOC_NUMEROAPE, from.getNumeroAPE());
			to.setAttribute(SOC_NUMEROSIRET, from.getNumeroSIRET());
			to.setAttribute(SOC_LOGO, from.getImage());
			// Both parent id and parent title are written, null when there is no parent, so a
			// reused record loses any earlier parent values.
			to.setAttribute(SOC_PARENT, from.getParent() != null ? from.getParent().getId() : null);
			to.setAttribute(SOC_PARENT_TITLE, from.getParent() != null ? from.getParent().getNom() : null);
		}
		
		@Override
		public void copyValues(CxsSocieteInfo from, Record to) {		
			if (from == null || to == null) return;		
			copyTableOnly(from, to);
			// The agency's fields go onto the same record as the company's, flattened beside them.
			CxsAgenceDS.getInstance().copyTableOnly(from.getCxsAgence(), to);
			// Guards getCxsAdresse, which would throw a NullPointerException on a company with no
			// agency.
			if (from.getCxsAgence() != null) {
				CxsAdresseDS.getInstance().copyTableMini(from.getCxsAgence().getCxsAdresse(), to);
			}
		}
		
		@Override
		public CxsSocieteInfo getNewDataObjectInstance() {
			return  new CxsSocieteInfo();
		}
		
		@Override
		public CxsSocieteServiceAsync getServiceAsync() {
			return (CxsSocieteServiceAsync) GWT.create(CxsSocieteService.class);
		}
		
		@Override
		public String getCxObjectName() {
			return "cxsSociete";
		}
		
		@Override
		public String getCxPKAttribute() {
			return SOC_ID;
		}
		
		@Override
		public String getCxTitleAttribute() {
			return SOC_NOM;
		}
}
