/*
 * Holds one socket with buffered data streams and runs every exchange with the server as a request
 * followed by its reply. The constructor logs in by sending operation 1 with the database name,
 * user and password, and it closes the socket if the reply is a failure. call checks the success
 * flag and throws the server's errors. The stream methods upload content and return the int the
 * server assigns to it. close sends operation 2 and always drops the socket.
 */
package interbase.interclient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import sun.io.ByteToCharConverter;

/**
 * The socket to the server. A request is its length and a PacketWriter's body; a reply is a
 * header of length, flag and extra, read whole into a BufferedPacketReader.
 */
final class ClientSession {

	DataInputStream input;
	private DataOutputStream output;
	private Socket socket;
	String dbName;
	/**
	 * Handed to every reader that receive builds.
	 */
	ByteToCharConverter converter;

	ClientSession(String host, int port, String dbName, String user, String password) throws SQLException {
		this.dbName = dbName;
		try {
			converter = ByteToCharConverter.getConverter("UTF-8");
			socket = new Socket(host, port);
			input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		} catch (IOException e) {
			throw new CommunicationException(ErrorMessages.COMMUNICATION_FAILURE, ExceptionText.describe(e));
		}
		PacketWriter writer = newPacketWriter();
		writer.writeByte(1);
		writer.writeString(dbName);
		writer.writeString(user);
		writer.writeString(password);
		try {
			// Only the login reply's success flag matters, so the reply is released at once.
			releaseReader(call(writer));
		} catch (SQLException e) {
			// A rejected login leaves no open socket behind when the error propagates.
			closeSocket();
			throw e;
		}
	}

	PacketWriter newPacketWriter() {
		return new PacketWriter();
	}

	void send(PacketWriter writer) throws SQLException {
		try {
			// The 4-byte length goes first so the server knows where the body ends; flush pushes
			// the request out of the buffered stream before any reply is awaited.
			output.writeInt(writer.size());
			writer.writeTo(output);
			output.flush();
		} catch (IOException e) {
			throw new CommunicationException(ErrorMessages.COMMUNICATION_FAILURE, ExceptionText.describe(e));
		}
	}

	BufferedPacketReader receive() throws SQLException {
		try {
			// Java evaluates arguments left to right, so the three readInt calls take length, flag
			// and extra in the order they arrive.
			BufferedPacketReader reader = new BufferedPacketReader(input.readInt(), input, false, input.readInt(),
					input.readInt(), converter);
			reader.bufferAll();
			return reader;
		} catch (IOException e) {
			throw new CommunicationException(ErrorMessages.COMMUNICATION_FAILURE, ExceptionText.describe(e));
		}
	}

	BufferedPacketReader sendAndRead(PacketWriter writer) throws SQLException {
		send(writer);
		return receive();
	}

	void releaseReader(BufferedPacketReader reader) throws SQLException {
		if (reader != null) {
			reader.release();
		}
	}

	/**
	 * Sends the request and returns the reply past its success flag; a failure is thrown.
	 */
	BufferedPacketReader call(PacketWriter writer) throws SQLException {
		BufferedPacketReader reader = sendAndRead(writer);
		// On failure the error list is read before the reader is released; on success the caller
		// owns the reader and must release it.
		if (!reader.readFlag()) {
			SQLException errors = reader.readErrors();
			releaseReader(reader);
			throw errors;
		}
		return reader;
	}

	void call(int operation) throws SQLException {
		PacketWriter writer = newPacketWriter();
		writer.writeByte(operation);
		releaseReader(call(writer));
	}

	int writeStream(PreparedStatement statement, InputStream in, int length) throws SQLException {
		// The request is operation byte 40, the int length and then exactly length bytes; the
		// first int of the success reply is returned as the stream id.
		byte[] bytes = statement.readBytes(in, length);
		PacketWriter writer = newPacketWriter();
		writer.writeByte(40);
		writer.writeInt(length);
		writer.write(bytes, 0, length);
		BufferedPacketReader reader = call(writer);
		int streamId = reader.readInt();
		releaseReader(reader);
		return streamId;
	}

	int convertToInt(PreparedStatement statement, String text) throws SQLException {
		// The count is in UTF-8 bytes, not chars: "é" is one char but two bytes, so length 2 is
		// sent.
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		return writeStream(statement, new ByteArrayInputStream(bytes), bytes.length);
	}

	int writeUnicodeStream(PreparedStatement statement, InputStream in, int length) throws SQLException {
		return convertToInt(statement, statement.readUnicodeString(in, length));
	}

	void close() throws SQLException {
		try {
			// finally drops the socket even when the server answers the close with an error.
			call(2);
		} finally {
			closeSocket();
		}
	}

	private void closeSocket() {
		try {
			socket.close();
		} catch (IOException e) {
			// the session is gone either way
		}
	}
}
