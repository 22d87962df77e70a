/*
 * Fixes SQL state HY000 and forwards to InterBaseException either a driver message with an int
 * argument, a code and severity, or a server error's code, minor code, SQL code and text.
 */
package interbase.interclient;

class BugCheckException extends InterBaseException {

	BugCheckException(ErrorMessages message, int argument) {
		super("HY000", message, argument);
	}

	BugCheckException(int code, int severity) {
		super("HY000", code, severity);
	}

	BugCheckException(int code, int minor, int sqlCode, String text) {
		super("HY000", code, minor, sqlCode, text);
	}
}
