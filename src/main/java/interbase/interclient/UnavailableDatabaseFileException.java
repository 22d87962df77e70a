package interbase.interclient;

class UnavailableDatabaseFileException extends InterBaseException {

	UnavailableDatabaseFileException(int code, int minor, int sqlCode, String text) {
		super("58030", code, minor, sqlCode, text);
	}
}
