/*
 * Reads a result set's column descriptors from a packet stream once, into parallel per-column
 * arrays, and answers JDBC metadata queries from them. The constructor fixes the wire read order:
 * a column count, then for each column a nullable flag, a type code, a skipped byte length, the
 * scale, the display size, the maximum length and the name. Column accessors take 1-based indexes
 * and subtract one. The static helpers translate a wire type code through two tables indexed by
 * that code, which ParameterMetaData also uses.
 */
package interbase.interclient;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * The column descriptors of a result set, and the map from wire type to java.sql.Types and Java
 * class that ParameterMetaData shares. The wire carries no table, schema or search details.
 */
public class ResultSetMetaData implements java.sql.ResultSetMetaData {

	/**
	 * SQL_TYPES and CLASSES are indexed by the same wire type code, so both must keep 15 entries
	 * in matching order; a code of 15 or more throws ArrayIndexOutOfBoundsException. For example,
	 * code 5 gives NUMERIC and BigDecimal.
	 */
	private static final int[] SQL_TYPES = { Types.NULL, Types.SMALLINT, Types.INTEGER, Types.REAL, Types.DOUBLE,
			Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR,
			Types.TIMESTAMP, Types.LONGVARBINARY, Types.NULL, Types.LONGVARBINARY };
	private static final Class<?>[] CLASSES = { Object.class, Short.class, Integer.class, Float.class,
			Double.class, BigDecimal.class, BigDecimal.class, BigDecimal.class, String.class, String.class,
			String.class, Timestamp.class, byte[].class, Object.class, byte[].class };

	int count;
	boolean[] nullable;
	int[] types;
	int[] scales;
	int[] displaySizes;
	int[] maxLengths;
	String[] names;

	ResultSetMetaData(BufferedPacketReader reader) throws SQLException {
		count = reader.readUnsignedShort();
		nullable = new boolean[count];
		types = new int[count];
		scales = new int[count];
		displaySizes = new int[count];
		maxLengths = new int[count];
		names = new String[count];
		for (int i = 0; i < count; i++) {
			nullable[i] = reader.readBoolean();
			types[i] = reader.readUnsignedByte();
			// The value must still be read so the stream stays aligned for the fields after it.
			reader.readUnsignedShort(); // the length in bytes
			scales[i] = reader.readUnsignedByte();
			displaySizes[i] = reader.readUnsignedShort();
			maxLengths[i] = reader.readUnsignedShort();
			names[i] = reader.readString();
		}
	}

	static int sqlType(int type) {
		return SQL_TYPES[type];
	}

	static String typeName(int type) {
		return JDBCType.valueOf(SQL_TYPES[type]).getName();
	}

	static String className(int type) {
		return CLASSES[type].getName();
	}

	static boolean signed(int type) {
		// Codes 0 through 7 count as signed: code 0 plus the numeric entries in the tables.
		// Character, timestamp and binary codes above 7 do not.
		return type <= 7;
	}

	public int getColumnCount() {
		return count;
	}

	public int isNullable(int column) {
		return nullable[column - 1] ? columnNullable : columnNoNulls;
	}

	public boolean isSigned(int column) {
		return signed(types[column - 1]);
	}

	public int getColumnDisplaySize(int column) {
		return displaySizes[column - 1];
	}

	public String getColumnLabel(int column) {
		return names[column - 1];
	}

	public String getColumnName(int column) {
		return names[column - 1];
	}

	public int getPrecision(int column) {
		// Precision is the maximum length value sent on the wire, not a digit count worked out
		// here.
		return maxLengths[column - 1];
	}

	public int getScale(int column) {
		return scales[column - 1];
	}

	public int getColumnType(int column) {
		return sqlType(types[column - 1]);
	}

	public String getColumnTypeName(int column) {
		return typeName(types[column - 1]);
	}

	public String getColumnClassName(int column) {
		return className(types[column - 1]);
	}

	public boolean isAutoIncrement(int column) {
		return false;
	}

	public boolean isCaseSensitive(int column) {
		return false;
	}

	public boolean isSearchable(int column) {
		return false;
	}

	public boolean isCurrency(int column) {
		return false;
	}

	public boolean isReadOnly(int column) {
		return false;
	}

	public boolean isWritable(int column) {
		return false;
	}

	public boolean isDefinitelyWritable(int column) {
		return false;
	}

	public String getSchemaName(int column) {
		return "";
	}

	public String getTableName(int column) {
		return "";
	}

	public String getCatalogName(int column) {
		return "";
	}

	/**
	 * Both wrapper methods always throw, so callers cannot probe this object for a wrapped
	 * interface.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}
}
