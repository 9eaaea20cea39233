/*
 * Maps local rows between flat SmartGWT records and CxsLocalInfo objects, flattening the linked
 * building, address, site, local type and service data into the same record. getInstance builds
 * one shared datasource. Its constructor generates the "cxsLocal" fields and then appends field
 * sets taken from the linked datasources. copyValues walks the same links in both directions by
 * calling each linked singleton's copy methods on that one record. A static image-column factory
 * picks the local's image, its type's image or a default icon, and the nested Factory destroys the
 * shared instance or returns it.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsAdresseInfo;
import com.jalreria.framework.shared.info.CxsBatimentInfo;
import com.jalreria.framework.shared.info.CxsLocalInfo;
import com.jalreria.framework.shared.info.CxsLocalTypeInfo;
import com.jalreria.framework.shared.info.CxsServiceInfo;
import com.jalreria.framework.shared.info.CxsSiteInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.HoverCustomizer;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This class is the datasource for business object CxsLocalInfo.
 * The generated fields are extended with fields from CxsBatiment,
 * CxsAdresse, CxsSite, CxsLocalType and CxsService.
 *
 */
public class CxsLocalDS extends CxfGenericGwtRpcDataSource<CxsLocalInfo, CxsLocalServiceAsync> {

    /**
     * Attribute names of the local record. The complete name and the four counters are only ever
     * written into records here, although NB_UTI and NB_SER are also read into a ValuesManager.
     */
    public static final String LOC_ID = "cxsLoc_id";
    public static final String LOC_NUMERO = "cxsLoc_numero";
    public static final String LOC_CODE_GEO = "cxsLoc_codeGeo";
    public static final String LOC_DESCRIPTION = "cxsLoc_description";
    public static final String LOC_ETAGE = "cxsLoc_etage";
    public static final String LOC_IMAGE = "cxsLoc_image";
    public static final String LOC_LONGUEUR = "cxsLoc_longueur";
    public static final String LOC_LARGEUR = "cxsLoc_largeur";
    public static final String LOC_SURFACE = "cxsLoc_surface";
    public static final String LOC_MAX_PEOPLE = "cxsLoc_maxPeople";
    public static final String LOC_COMPLETE_NAME = "cxsLoc_completeName";
    public static final String LOC_NB_UTI = "cxsLoc_nbUti";
    public static final String LOC_NB_SER = "cxsLoc_nbSer";
    public static final String LOCAL_CONTRATS_EN_COURS = "contratsEnCours";
    public static final String LOCAL_DEMANDES_EN_COURS = "demandesEnCours";

    // Singleton instance

    private static CxsLocalDS instance;

    /**
     * Creates the single shared datasource with ID "cxsLocalDS" on first call; Factory.resetDS is
     * the only place that clears it.
     */
    public static CxsLocalDS getInstance() {
        if (instance == null) {
            instance = new CxsLocalDS("cxsLocalDS");
        }
        return instance;
    }

    protected CxsLocalDS(String id) {
        super(id);

        // The local's own fields come first. Each linked set below is then appended under a path
        // prefix naming where it hangs, so "cxsBatiment.cxsAdresse" reaches the address through
        // the building. The second argument is 1 for the building and 2 for the others.
        setTableFields(generateAllFields());

        addCXFields(CxsBatimentDS.generateMinFields(), 1, "cxsBatiment");
        // Address fields go through their own helper rather than addCXFields, using the same level
        // and path style.
        addCxsAdresseFields(2, "cxsBatiment.cxsAdresse");
        addCXFields(CxsSiteDS.generateMinFields(), 2, "cxsBatiment.cxsSite");

        // The local type contributes all of its fields, while the building, site and service
        // contribute only their reduced sets.
        addCXFields(CxsLocalTypeDS.generateAllFields(), 2, "cxsLocalType");
        addCXFields(CxsServiceDS.generateMinFields(), 2, "cxsService");
    }

    public static List<DataSourceField> generateAllFields() {
        Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsLocal");
        return new ArrayList<>(generatedFieldsMap.values());
    }

    /**
     * A reduced set of five attributes (id, numero, codeGeo, etage and image), the same ones the
     * record-to-object mini copy reads.
     */
    public static List<DataSourceField> generateMinFields() {
        Map<String, DataSourceField> generatedFieldsMap = generateSelFieldsMap("cxsLocal", Arrays.asList(
                LOC_ID, LOC_NUMERO, LOC_CODE_GEO, LOC_ETAGE, LOC_IMAGE));
        return new ArrayList<>(generatedFieldsMap.values());
    }

    @Override
    public void copyTableMini(Record from, CxsLocalInfo to) {
        if (from == null || to == null) {
            return;
        }

        // Checks presence first, so an absent id keeps the target's current id rather than
        // converting a missing value.
        if (from.getAttributeAsString(LOC_ID) != null) {
            to.setId(from.getAttributeAsInt(LOC_ID));
        }

        to.setNumero(from.getAttributeAsString(LOC_NUMERO));

        to.setCodeGeo(from.getAttributeAsString(LOC_CODE_GEO));

        to.setEtage(from.getAttributeAsString(LOC_ETAGE));

        to.setImage(from.getAttributeAsString(LOC_IMAGE));
    }

    @Override
    public void copyTableOnly(Record from, CxsLocalInfo to) {
        if (from == null || to == null) {
            return;
        }

        if (from.getAttributeAsString(LOC_ID) != null) {
            to.setId(from.getAttributeAsInt(LOC_ID));
        }

        to.setNumero(from.getAttributeAsString(LOC_NUMERO));

        to.setCodeGeo(from.getAttributeAsString(LOC_CODE_GEO));

        to.setDescription(from.getAttributeAsString(LOC_DESCRIPTION));

        to.setEtage(from.getAttributeAsString(LOC_ETAGE));

        to.setImage(from.getAttributeAsString(LOC_IMAGE));

        // Each numeric measurement is copied only when present, so an absent longueur, largeur,
        // surface or maxPeople keeps the target's current value.
        if (from.getAttributeAsString(LOC_LONGUEUR) != null) {
            to.setLongueur(from.getAttributeAsDouble(LOC_LONGUEUR));
        }

        if (from.getAttributeAsString(LOC_LARGEUR) != null) {
            to.setLargeur(from.getAttributeAsDouble(LOC_LARGEUR));
        }

        if (from.getAttributeAsString(LOC_SURFACE) != null) {
            to.setSurface(from.getAttributeAsDouble(LOC_SURFACE));
        }

        if (from.getAttributeAsString(LOC_MAX_PEOPLE) != null) {
            to.setMaxPeople(from.getAttributeAsInt(LOC_MAX_PEOPLE));
        }
    }

    /**
     * Builds the full object graph from one flat record. Detail fields are filled through the
     * inherited copyTableDetail. Then a new building, with a new address and site, is always
     * attached, each filled from the same record.
     */
    @Override
    public void copyValues(Record from, CxsLocalInfo to) {
        if (from == null || to == null) {
            return;
        }

        copyTableDetail(from, to);

        to.setCxsBatiment(new CxsBatimentInfo());
        CxsBatimentDS.getInstance().copyTableOnly(from, to.getCxsBatiment());
        to.getCxsBatiment().setCxsAdresse(new CxsAdresseInfo());
        CxsAdresseDS.getInstance().copyTableMini(from, to.getCxsBatiment().getCxsAdresse());
        to.getCxsBatiment().setCxsSite(new CxsSiteInfo());
        CxsSiteDS.getInstance().copyTableOnly(from, to.getCxsBatiment().getCxsSite());

        // The local type and the service are optional. Each is created only when the record
        // carries its key attribute, "cxsLot_id" or "cxsSer_id", so a record without them leaves
        // those references as they were.
        if (from.getAttribute("cxsLot_id") != null) {
            to.setCxsLocalType(new CxsLocalTypeInfo());
            CxsLocalTypeDS.getInstance().copyTableOnly(from, to.getCxsLocalType());
        }
        if (from.getAttribute("cxsSer_id") != null) {
            to.setCxsService(new CxsServiceInfo());
            CxsServiceDS.getInstance().copyTableOnly(from, to.getCxsService());
        }
    }

    /**
     * Writes the same five attributes the reverse mini copy reads, plus the complete name taken
     * from the object.
     */
    @Override
    public void copyTableMini(CxsLocalInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }

        to.setAttribute(LOC_ID, from.getId());

        to.setAttribute(LOC_NUMERO, from.getNumero());

        to.setAttribute(LOC_CODE_GEO, from.getCodeGeo());

        to.setAttribute(LOC_ETAGE, from.getEtage());

        to.setAttribute(LOC_IMAGE, from.getImage());

        to.setAttribute(LOC_COMPLETE_NAME, from.getCompleteName());
    }

    @Override
    public void copyTableOnly(CxsLocalInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }

        to.setAttribute(LOC_ID, from.getId());

        to.setAttribute(LOC_NUMERO, from.getNumero());

        to.setAttribute(LOC_CODE_GEO, from.getCodeGeo());

        to.setAttribute(LOC_DESCRIPTION, from.getDescription());

        to.setAttribute(LOC_ETAGE, from.getEtage());

        to.setAttribute(LOC_IMAGE, from.getImage());

        // Measurements are written without presence checks, so whatever the object holds,
        // including null wrappers, is placed in the record.
        to.setAttribute(LOC_LONGUEUR, from.getLongueur());

        to.setAttribute(LOC_LARGEUR, from.getLargeur());

        to.setAttribute(LOC_SURFACE, from.getSurface());

        to.setAttribute(LOC_MAX_PEOPLE, from.getMaxPeople());

        // The complete name and the counters go only from object to record; the record-to-object
        // copyTableOnly does not read them back.
        to.setAttribute(LOC_COMPLETE_NAME, from.getCompleteName());
        to.setAttribute(LOC_NB_UTI, from.getNbUtilisateurs());
        to.setAttribute(LOC_NB_SER, from.getNbServices());
        to.setAttribute(LOCAL_DEMANDES_EN_COURS, from.getNbDemandesEnCours());
        to.setAttribute(LOCAL_CONTRATS_EN_COURS, from.getNbContratsEnCours());
    }

    /**
     * Flattens the graph into one record. The building copy gets whatever getCxsBatiment returns,
     * while the address and site are reached only when a building exists, since they hang off it.
     */
    @Override
    public void copyValues(CxsLocalInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }

        copyTableDetail(from, to);

        CxsBatimentDS.getInstance().copyTableOnly(from.getCxsBatiment(), to);
        if (from.getCxsBatiment() != null) {
            CxsAdresseDS.getInstance().copyTableMini(from.getCxsBatiment().getCxsAdresse(), to);
            CxsSiteDS.getInstance().copyTableOnly(from.getCxsBatiment().getCxsSite(), to);
        }
        // The local type and the service are passed straight through, even when null. The type is
        // copied with copyTableOnly and the service with copyTableMini.
        CxsLocalTypeDS.getInstance().copyTableOnly(from.getCxsLocalType(), to);
        CxsServiceDS.getInstance().copyTableMini(from.getCxsService(), to);
    }

    /**
     * After the inherited copy fills the form, the two counters are added as plain ints, each only
     * when present. For example, a record with cxsLoc_nbUti 3 sets form value "cxsLoc_nbUti" to 3.
     */
    @Override
    public void copyTableOnly(Record from, ValuesManager vm) {
        super.copyTableOnly(from, vm);

        if (from.getAttribute(LOC_NB_UTI) != null) {
            vm.setValue(LOC_NB_UTI, from.getAttributeAsInt(LOC_NB_UTI).intValue());
        }
        if (from.getAttribute(LOC_NB_SER) != null) {
            vm.setValue(LOC_NB_SER, from.getAttributeAsInt(LOC_NB_SER).intValue());
        }
    }

    @Override
    public CxsLocalInfo getNewDataObjectInstance() {
        return new CxsLocalInfo();
    }

    @Override
    public CxsLocalServiceAsync getServiceAsync() {
        return (CxsLocalServiceAsync) GWT.create(CxsLocalService.class);
    }

    @Override
    public String getCxObjectName() {
        return "cxsLocal";
    }

    @Override
    public String getCxPKAttribute() {
        return LOC_ID;
    }

    @Override
    public String getCxTitleAttribute() {
        // The numero serves as the display title and, below, as the search attribute.
        return LOC_NUMERO;
    }

    @Override
    public String getCxRechAttribute() {
        return LOC_NUMERO;
    }

    @Override
    public ListGridRecord getNewRecordInstance() {
        return new ListGridRecord();
    }

    /**
     * Builds a read-only image column 50 pixels wide and centred, which cannot be filtered or
     * grouped on.
     */
    public static ListGridField getImageListField() {
        ListGridField imageField =
                new ListGridField(CxsLocalDS.LOC_IMAGE, CxsLocalDS.getInstance().getCxFieldTitle(CxsLocalDS.LOC_IMAGE));
        imageField.setWidth(50);
        imageField.setAlign(Alignment.CENTER);
        imageField.setType(ListGridFieldType.IMAGE);
        imageField.setCanEdit(false);
        imageField.setCanFilter(false);
        imageField.setCanGroupBy(false);
        imageField.setCellFormatter(new CellFormatter() {

            @Override
            public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
                // Image choice order: the local's own image first, then its type's image under
                // "cxsLot_image", then the default "cxsLocal" URL built with a null name. A local
                // without an image whose type has one therefore shows the type's icon.
                if (CxfClientUtils.isValeurNonVide(record.getAttribute(CxsLocalDS.LOC_IMAGE))) {
                    return CxfClientUtils.getCXIconHTML (CxfClientUtils.getCXImgURL("cxsLocal",
                            record.getAttribute(CxsLocalDS.LOC_IMAGE), null));
                }
                if(CxfClientUtils.isValeurNonVide(record.getAttribute("cxsLot_image"))) {
                    return CxfClientUtils.getCXIconHTML (CxfClientUtils.getCXImgURL("cxsLocalType",
                            record.getAttribute("cxsLot_image"), null));
                }
                return CxfClientUtils.getCXIconHTML (CxfClientUtils.getCXImgURL("cxsLocal", null, null));
            }
        });

        // The hover repeats the same three-step choice but renders the full image, capped at 400
        // by 400 pixels through inline style.
        imageField.setShowHover(true);
        imageField.setHoverCustomizer(new HoverCustomizer() {

            @Override
            public String hoverHTML(Object value, ListGridRecord record, int rowNum, int colNum) {
                if (CxfClientUtils.isValeurNonVide(record.getAttribute(CxsLocalDS.LOC_IMAGE))) {
                    return Canvas.imgHTML(CxfClientUtils.getCXImgURL("cxsLocal",
                            record.getAttribute(CxsLocalDS.LOC_IMAGE), null), 0, 0, null,
                            "style='max-width:400px;max-height:400px;'", null);
                }
                if(CxfClientUtils.isValeurNonVide(record.getAttribute("cxsLot_image"))) {
                    return Canvas.imgHTML(CxfClientUtils.getCXImgURL("cxsLocalType",
                            record.getAttribute("cxsLot_image"), null), 0, 0, null,
                            "style='max-width:400px;max-height:400px;'", null);
                }
                return Canvas.imgHTML(CxfClientUtils.getCXImgURL("cxsLocal",
                        null, null), 0, 0, null, "style='max-width:400px;max-height:400px;'", null);
            }
        });

        return imageField;
    }

    public static class Factory implements IDSFactory {

        @Override
        public void resetDS() {
            // If no instance was built there is nothing to destroy. Otherwise it is destroyed and
            // the field cleared, so the next getInstance builds a new datasource.
            if (CxsLocalDS.instance == null) {
                return;
            }

            CxsLocalDS.instance.destroy();
            CxsLocalDS.instance = null;
        }

        @Override
        public CxfGwtRpcDataSource getDS() {
            return CxsLocalDS.getInstance();
        }
    }
}
