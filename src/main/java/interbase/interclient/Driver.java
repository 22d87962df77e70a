/*
 * Registers an instance with DriverManager when the class loads. connect parses the URL, builds a
 * ClientSession that logs in and wraps that session in a Connection. The static buffer pool is
 * shared by every connection in the process.
 */
package interbase.interclient;

import java.net.URI;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Takes URLs of the form jdbc:interbase://host:port/database, with user and password in the
 * connection's properties.
 */
public class Driver implements java.sql.Driver {

	static final Object[] NO_ARGS = new Object[0];
	static final BufferPool bufferPool = new BufferPool();

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			// A failed registration makes the class unusable instead of leaving it silently
			// unregistered.
			throw new ExceptionInInitializerError(e);
		}
	}

	static String format(String pattern, Object[] arguments) {
		return MessageFormat.format(pattern, arguments);
	}

	public java.sql.Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		URI uri = URI.create(url.substring(5));
		// A missing user or password property is sent as an empty string.
		return new Connection(new ClientSession(uri.getHost(), uri.getPort(), uri.getPath().substring(1),
				info.getProperty("user", ""), info.getProperty("password", "")));
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:interbase://");
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
