/*
 * Fixes SQL state XX001 for a server error's code, minor code, SQL code and text.
 */
package interbase.interclient;

class CorruptDatabaseException extends InterBaseException {

	CorruptDatabaseException(int code, int minor, int sqlCode, String text) {
		super("XX001", code, minor, sqlCode, text);
	}
}
