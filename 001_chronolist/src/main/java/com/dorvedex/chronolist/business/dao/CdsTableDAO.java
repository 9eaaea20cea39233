package com.dorvedex.chronolist.business.dao;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.List;

/**
 * Persistence contract for CdsTableInfo, adding schema upgrade, reset, XML export/import and field
 * recalculation.
 */
public interface CdsTableDAO extends CxfBaseDAO<CdsTableInfo> {
    /**
     * Vérifie si l'upgrade de la base CHRONOLIST doit avoir lieu. Et si il doit avoir lieu
     * applique les changements attendus.
     */
    public List<Integer> upgrade() throws CxfException;

    /**
     * Un upgrade doit il avoir lieu
     * @return Si il doit avoir lieu
     */
    public boolean mustUpgrade() throws CxfException;

    /**
     * Suppression les données CdsTable, CdsTableField et Screen
     */
    public void raz() throws CxfException;

    /**
     * Flags the table with this id as deleted rather than removing it here.
     */
    public void markAsDeleted(Integer tableId) throws CxfException;

    public Integer initPersonnelTable() throws CxfException;

    /**
     * Returns the name of the produced export file, as doExport does, not a full path.
     */
    public String execExport() throws CxfException;

    /**
     * Takes a bare file name; doImport resolves it by prefixing the temp folder.
     */
    public void execImport(String fileName) throws CxfException;

    public void recalculateField(Integer tableId) throws CxfException;
}
