/*
 * Fixes SQL state 55P03 for a server error's code, minor code, SQL code and text.
 */
package interbase.interclient;

class LockConflictException extends InterBaseException {

	LockConflictException(int code, int minor, int sqlCode, String text) {
		super("55P03", code, minor, sqlCode, text);
	}
}
