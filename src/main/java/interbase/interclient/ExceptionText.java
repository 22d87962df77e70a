/*
 * describe never returns null because it falls back to toString. chain attaches next to first and
 * returns first, or returns next alone when first is null.
 */
package interbase.interclient;

import java.sql.SQLException;

final class ExceptionText {

	static String describe(Exception e) {
		return e.getMessage() == null ? e.toString() : e.getMessage();
	}

	static SQLException chain(SQLException first, SQLException next) {
		if (first == null) {
			return next;
		}
		first.setNextException(next);
		return first;
	}
}
