/*
 * Builds a fixed table of driver messages. Each constant's constructor stores the constant in
 * MESSAGES at its code, so a code can be turned back into its message by indexing. The
 * two-argument getSqlState uses the server's SQL code to choose a no-data or warning state before
 * it falls back to the message's own state.
 */
package interbase.interclient;

/**
 * One driver message: a MessageFormat pattern, its SQL state and its code, which is both its
 * error code and its index in MESSAGES. Entry 0 carries the server's own text.
 */
final class ErrorMessages {

	/**
	 * Must stay declared above the constants: static fields initialise in text order, and each
	 * constructor writes into this array, so moving it below them would fail with
	 * NullPointerException. Its size must exceed the highest code, now 24.
	 */
	static final ErrorMessages[] MESSAGES = new ErrorMessages[25];

	static final ErrorMessages SERVER_ERROR = new ErrorMessages(0, "{0}", "HY000");
	static final ErrorMessages INTERNAL_ERROR = new ErrorMessages(1, "Internal driver error {0}", "HY000");
	/**
	 * In CLOSE_FAILED and READ_FAILED, {0} is filled with the database and {1} with the cause, as
	 * their text shows.
	 */
	static final ErrorMessages CLOSE_FAILED = new ErrorMessages(2, "Closing a blob of database {0} failed: {1}", "08006");
	static final ErrorMessages READ_FAILED = new ErrorMessages(3, "Reading a blob of database {0} failed: {1}", "08006");
	static final ErrorMessages CHARACTER_CONVERSION_FAILED = new ErrorMessages(4, "Character conversion failed: {0}", "22021");
	static final ErrorMessages IO_FAILED = new ErrorMessages(5, "Reading from the server failed: {0}", "08006");
	static final ErrorMessages UNSUPPORTED_CHARSET = new ErrorMessages(6, "Unsupported character set {0}", "2C000");
	static final ErrorMessages PROTOCOL_VIOLATION = new ErrorMessages(7, "Protocol violation {0}", "08P01");
	static final ErrorMessages PARAMS_NOT_SET = new ErrorMessages(8, "Not all parameters are set", "07001");
	static final ErrorMessages NO_RESULT_SET = new ErrorMessages(9, "The statement gives no result set", "07005");
	static final ErrorMessages PARAM_NOT_NULLABLE = new ErrorMessages(10, "The parameter takes no null", "22004");
	static final ErrorMessages PARAM_INDEX_RANGE = new ErrorMessages(11, "Parameter index {0} is out of range", "07009");
	static final ErrorMessages PARAM_CONVERSION = new ErrorMessages(12, "Parameter value {0} cannot be converted", "22018");
	static final ErrorMessages UNSUPPORTED_CONVERSION = new ErrorMessages(13, "The parameter type does not take this value", "HY004");
	static final ErrorMessages BLOB_CONVERSION = new ErrorMessages(14, "A blob parameter takes only bytes, strings and streams", "HY004");
	static final ErrorMessages DATE_CONVERSION = new ErrorMessages(15, "A blob parameter takes no date or time", "HY004");
	static final ErrorMessages COMMUNICATION_FAILURE = new ErrorMessages(16, "Communication failure: {0}", "08S01");
	static final ErrorMessages ODD_LENGTH_UNICODE = new ErrorMessages(17, "A Unicode stream needs an even length", "HY090");
	static final ErrorMessages STREAM_CONVERSION = new ErrorMessages(18, "A stream needs its length: use a stream setter", "HY004");
	static final ErrorMessages NOT_SUPPORTED_YET = new ErrorMessages(19, "Not supported yet", "0A000");
	static final ErrorMessages CLOSED = new ErrorMessages(20, "The statement is closed", "HY010");
	static final ErrorMessages EMPTY_SQL = new ErrorMessages(21, "The SQL text is empty", "42000");
	static final ErrorMessages COLUMN_NOT_FOUND = new ErrorMessages(22, "Column {0} not found", "42S22");
	static final ErrorMessages NO_CURRENT_ROW = new ErrorMessages(23, "There is no current row", "24000");
	static final ErrorMessages COLUMN_CONVERSION = new ErrorMessages(24, "Column value {0} cannot be converted", "22018");

	private final int code;
	private final String text;
	/**
	 * The default state, returned when getSqlState gets a zero or negative SQL code.
	 */
	private final String sqlState;

	private ErrorMessages(int code, String text, String sqlState) {
		this.code = code;
		this.text = text;
		this.sqlState = sqlState;
		// A repeated code replaces the earlier entry, and a code of 25 or more throws
		// ArrayIndexOutOfBoundsException during class initialisation.
		MESSAGES[code] = this;
	}

	String getText() {
		return text;
	}

	String getSqlState() {
		return sqlState;
	}

	int getErrorCode() {
		return code;
	}

	/**
	 * subSeverity is the server's SQL code: 100 is no data, a positive one a warning.
	 */
	String getSqlState(int severity, int subSeverity) {
		// For example, SQL code 100 gives 02000, 5 gives 01000, and 0 or a negative code such as
		// -803 gives this message's own state.
		if (subSeverity == 100) {
			return "02000";
		}
		return subSeverity > 0 ? "01000" : sqlState;
	}
}
