/*
 * Fixes SQL state 40001 for a server error's code, minor code, SQL code and text.
 */
package interbase.interclient;

class DeadlockException extends InterBaseException {

	DeadlockException(int code, int minor, int sqlCode, String text) {
		super("40001", code, minor, sqlCode, text);
	}
}
