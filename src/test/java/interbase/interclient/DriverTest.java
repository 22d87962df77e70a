package interbase.interclient;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_16BE;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.DatabaseServer;

/**
 * Each job through DriverManager against the stand-in server, on a new database per test.
 */
class DriverTest {

	private static DatabaseServer server;
	private static int databases;
	private Connection connection;

	@BeforeAll
	static void startServer() throws IOException {
		server = new DatabaseServer(0);
	}

	private static String url() {
		return "jdbc:interbase://localhost:" + server.getPort() + "/test" + databases;
	}

	@BeforeEach
	void connect() throws SQLException {
		databases++;
		connection = DriverManager.getConnection(url(), "sa", "secret");
	}

	@AfterEach
	void close() throws SQLException {
		connection.close();
	}

	private PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			statement.setObject(i + 1, values[i]);
		}
		return statement;
	}

	private ResultSet row(String sql) throws SQLException {
		ResultSet rows = prepare(sql).executeQuery();
		assertTrue(rows.next());
		return rows;
	}

	@Test
	void connectsAndCloses() throws SQLException {
		PreparedStatement statement = connection.prepareStatement("VALUES 1");
		connection.close();
		assertTrue(connection.isClosed());
		assertTrue(statement.isClosed());
		SQLException refused = assertThrows(SQLException.class, () -> DriverManager.getConnection(url(), "sa", "wrong"));
		assertEquals(28000, refused.getErrorCode());
	}

	@Test
	void preparesWithEscapes() throws SQLException {
		ResultSet row = row("SELECT {fn CONCAT({fn UCASE('a')}, 'b')}, {d '2024-02-29'}, '{d x}'");
		assertEquals("Ab", row.getString(1));
		assertEquals(Date.valueOf("2024-02-29"), row.getDate(2));
		assertEquals("{d x}", row.getString(3));
	}

	@Test
	void convertsParameters() throws SQLException {
		prepare("CREATE TABLE p (s SMALLINT, r REAL, d DOUBLE, big DECIMAL(12,2), mid DECIMAL(6,2), small DECIMAL(4,1), "
				+ "c VARCHAR(5), t TIMESTAMP, dt DATE)").executeUpdate();
		PreparedStatement insert = connection.prepareStatement("INSERT INTO p VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		insert.setString(1, "12");
		insert.setDouble(2, 1.5);
		insert.setFloat(3, 2.25f);
		insert.setBigDecimal(4, new BigDecimal("1234567.89"));
		insert.setInt(5, 12);
		insert.setDouble(6, 3.14);
		insert.setBoolean(7, true);
		insert.setTimestamp(8, Timestamp.valueOf("2024-02-29 10:11:12"));
		insert.setDate(9, Date.valueOf("2024-03-01"));
		insert.executeUpdate();
		ResultSet row = row("SELECT * FROM p");
		assertEquals(12, row.getShort(1));
		assertEquals(1.5f, row.getFloat(2));
		assertEquals(2.25, row.getDouble(3));
		assertEquals(new BigDecimal("1234567.89"), row.getBigDecimal(4));
		assertEquals(new BigDecimal("12.00"), row.getBigDecimal(5));
		assertEquals(new BigDecimal("3.1"), row.getBigDecimal(6));
		assertEquals("1", row.getString(7));
		assertEquals(Timestamp.valueOf("2024-02-29 10:11:12"), row.getTimestamp(8));
		assertEquals("2024-03-01", row.getDate(9).toString());
	}

	@Test
	void rejectsBadParameters() throws SQLException {
		prepare("CREATE TABLE p (id INTEGER NOT NULL, s SMALLINT, c VARCHAR(3), b BLOB)").executeUpdate();
		PreparedStatement insert = connection.prepareStatement("INSERT INTO p VALUES (?, ?, ?, ?)");
		assertEquals("07009", assertThrows(SQLException.class, () -> insert.setInt(5, 1)).getSQLState());
		assertEquals("22018", assertThrows(SQLException.class, () -> insert.setInt(2, 40000)).getSQLState());
		assertEquals("22018", assertThrows(SQLException.class, () -> insert.setString(1, "1.5")).getSQLState());
		assertEquals("HY004", assertThrows(SQLException.class, () -> insert.setInt(4, 1)).getSQLState());
		assertEquals("HY004", assertThrows(SQLException.class, () -> insert.setObject(1, InputStream.nullInputStream()))
				.getSQLState());
		assertEquals("HY090", assertThrows(SQLException.class,
				() -> insert.setUnicodeStream(3, new ByteArrayInputStream(new byte[3]), 3)).getSQLState());
		assertEquals(3, assertThrows(DataTruncation.class, () -> insert.setString(3, "abcd")).getTransferSize());
		insert.setNull(1, Types.INTEGER);
		insert.setNull(2, Types.SMALLINT);
		insert.setNull(4, Types.BLOB);
		assertEquals(23502, assertThrows(SQLException.class, insert::executeUpdate).getErrorCode());
	}

	@Test
	void executeUpdateCountsRows() throws SQLException {
		prepare("CREATE TABLE t (id INTEGER, name VARCHAR(10))").executeUpdate();
		for (int id = 1; id <= 3; id++) {
			assertEquals(1, prepare("INSERT INTO t VALUES (?, ?)", id, "n" + id).executeUpdate());
		}
		assertEquals(2, prepare("UPDATE t SET name = ? WHERE id > ?", "x", 1).executeUpdate());
	}

	@Test
	void executeQueryReadsRowsNullsAndMaxRows() throws SQLException {
		prepare("CREATE TABLE t (id INTEGER, name VARCHAR(10))").executeUpdate();
		PreparedStatement insert = prepare("INSERT INTO t VALUES (?, ?)", 1, "one");
		insert.executeUpdate();
		insert.setInt(1, 2);
		insert.setNull(2, Types.VARCHAR);
		insert.executeUpdate();
		PreparedStatement select = connection.prepareStatement("SELECT id, name FROM t ORDER BY id");
		ResultSet rows = select.executeQuery();
		assertTrue(rows.next());
		assertEquals("one", rows.getString("name"));
		assertTrue(rows.next());
		assertEquals(2L, rows.getLong("ID"));
		assertNull(rows.getObject(2));
		assertTrue(rows.wasNull());
		assertFalse(rows.next());
		select.setMaxRows(1);
		rows = select.executeQuery();
		assertTrue(rows.next());
		assertFalse(rows.next());
	}

	@Test
	void executeTellsResultFromCount() throws SQLException {
		prepare("CREATE TABLE t (id INTEGER)").executeUpdate();
		PreparedStatement insert = prepare("INSERT INTO t VALUES (?)", 5);
		assertFalse(insert.execute());
		assertEquals(1, insert.getUpdateCount());
		PreparedStatement select = connection.prepareStatement("SELECT id FROM t");
		assertTrue(select.execute());
		assertEquals(-1, select.getUpdateCount());
		ResultSet rows = select.getResultSet();
		assertTrue(rows.next());
		assertEquals(5, rows.getInt(1));
	}

	@Test
	void writesStreamAndBlobParams() throws SQLException {
		prepare("CREATE TABLE b (id INTEGER, data BLOB, text CLOB)").executeUpdate();
		PreparedStatement insert = connection.prepareStatement("INSERT INTO b VALUES (?, ?, ?)");
		insert.setInt(1, 1);
		insert.setBinaryStream(2, new ByteArrayInputStream(new byte[] { 1, 2, 3 }), 3);
		insert.setAsciiStream(3, new ByteArrayInputStream("ascii".getBytes(ISO_8859_1)), 5);
		insert.executeUpdate();
		insert.setInt(1, 2);
		insert.setString(2, "bytes");
		insert.setUnicodeStream(3, new ByteArrayInputStream("é€".getBytes(UTF_16BE)), 4);
		insert.executeUpdate();
		assertThrows(SQLException.class, () -> insert.setAsciiStream(3, new ByteArrayInputStream(new byte[2]), 5));
		ResultSet rows = prepare("SELECT data, text FROM b ORDER BY id").executeQuery();
		assertTrue(rows.next());
		assertArrayEquals(new byte[] { 1, 2, 3 }, rows.getBytes(1));
		assertEquals("ascii", rows.getString(2));
		assertTrue(rows.next());
		assertArrayEquals("bytes".getBytes(ISO_8859_1), rows.getBytes("data"));
		assertEquals("é€", rows.getString("text"));
	}

	@Test
	void readsBlobColumnsInSegments() throws SQLException, IOException {
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		String text = "x".repeat(5000) + "é";
		prepare("CREATE TABLE b (data BLOB, text CLOB)").executeUpdate();
		prepare("INSERT INTO b VALUES (?, ?)", data, text).executeUpdate();
		ResultSet row = row("SELECT data, text FROM b");
		assertArrayEquals(data, row.getBytes(1));
		assertEquals(text, row.getObject(2));
		try (InputStream in = row.getBinaryStream(1)) {
			assertArrayEquals(data, in.readAllBytes());
		}
		try (InputStream in = row.getAsciiStream(2)) {
			assertEquals(text, new String(in.readAllBytes(), ISO_8859_1));
		}
		assertEquals(1, prepare("DELETE FROM b").executeUpdate());
	}

	@Test
	void describesColumnsAndParams() throws SQLException {
		prepare("CREATE TABLE t (id INTEGER NOT NULL, name VARCHAR(10))").executeUpdate();
		PreparedStatement select = connection.prepareStatement("SELECT id, name FROM t WHERE id = ?");
		ResultSetMetaData columns = select.getMetaData();
		assertEquals(2, columns.getColumnCount());
		assertEquals("NAME", columns.getColumnLabel(2));
		assertEquals(Types.VARCHAR, columns.getColumnType(2));
		assertEquals(10, columns.getPrecision(2));
		assertEquals(ResultSetMetaData.columnNoNulls, columns.isNullable(1));
		assertEquals("java.lang.Integer", columns.getColumnClassName(1));
		ParameterMetaData params = select.getParameterMetaData();
		assertEquals(1, params.getParameterCount());
		assertEquals(Types.INTEGER, params.getParameterType(1));
		assertNull(connection.prepareStatement("INSERT INTO t VALUES (?, ?)").getMetaData());
	}

	@Test
	void getPlanIsNotSupported() throws SQLException {
		interbase.interclient.PreparedStatement statement = (interbase.interclient.PreparedStatement) connection
				.prepareStatement("VALUES 1");
		assertEquals("0A000", assertThrows(SQLException.class, statement::getPlan).getSQLState());
	}

	@Test
	void commitsAndRollsBack() throws SQLException {
		prepare("CREATE TABLE t (id INTEGER)").executeUpdate();
		connection.setAutoCommit(false);
		prepare("INSERT INTO t VALUES (?)", 1).executeUpdate();
		connection.rollback();
		prepare("INSERT INTO t VALUES (?)", 2).executeUpdate();
		connection.commit();
		connection.rollback();
		ResultSet rows = row("SELECT id FROM t");
		assertEquals(2, rows.getInt(1));
		assertFalse(rows.next());
	}

	@Test
	void reportsServerAndStateErrors() throws SQLException {
		SQLException missing = assertThrows(SQLException.class, () -> connection.prepareStatement("SELECT * FROM nope"));
		assertEquals(42104, missing.getErrorCode());
		assertTrue(missing.getMessage().contains("\"NOPE\" not found"));
		PreparedStatement create = connection.prepareStatement("CREATE TABLE t (id INTEGER)");
		assertEquals("07005", assertThrows(SQLException.class, create::executeQuery).getSQLState());
		create.close();
		assertEquals("HY010", assertThrows(SQLException.class, create::executeUpdate).getSQLState());
		assertEquals("24000", assertThrows(SQLException.class, () -> prepare("VALUES 1").executeQuery().getInt(1))
				.getSQLState());
	}
}
