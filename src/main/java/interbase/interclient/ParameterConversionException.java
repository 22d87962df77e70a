/*
 * Fixes SQL state 22018 and forwards a driver message, with or without one string argument.
 */
package interbase.interclient;

class ParameterConversionException extends InterBaseException {

	ParameterConversionException(ErrorMessages message) {
		super("22018", message);
	}

	ParameterConversionException(ErrorMessages message, String argument) {
		super("22018", message, argument);
	}
}
