/*
 * Fixes SQL state 07009 and forwards a driver message with an int argument.
 */
package interbase.interclient;

class ParameterIndexOutOfBoundsException extends InterBaseException {

	ParameterIndexOutOfBoundsException(ErrorMessages message, int argument) {
		super("07009", message, argument);
	}
}
