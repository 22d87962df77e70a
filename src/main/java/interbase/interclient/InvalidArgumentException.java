/*
 * Fixes SQL state HY009 and forwards a driver message, with or without one string argument, or a
 * bare code.
 */
package interbase.interclient;

class InvalidArgumentException extends InterBaseException {

	InvalidArgumentException(ErrorMessages message) {
		super("HY009", message);
	}

	InvalidArgumentException(ErrorMessages message, String argument) {
		super("HY009", message, argument);
	}

	InvalidArgumentException(int code) {
		super("HY009", code);
	}
}
