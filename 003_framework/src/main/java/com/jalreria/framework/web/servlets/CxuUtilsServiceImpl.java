/*
 * Remote utility service for the client. It reads and switches the log level of the framework and
 * application loggers, and it passes work-progress queries to the session context. It also lists
 * the available time zones with readable labels. exportData turns a JSON table description and
 * JSON rows into an xls or xlsx workbook. The workbook is laid out as a title row, an optional row
 * of merged group headers, a header row, and typed, styled data rows. It is written to a temp file
 * and only the file name is returned.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.client.business.CxuUtilsService;
import com.jalreria.framework.server.utils.CxfDateUtils;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CxuUtilsServiceImpl.java.
 */

public class CxuUtilsServiceImpl extends CxfBaseServlet implements CxuUtilsService {

    private static final Logger logger = Logger.getLogger(CxuUtilsServiceImpl.class);
    /**
     * The serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * @see com.jalreria.framework.client.business.CxuUtilsService#getDebugLevel()
     */
    @Override
    public String getDebugLevel() throws CxfException {
        if (logger.isInfoEnabled()) {
            logger.info("[getDebugLevel]");
        }
        String debugLevel;
        // Only an explicit DEBUG level on the com.jalreria logger reports DEBUG. Any other level,
        // or no level of its own (getLevel returns null when the level is inherited), is reported
        // as INFO.
        if (Logger.getLogger("com.jalreria").getLevel() == Level.DEBUG) {
            debugLevel = "DEBUG";
        } else {
            debugLevel = "INFO";
        }
        return debugLevel;
    }

    /*
     * (non-Javadoc)
     * @see com.jalreria.framework.client.business.CxuUtilsService#setDebugLevel(java.lang.String)
     */
    @Override
    public void setDebugLevel(final String pDebugLevel) throws CxfException {
        if (logger.isInfoEnabled()) {
            logger.info("[setDebugLevel]");
        }
        // Any value other than DEBUG in any letter case, including null, sets both loggers to
        // INFO.
        if ("DEBUG".equalsIgnoreCase(pDebugLevel) == true) {
            Logger.getLogger("com.jalreria").setLevel(Level.DEBUG);
            // The application package logger is set separately only when it lies outside
            // com.jalreria. A package under com.jalreria already follows that parent logger unless
            // it has a level of its own.
            if (CxfSharedUtils.getApplicationPackage().startsWith("com.jalreria") == false) {
                Logger.getLogger(CxfSharedUtils.getApplicationPackage()).setLevel(Level.DEBUG);
            }
        } else {
            Logger.getLogger("com.jalreria").setLevel(Level.INFO);
            if (CxfSharedUtils.getApplicationPackage().startsWith("com.jalreria") == false) {
                Logger.getLogger(CxfSharedUtils.getApplicationPackage()).setLevel(Level.INFO);
            }
        }
    }

    @Override
    public String getWorkProgress(final String pCurrentValue) throws CxfException {
        // The client's current value is passed unchanged to the session context, which produces
        // the progress text.
        String progress = getSessionContext().getWorkProgress(pCurrentValue);

        if (logger.isDebugEnabled()) {
            logger.debug("[getWorkProgress] " + progress);
        }
        return progress;
    }

    /*
     * (non-Javadoc)
     * @see com.jalreria.framework.client.business.CxuUtilsService#getTimezoneValues()
     */
    @Override
    public Map<String, String> getTimezoneValues() throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[getTimezoneValues]");
        }
        Map<String, String> result = new HashMap<String, String>();

        for (TimeZone tz : CxfDateUtils.getTimeZones()) {
            // The map is keyed by zone ID. The label replaces underscores with spaces and appends
            // the display name, so America/New_York becomes America/New York - followed by that
            // zone's display name. A HashMap keeps no order.
            result.put(tz.getID(), tz.getID().replaceAll("_", " ") + " - " + tz.getDisplayName());
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.jalreria.framework.client.business.CxuUtilsService#exportData(java.lang.String, java.lang.String)
     */
    @Override
    public String exportData(final String pJsonProperties, final String pJsonData) throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[exportData]");
        }
        try {

            // The properties may hold title, format, nbColumns, colTitles, colSpans and colTypes;
            // the three col lists are comma-separated strings.
            JSONObject jsonOBJProperties = new JSONObject(pJsonProperties);

            String title = null;
            if (jsonOBJProperties.has("title")) {
                title = jsonOBJProperties.getString("title");
            }
            // A missing format key makes getString throw, and the catch below converts that error.
            // Only xls and xlsx continue; any other format returns null without creating a file.
            String format = jsonOBJProperties.getString("format");

            if (format == null) {
                return null;
            }

            if ("xls".equalsIgnoreCase(format) == false && "xlsx".equalsIgnoreCase(format) == false) {
                return null;
            }

            /* Nb columns */

            int nbColumns = jsonOBJProperties.getInt("nbColumns");

            /* Titles */

            String[] colTitles = null;
            if (jsonOBJProperties.has("colTitles")) {
                // Lists are split on commas, so a title cannot itself contain a comma. Entries
                // beyond nbColumns are ignored.
                colTitles = jsonOBJProperties.getString("colTitles").split(",");
            }

            /* Spans */

            String[] colSpans = null;
            if (jsonOBJProperties.has("colSpans")) {
                colSpans = jsonOBJProperties.getString("colSpans").split(",");
            }

            /* Types */

            String[] colTypes = null;
            if (jsonOBJProperties.has("colTypes")) {
                colTypes = jsonOBJProperties.getString("colTypes").split(",");
            }

            /* Data */

            JSONArray jsonArrayData = new JSONArray(pJsonData);

            /* Create a blank worksheet */

            Workbook workbook = ("xls".equalsIgnoreCase(format) == true) ? new HSSFWorkbook() : new XSSFWorkbook();
            // xls produces the binary HSSF format and xlsx the XSSF format. Either way the single
            // sheet is named Jalreria.
            Sheet sheet = workbook.createSheet("Jalreria");

            // For each column this holds the longest text length seen, starting from the header
            // and raised by each written value. It is turned into the column width at the end.
            int[] columnSize = new int[nbColumns];

            // currentRow grows after each createRow, so the rows stack in order: title at row 0,
            // then the optional span row, the header row and the data rows.
            int currentRow = 0;

            /* Row for title */

            Row rowTitle = sheet.createRow(currentRow++);

            if (title != null) {
                // The title goes into the second column of the first row. That row is created even
                // when there is no title, which leaves the first row blank.
                Cell cellTitle = rowTitle.createCell(1);
                cellTitle.setCellValue(title);
            }

            /* Table header styles */

            Font cellFont = workbook.createFont();
            cellFont.setColor(IndexedColors.BLACK.getIndex());
            cellFont.setBoldweight(Font.BOLDWEIGHT_NORMAL);
            cellFont.setFontHeightInPoints((short) 10);

            if (logger.isInfoEnabled()) {
                logger.info("[ouvrir] avant headers");
            }

            // One style serves both header rows: thin borders on every side, centred text, and a
            // solid grey fill.
            CellStyle cellStyleTitle = workbook.createCellStyle();
            cellStyleTitle.setBorderLeft(CellStyle.BORDER_THIN);
            cellStyleTitle.setBorderRight(CellStyle.BORDER_THIN);
            cellStyleTitle.setBorderTop(CellStyle.BORDER_THIN);
            cellStyleTitle.setAlignment(CellStyle.ALIGN_CENTER);
            cellStyleTitle.setBorderBottom(CellStyle.BORDER_THIN);
            cellStyleTitle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.index);
            cellStyleTitle.setFillPattern(CellStyle.SOLID_FOREGROUND);
            cellStyleTitle.setFont(cellFont);

            /* Create top level headers */
            if (colSpans != null) {
                Row row = sheet.createRow(currentRow);
                int startSpan = 0;
                for (int i = 0; i < colSpans.length; i++) {
                    String colSpan = colSpans[i];
                    int nbSpan = 1;
                    // An entry of the form N_S_Title covers N columns, and any other entry covers
                    // one. For example, 2_S_Sales,Total puts Sales at column 0 merged across
                    // columns 0-1, and Total at column 2. A non-numeric N makes parseInt throw and
                    // aborts the export.
                    if (colSpan != null && colSpan.indexOf("_S_") != -1) {
                        nbSpan = Integer.parseInt(colSpan.substring(0, colSpan.indexOf("_S_")));
                        colSpan = colSpan.substring(colSpan.indexOf("_S_") + 3);
                    }
                    String cellTitle = colSpan != null ? colSpan : " ";

                    // Null or empty group titles become a single space, so every group still gets
                    // a styled cell with a value.
                    if (cellTitle.length() == 0) {
                        cellTitle = " ";
                    }

                    Cell cell = row.createCell(startSpan);
                    cell.setCellValue(cellTitle);
                    cell.setCellStyle(cellStyleTitle);
                    if (nbSpan > 1) {
                        // The cells covered by a merge are created with the same style so the
                        // borders and fill extend across the whole merged region.
                        for (int j = 1; j < nbSpan; j++) {
                            cell = row.createCell(startSpan + j);
                            cell.setCellStyle(cellStyleTitle);
                        }
                        sheet.addMergedRegion(new CellRangeAddress(currentRow, currentRow, startSpan, startSpan + nbSpan - 1));
                    }
                    // startSpan moves past the merged width so the next group starts right after
                    // it. The total span is not checked against nbColumns.
                    startSpan += nbSpan;
                }
                currentRow++;
            }

            /* Create a row and put values */

            Row row = sheet.createRow(currentRow++);

            /* Create headers */

            for (int i = 0; i < nbColumns; i++) {
                // A missing title defaults to colN, counted from 1. This is the same key each data
                // row uses for that column.
                String cellTitle = "col" + (i + 1);

                if (colTitles != null && colTitles.length > i) {
                    cellTitle = colTitles[i];
                }

                columnSize[i] = cellTitle.length();

                Cell cell = row.createCell(i);
                cell.setCellValue(cellTitle);

                cell.setCellStyle(cellStyleTitle);
            }

            /* Cell styles for cell default */

            DataFormat dataFormat = workbook.createDataFormat();

            /* Style for string on last line */

            CellStyle cellStyleStringLastLine = workbook.createCellStyle();
            // Each last-line style differs from its not-last-line partner only in the bottom
            // border. Middle rows have none, and the final data row gets a thin one that closes
            // the table.
            cellStyleStringLastLine.setBorderLeft(CellStyle.BORDER_THIN);
            cellStyleStringLastLine.setBorderRight(CellStyle.BORDER_THIN);
            cellStyleStringLastLine.setBorderTop(CellStyle.BORDER_NONE);
            cellStyleStringLastLine.setBorderBottom(CellStyle.BORDER_THIN);
            cellStyleStringLastLine.setFont(cellFont);
            cellStyleStringLastLine.setWrapText(true);

            /* Style for string on first or intermediate line */

            CellStyle cellStyleStringNotLastLine = workbook.createCellStyle();
            cellStyleStringNotLastLine.setBorderLeft(CellStyle.BORDER_THIN);
            cellStyleStringNotLastLine.setBorderRight(CellStyle.BORDER_THIN);
            cellStyleStringNotLastLine.setBorderTop(CellStyle.BORDER_NONE);
            cellStyleStringNotLastLine.setBorderBottom(CellStyle.BORDER_NONE);
            cellStyleStringNotLastLine.setFont(cellFont);
            cellStyleStringNotLastLine.setWrapText(true);

            /* Style for integer on last line */

            CellStyle cellStyleIntegerLastLine = workbook.createCellStyle();
            cellStyleIntegerLastLine.setBorderLeft(CellStyle.BORDER_THIN);
            cellStyleIntegerLastLine.setBorderRight(CellStyle.BORDER_THIN);
            cellStyleIntegerLastLine.setBorderTop(CellStyle.BORDER_NONE);
            cellStyleIntegerLastLine.setBorderBottom(CellStyle.BORDER_THIN);
            cellStyleIntegerLastLine.setFont(cellFont);
            cellStyleIntegerLastLine.setAlignment(CellStyle.ALIGN_RIGHT);
            // Integers are shown with thousands separators and no decimals, so 1234567 displays as
            // 1,234,567.
            cellStyleIntegerLastLine.setDataFormat(dataFormat.getFormat("#,##0"));

            /* Style for integer on first or intermediate line */

            CellStyle cellStyleIntegerNotLastLine = workbook.createCellStyle();
            cellStyleIntegerNotLastLine.setBorderLeft(CellStyle.BORDER_THIN);
            cellStyleIntegerNotLastLine.setBorderRight(CellStyle.BORDER_THIN);
            cellStyleIntegerNotLastLine.setBorderTop(CellStyle.BORDER_NONE);
            cellStyleIntegerNotLastLine.setBorderBottom(CellStyle.BORDER_NONE);
            cellStyleIntegerNotLastLine.setFont(cellFont);
            cellStyleIntegerNotLastLine.setAlignment(CellStyle.ALIGN_RIGHT);
            cellStyleIntegerNotLastLine.setDataFormat(dataFormat.getFormat("#,##0"));

            /* Style for double on last line */

            CellStyle cellStyleDoubleLastLine = workbook.createCellStyle();
            cellStyleDoubleLastLine.setBorderLeft(CellStyle.BORDER_THIN);
            cellStyleDoubleLastLine.setBorderRight(CellStyle.BORDER_THIN);
            cellStyleDoubleLastLine.setBorderTop(CellStyle.BORDER_NONE);
            cellStyleDoubleLastLine.setBorderBottom(CellStyle.BORDER_THIN);
            cellStyleDoubleLastLine.setFont(cellFont);
            cellStyleDoubleLastLine.setAlignment(CellStyle.ALIGN_RIGHT);
            // Doubles keep two decimals, so 1234.5 displays as 1,234.50.
            cellStyleDoubleLastLine.setDataFormat(dataFormat.getFormat("#,##0.00"));

            /* Style for double on first or intermediate line */

            CellStyle cellStyleDoubleNotLastLine = workbook.createCellStyle();
            cellStyleDoubleNotLastLine.setBorderLeft(CellStyle.BORDER_THIN);
            cellStyleDoubleNotLastLine.setBorderRight(CellStyle.BORDER_THIN);
            cellStyleDoubleNotLastLine.setBorderTop(CellStyle.BORDER_NONE);
            cellStyleDoubleNotLastLine.setBorderBottom(CellStyle.BORDER_NONE);
            cellStyleDoubleNotLastLine.setFont(cellFont);
            cellStyleDoubleNotLastLine.setAlignment(CellStyle.ALIGN_RIGHT);
            cellStyleDoubleNotLastLine.setDataFormat(dataFormat.getFormat("#,##0.00"));

            /* Styles for date and datetime on last and other lines */

            CellStyle cellStyleDateLastLine = workbook.createCellStyle();
            // The date styles copy the right-aligned integer styles, including their bottom
            // border, and change only the number format.
            cellStyleDateLastLine.cloneStyleFrom(cellStyleIntegerLastLine);
            cellStyleDateLastLine.setDataFormat(dataFormat.getFormat("m/d/yy"));
            CellStyle cellStyleDateNotLastLine = workbook.createCellStyle();
            cellStyleDateNotLastLine.cloneStyleFrom(cellStyleIntegerNotLastLine);
            cellStyleDateNotLastLine.setDataFormat(dataFormat.getFormat("m/d/yy"));
            CellStyle cellStyleDateTimeLastLine = workbook.createCellStyle();
            cellStyleDateTimeLastLine.cloneStyleFrom(cellStyleIntegerLastLine);
            cellStyleDateTimeLastLine.setDataFormat(dataFormat.getFormat("m/d/yy h:mm"));
            CellStyle cellStyleDateTimeNotLastLine = workbook.createCellStyle();
            cellStyleDateTimeNotLastLine.cloneStyleFrom(cellStyleIntegerNotLastLine);
            cellStyleDateTimeNotLastLine.setDataFormat(dataFormat.getFormat("m/d/yy h:mm"));

            /* Types for columns */

            String[] columnType = new String[nbColumns];

            for (int i = 0; i < nbColumns; i++) {
                // Every column starts as STRING. A missing entry, or a code that matches none of
                // the CxfSharedUtils.DataType constants checked here, leaves the column as STRING.
                columnType[i] = "STRING";

                if (colTypes != null && colTypes.length > i) {
                    if (CxfSharedUtils.DataType.STRING.equals(colTypes[i]) == true) {
                        continue;
                    } else if (CxfSharedUtils.DataType.INTEGER.equals(colTypes[i]) == true) {
                        columnType[i] = "INTEGER";
                    } else if (CxfSharedUtils.DataType.DOUBLE.equals(colTypes[i]) == true) {
                        columnType[i] = "DOUBLE";
                    } else if (CxfSharedUtils.DataType.DATE.equals(colTypes[i]) == true) {
                        columnType[i] = "DATE";
                    } else if (CxfSharedUtils.DataType.DATETIME.equals(colTypes[i]) == true) {
                        columnType[i] = "DATETIME";
                    }
                }
            }

            /* Add values, row by row */

            for (int i = 0; i < jsonArrayData.length(); i++) {
                row = sheet.createRow(currentRow++);

                // Each row is an object keyed col1 to colN. Keys beyond nbColumns are never read.
                JSONObject jsonROW = jsonArrayData.getJSONObject(i);
                for (int j = 0; j < nbColumns; j++) {
                    String cellType = columnType[j];

                    Cell cell = row.createCell(j);
                    // The plain string style is applied first, so a cell keeps its borders even
                    // when its value is missing or fails to parse.
                    cell.setCellStyle(cellStyleStringNotLastLine);

                    try {
                        // getString throws when the key is absent. That throw, and any parse
                        // failure below, lands in the empty catch: the cell stays blank and the
                        // column width is unchanged.
                        String cellValue = jsonROW.getString("col" + (j + 1));

                        if ("INTEGER".equalsIgnoreCase(cellType) == true) {
                            cell.setCellStyle(cellStyleIntegerNotLastLine);
                            // Integer.valueOf accepts only plain whole numbers, so a value such as
                            // 1,234 or 12.5 throws and leaves the cell blank.
                            cell.setCellValue(Integer.valueOf(cellValue).intValue());
                            cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                        } else if ("DOUBLE".equalsIgnoreCase(cellType) == true) {
                            cell.setCellStyle(cellStyleDoubleNotLastLine);
                            cell.setCellValue(Double.valueOf(cellValue).doubleValue());
                            cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                        } else if ("DATE".equalsIgnoreCase(cellType) == true) {
                            cell.setCellStyle(cellStyleDateNotLastLine);
                            // Dates are parsed through getTraduct(), so the accepted text format
                            // is whatever that parser expects. A parse that throws leaves the cell
                            // blank.
                            cell.setCellValue(getTraduct().parseDate(cellValue));
                        } else if ("DATETIME".equalsIgnoreCase(cellType) == true) {
                            cell.setCellStyle(cellStyleDateTimeNotLastLine);
                            cell.setCellValue(getTraduct().parseDateTime(cellValue));
                        } else {
                            cell.setCellValue(cellValue);
                        }

                        // Width uses the length of the raw text, even for numbers and dates whose
                        // displayed form may be longer or shorter.
                        if (columnSize[j] < cellValue.length()) {
                            columnSize[j] = cellValue.length();
                        }
                    } catch (Exception ex) {
                        // Le cas d'une colonne inexistante
                    }

                    // On the final data row the cell's style is replaced by the last-line style
                    // for the column's type, whether or not a value was written. With no data rows
                    // this never runs, and the table ends at the header row.
                    if (i >= jsonArrayData.length() - 1) {
                        if ("INTEGER".equalsIgnoreCase(cellType) == true) {
                            cell.setCellStyle(cellStyleIntegerLastLine);
                        } else if ("DOUBLE".equalsIgnoreCase(cellType) == true) {
                            cell.setCellStyle(cellStyleDoubleLastLine);
                        } else if ("DATE".equalsIgnoreCase(cellType) == true) {
                            cell.setCellStyle(cellStyleDateLastLine);
                        } else if ("DATETIME".equalsIgnoreCase(cellType) == true) {
                            cell.setCellStyle(cellStyleDateTimeLastLine);
                        } else {
                            cell.setCellStyle(cellStyleStringLastLine);
                        }
                    }
                }
            }

            /* Set column width */

            for (int i = 0; i < nbColumns; i++) {
                // Widths are in units of 1/256 of a character, and 400 per character adds some
                // margin: 12 characters give 4800. The cap 255 * 256 = 65280 is the largest width
                // Excel allows.
                sheet.setColumnWidth(i, Math.min(columnSize[i] * 400, 255 * 256));
            }

            /* Write it to disk */

            File tempFile = getDirectories().getTempFileInTempDir(format);

            // The temp file is created in the temp directory with the format as its extension.
            FileOutputStream ouputStream = new FileOutputStream(tempFile);
            workbook.write(ouputStream);

            ouputStream.flush();
            ouputStream.close();

            // deleteOnExit removes the file only when the JVM stops; until then it stays in the
            // temp directory.
            tempFile.deleteOnExit();

            if (logger.isInfoEnabled()) {
                logger.info("[exportData] fin " + tempFile.getName());
            }

            // Only the file name is returned, not its full path.
            return tempFile.getName();

        } catch (Exception ex) {
            logger.error("[exportData] " + ex.getMessage());
            // Every failure, including malformed JSON, is logged with its message and rethrown as
            // a CxfException.
            throw convertToCxfException(ex);
        }
    }
}
