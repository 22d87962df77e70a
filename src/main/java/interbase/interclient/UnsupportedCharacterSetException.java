package interbase.interclient;

class UnsupportedCharacterSetException extends InterBaseException {

	UnsupportedCharacterSetException(ErrorMessages message, String argument) {
		super("2C000", message, argument);
	}

	UnsupportedCharacterSetException(int code, int severity) {
		super("2C000", code, severity);
	}
}
