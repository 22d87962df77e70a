package interbase.interclient;

class UpdateConflictException extends InterBaseException {

	UpdateConflictException(int code, int minor, int sqlCode, String text) {
		super("40000", code, minor, sqlCode, text);
	}
}
