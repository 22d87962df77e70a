/*
 * Builds driver SQLExceptions whose text is put together from formatted message templates.
 * Constructors taking an ErrorMessages entry take SQLState and vendor code from that entry. The
 * numeric-code ones look the entry up in ErrorMessages.MESSAGES and delegate. The InterBase-data
 * ones put the server's message into the template and derive SQLState from severity and
 * sub-severity.
 */
package interbase.interclient;

import java.sql.SQLException;

class InterBaseException extends SQLException {

	// Constructors with message object - for format args.
	InterBaseException(String sqlState, ErrorMessages messageCode, Object[] arguments) {
		// The sqlState argument is appended to the message text, while the reported SQLState comes
		// from messageCode.
		super(Driver.format("89", Driver.NO_ARGS) + Driver.format(messageCode.getText(), arguments)
				+ Driver.format("0", Driver.NO_ARGS) + sqlState, messageCode.getSqlState(),
				messageCode.getErrorCode());
	}

	InterBaseException(String sqlState, ErrorMessages messageCode, Object argument) {
		super(Driver.format("89", Driver.NO_ARGS)
				+ Driver.format(messageCode.getText(), new Object[] { argument })
				+ Driver.format("0", Driver.NO_ARGS) + sqlState, messageCode.getSqlState(),
				messageCode.getErrorCode());
	}

	InterBaseException(String sqlState, ErrorMessages messageCode) {
		super(Driver.format("89", Driver.NO_ARGS)
				+ Driver.format(messageCode.getText(), Driver.NO_ARGS) + Driver.format("0", Driver.NO_ARGS)
				+ sqlState, messageCode.getSqlState(), messageCode.getErrorCode());
	}

	// Constructors with numeric code - for format args (or not).
	InterBaseException(String sqlState, int code, Object[] arguments) {
		// code indexes MESSAGES directly, so a value outside the array throws
		// ArrayIndexOutOfBoundsException.
		this(sqlState, ErrorMessages.MESSAGES[code], arguments);
	}

	InterBaseException(String sqlState, int code, Object argument) {
		this(sqlState, ErrorMessages.MESSAGES[code], argument);
	}

	InterBaseException(String sqlState, int code) {
		this(sqlState, ErrorMessages.MESSAGES[code]);
	}

	// Constructors with InterBase message data.
	InterBaseException(String sqlState, int code, int severity, int subSeverity, String message) {
		// severity becomes the vendor error code and, with subSeverity, selects the SQLState from
		// the entry.
		super(Driver.format("106", Driver.NO_ARGS)
				+ Driver.format(ErrorMessages.MESSAGES[code].getText(), new Object[] { message })
				+ Driver.format("0", Driver.NO_ARGS) + sqlState,
				ErrorMessages.MESSAGES[code].getSqlState(severity, subSeverity), severity);
	}

	InterBaseException(int code, int severity, int subSeverity, String message) {
		// Builds the same message as the constructor above but with no sqlState appended to the
		// text.
		super(Driver.format("106", Driver.NO_ARGS)
				+ Driver.format(ErrorMessages.MESSAGES[code].getText(), new Object[] { message }),
				ErrorMessages.MESSAGES[code].getSqlState(severity, subSeverity), severity);
	}
}
