/*
 * Fixes SQL state HY010 and forwards a driver message or a bare code.
 */
package interbase.interclient;

class InvalidOperationException extends InterBaseException {

	InvalidOperationException(ErrorMessages message) {
		super("HY010", message);
	}

	InvalidOperationException(int code) {
		super("HY010", code);
	}
}
