package interbase.interclient;

class UnavailableInterBaseServerException extends InterBaseException {

	UnavailableInterBaseServerException(int code, int minor, int sqlCode, String text) {
		super("08001", code, minor, sqlCode, text);
	}
}
