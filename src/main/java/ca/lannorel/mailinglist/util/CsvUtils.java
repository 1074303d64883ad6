/*
 * Moves mailing lists between CSV files and the MailingList, Row and Column models using opencsv
 * with comma separators. readCsv reads only the header line, importCsv reads a whole file into a
 * named list, and writeCsv writes rows back with a header taken from the first row's column names.
 * Header columns are always typed TEXT, and each data cell copies its name and type from the
 * header column at the same position.
 */
package ca.lannorel.mailinglist.util;

import android.util.Log;

import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.models.Row;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CsvUtils {

    /**
     * Only the first line is read, giving header columns without a full import; an empty file or
     * any IOException gives null.
     */
    public static List<Column> readCsv(String filePath) {
        try {
            CSVReader reader = new CSVReader(new FileReader(filePath), ',');
            String[] firstRow = reader.readNext();
            reader.close();
            if (firstRow == null) {
                return null;
            }
            List<Column> headerColumns = buildHeaderColumns(firstRow);
            return headerColumns;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * With null headerColumns the file's first line supplies them; in both cases that first line
     * is removed and never becomes a row.
     */
    public static MailingList importCsv(List<Column> headerColumns, String filePath, String name) throws Exception {
        MailingList mailingList = new MailingList();
        try {
            CSVReader reader = new CSVReader(new FileReader(filePath), ',');

            mailingList.setName(name);

            // The whole file is held in memory as string arrays before any row is built.
            List<String[]> rawRows = reader.readAll();
            reader.close();
            if (headerColumns == null) {
                // On an empty file get(0) throws IndexOutOfBoundsException, which neither catch
                // clause handles, so it reaches the caller unchanged.
                String[] headerRow = rawRows.get(0);
                headerColumns = buildHeaderColumns(headerRow);
            }
            mailingList.setColumns(headerColumns);

            List<Row> rows = new ArrayList<>();
            rawRows.remove(0);
            for (String[] rowValues : rawRows) {
                Row row = new Row();
                row.setColumns(buildColumns(rowValues, headerColumns));
                rows.add(row);
            }

            mailingList.setRows(rows);

            return mailingList;
        } catch (FileNotFoundException e) {
            // Both I/O failures are rethrown as a plain Exception that carries only a message.
            Log.d("CsvUtils", "File not found: " + filePath + File.separator + name);
            throw new Exception("Could not find file: " + filePath + File.separator + name);
        } catch (IOException e) {
            Log.d("CsvUtils", e.getMessage());
            throw new Exception(e.getMessage());
        }

    }

    public static void writeCsv(String filePath, List<Row> rows) throws IOException {
        // An empty list writes nothing and does not create the file.
        if (rows.isEmpty()) {
            Log.d("CsvUtils", "Error: no rows to write");
            return;
        }

        CSVWriter writer = new CSVWriter(new FileWriter(filePath));

        // Header names come from the first row alone, and that row's values are written again in
        // the loop, so 3 rows give a header plus 3 data lines.
        writer.writeNext(toStringArray(rows.get(0))); // header
        for (Row row : rows) {
            writer.writeNext(toValueStrings(row));
        }

        writer.close();
    }

    private static List<Column> buildColumns(String[] rowValues, List<Column> headerColumns) {
        List<Column> columns = new ArrayList<>();
        int col = 0;
        for (String s : rowValues) {
            // Fields past the header, such as after a trailing comma, have no column
            if (col >= headerColumns.size()) {
                break;
            }
            Column parameter = new Column();
            parameter.setName(headerColumns.get(col).getName());
            parameter.setDataType(headerColumns.get(col).getDataType());
            parameter.setValue(s);
            // order is the field's position in the line, e.g. the third field gets 2; a line with
            // fewer fields than the header gives a row with fewer cells.
            parameter.setOrder(col);
            col++;
            columns.add(parameter);
        }
        return columns;
    }

    private static List<Column> buildHeaderColumns(String[] headerRow) {
        List<Column> columns = new ArrayList<>();
        int col = 0;
        for (String name : headerRow) {
            Column column = new Column();
            column.setName(name);
            column.setOrder(col++);
            // Every header column starts as TEXT because the CSV header carries no type
            // information.
            column.setDataType(ColumnType.TEXT);
            columns.add(column);
        }
        return columns;
    }

    private static String[] toStringArray(Row row) {
        String[] strArr = new String[row.getColumns().size()];
        int col = 0;
        for (Column column : row.getColumns()) {
            strArr[col++] = column.getName();
        }
        return strArr;
    }

    private static String[] toValueStrings(Row row) {
        String[] strArr = new String[row.getColumns().size()];
        int col = 0;
        for (Column column : row.getColumns()) {
            // Each value is written through toString, so values that are not strings become text
            // here.
            strArr[col++] = column.getValue().toString();
        }
        return strArr;
    }

}
