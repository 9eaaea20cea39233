/*
 * Writes an XMLChronolist tree to an XML file and reads one back, using JAXB in both directions.
 * doExport names the file from the application version and the current day and returns only that
 * name. doImport takes such a name and the same folder and rebuilds the tree. Both build a new
 * JAXBContext on each call. Both log any failure at fatal level and rethrow it as a CxfException
 * carrying the original message.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

public class CdsImportExport {
    private static Logger logger = Logger.getLogger(CdsImportExport.class);

    /**
     * tempFolder is joined directly to the file name, so it must already end with a path
     * separator. The returned value is the bare file name, shaped as
     * Chronolist_<version>_<yyyy_MM_dd>.xml.
     */
    public static String doExport(XMLChronolist parametrage, String tempFolder) throws CxfException {
        logger.debug("[doExport]");
        try {
            // Export du paramétrage Chronolist vers un fichier XML
            JAXBContext jaxbContext = JAXBContext.newInstance(XMLChronolist.class);
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            String fileName = "Chronolist_"+ CxfSharedUtils.getApplicationVersion() + "_"
                    + new SimpleDateFormat("yyyy_MM_dd").format(Calendar.getInstance().getTime()) + ".xml";
            OutputStream os = new FileOutputStream(tempFolder+fileName);
            try {
                marshaller.marshal(parametrage, os);
            } finally {
                os.close();
            }
            return fileName;
        } catch (Exception e) {
            logger.fatal("[doExport] error=" + e.getMessage());
            throw new CxfException(e.getMessage());
        }
    }

    public static XMLChronolist doImport(String fileName, String tempFolder) throws CxfException {
        logger.debug("[doImport]");
        try {
            // Import du paramétrage Chronolist depuis un fichier XML
            JAXBContext jaxbContext = JAXBContext.newInstance(XMLChronolist.class);
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            InputStream inputStream = new FileInputStream(tempFolder+fileName);
            try {
                // Lecteur sans DTD ni entités externes
                XMLInputFactory inputFactory = XMLInputFactory.newInstance();
                // The reader neither loads external entities nor processes a DTD declared in the
                // file before JAXB reads the content.
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                XMLStreamReader reader = inputFactory.createXMLStreamReader(inputStream);
                return (XMLChronolist)unmarshaller.unmarshal(reader);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            logger.fatal("[doImport] error=" + e.getMessage());
            throw new CxfException(e.getMessage());
        }
    }
}
