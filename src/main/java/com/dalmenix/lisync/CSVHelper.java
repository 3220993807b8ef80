package com.dalmenix.lisync;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads and writes CSV rows byte by byte, so cells are decoded as UTF-8 only after the row has
 * been split.
 */
public final class CSVHelper {
	/**
	 * Wraps the cell in quotes only if it holds a newline, a quote or a comma, and doubles every
	 * quote. For example, a"b becomes "a""b", and a null cell becomes an empty string.
	 */
	public static String formatCell(String cell) {
		StringBuilder builder = new StringBuilder();
		if (cell != null) {
			boolean quoted = false;
			char[] ca = cell.toCharArray();
			for (char c : ca) {
				switch (c) {
				case '\n':
					quoted = true;
					break;
				case '"':
					quoted = true;
					// 插入两次
					builder.append(c);
					break;
				case ',':
					quoted = true;
					break;
				}
				builder.append(c);
			}
			if (quoted) {
				builder.insert(0, '"');
				builder.append('"');
			}
		}
		return builder.toString();
	}

	/**
	 * Counts newlines outside quotes and reads the stream to its end. A doubled quote toggles the
	 * flag twice, so it never changes the state. A last row with no trailing newline is not
	 * counted.
	 */
	public static long totalRecords(BufferedInputStream is) throws IOException {
		long items = 0;
		char ch;
		boolean quoted = false;
		while (true) {
			int b = is.read();
			if (b == -1)
				break;
			ch = (char) b;
			if ('"' == ch) {
				quoted = !quoted;
			} else if ('\n' == ch && !quoted) {
				items++;
			}
		}
		return items;
	}

	/**
	 * Appends the cells of one row and returns true if a newline ended the row, or false at end of
	 * stream. Multi-byte UTF-8 bytes are never equal to the ASCII delimiters, so splitting on
	 * bytes is enough.
	 */
	public static boolean utf8CSVRow(ArrayList<String> cells, BufferedInputStream is, boolean skipUTF8Header) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int pos = 0;
		byte[] headBuffer = null;
		int headBufSize = 0;
		// If the first bytes are not a BOM, they are replayed from headBuffer before the stream is
		// read again.
		if (skipUTF8Header) {
			headBuffer = new byte[3];
			headBufSize = is.read(headBuffer);
		}
		if (headBuffer != null && headBufSize >= 3) {
			if (headBuffer[0] == (byte) 0xEF && headBuffer[1] == (byte) 0xBB && headBuffer[2] == (byte) 0xBF) {
				pos = 3;
			}
		}
		char ch;
		// 当前单元格是否已出现过开头的引号
		boolean quoteOpened = false;
		boolean quoted = false;
		boolean prevQuoted = false;
		while (true) {
			if (pos < headBufSize) {
				ch = (char) headBuffer[pos];
				pos++;
			} else {
				int b = is.read();
				if (b == -1)
					break;
				ch = (char) b;
			}
			// The first quote anywhere in a cell opens quoting and is not stored.
			if ('"' == ch && !quoteOpened) {
				quoteOpened = true;
				quoted = true;
				prevQuoted = false;
				continue;
			}
			if (quoted) {
				if ('"' == ch) {
					if (prevQuoted) {
						baos.write('"');
						prevQuoted = false;
					} else {
						prevQuoted = true;
					}
					continue;
				} else {
					// A quote followed by any other character closes the quoted part. That
					// character is then handled normally, so a comma after it still ends the cell.
					if (prevQuoted) {
						quoted = false;
						prevQuoted = false;
					}
				}
			}
			if (',' == ch && !quoted) {
				cells.add(new String(baos.toByteArray(), "utf-8"));
				baos = new ByteArrayOutputStream();
				quoteOpened = false;
				quoted = false;
				prevQuoted = false;
				continue;
			}
			// Dropping a bare carriage return lets CRLF line endings split the same way as LF.
			if ('\r' == ch && !quoted) {
				continue;
			}
			if ('\n' == ch && !quoted) {
				cells.add(new String(baos.toByteArray(), "utf-8"));
				return true;
			}
			baos.write((byte) ch);
		}
		// At end of stream the last cell is still added, so an empty stream gives one empty cell.
		cells.add(new String(baos.toByteArray(), "utf-8"));
		return false;
	}

	/**
	 * Maps each column name to its index. For a duplicate name the later index wins. Returns false
	 * if no newline ends the header row.
	 */
	public static boolean utf8CSVHeader(HashMap<String, Integer> header, BufferedInputStream is) throws IOException {
		ArrayList<String> headerCells = new ArrayList<String>();
		boolean more = CSVHelper.utf8CSVRow(headerCells, is, true);
		if (!more)
			return false;
		int idx = 0;
		for (String h : headerCells) {
			header.put(h, idx);
			idx++;
		}
		return true;
	}

	public static String getCell(HashMap<String, Integer> header, ArrayList<String> row, String name, String defValue) {
		if (header != null && row != null && name != null) {
			if (header.containsKey(name)) {
				int idx = header.get(name);
				// A row shorter than the header gives defValue instead of throwing.
				return idx >= 0 && idx < row.size() ? row.get(idx) : defValue;
			}
		}
		return defValue;
	}
}
