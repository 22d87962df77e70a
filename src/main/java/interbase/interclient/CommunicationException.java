/*
 * Fixes SQL state 08S01 and forwards a driver message with one or two string arguments, or a bare
 * code.
 */
package interbase.interclient;

class CommunicationException extends InterBaseException {

	CommunicationException(ErrorMessages message, String first, String second) {
		super("08S01", message, new Object[] { first, second });
	}

	CommunicationException(ErrorMessages message, String argument) {
		super("08S01", message, argument);
	}

	CommunicationException(int code) {
		super("08S01", code);
	}
}
