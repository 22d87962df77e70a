/*
 * Fixes SQL state 22021 and forwards a driver message with one string argument.
 */
package interbase.interclient;

class CharacterEncodingException extends InterBaseException {

	CharacterEncodingException(ErrorMessages message, String argument) {
		super("22021", message, argument);
	}
}
