/*
 * Holds the decoded rows of one execution and serves them to the JDBC getters. fetchRows reads
 * every row from the execute reply into rows and releases that reply. next then walks the array
 * forward, capped by maxRows when that is set. Every getter goes through value, which records
 * wasNull, and then converts the stored object. A blob id, held as an int[], becomes content only
 * when a getter opens it through a BlobStreamHandle. Most of the JDBC surface beyond the plain
 * getters throws DriverNotCapableException.
 */
package interbase.interclient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The rows of one run of a prepared statement, all read from the execute reply; the statement
 * reuses this object for every run. A blob column holds its id until a getter opens it.
 */
public class ResultSet implements java.sql.ResultSet {
	/**
	 * The owning statement, returned by getStatement and passed to each BlobStreamHandle.
	 */
	private Statement statement;
	/**
	 * Used to release the execute reply and to open blobs over the same socket.
	 */
	private ClientSession session;
	/**
	 * The column count, types, scales, nullability and names that fetchRows and findColumn read;
	 * initialize replaces it.
	 */
	private ResultSetMetaData metaData;
	int handle;
	/**
	 * True between prepareFetch and releaseHandles; isClosed reports the opposite.
	 */
	boolean active;
	/**
	 * The row cap that next applies; 0 means no cap.
	 */
	int maxRows;
	/**
	 * The number of rows in the reply; it must be set before fetchRows, which sizes rows from it.
	 */
	int fetchedCount;
	private int fetchSize;
	/**
	 * One Object[] per row, with null for SQL NULL; the whole array is null after releaseHandles.
	 */
	private Object[][] rows;
	/**
	 * The current row, or null before the first next, after the last row and after close.
	 */
	private Object[] row;
	/**
	 * Index of the current row; -1 before the first next.
	 */
	private int cursor;
	/**
	 * Set by every value call, so wasNull describes the last column read.
	 */
	private boolean wasNull;

	/**
	 * The rows arrive later through prepareFetch and fetchRows; until then next returns false.
	 */
	ResultSet(Statement statement, ClientSession session, ResultSetMetaData metaData, int handle, boolean active) {
		this.statement = statement;
		this.session = session;
		this.metaData = metaData;
		this.handle = handle;
		this.active = active;
	}

	void initialize(BufferedPacketReader reader) throws SQLException {
		// Reads the column descriptors from the reader and replaces any earlier metadata.
		metaData = new ResultSetMetaData(reader);
	}

	void prepareFetch() {
		// The previous run's rows are dropped first, so a reused object never shows old rows.
		releaseHandles();
		active = true;
		// Set to -1 so that the first next lands on row 0.
		cursor = -1;
	}

	void fetchRows(BufferedPacketReader reader) throws SQLException {
		// With zero rows the array is empty and the first next returns false.
		rows = new Object[fetchedCount][metaData.count];
		for (Object[] values : rows) {
			for (int i = 0; i < metaData.count; i++) {
				// The order matters. A not-null column carries no flag, so readBoolean runs only
				// for nullable columns. A true flag means NULL: no value follows and the slot
				// stays null.
				if (!metaData.nullable[i] || !reader.readBoolean()) {
					values[i] = readValue(reader, metaData.types[i], metaData.scales[i]);
				}
			}
		}
		// The reply is fully consumed and released here, so the caller must not read from it
		// again.
		session.releaseReader(reader);
	}

	private static Object readValue(BufferedPacketReader reader, int type, int scale) throws SQLException {
		// The type code decides how many bytes to read and in what form; a wrong code would
		// misalign every later value in the reply.
		switch (type) {
			case 1:
				return reader.readShort();
			case 2:
				return reader.readInt();
			case 3:
				return reader.readFloat();
			case 4:
				return reader.readDouble();
			case 5:
				// Type 5 arrives as a double and is rounded: 2.745 at scale 2 becomes 2.75,
				// because valueOf goes through the double's shortest decimal text.
				return BigDecimal.valueOf(reader.readDouble()).setScale(scale, RoundingMode.HALF_UP);
			case 6:
				// Types 6 and 7 carry an unscaled integer, so 275 with scale 2 gives 2.75.
				return BigDecimal.valueOf(reader.readInt(), scale);
			case 7:
				return BigDecimal.valueOf(reader.readShort(), scale);
			case 10:
			case 12:
			case 14:
				// The value kept is whatever readIntPair returns; getObject treats any int[] value
				// as a blob id to open later.
				return reader.readIntPair();
			case 11:
				// Two ints, read in wire order, become one Timestamp through TimestampValue.
				return new TimestampValue(reader.readInt(), reader.readInt()).getTimestamp();
			default:
				// Any other code, including an unknown one, is read as a string.
				return reader.readString();
		}
	}

	void releaseHandles() {
		// Also called by close; no request goes to the server and the rows are simply dropped.
		active = false;
		rows = null;
		row = null;
	}

	public boolean next() {
		cursor++;
		// With 5 rows and maxRows 3, next returns true three times and false on the fourth call;
		// after close rows is null, so next always returns false.
		if (rows == null || cursor >= rows.length || (maxRows != 0 && cursor >= maxRows)) {
			row = null;
			return false;
		}
		row = rows[cursor];
		return true;
	}

	private Object value(int index) throws SQLException {
		// A getter called before the first next or after the end fails here with NO_CURRENT_ROW.
		if (row == null) {
			throw new InvalidOperationException(ErrorMessages.NO_CURRENT_ROW);
		}
		try {
			// The index is 1-based: 0, or a number past the column count, becomes
			// COLUMN_NOT_FOUND.
			Object value = row[index - 1];
			wasNull = (value == null);
			return value;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new InvalidArgumentException(ErrorMessages.COLUMN_NOT_FOUND, String.valueOf(index));
		}
	}

	private BlobStreamHandle openBlob(Object blobId) throws SQLException {
		// The blob id must be an int[]; the handle reads through the same session and converter.
		return new BlobStreamHandle(session, statement, (int[]) blobId, session.converter);
	}

	private static SQLException conversion(Object value) {
		// The message is built from toString, so value must not be null.
		return new ParameterConversionException(ErrorMessages.COLUMN_CONVERSION, value.toString());
	}

	private static Number number(Object value) throws SQLException {
		if (value == null) {
			// NULL reads as 0, so numeric getters return 0 and callers check wasNull to tell the
			// two apart.
			return 0;
		}
		if (value instanceof Number) {
			return (Number) value;
		}
		try {
			// Text is trimmed and then parsed: " 42 " gives 42, while "abc" throws
			// COLUMN_CONVERSION.
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			throw conversion(value);
		}
	}

	public Object getObject(int index) throws SQLException {
		Object value = value(index);
		// A non-blob value comes back as stored, for example an Integer or a BigDecimal.
		if (!(value instanceof int[])) {
			return value;
		}
		BlobStreamHandle blob = openBlob(value);
		try {
			// A type 10 blob comes back as a String and any other as a byte[]; the whole content
			// is read, and the handle is closed even if the read fails.
			return (metaData.types[index - 1] == 10) ? blob.getString() : blob.getBytes();
		} finally {
			blob.close();
		}
	}

	public String getString(int index) throws SQLException {
		Object value = getObject(index);
		// A byte[] from a blob is decoded as UTF-8; other values use toString, so a BigDecimal
		// 2.75 gives "2.75".
		if (value instanceof byte[]) {
			return new String((byte[]) value, StandardCharsets.UTF_8);
		}
		return (value == null) ? null : value.toString();
	}

	public boolean getBoolean(int index) throws SQLException {
		Object value = getObject(index);
		// " TRUE " parses as true. Other text goes through number, so "1" is true, "0" is false
		// and "yes" throws; NULL gives false.
		if (value instanceof String && ((String) value).trim().matches("(?i)true|false")) {
			return Boolean.parseBoolean(((String) value).trim());
		}
		return number(value).doubleValue() != 0;
	}

	public byte getByte(int index) throws SQLException {
		// Narrowing follows Java, so 300 read as a byte gives 44, its low 8 bits.
		return number(getObject(index)).byteValue();
	}

	public short getShort(int index) throws SQLException {
		return number(getObject(index)).shortValue();
	}

	public int getInt(int index) throws SQLException {
		// Fractions are cut toward zero, so 2.75 gives 2 and -2.75 gives -2.
		return number(getObject(index)).intValue();
	}

	public long getLong(int index) throws SQLException {
		return number(getObject(index)).longValue();
	}

	public float getFloat(int index) throws SQLException {
		return number(getObject(index)).floatValue();
	}

	public double getDouble(int index) throws SQLException {
		return number(getObject(index)).doubleValue();
	}

	public BigDecimal getBigDecimal(int index) throws SQLException {
		Object value = getObject(index);
		// NULL stays null here, unlike the 0 that number returns. Going through toString turns a
		// Double 0.1 into 0.1 rather than its binary expansion.
		return (value == null) ? null : new BigDecimal(number(value).toString());
	}

	public BigDecimal getBigDecimal(int index, int scale) throws SQLException {
		BigDecimal value = getBigDecimal(index);
		// Rounds half up, so 2.745 at scale 2 gives 2.75 and 2.5 at scale 0 gives 3.
		return (value == null) ? null : value.setScale(scale, RoundingMode.HALF_UP);
	}

	public byte[] getBytes(int index) throws SQLException {
		Object value = getObject(index);
		if (value instanceof String) {
			// Text becomes its UTF-8 bytes; numbers and timestamps cannot be read as bytes.
			return ((String) value).getBytes(StandardCharsets.UTF_8);
		}
		if (value == null || value instanceof byte[]) {
			return (byte[]) value;
		}
		throw conversion(value);
	}

	public Timestamp getTimestamp(int index) throws SQLException {
		Object value = getObject(index);
		// Only Timestamp values pass; a date held as text, or a number, throws COLUMN_CONVERSION.
		if (value == null || value instanceof Timestamp) {
			return (Timestamp) value;
		}
		throw conversion(value);
	}

	public Date getDate(int index) throws SQLException {
		Timestamp value = getTimestamp(index);
		// The Date keeps the timestamp's full millisecond value, time of day included.
		return (value == null) ? null : new Date(value.getTime());
	}

	public Time getTime(int index) throws SQLException {
		Timestamp value = getTimestamp(index);
		// The Time likewise keeps the full value, date part included.
		return (value == null) ? null : new Time(value.getTime());
	}

	public InputStream getAsciiStream(int index) throws SQLException {
		Object value = value(index);
		// A blob is streamed through its handle, and the stream is not closed here, so the caller
		// owns it.
		if (value instanceof int[]) {
			return openBlob(value).getStream();
		}
		String text = getString(index);
		// Text that is not a blob is encoded as US-ASCII, so "é" becomes "?".
		return (text == null) ? null : new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII));
	}

	public InputStream getBinaryStream(int index) throws SQLException {
		Object value = value(index);
		if (value instanceof int[]) {
			// Raw blob bytes come from getRawStream; any other value goes through getBytes.
			return openBlob(value).getRawStream();
		}
		byte[] bytes = getBytes(index);
		return (bytes == null) ? null : new ByteArrayInputStream(bytes);
	}

	public int findColumn(String label) throws SQLException {
		for (int i = 0; i < metaData.count; i++) {
			// Matching ignores case and the first match wins, so with two columns named ID the
			// lower index is returned.
			if (metaData.names[i].equalsIgnoreCase(label)) {
				return i + 1;
			}
		}
		// An unknown label throws COLUMN_NOT_FOUND, carrying the label itself.
		throw new InvalidArgumentException(ErrorMessages.COLUMN_NOT_FOUND, label);
	}

	public Object getObject(String label) throws SQLException {
		// Each label getter finds the index with findColumn, a linear scan on every call, then
		// hands off to the index getter.
		return getObject(findColumn(label));
	}

	public String getString(String label) throws SQLException {
		return getString(findColumn(label));
	}

	public boolean getBoolean(String label) throws SQLException {
		return getBoolean(findColumn(label));
	}

	public byte getByte(String label) throws SQLException {
		return getByte(findColumn(label));
	}

	public short getShort(String label) throws SQLException {
		return getShort(findColumn(label));
	}

	public int getInt(String label) throws SQLException {
		return getInt(findColumn(label));
	}

	public long getLong(String label) throws SQLException {
		return getLong(findColumn(label));
	}

	public float getFloat(String label) throws SQLException {
		return getFloat(findColumn(label));
	}

	public double getDouble(String label) throws SQLException {
		return getDouble(findColumn(label));
	}

	public BigDecimal getBigDecimal(String label) throws SQLException {
		return getBigDecimal(findColumn(label));
	}

	public BigDecimal getBigDecimal(String label, int scale) throws SQLException {
		return getBigDecimal(findColumn(label), scale);
	}

	public byte[] getBytes(String label) throws SQLException {
		return getBytes(findColumn(label));
	}

	public Date getDate(String label) throws SQLException {
		return getDate(findColumn(label));
	}

	public Time getTime(String label) throws SQLException {
		return getTime(findColumn(label));
	}

	public Timestamp getTimestamp(String label) throws SQLException {
		return getTimestamp(findColumn(label));
	}

	public InputStream getAsciiStream(String label) throws SQLException {
		return getAsciiStream(findColumn(label));
	}

	public InputStream getBinaryStream(String label) throws SQLException {
		return getBinaryStream(findColumn(label));
	}

	public boolean wasNull() {
		// Refers to the last column read by any getter, not to any particular column.
		return wasNull;
	}

	public void close() {
		// Drops only the local rows; nothing is sent to the server, and the statement can fill
		// this object again on its next run.
		releaseHandles();
	}

	public boolean isClosed() {
		// Also true for an object built inactive that has not yet been through prepareFetch.
		return !active;
	}

	public java.sql.Statement getStatement() {
		return statement;
	}

	public java.sql.ResultSetMetaData getMetaData() {
		// The metadata last set by the constructor or by initialize.
		return metaData;
	}

	public SQLWarning getWarnings() {
		// No warnings are collected, so this is always null.
		return null;
	}

	public void clearWarnings() {
	}

	public int getType() {
		// Matches next, the only move offered.
		return TYPE_FORWARD_ONLY;
	}

	public int getConcurrency() {
		// The rows are a local copy and every updater throws.
		return CONCUR_READ_ONLY;
	}

	public int getFetchDirection() {
		return FETCH_FORWARD;
	}

	public int getFetchSize() {
		// The value is only stored for the getter; fetchRows sizes rows from fetchedCount, not
		// from it.
		return fetchSize;
	}

	public void setFetchSize(int rows) {
		fetchSize = rows;
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		// The Unicode stream getter is refused; getAsciiStream and getBinaryStream are the stream
		// getters that work.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public String getCursorName() throws SQLException {
		// No cursor name is given; rows are walked from the local array.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		// Character streams are refused even for text columns; getString returns the decoded text
		// instead.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean isBeforeFirst() throws SQLException {
		// Position queries throw, so a caller that wants a row number must count its next calls.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean isAfterLast() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean isFirst() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean isLast() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void beforeFirst() throws SQLException {
		// Every move other than next throws, in line with the TYPE_FORWARD_ONLY that getType
		// reports.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void afterLast() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean first() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean last() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public int getRow() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean absolute(int row) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean relative(int rows) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean previous() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setFetchDirection(int direction) throws SQLException {
		// The direction cannot be set, not even to FETCH_FORWARD, the value getFetchDirection
		// reports.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean rowUpdated() throws SQLException {
		// Row change checks are refused, since no row is ever updated, inserted or deleted through
		// this object.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean rowInserted() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean rowDeleted() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNull(int columnIndex) throws SQLException {
		// All index-based updaters throw, in line with the CONCUR_READ_ONLY that getConcurrency
		// reports.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNull(String columnLabel) throws SQLException {
		// The label updaters throw before any findColumn lookup, so an unknown label still gives
		// NOT_SUPPORTED_YET and not COLUMN_NOT_FOUND.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void insertRow() throws SQLException {
		// Insert-row and row-refresh operations are refused; the rows array never changes after
		// fetchRows.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateRow() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void deleteRow() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void refreshRow() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void cancelRowUpdates() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void moveToInsertRow() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void moveToCurrentRow() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Object getObject(int columnIndex, Map<String,Class<?>> map) throws SQLException {
		// Type maps are refused; getObject(int) returns the driver's own value classes.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Ref getRef(int columnIndex) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		// Blob and Clob objects are not offered. A blob column is read through getObject,
		// getBytes, getString or the stream getters, which open it by its id.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Clob getClob(int columnIndex) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Array getArray(int columnIndex) throws SQLException {
		// Array columns are not offered as java.sql.Array.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Object getObject(String columnLabel, Map<String,Class<?>> map) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Ref getRef(String columnLabel) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Clob getClob(String columnLabel) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Array getArray(String columnLabel) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		// The Calendar variants throw instead of ignoring the calendar; the plain getDate, getTime
		// and getTimestamp work on the Timestamp built from the reply.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public URL getURL(int columnIndex) throws SQLException {
		// URLs are not parsed from text; getString returns the raw value.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public URL getURL(String columnLabel) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateArray(String columnLabel, Array x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		// Row ids are not exposed.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public int getHoldability() throws SQLException {
		// Holdability is not reported.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNString(int columnIndex, String nString) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNString(String columnLabel, String nString) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		// NClob objects are refused, like Blob and Clob.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		// SQLXML values are neither read nor written.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public String getNString(int columnIndex) throws SQLException {
		// getNString throws even for a text column; getString gives the same text.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public String getNString(String columnLabel) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		// The long-length and length-free stream updaters below throw just as the int-length ones
		// do.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		// The typed getObject throws; callers pick a typed getter such as getInt or getTimestamp
		// instead.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// unwrap and isWrapperFor throw rather than returning false, so a wrapper check on a
		// result set ends in an exception.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}
}
