/*
 * Fixes SQL state 0A000 and forwards a driver message or a bare code.
 */
package interbase.interclient;

class DriverNotCapableException extends InterBaseException {

	DriverNotCapableException(ErrorMessages message) {
		super("0A000", message);
	}

	DriverNotCapableException(int code) {
		super("0A000", code);
	}
}
