package interbase.interclient;

class UnlicensedComponentException extends InterBaseException {

	UnlicensedComponentException(int code) {
		super("08004", code);
	}

	UnlicensedComponentException(int code, int minor, int sqlCode, String text) {
		super("08004", code, minor, sqlCode, text);
	}
}
