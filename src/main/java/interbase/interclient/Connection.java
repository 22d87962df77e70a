/*
 * Wraps one logged-in ClientSession that all its prepared statements share. commit and rollback
 * send one-byte operations through ClientSession.call, and auto-commit is a local flag that
 * reaches the server only when writeContext writes it into a request. close shuts every statement
 * in the statements vector and then the session. Nearly every other JDBC member throws
 * DriverNotCapableException with NOT_SUPPORTED_YET.
 */
package interbase.interclient;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * A connection on one ClientSession. Only prepared statements are offered.
 */
public class Connection implements java.sql.Connection {
	/**
	 * The only link to the server, shared with every statement this connection makes.
	 */
	ClientSession session;
	/**
	 * Walked by close, so every statement in it is closed before the session.
	 */
	Vector<Statement> statements = new Vector<>();
	boolean busy;
	boolean idle;
	/**
	 * Starts true; changing it sends nothing until the next writeContext call.
	 */
	private boolean autoCommit = true;
	private boolean closed;

	/**
	 * Takes a session whose constructor has already completed the login.
	 */
	Connection(ClientSession session) {
		this.session = session;
	}

	/**
	 * The context the server applies before a prepare or an execute.
	 */
	void writeContext(PacketWriter writer) {
		// Writes one byte, 1 when auto-commit is on and 0 when it is off.
		writer.writeBoolean(autoCommit);
	}

	public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
		// Every call makes a new PreparedStatement on the shared session and passes sql as given.
		return new PreparedStatement(session, this, sql);
	}

	public void close() throws SQLException {
		if (!closed) {
			// Setting the flag first makes any repeat call return at once.
			closed = true;
			// The loop runs over an array copy, so it is unaffected if a statement's close changes
			// the vector.
			for (Statement statement : statements.toArray(new Statement[0])) {
				statement.close();
			}
			// The session goes last, so anything the statements send while they close still has an
			// open socket.
			session.close();
		}
	}

	public boolean isClosed() {
		// Reflects only calls to close, not a dropped socket.
		return closed;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public boolean getAutoCommit() {
		return autoCommit;
	}

	public void commit() throws SQLException {
		// Sends operation 3 with an empty body; an error reply comes back through call as a thrown
		// SQLException.
		session.call(3);
	}

	public void rollback() throws SQLException {
		// Sends operation 4 the same way as commit.
		session.call(4);
	}

	public String nativeSQL(String sql) {
		// Worked out locally with a new SqlParser on each call; nothing is sent to the server.
		return new SqlParser().translate(sql);
	}

	public SQLWarning getWarnings() {
		// No warnings are collected, so this always returns null and clearWarnings has nothing to
		// clear.
		return null;
	}

	public void clearWarnings() {
	}

	public java.sql.Statement createStatement() throws SQLException {
		// Plain statements are refused; prepareStatement(String) is the one way to run SQL.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		// Stored procedure calls are refused in every prepareCall form.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		// No database metadata is offered.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		// Read-only mode can be neither set nor queried.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean isReadOnly() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setCatalog(String catalog) throws SQLException {
		// Catalog and schema cannot be set or read.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public String getCatalog() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setTransactionIsolation(int level) throws SQLException {
		// Transaction isolation cannot be set or read.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public int getTransactionIsolation() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		// Refused even when asked for TYPE_FORWARD_ONLY and CONCUR_READ_ONLY; only the
		// one-argument prepareStatement works.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Map<String,Class<?>> getTypeMap() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setTypeMap(Map<String,Class<?>> map) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setHoldability(int holdability) throws SQLException {
		// Holdability can be neither set nor read.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public int getHoldability() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Savepoint setSavepoint() throws SQLException {
		// Savepoints are refused; commit and rollback act only on the whole transaction.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public java.sql.PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		// The generated-keys and key-column forms are refused as well.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public java.sql.PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public java.sql.PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Clob createClob() throws SQLException {
		// The create methods for LOB, XML, array and struct values all throw.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Blob createBlob() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public NClob createNClob() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean isValid(int timeout) throws SQLException {
		// Throws instead of checking whether the socket still answers.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		// The JDBC interface lets setClientInfo throw only SQLClientInfoException, so the driver
		// exception rides inside it as its cause with a null property map.
		throw new SQLClientInfoException(null, new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET));
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		throw new SQLClientInfoException(null, new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET));
	}

	public String getClientInfo(String name) throws SQLException {
		// Client info cannot be read either.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Properties getClientInfo() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setSchema(String schema) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public String getSchema() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void abort(Executor executor) throws SQLException {
		// Abort is refused; close is the only way to end the session.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		// No network timeout can be set, and the socket that ClientSession opens sets none itself.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public int getNetworkTimeout() throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// unwrap and isWrapperFor throw rather than returning false, so a wrapper check on a
		// connection ends in an exception.
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new DriverNotCapableException(ErrorMessages.NOT_SUPPORTED_YET);
	}
}
