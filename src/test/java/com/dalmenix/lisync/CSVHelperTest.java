/*
 * Round-trips one CSV row through CSVHelper: cells are formatted and joined by hand, then read
 * back from a byte stream that opens with a byte-order mark and mixes CRLF and LF line ends. The
 * header map filled by utf8CSVHeader is what getCell uses to find a column, and the stream is read
 * in order: header first, then rows until utf8CSVRow returns false.
 */
package com.dalmenix.lisync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class CSVHelperTest {
    private static BufferedInputStream in(String s) throws Exception {
        return new BufferedInputStream(new ByteArrayInputStream(s.getBytes("utf-8")));
    }

    @Test
    public void rowsReadBackAsWritten() throws Exception {
        String[] cells = {"a\"b", "x,y", "l1\nl2", "plain", "日本", null};
        StringBuilder row = new StringBuilder();
        for (String c : cells) {
            row.append(row.length() > 0 ? "," : "").append(CSVHelper.formatCell(c));
        }
        // A cell with a quote, comma or line break is wrapped in quotes with inner quotes doubled,
        // and the null cell becomes empty, so the row ends with a bare comma.
        assertEquals("\"a\"\"b\",\"x,y\",\"l1\nl2\",plain,日本,", row.toString());
        String csv = "\uFEFFname,age\r\n" + row + "\r\nz,1\n";

        BufferedInputStream is = in(csv);
        HashMap<String, Integer> header = new HashMap<>();
        assertTrue(CSVHelper.utf8CSVHeader(header, is));
        assertEquals(Integer.valueOf(1), header.get("age"));
        ArrayList<String> read = new ArrayList<>();
        assertTrue(CSVHelper.utf8CSVRow(read, is, false));
        assertEquals(Arrays.asList("a\"b", "x,y", "l1\nl2", "plain", "日本", ""), read);
        read.clear();
        assertTrue(CSVHelper.utf8CSVRow(read, is, false));
        assertEquals("1", CSVHelper.getCell(header, read, "age", "-"));
        // The row "z" has no cell at index 1, and "city" is not in the header; both give the
        // default.
        assertEquals("-", CSVHelper.getCell(header, new ArrayList<>(Arrays.asList("z")), "age", "-"));
        assertEquals("-", CSVHelper.getCell(header, read, "city", "-"));
        read.clear();
        assertFalse(CSVHelper.utf8CSVRow(read, is, false));

        // The text has four line breaks, but the one inside the quoted cell starts no record, so
        // the count is header plus two rows, 3.
        assertEquals(3, CSVHelper.totalRecords(in(csv)));
    }
}
