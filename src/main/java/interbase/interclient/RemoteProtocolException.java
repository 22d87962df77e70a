/*
 * Fixes SQL state 08P01 and forwards a driver message with an int argument, or a bare code.
 */
package interbase.interclient;

class RemoteProtocolException extends InterBaseException {

	RemoteProtocolException(ErrorMessages message, int argument) {
		super("08P01", message, argument);
	}

	RemoteProtocolException(int code) {
		super("08P01", code);
	}
}
