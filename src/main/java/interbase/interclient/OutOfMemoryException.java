/*
 * Fixes SQL state HY001 and forwards either a bare code or a server error's code, minor code, SQL
 * code and text.
 */
package interbase.interclient;

class OutOfMemoryException extends InterBaseException {

	OutOfMemoryException(int code) {
		super("HY001", code);
	}

	OutOfMemoryException(int code, int minor, int sqlCode, String text) {
		super("HY001", code, minor, sqlCode, text);
	}
}
