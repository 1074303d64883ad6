/*
 * Round-trip test of CsvUtils. It writes two rows, checks the exact lines of the file, reads the
 * header back, and imports the file into a MailingList. writeCsv writes a header of column names
 * and then one line per row. readCsv gives the header as Columns with a name, a zero-based order
 * and the TEXT type. importCsv builds a list under the given name, taking each column's type from
 * the header passed in.
 */
package ca.lannorel.mailinglist.util;

import static org.junit.Assert.assertEquals;

import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.models.Row;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CsvUtilsTest {

    /**
     * Gives each test a fresh folder, which is deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a column with only a name and a value; its order and type are left unset.
     */
    private static Column cell(String label, String value) {
        Column column = new Column();
        column.setName(label);
        column.setValue(value);
        return column;
    }

    @Test
    public void writtenCsvIsReadAndImportedBack() throws Exception {
        Row ann = new Row();
        ann.setColumns(Arrays.asList(cell("Name", "Ann"), cell("Email", "ann@example.com")));
        Row bob = new Row();
        // The comma inside "Bob, Jr." checks that quoting keeps it as one field when written and
        // when read back.
        bob.setColumns(Arrays.asList(cell("Name", "Bob, Jr."), cell("Email", "bob@example.com")));
        String path = new File(folder.getRoot(), "guests.csv").getPath();

        CsvUtils.writeCsv(path, Arrays.asList(ann, bob));
        // Every field is enclosed in double quotes. The header comes first, and the rows keep
        // their given order.
        assertEquals(Arrays.asList("\"Name\",\"Email\"", "\"Ann\",\"ann@example.com\"", "\"Bob, Jr.\",\"bob@example.com\""),
                Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8));

        List<Column> header = CsvUtils.readCsv(path);
        assertEquals("Email", header.get(1).getName());
        // Order is the column's zero-based position, so Email is 1.
        assertEquals(1, header.get(1).getOrder());
        assertEquals(ColumnType.TEXT, header.get(1).getDataType());

        // The type is changed after readCsv to show that importCsv uses the header's types; the
        // file itself holds only names and values.
        header.get(1).setDataType(ColumnType.EMAIL_ADDRESS);
        MailingList list = CsvUtils.importCsv(header, path, "Guests");
        assertEquals("Guests", list.getName());
        assertEquals(2, list.getRowCount());
        Column email = list.getRows().get(1).getColumns().get(1);
        assertEquals("Email", email.getName());
        assertEquals(ColumnType.EMAIL_ADDRESS, email.getDataType());
        assertEquals("bob@example.com", email.getValue());
        assertEquals("Bob, Jr.", list.getRows().get(1).getColumns().get(0).getValue());
    }
}
