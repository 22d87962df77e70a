package interbase.interclient;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A statement prepared once on the server that is executed with the values set here. Public
 * setters take 1-based indexes; the arrays are 0-based.
 */
public class PreparedStatement extends Statement implements java.sql.PreparedStatement {
	String sqlText;
	private boolean parsedFlag = false;
	boolean sendTypesFlag = false;
	int paramCount;
	boolean[] paramNullable;
	int[] paramTypes;
	int[] paramLengths;
	int[] paramScales;
	int[] paramDisplaySizes;
	int[] paramMaxLengths;
	char[] charTable;
	byte[] byteTable;
	ParameterMetaData parameterMetaData;
	Object[] paramValues;
	
	/**
	 * The bounds are BigDecimals so that compareTo can test scaled and unscaled values without
	 * overflow.
	 */
	private static final BigDecimal SHORT_MAX = new BigDecimal(Short.MAX_VALUE);
	private static final BigDecimal SHORT_MIN = new BigDecimal(Short.MIN_VALUE);
	private static final BigDecimal INT_MAX = new BigDecimal(Integer.MAX_VALUE);
	private static final BigDecimal INT_MIN = new BigDecimal(Integer.MIN_VALUE);
	
	/**
	 * The lower bounds are the negated largest magnitudes, not the smallest positive values that
	 * Float.MIN_VALUE and Double.MIN_VALUE hold.
	 */
	private static final BigDecimal FLOAT_MAX = new BigDecimal(Float.MAX_VALUE);
	private static final BigDecimal FLOAT_MIN = new BigDecimal(-Float.MAX_VALUE);
	private static final BigDecimal DOUBLE_MAX = new BigDecimal(Double.MAX_VALUE);
	private static final BigDecimal DOUBLE_MIN = new BigDecimal(-Double.MAX_VALUE);
	
	void releaseHandles() throws SQLException {
		// close the result set
		if (resultSet != null) {
			resultSet.releaseHandles();
		}
		// notify the connection
		handlesHeld = false;
		prepared = false;
		connection.statements.removeElement(this);
		// The tables go back to the shared Driver.bufferPool, so this statement must not write
		// params through them afterwards.
		Driver.bufferPool.releaseBytes(byteTable);
		Driver.bufferPool.releaseChars(charTable);
	}
	
	// Creates a PreparedStatement
	PreparedStatement(ClientSession session, Connection connection, String sql)
	throws SQLException {
		super(session, connection);
		checkSql(sql);
		// check escape processing
		if (escapeProcessing) {
			// parse the string
			SqlParser parser = new SqlParser();
			// The translated text is what the server prepares, and parsedFlag tells the server
			// whether translation happened.
			sqlText = parser.translate(sql);
			parsedFlag = parser.isParsed();
		} else {
			sqlText = sql;
		}
		// set busy flag
		this.connection.busy = true;
		// Prepare the statement using a server request
		prepareOnServer();
		// release the session
		this.connection.idle = true;
		// mark the statement as prepared
		prepared = true;
		// create the param value array
		paramValues = new Object[paramCount];
	}
	
	private void prepareOnServer() throws SQLException {
		// write the request
		PacketWriter writer = session.newPacketWriter();
		writer.writeByte(16);
		connection.writeContext(writer);
		writer.writeString(sqlText);
		writer.writeBoolean(parsedFlag);
		// send the request and read the reply
		BufferedPacketReader reader = null;
		try {
			reader = session.sendAndRead(writer);
			// check for success
			if (!reader.readFlag()) {
				throw reader.readErrors();
			}
			// read the statement handle
			statementHandle = reader.readInt();
			// read the stuff for allocating the tables
			paramCount = reader.readUnsignedShort();
			paramNullable = new boolean[paramCount];
			paramTypes = new int[paramCount];
			paramLengths = new int[paramCount];
			paramScales = new int[paramCount];
			paramDisplaySizes = new int[paramCount];
			paramMaxLengths = new int[paramCount];
			for (int i = 0; i < paramCount; i ++) {
				paramNullable[i] = reader.readBoolean();
				paramTypes[i] = reader.readUnsignedByte();
				paramLengths[i] = reader.readUnsignedShort();
				paramScales[i] = reader.readUnsignedByte();
				paramDisplaySizes[i] = reader.readUnsignedShort();
				paramMaxLengths[i] = reader.readUnsignedShort();
			}
			// allocate byte and char tables
			allocateTables();
			// check the return code
			int code = reader.readUnsignedByte();
			// Only 0 (no result set) and 1 (result set described) are accepted.
			if (code > 1) {
				throw new RemoteProtocolException(ErrorMessages.PROTOCOL_VIOLATION, 105);
			}
			// check to see if there is no result set
			if (code == 0) {
				// read the warnings list
				addWarnings(reader.readWarnings());
			}
			// check to see if there is a result set
			if (code == 1) {
				// read the result set handle
				int handle = reader.readUnsignedShort();
				// check to see if there is no result set
				if (handle == 0) {
					// Code 1 with a zero handle breaks the reply's own rule, so the statement is
					// not built.
					throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 111);
				}
				// build the result set
				resultSet = new ResultSet(this, session, null, handle, false);
				// initialize it
				resultSet.initialize(reader);
				// read the warnings list
				addWarnings(reader.readWarnings());
			}
			// reject negative return codes
			if (code < 0) {
				throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 112);
			}
		} catch (SQLException error) {
			// A result set built before the failure is released so that no server handle outlives
			// the failed prepare.
			if (resultSet != null) {
				// close the result set
				resultSet.releaseHandles();
				resultSet = null;
			}
			throw error;
		} finally {
			// release it
			session.releaseReader(reader);
		}
	}
	
	/**
	 * One byte table and one char table serve every parameter, so each is sized to the largest
	 * length across all params. For example, lengths 10 and 40 give a byte table of 41, and max
	 * lengths 10 and 20 give a char table of 20. With no params the sizes are 1 and 0.
	 */
	synchronized void allocateTables() {
		// initialize the lengths
		int charLength = 0;
		int byteLength = 0;
		// iterate over the params
		for (int i = 0; i < paramCount; i ++) {
			if (paramLengths[i] > byteLength) byteLength = paramLengths[i];
			if (paramMaxLengths[i] > charLength) charLength = paramMaxLengths[i];
		}
		// get the byte and char tables
		byteTable = Driver.bufferPool.allocBytes(byteLength + 1);
		charTable = Driver.bufferPool.allocChars(charLength);
	}
	
	// PreparedStatement Methods
	
	public synchronized java.sql.ResultSet executeQuery() throws SQLException {
		// Works only for statements whose prepare described a result set. The same ResultSet
		// object is reused for every run, so its previous handles are released first.
		checkOpen();
		// clear warnings
		clearWarnings();
		// check that all params are set
		if (!allParamsSet()) {
			throw new InvalidOperationException(ErrorMessages.PARAMS_NOT_SET);
		}
		// check to see if it is no result set
		if (resultSet == null) {
			throw new InvalidOperationException(ErrorMessages.NO_RESULT_SET);
		}
		// set the max rows
		resultSet.maxRows = maxRows;
		// clear any existing result set
		if (resultSet.active) {
			resultSet.releaseHandles();
		}
		// clear any update count
		updateCount = null;
		// set busy flag
		connection.busy = true;
		// execute the result set on the server
		executeQueryOnServer();
		// release the session
		connection.idle = true;
		// set the current result
		currentResult = null;
		return resultSet;
	}
	
	/**
	 * There is no finally here: on success the reader is left to the result set's fetch, and it is
	 * released here only on failure.
	 */
	private void executeQueryOnServer() throws SQLException {
		// write the request
		PacketWriter writer = session.newPacketWriter();
		writer.writeByte(22);
		writeRequest(writer);
		// send the request and read the reply
		BufferedPacketReader reader = null;
		try {
			// The server reply order is a success flag, a second flag checked by handleError, the
			// row count, then the rows.
			reader = session.sendAndRead(writer);
			// check for success
			if (!reader.readFlag()) {
				throw reader.readErrors();
			}
			// check for error
			if (!reader.getFlag()) {
				handleError();
			}
			// prepare the result set for fetches
			resultSet.prepareFetch();
			// read the row count
			resultSet.fetchedCount = reader.readInt();
			// import the rows
			resultSet.fetchRows(reader);
		} catch (SQLException error) {
			// close the result set
			if (resultSet != null) {
				resultSet.releaseHandles();
			}
			// release the reader
			session.releaseReader(reader);
			throw error;
		}
	}
	
	/**
	 * Runs whether or not a result set was described; an active one is closed first.
	 */
	public synchronized int executeUpdate() throws SQLException {
		checkOpen();
		// clear warnings
		clearWarnings();
		// check that all params are set
		if (!allParamsSet()) {
			throw new InvalidOperationException(ErrorMessages.PARAMS_NOT_SET);
		}
		// clear any existing result set
		if ((resultSet != null) && (resultSet.active)) {
			resultSet.releaseHandles();
		}
		// clear any update count
		updateCount = null;
		// set busy flag
		connection.busy = true;
		// execute the update on the server
		int count = executeUpdateOnServer();
		// release the session
		connection.idle = true;
		// set the current result
		currentResult = null;
		return count;
	}
	
	private int executeUpdateOnServer() throws SQLException {
		// write the request
		PacketWriter writer = session.newPacketWriter();
		writer.writeByte(23);
		writeRequest(writer);
		// send the request and read the reply
		BufferedPacketReader reader = null;
		try {
			reader = session.sendAndRead(writer);
			// check for success
			if (!reader.readFlag()) {
				throw reader.readErrors();
			}
			// read the update count
			int count = reader.readInt();
			// read any warnings
			addWarnings(reader.readWarnings());
			return count;
		} catch (SQLException error) {
			// close the result set
			if (resultSet != null) {
				resultSet.releaseHandles();
			}
			throw error;
		} finally {
			// release the reader
			session.releaseReader(reader);
		}
	}
	
	/**
	 * Unset values are null, so an unset nullable param is sent as null, while an unset
	 * non-nullable param blocks execution.
	 */
	private boolean allParamsSet() {
		// iterate over the params
		for (int i = 0; i < paramCount; i ++) {
			// check the value
			if ((!paramNullable[i]) && (paramValues[i] == null)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The SQL type argument is ignored, and only params the server marked nullable accept null.
	 * Index 0 or one above the count surfaces as ParameterIndexOutOfBoundsException.
	 */
	public synchronized void setNull(int index, int type) throws SQLException {
		checkOpen();
		try {
			// check that the param is nullable
			if (!paramNullable[index - 1]) {
				throw new InvalidOperationException(ErrorMessages.PARAM_NOT_NULLABLE);
			}
			// set the param to null
			paramValues[index - 1] = null;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ParameterIndexOutOfBoundsException(ErrorMessages.PARAM_INDEX_RANGE,
			index);
		}
	}
	
	private int getParamType(int index) throws SQLException {
		try {
			return paramTypes[index - 1];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ParameterIndexOutOfBoundsException(ErrorMessages.PARAM_INDEX_RANGE,
			index);
		}
	}
	
	/**
	 * Stored as 1 or 0 under setInt's conversion rules.
	 */
	public synchronized void setBoolean(int index, boolean x) throws SQLException {
		if (x) {
			setInt(index, 1);
		} else {
			setInt(index, 0);
		}
	}
	
	public synchronized void setByte(int index, byte x) throws SQLException {
		setInt(index, x);
	}
	
	public synchronized void setShort(int index, short x) throws SQLException {
		setInt(index, x);
	}
	
	public synchronized void setInt(int index, int x) throws SQLException {
		checkOpen();
		int type = getParamType(index);
		BigDecimal decimal = null;
		// check to see if this is decimal type
		switch (type) {
			// For types 6 and 7 the value is scaled by ten to the parameter's scale and rounded to
			// a whole number, with ties going toward zero. For example, 12 at scale 2 becomes 1200
			// and is range checked as an int for 6 or as a short for 7.
			case 6:
			case 7:
				decimal = new BigDecimal(x).movePointRight(paramScales[index - 1]).
				setScale(0, BigDecimal.ROUND_HALF_DOWN);
				break;
		}
		switch (type) {
			case 1:
				// check for overflow
				if ((x > Short.MAX_VALUE) || (x < Short.MIN_VALUE)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Short((short)x);
				}
				break;
			case 2:
				paramValues[index - 1] = new Integer(x);
				break;
			case 3:
				paramValues[index - 1] = new Float(x);
				break;
			case 4:
			case 5:
				paramValues[index - 1] = new Double(x);
				break;
			case 6:
				// check for overflow
				if ((decimal.compareTo(INT_MAX) == 1) ||
					(decimal.compareTo(INT_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Integer(decimal.intValue());
				}
				break;
			case 7:
				// check for overflow
				if ((decimal.compareTo(SHORT_MAX) == 1) ||
					(decimal.compareTo(SHORT_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Short(decimal.shortValue());
				}
				break;
			case 8:
			case 9:
				paramValues[index - 1] = String.valueOf(x);
				break;
			case 10:
				paramValues[index - 1] = new Integer(session.convertToInt(this, String.valueOf(x)));
				break;
			case 11:
			case 14:
				throw new ParameterConversionException(ErrorMessages.UNSUPPORTED_CONVERSION);
			case 12:
				throw new ParameterConversionException(ErrorMessages.BLOB_CONVERSION);
		}
	}
	
	public synchronized void setLong(int index, long x) throws SQLException {
		checkOpen();
		int type = getParamType(index);
		BigDecimal decimal = null;
		// check to see if this is decimal type
		switch (type) {
			case 6:
			case 7:
				decimal = new BigDecimal((double)x).movePointRight(paramScales[index - 1]).
				setScale(0, BigDecimal.ROUND_HALF_DOWN);
				break;
		}
		switch (type) {
			case 1:
				// check for overflow
				if ((x > Short.MAX_VALUE) || (x < Short.MIN_VALUE)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Short((short)x);
				}
				break;
			case 2:
				// check for overflow
				if ((x > Integer.MAX_VALUE) || (x < Integer.MIN_VALUE)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Integer((int)x);
				}
				break;
			case 3:
				paramValues[index - 1] = new Float(x);
				break;
			case 4:
			case 5:
				paramValues[index - 1] = new Double(x);
				break;
			case 6:
				// check for overflow
				if ((decimal.compareTo(INT_MAX) == 1) ||
				(decimal.compareTo(INT_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Integer(decimal.intValue());
				}
				break;
			case 7:
				// check for overflow
				if ((decimal.compareTo(SHORT_MAX) == 1) ||
				(decimal.compareTo(SHORT_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Short(decimal.shortValue());
				}
				break;
			case 8:
			case 9:
				paramValues[index - 1] = String.valueOf(x);
				break;
			case 10:
				paramValues[index - 1] = new Integer(session.convertToInt(this, String.valueOf(x)));
				break;
			case 11:
			case 14:
				throw new ParameterConversionException(ErrorMessages.UNSUPPORTED_CONVERSION);
			case 12:
				throw new ParameterConversionException(ErrorMessages.BLOB_CONVERSION);
		}
	}
	
	public synchronized void setFloat(int index, float x) throws SQLException {
		checkOpen();
		int type = getParamType(index);
		BigDecimal decimal = null;
		// check to see if this is decimal type
		switch (type) {
			case 6:
			case 7:
				// The BigDecimal holds the float's exact binary value, not its decimal text. For
				// example, 0.1f is slightly above 0.1 and at scale 2 becomes 10.
				decimal = new BigDecimal(x).movePointRight(paramScales[index - 1]).
				setScale(0, BigDecimal.ROUND_HALF_DOWN);
				break;
		}
		switch (type) {
			case 1:
				// check for overflow
				if ((x > Short.MAX_VALUE) || (x < Short.MIN_VALUE)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					// The range check passes first, then the cast drops the fraction toward zero,
					// so 3.9 is stored as 3.
					paramValues[index - 1] = new Short((short)x);
				}
				break;
			case 2:
				// check for overflow
				if ((x > Integer.MAX_VALUE) || (x < Integer.MIN_VALUE)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Integer((int)x);
				}
				break;
			case 3:
				paramValues[index - 1] = new Float(x);
				break;
			case 4:
			case 5:
				paramValues[index - 1] = new Double(x);
				break;
			case 6:
				// check for overflow
				if ((decimal.compareTo(INT_MAX) == 1) ||
				(decimal.compareTo(INT_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Integer(decimal.intValue());
				}
				break;
			case 7:
				// check for overflow
				if ((decimal.compareTo(SHORT_MAX) == 1) ||
				(decimal.compareTo(SHORT_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Short(decimal.shortValue());
				}
				break;
			case 8:
			case 9:
				paramValues[index - 1] = String.valueOf(x);
				break;
			case 10:
				paramValues[index - 1] = new Integer(session.convertToInt(this, String.valueOf(x)));
				break;
			case 11:
			case 14:
				throw new ParameterConversionException(ErrorMessages.UNSUPPORTED_CONVERSION);
			case 12:
				throw new ParameterConversionException(ErrorMessages.BLOB_CONVERSION);
		}
	}
	
	public synchronized void setDouble(int index, double x) throws SQLException {
		checkOpen();
		int type = getParamType(index);
		BigDecimal decimal = null;
		// check to see if this is decimal type
		switch (type) {
			case 6:
			case 7:
				decimal = new BigDecimal(x).movePointRight(paramScales[index - 1]).
				setScale(0, BigDecimal.ROUND_HALF_DOWN);
				break;
		}
		switch (type) {
			case 1:
				// check for overflow
				if ((x > Short.MAX_VALUE) || (x < Short.MIN_VALUE)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Short((short)x);
				}
				break;
			case 2:
				// check for overflow
				if ((x > Integer.MAX_VALUE) || (x < Integer.MIN_VALUE)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Integer((int)x);
				}
				break;
			case 3:
				// check for overflow
				if ((x > Float.MAX_VALUE) || (x < -Float.MAX_VALUE)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Float((float)x);
				}
				break;
			case 4:
			case 5:
				paramValues[index - 1] = new Double(x);
				break;
			case 6:
				// check for overflow
				if ((decimal.compareTo(INT_MAX) == 1) ||
				(decimal.compareTo(INT_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Integer(decimal.intValue());
				}
				break;
			case 7:
				// check for overflow
				if ((decimal.compareTo(SHORT_MAX) == 1) ||
				(decimal.compareTo(SHORT_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(x));
				} else {
					paramValues[index - 1] = new Short(decimal.shortValue());
				}
				break;
			case 8:
			case 9:
				paramValues[index - 1] = String.valueOf(x);
				break;
			case 10:
				paramValues[index - 1] = new Integer(session.convertToInt(this, String.valueOf(x)));
				break;
			case 11:
			case 14:
				throw new ParameterConversionException(ErrorMessages.UNSUPPORTED_CONVERSION);
			case 12:
				throw new ParameterConversionException(ErrorMessages.BLOB_CONVERSION);
		}
	}
	
	/**
	 * Only types 6 and 7 apply the scale. Types 1 and 2 are range checked unscaled and drop the
	 * fraction toward zero, so 12.7 is stored as 12.
	 */
	public synchronized void setBigDecimal(int index, BigDecimal decimal) throws SQLException {
		checkOpen();
		int type = getParamType(index);
		// check to see if this is decimal type
		BigDecimal scaled = null;
		switch (type) {
			case 6:
			case 7:
				scaled = decimal.movePointRight(paramScales[index - 1]).
				setScale(0, BigDecimal.ROUND_HALF_DOWN);
				break;
		}
		switch (type) {
			case 1:
				// check for overflow
				if ((decimal.compareTo(SHORT_MAX) == 1) ||
					(decimal.compareTo(SHORT_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(decimal));
				} else {
					paramValues[index - 1] = new Short(decimal.shortValue());
				}
				break;
			case 2:
				// check for overflow
				if ((decimal.compareTo(INT_MAX) == 1) ||
					(decimal.compareTo(INT_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(decimal));
				} else {
					paramValues[index - 1] = new Integer(decimal.intValue());
				}
				break;
			case 3:
				// check for overflow
				if ((decimal.compareTo(FLOAT_MAX) == 1) ||
				(decimal.compareTo(FLOAT_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(decimal));
				} else {
					paramValues[index - 1] = new Float(decimal.floatValue());
				}
				break;
			case 4:
			case 5:
				// check for overflow
				if ((decimal.compareTo(DOUBLE_MAX) == 1) ||
				(decimal.compareTo(DOUBLE_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(decimal));
				} else {
					paramValues[index - 1] = new Double(decimal.doubleValue());
				}
				break;
			case 6:
				// check for overflow
				if ((scaled.compareTo(INT_MAX) == 1) ||
				(scaled.compareTo(INT_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(decimal));
				} else {
					paramValues[index - 1] = new Integer(scaled.intValue());
				}
				break;
			case 7:
				// check for overflow
				if ((scaled.compareTo(SHORT_MAX) == 1) ||
				(scaled.compareTo(SHORT_MIN) == -1)) {
					throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION,
					String.valueOf(decimal));
				} else {
					paramValues[index - 1] = new Short(scaled.shortValue());
				}
				break;
			case 8:
			case 9:
				// BigDecimal.toString may use exponent notation, so a negative scale gives text
				// such as 1E+3.
				paramValues[index - 1] = decimal.toString();
				break;
			case 10:
				paramValues[index - 1] = new Integer(session.convertToInt(this, decimal.toString()));
				break;
			case 11:
			case 14:
				throw new ParameterConversionException(ErrorMessages.UNSUPPORTED_CONVERSION);
			case 12:
				throw new ParameterConversionException(ErrorMessages.BLOB_CONVERSION);
		}
	}
	
	/**
	 * Types 1 and 2 go through Integer.parseInt, so text such as "1.5" or a value beyond the int
	 * range becomes a conversion error. Types 6 and 7 go through setBigDecimal.
	 */
	public synchronized void setString(int index, String x) throws SQLException {
		checkOpen();
		int type = getParamType(index);
		try {
			switch (type) {
				case 1:
				case 2:
					setInt(index, Integer.parseInt(x));
					break;
				case 3:
					paramValues[index - 1] = new Float(x);
					break;
				case 4:
				case 5:
					paramValues[index - 1] = new Double(x);
					break;
				case 6:
				case 7:
					setBigDecimal(index, new BigDecimal(x));
					break;
				case 8:
				case 9:
					// The value is stored before the length check, so it stays set even when
					// DataTruncation is thrown.
					paramValues[index - 1] = x;
					// ensure the length is valid
					if (x.length() > paramMaxLengths[index - 1]) {
						throw new DataTruncation(index, true, false, x.length(), paramMaxLengths[index - 1]);
					}
					break;
				case 10:
					// convert the string through the session
					paramValues[index - 1] = new Integer(session.convertToInt(this, x));
					break;
				case 11:
					try {
						// Text must follow Timestamp.valueOf's yyyy-mm-dd hh:mm:ss[.f...] form;
						// other text becomes a conversion error.
						setTimestamp(index, Timestamp.valueOf(x));
					} catch (IllegalArgumentException e) {
						throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION, x);
					}
					break;
				case 12:
					// convert the string through the session
					paramValues[index - 1] = new Integer(session.convertToInt(this, x));
					break;
				case 14:
					// convert the string through the session
					paramValues[index - 1] = new Integer(session.convertToInt(this, x));
					break;
			}
		} catch (NumberFormatException e) {
			throw new ParameterConversionException(ErrorMessages.PARAM_CONVERSION, x);
		}
	}
	
	/**
	 * For types 10, 12 and 14 the bytes are sent to the server now, not at execute, and the param
	 * holds the returned stream id.
	 */
	public synchronized void setBytes(int index, byte[] x) throws SQLException {
		checkOpen();
		int type = getParamType(index);
		switch (type) {
			case 8:
			case 9:
				paramValues[index - 1] = x;
				break;
			case 10:
			case 12:
				// write the buffer as a stream and save the stream id
				paramValues[index - 1] = new Integer(session.writeStream(this,
				new ByteArrayInputStream(x), x.length));
				break;
			case 14:
				// write the buffer as a stream and save the stream id
				paramValues[index - 1] = new Integer(session.writeStream(this,
				new ByteArrayInputStream(x), x.length));
				break;
			default:
				throw new ParameterConversionException(ErrorMessages.UNSUPPORTED_CONVERSION);
		}
	}
	
	public synchronized void setDate(int index, Date x) throws SQLException {
		checkOpen();
		int type = getParamType(index);
		switch (type) {
			case 8:
			case 9:
				paramValues[index - 1] = x.toString();
				break;
			case 10:
				paramValues[index - 1] = new Integer(session.convertToInt(this, x.toString()));
				break;
			case 11:
				// The deprecated getters give the year offset from 1900 and a zero-based month;
				// these are passed on unchanged.
				paramValues[index - 1] = new TimestampValue(x.getYear(), x.getMonth(), x.getDate());
				break;
			case 12:
				throw new ParameterConversionException(ErrorMessages.DATE_CONVERSION);
			default:
				throw new ParameterConversionException(ErrorMessages.UNSUPPORTED_CONVERSION);
		}
	}
	
	public synchronized void setTime(int index, Time x) throws SQLException {
		checkOpen();
		int type = getParamType(index);
		switch (type) {
			case 8:
			case 9:
				paramValues[index - 1] = x.toString();
				break;
			case 10:
				paramValues[index - 1] = new Integer(session.convertToInt(this, x.toString()));
				break;
			case 11:
				// A time carries the fixed date part 0, 0, 1.
				paramValues[index - 1] = new TimestampValue(0, 0, 1, x.getHours(),
				x.getMinutes(), x.getSeconds());
				break;
			case 12:
				throw new ParameterConversionException(ErrorMessages.DATE_CONVERSION);
			default:
				throw new ParameterConversionException(ErrorMessages.UNSUPPORTED_CONVERSION);
		}
	}
	
	public synchronized void setTimestamp(int index, Timestamp x) throws SQLException {
		checkOpen();
		int type = getParamType(index);
		switch (type) {
			case 8:
			case 9:
				paramValues[index - 1] = x.toString();
				break;
			case 10:
				paramValues[index - 1] = new Integer(session.convertToInt(this, x.toString()));
				break;
			case 11:
				paramValues[index - 1] = new TimestampValue(x.getYear(), x.getMonth(), x.getDate(),
				x.getHours(), x.getMinutes(), x.getSeconds());
				break;
			case 12:
				throw new ParameterConversionException(ErrorMessages.DATE_CONVERSION);
			default:
				throw new ParameterConversionException(ErrorMessages.UNSUPPORTED_CONVERSION);
		}
	}

	/**
	 * InputStream.read may return fewer bytes than asked, so this loops until length bytes are in
	 * the buffer.
	 */
	byte[] readBytes(InputStream in, int length) throws SQLException {
		try {
			// allocate the buffer
			byte[] buffer = new byte[length];
			// iterate over the stream
			int offset = 0;
			while (offset < length) {
				int count = in.read(buffer, offset, length - offset);
				if (count < 0)
					throw new EOFException();
				offset += count;
			}
			return buffer;

		} catch (IOException e) {
			throw new CommunicationException(ErrorMessages.COMMUNICATION_FAILURE,
				ExceptionText.describe(e));
		}
	}
	
	String readAsciiString(InputStream in, int length) throws SQLException {
		// read in the bytes
		byte[] buffer = readBytes(in, length);
		// This deprecated String constructor sets each char's high byte to zero, so each byte maps
		// to one char with the same value.
		return new String(buffer, 0);
	}

	String readUnicodeString(InputStream in, int length) throws SQLException {
		// read in the bytes
		byte[] bytes = readBytes(in, length);
		// allocate the character table
		char[] buffer = new char[length / 2];
		int offset = 0;
		// iterate over the buffer
		for (int i = 0; i < length / 2; i ++) {
			// Each pair of bytes is one big-endian char, so 0x00 0x41 gives 'A'.
			buffer[i] = (char)(((bytes[offset ++] & 0xFF) << 8) +
			(bytes[offset ++] & 0xFF));
		}
		return new String(buffer);
	}

	public synchronized void setAsciiStream(int index, InputStream x, int length)
	throws SQLException {
		checkOpen();
		int type = getParamType(index);
		switch (type) {
			case 8:
			case 9:
				paramValues[index - 1] = readAsciiString(x, length);
				break;
			case 10:
			case 12:
				// write the stream and save the stream id
				paramValues[index - 1] = new Integer(session.writeStream(this, x, length));
				break;
			case 14:
				// write the stream and save the stream id
				paramValues[index - 1] = new Integer(session.writeStream(this, x, length));
				break;
			default:
				throw new ParameterConversionException(ErrorMessages.UNSUPPORTED_CONVERSION);
		}
	}

	public synchronized void setUnicodeStream(int index, InputStream x, int length)
	throws SQLException {
		checkOpen();
		int type = getParamType(index);
		// check that the length is even
		if (!((length % 2) == 0)) {
			throw new InvalidArgumentException(ErrorMessages.ODD_LENGTH_UNICODE);
		}
		switch (type) {
			case 8:
			case 9:
				paramValues[index - 1] = readUnicodeString(x, length);
				break;
			case 10:
			case 12:
				// write the stream and save the stream id
				paramValues[index - 1] = new Integer(session.writeUnicodeStream(this, x, length));
				break;
			case 14:
				// write the stream and save the stream id
				paramValues[index - 1] = new Integer(session.writeUnicodeStream(this, x, length));
				break;
			default:
				throw new ParameterConversionException(ErrorMessages.UNSUPPORTED_CONVERSION);
		}
	}

	public synchronized void setBinaryStream(int index, InputStream x, int length)
	throws SQLException {
		checkOpen();
		int type = getParamType(index);
		switch (type) {
			case 8:
			case 9:
				paramValues[index - 1] = readBytes(x, length);
				break;
			case 10:
			case 12:
				// write the stream and save the stream id
				paramValues[index - 1] = new Integer(session.writeStream(this, x, length));
				break;
			case 14:
				// write the stream and save the stream id
				paramValues[index - 1] = new Integer(session.writeStream(this, x, length));
				break;
			default:
				throw new ParameterConversionException(ErrorMessages.UNSUPPORTED_CONVERSION);
		}
	}

	/**
	 * Afterwards only statements whose params are all nullable can execute until values are set
	 * again.
	 */
	public synchronized void clearParameters() throws SQLException {
		checkOpen();
		// iterate over the array
		for (int i = 0; i < paramCount; i ++) {
			paramValues[i] = null;
		}
	}

	/**
	 * The type and scale arguments are ignored. Conversion follows the runtime class of x and the
	 * server's param type.
	 */
	public synchronized void setObject(int index, Object x, int type, int scale)
	throws SQLException {
		setObject(index, x);
	}

	public synchronized void setObject(int index, Object x, int type) throws SQLException {
		setObject(index, x);
	}

	/**
	 * A null value matches no branch and gets UNSUPPORTED_CONVERSION; use setNull instead. Streams
	 * are refused because they need an explicit length.
	 */
	public synchronized void setObject(int index, Object value) throws SQLException {
		if (value instanceof Boolean) {
			setBoolean(index, ((Boolean)value).booleanValue());
		} else if (value instanceof Byte) {
			setByte(index, ((Byte)value).byteValue());
		} else if (value instanceof Short) {
			setShort(index, ((Short)value).shortValue());
		} else if (value instanceof Integer) {
			setInt(index, ((Integer)value).intValue());
		} else if (value instanceof Long) {
			setLong(index, ((Long)value).longValue());
		} else if (value instanceof Double) {
			setDouble(index, ((Double)value).doubleValue());
		} else if (value instanceof Float) {
			setFloat(index, ((Float)value).floatValue());
		} else if (value instanceof BigDecimal) {
			setBigDecimal(index, (BigDecimal)value);
		} else if (value instanceof String) {
			setString(index, (String)value);
		} else if (value instanceof byte[]) {
			setBytes(index, (byte[])value);
		} else if (value instanceof Date) {
			setDate(index, (Date)value);
		} else if (value instanceof Time) {
			setTime(index, (Time)value);
		} else if (value instanceof Timestamp) {
			setTimestamp(index, (Timestamp)value);
		} else if (value instanceof InputStream) {
			throw new ParameterConversionException(ErrorMessages.STREAM_CONVERSION);
		} else {
			throw new ParameterConversionException(ErrorMessages.UNSUPPORTED_CONVERSION);
		}
	}

	/**
	 * Returns true only when the prepare described a result set; otherwise the update count is
	 * kept for the caller.
	 */
	public synchronized boolean execute() throws SQLException {
		checkOpen();
		// clear warnings
		clearWarnings();
		// check that all params are set
		if (!allParamsSet()) {
			throw new InvalidOperationException(ErrorMessages.PARAMS_NOT_SET);
		}
		// check to see if there is a result set
		if (resultSet != null) {
			// set the max rows
			resultSet.maxRows = maxRows;
			// clear any existing result set
			if (resultSet.active) {
				resultSet.releaseHandles();
			}
		}
		// clear any update count
		updateCount = null;
		// set busy flag
		connection.busy = true;
		// execute the statement on the server
		executeOnServer();
		// release the session
		connection.idle = true;
		// set the current result
		currentResult = resultSet;
		// check to see if there is a result set
		if (resultSet == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * The reader is released here only when there is no result set or on failure; otherwise it is
	 * left to the fetch.
	 */
	private void executeOnServer() throws SQLException {
		// write the request
		PacketWriter writer = session.newPacketWriter();
		writer.writeByte(21);
		writeRequest(writer);
		// send the request and read the reply
		BufferedPacketReader reader = null;
		try {
			reader = session.sendAndRead(writer);
			// check for success
			if (!reader.readFlag()) {
				throw reader.readErrors();
			}
			// check for error
			if (!reader.getFlag()) {
				handleError();
			}
			// check for no result set
			if (resultSet == null) {
				// read the update count
				updateCount = new Integer(reader.readInt());
				// read any warnings
				addWarnings(reader.readWarnings());
				// release the reader
				session.releaseReader(reader);
			} else {
				// prepare the result set for fetches
				resultSet.prepareFetch();
				// read the row count
				resultSet.fetchedCount = reader.readInt();
				// import the rows
				resultSet.fetchRows(reader);
			}
		} catch (SQLException error) {
			// close the result set
			if (resultSet != null) {
				resultSet.releaseHandles();
			}
			// This is cleared on failure so that a count from an earlier run is not reported.
			updateCount = null;
			// release the reader
			session.releaseReader(reader);
			throw error;
		}
	}
	
	/**
	 * The field order here is the wire layout the server reads, and the params follow in index
	 * order, so nothing may be reordered or skipped.
	 */
	private void writeRequest(PacketWriter writer) throws SQLException {
		writer.writeInt(statementHandle);
		writer.writeMaxRows(maxRows);
		connection.writeContext(writer);
		writer.writeShort(queryTimeout);
		writer.writeShort(maxFieldSize);
		writer.writeInt(fetchSize);
		// iterate over the params
		for (int i = 0; i < paramCount; i ++) {
			writeParam(i, writer);
		}
	}
	
	/**
	 * Nullable params get a leading null flag and nothing more when null; non-nullable params get
	 * no flag at all, so the server must read them by the descriptors sent at prepare. Each cast
	 * here must match the class the setters stored: Short for 1 and 7, Integer for 2, 6, 10, 12
	 * and 14, Float for 3, Double for 4 and 5, String or byte[] for 8 and 9, TimestampValue for
	 * 11.
	 */
	private void writeParam(int index, PacketWriter writer) throws SQLException {
		// check to see if the param is nullable
		if (paramNullable[index]) {
			// check to see if it is null
			boolean nil = paramValues[index] == null;
			writer.writeBoolean(nil);
			// check for null
			if (nil) {
				return;
			}
		}
		// switch on the param type
		switch (paramTypes[index]) {
			case 1:
				writer.writeShort(((Short)(paramValues[index])).intValue());
				break;
			case 2:
				writer.writeInt(((Integer)(paramValues[index])).intValue());
				break;
			case 3:
				writer.writeFloat(((Float)(paramValues[index])).floatValue());
				break;
			case 4:
				writer.writeDouble(((Double)(paramValues[index])).doubleValue());
				break;
			case 8:
			case 9:
				// check to see if it is a string
				if (paramValues[index] instanceof String) {
					writer.writeString((String)(paramValues[index]), charTable, byteTable);
				} else {
					// write the number of bytes
					writer.writeBytes((byte[])(paramValues[index]));
				}
				break;
			case 11:
				// write the date part
				writer.writeInt(((TimestampValue)(paramValues[index])).date);
				// write the time part
				writer.writeInt(((TimestampValue)(paramValues[index])).time);
				break;
			case 10:
			case 12:
			case 14:
				// write a int
				writer.writeInt(((Integer)(paramValues[index])).intValue());
				break;
			// Types 7, 6 and 5 carry the parameter's scale byte after the value, while type 4
			// writes the same Double with no scale.
			case 7:
				// write the value and the scale
				writer.writeShort(((Short)(paramValues[index])).intValue());
				writer.writeByte(paramScales[index]);
				break;
			case 6:
				// write the value and the scale
				writer.writeInt(((Integer)(paramValues[index])).intValue());
				writer.writeByte(paramScales[index]);
				break;
			case 5:
				// write the value and the scale
				writer.writeDouble(((Double)(paramValues[index])).doubleValue());
				writer.writeByte(paramScales[index]);
				break;
			default:
				throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 113);
		}
	}
	
	public synchronized java.sql.ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return (resultSet == null) ? null : resultSet.getMetaData();
	}
	
	public synchronized java.sql.ResultSetMetaData getResultSetMetaData() throws SQLException {
		return getMetaData();
	}
	
	/**
	 * Built on first request and then reused for the statement's lifetime.
	 */
	public synchronized ParameterMetaData getParameterMetaData() throws SQLException {
		checkOpen();
		// build the parameter metadata, if necessary
		if (parameterMetaData == null) {
			parameterMetaData = new ParameterMetaData(this);
		}
		return parameterMetaData;
	}

	/**
	 * Always throws; no plan is retrieved.
	 */
	public synchronized String getPlan() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public synchronized void setNull(int index, int type, String typeName) throws SQLException {
		setNull(index, type);
	}

	public void addBatch() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}
}
