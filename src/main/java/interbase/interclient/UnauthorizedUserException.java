package interbase.interclient;

class UnauthorizedUserException extends InterBaseException {

	UnauthorizedUserException(int code, int minor, int sqlCode, String text) {
		super("28000", code, minor, sqlCode, text);
	}
}
