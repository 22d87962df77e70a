// Stand-in for the database server that the driver was written for: it speaks
// shared/PROTOCOL.md on a loopback socket and hands the SQL to an embedded H2 database.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseServer {

	private static final int[] SIZES = { 0, 2, 4, 4, 8, 8, 4, 2, 0, 0, 8, 8, 8 };

	private final ServerSocket server;

	public DatabaseServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(this::accept, "stand-in server").start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new DatabaseServer(Integer.parseInt(args[0])).getPort());
	}

	private void accept() {
		try {
			while (true) {
				Thread session = new Thread(new Session(server.accept())::run);
				session.setDaemon(true);
				session.start();
			}
		} catch (IOException e) {
			// the server socket is gone, and so is the server
		}
	}

	/** A statement's param types as described at prepare, negative for a nullable param. */
	private record Prepared(PreparedStatement ps, int[] types) {
	}

	private static final class Session {
		private final Socket socket;
		private Connection db;
		private final Map<Integer, Prepared> statements = new HashMap<>();
		/** Stream ids and blob ids: both name bytes kept for the rest of the connection. */
		private final Map<Integer, byte[]> data = new HashMap<>();
		private final Map<Integer, ByteArrayInputStream> blobs = new HashMap<>();
		private int next;
		private byte[] segment;

		Session(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try (socket) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				for (int op = 0; op != 2;) {
					byte[] body = new byte[in.readInt()];
					in.readFully(body);
					DataInputStream request = new DataInputStream(new ByteArrayInputStream(body));
					Reply reply = new Reply();
					segment = null;
					op = 0;
					try {
						reply.write(1);
						op = request.readUnsignedByte();
						serve(op, request, reply);
					} catch (Exception e) {
						reply.reset();
						reply.write(2);
						reply.list(e instanceof SQLException s ? s : new SQLException(e.toString()), -1);
					}
					out.writeInt(reply.size());
					out.writeInt(1);
					out.writeInt(0);
					reply.writeTo(out);
					if (segment != null) {
						out.writeInt(segment.length);
						out.write(segment);
					}
					out.flush();
				}
			} catch (Exception e) {
				// the client went away or broke the framing
			} finally {
				try {
					if (db != null)
						db.close();
				} catch (SQLException e) {
					// nothing is left to tell
				}
			}
		}

		private void serve(int op, DataInputStream q, Reply r) throws Exception {
			switch (op) {
			case 1 -> db = DriverManager.getConnection("jdbc:h2:mem:" + string(q) + ";DB_CLOSE_DELAY=-1", string(q),
					string(q));
			case 2 -> {
			}
			case 3 -> db.commit();
			case 4 -> db.rollback();
			case 16 -> prepare(q, r);
			case 21, 22, 23 -> execute(op, q, r);
			case 32 -> {
				q.readInt();
				q.readUnsignedShort();
				byte[] bytes = get(data, q.readInt());
				blobs.put(++next, new ByteArrayInputStream(bytes));
				r.i(next);
				r.i(bytes.length);
			}
			case 34 -> blobs.remove(q.readInt());
			case 36 -> segment = get(blobs, q.readInt()).readNBytes(4096);
			case 40 -> {
				byte[] bytes = new byte[q.readInt()];
				q.readFully(bytes);
				data.put(++next, bytes);
				r.i(next);
			}
			default -> throw new SQLException("unknown operation " + op);
			}
		}

		private void prepare(DataInputStream q, Reply r) throws Exception {
			db.setAutoCommit(q.readBoolean());
			PreparedStatement ps = db.prepareStatement(string(q));
			q.readBoolean();
			int handle = ++next;
			r.i(handle);
			ParameterMetaData pm = ps.getParameterMetaData();
			int[] types = new int[pm.getParameterCount()];
			r.s(types.length);
			for (int i = 1; i <= types.length; i++)
				types[i - 1] = r.describe(pm.isNullable(i) != ParameterMetaData.parameterNoNulls, pm.getParameterType(i),
						pm.getPrecision(i), pm.getScale(i), pm.getPrecision(i));
			ResultSetMetaData md = ps.getMetaData();
			r.write(md == null ? 0 : 1);
			if (md != null) {
				r.s(handle % 65535 + 1);
				r.s(md.getColumnCount());
				for (int i = 1; i <= md.getColumnCount(); i++) {
					r.describe(md.isNullable(i) != ResultSetMetaData.columnNoNulls, md.getColumnType(i), md.getPrecision(i),
							md.getScale(i), md.getColumnDisplaySize(i));
					r.string(md.getColumnLabel(i));
				}
			}
			r.list(ps.getWarnings(), 1);
			statements.put(handle, new Prepared(ps, types));
		}

		private void execute(int op, DataInputStream q, Reply r) throws Exception {
			Prepared st = get(statements, q.readInt());
			PreparedStatement ps = st.ps();
			int maxRows = q.readInt();
			db.setAutoCommit(q.readBoolean());
			ps.setMaxRows(maxRows);
			ps.setQueryTimeout(q.readUnsignedShort());
			ps.setMaxFieldSize(q.readUnsignedShort());
			ps.setFetchSize(q.readInt());
			for (int i = 0; i < st.types().length; i++) {
				int t = st.types()[i];
				ps.setObject(i + 1, t < 0 && q.readBoolean() ? null : switch (Math.abs(t)) {
				case 1 -> q.readShort();
				case 2 -> q.readInt();
				case 3 -> q.readFloat();
				case 4 -> q.readDouble();
				case 5 -> {
					double value = q.readDouble();
					q.readByte();
					yield BigDecimal.valueOf(value);
				}
				case 6 -> BigDecimal.valueOf(q.readInt(), q.readUnsignedByte());
				case 7 -> BigDecimal.valueOf(q.readShort(), q.readUnsignedByte());
				case 8, 9 -> string(q);
				case 10 -> new String(get(data, q.readInt()), UTF_8);
				case 11 -> LocalDate.ofEpochDay(q.readInt()).atTime(LocalTime.ofSecondOfDay(q.readInt()));
				default -> get(data, q.readInt());
				});
			}
			if (!(op == 21 ? ps.execute() : op == 22)) {
				r.i(op == 23 ? ps.executeUpdate() : ps.getUpdateCount());
				r.list(ps.getWarnings(), 1);
				return;
			}
			try (ResultSet rs = op == 22 ? ps.executeQuery() : ps.getResultSet()) {
				ResultSetMetaData md = rs.getMetaData();
				int n = md.getColumnCount();
				List<Object[]> rows = new ArrayList<>();
				while ((maxRows == 0 || rows.size() < maxRows) && rs.next()) {
					Object[] row = new Object[n];
					for (int c = 1; c <= n; c++)
						row[c - 1] = rs.getObject(c) == null ? null : value(rs, c, md.getColumnType(c), md.getPrecision(c),
								Math.max(md.getScale(c), 0));
					rows.add(row);
				}
				r.i(rows.size());
				for (Object[] row : rows)
					for (int c = 1; c <= n; c++) {
						if (md.isNullable(c) != ResultSetMetaData.columnNoNulls)
							r.write(row[c - 1] == null ? 1 : 0);
						if (row[c - 1] != null)
							r.value(row[c - 1]);
					}
			}
		}

		/** A row value in the form Reply.value writes: its class picks the wire layout. */
		private Object value(ResultSet rs, int c, int sqlType, int precision, int scale) throws SQLException {
			return switch (type(sqlType, precision)) {
			case 1 -> rs.getShort(c);
			case 2 -> rs.getInt(c);
			case 3 -> rs.getFloat(c);
			case 4, 5 -> rs.getDouble(c);
			case 6 -> rs.getBigDecimal(c).setScale(scale, RoundingMode.HALF_UP).unscaledValue().intValue();
			case 7 -> rs.getBigDecimal(c).setScale(scale, RoundingMode.HALF_UP).unscaledValue().shortValue();
			case 10 -> blob(rs.getString(c).getBytes(UTF_8));
			case 12 -> blob(rs.getBytes(c));
			case 11 -> switch (sqlType) {
				case Types.DATE -> new int[] { (int) rs.getObject(c, LocalDate.class).toEpochDay(), 0 };
				case Types.TIME -> new int[] { 0, rs.getObject(c, LocalTime.class).toSecondOfDay() };
				default -> {
					LocalDateTime at = rs.getObject(c, LocalDateTime.class);
					yield new int[] { (int) at.toLocalDate().toEpochDay(), at.toLocalTime().toSecondOfDay() };
				}
				};
			default -> rs.getString(c);
			};
		}

		private int[] blob(byte[] bytes) {
			data.put(++next, bytes);
			return new int[] { next, 0 };
		}
	}

	private static int type(int sqlType, int precision) {
		return switch (sqlType) {
		case Types.SMALLINT, Types.TINYINT -> 1;
		case Types.INTEGER -> 2;
		case Types.REAL -> 3;
		case Types.DOUBLE, Types.FLOAT -> 4;
		case Types.BIGINT -> 5;
		case Types.NUMERIC, Types.DECIMAL -> precision > 9 ? 5 : precision > 4 ? 6 : 7;
		case Types.CHAR -> 8;
		case Types.CLOB -> 10;
		case Types.DATE, Types.TIME, Types.TIMESTAMP -> 11;
		case Types.BLOB, Types.BINARY, Types.VARBINARY -> 12;
		default -> 9;
		};
	}

	private static String string(DataInputStream q) throws IOException {
		byte[] bytes = new byte[q.readUnsignedShort()];
		q.readFully(bytes);
		return new String(bytes, UTF_8);
	}

	private static <T> T get(Map<Integer, T> map, int key) throws SQLException {
		T value = map.get(key);
		if (value == null)
			throw new SQLException("unknown handle " + key);
		return value;
	}

	/** A reply body, padded as BufferedPacketReader aligns: from the body's first byte. */
	private static final class Reply extends ByteArrayOutputStream {

		void pad(int quantum) {
			while (count % quantum != 0)
				write(0);
		}

		void s(int v) {
			pad(2);
			write(v >> 8);
			write(v);
		}

		void i(int v) {
			pad(4);
			s(v >> 16);
			s(v);
		}

		void l(long v) {
			pad(8);
			i((int) (v >> 32));
			i((int) v);
		}

		void string(String v) throws IOException {
			byte[] bytes = v.getBytes(UTF_8);
			if (bytes.length > 65535)
				throw new IOException("a string of " + bytes.length + " bytes does not fit the reply");
			s(bytes.length);
			write(bytes);
		}

		void value(Object v) throws IOException {
			if (v instanceof Short x)
				s(x);
			else if (v instanceof Integer x)
				i(x);
			else if (v instanceof Float x)
				i(Float.floatToIntBits(x));
			else if (v instanceof Double x)
				l(Double.doubleToLongBits(x));
			else if (v instanceof int[] pair) {
				i(pair[0]);
				i(pair[1]);
			} else
				string((String) v);
		}

		/**
		 * Only CHAR and VARCHAR have a char length; the other types sent as strings (9) count as
		 * unknown, 16383, so that the driver's char table holds their text. Returns the wire type,
		 * negative when nullable.
		 */
		int describe(boolean nullable, int sqlType, int precision, int scale, int displaySize) {
			int t = type(sqlType, precision);
			int chars = t != 8 && t != 9 ? 0
					: (t == 8 || sqlType == Types.VARCHAR) && precision > 0 && precision <= 16383 ? precision : 16383;
			write(nullable ? 1 : 0);
			write(t);
			s(chars > 0 ? 4 * chars : SIZES[t]);
			write(Math.min(Math.max(scale, 0), 255));
			s(Math.min(Math.max(displaySize, 0), 65535));
			s(chars);
			return nullable ? -t : t;
		}

		void list(SQLException e, int sqlCode) throws IOException {
			for (; e != null; e = e.getNextException()) {
				// H2 quotes the SQL in its messages, and a long one would overflow the count.
				String text = String.valueOf(e.getMessage());
				write(1);
				i(0);
				i(0);
				i(e.getErrorCode());
				i(sqlCode);
				string(text.length() > 16383 ? text.substring(0, 16383) : text);
			}
			write(2);
		}
	}
}
