/*
 * Reads one blob from the server over a ClientSession and returns it as raw bytes, a decoded
 * String, or a character-converting stream. The constructor opens the blob before it builds the
 * streams, so blobId and length are set before any read, and the BlobInputStream takes its data
 * from session.input. A close request is sent ahead without waiting: open or finish send it, and
 * readCloseResponse consumes the reply later. Failures on the wire come back as SQLException
 * subclasses that carry the session's database name.
 */
package interbase.interclient;

import java.io.CharConversionException;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import sun.io.ByteToCharConverter;

class BlobStreamHandle {

	private ClientSession	session;
	BlobInputStream		blobStream;
	InputStreamReader reader;
	/**
	 * Set from the reply flag of each open or close exchange; while it is false, open and finish
	 * send another close request.
	 */
	boolean				complete	= false;
	int					version;

	private int[]		params;
	private Statement	statement;

	/**
	 * Size in bytes from the open reply; getBytes and getString read exactly this many.
	 */
	int					length; // BLOB information.
	int					blobId;

	ByteToCharConverter	converter; // Stream (String) conversions.
	String				encoding;

	BlobStreamHandle(ClientSession session, Statement statement, int[] params, ByteToCharConverter converter)
			throws SQLException {
		this.session = session;
		this.statement = statement;
		this.params = params;
		this.converter = converter;
		this.encoding = converter.getCharacterEncoding();
		// open must run first because it fills blobId and length, which the streams and getBytes
		// depend on.
		open();
		blobStream = new BlobInputStream(this, session.input);

		try {
			// The reader decodes with the converter's encoding, so getString and getStream use the
			// same character set.
			reader = new InputStreamReader(blobStream, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 129);
		}
	}

	void close() throws SQLException {
		try {
			blobStream.close();
		} catch (BlobIOException e) {
			throw new CommunicationException(ErrorMessages.CLOSE_FAILED, session.dbName, ExceptionText.describe(e));
		}
	}

	void sendClose() throws SQLException {
		PacketWriter packet = session.newPacketWriter();
		packet.write(34);
		packet.writeInt(blobId);
		session.send(packet);
	}

	/**
	 * Reads the reply to an earlier sendClose; a failure flag turns into the server's chained
	 * errors, and the reader is released even when that throws.
	 */
	void readCloseResponse() throws SQLException {
		BufferedPacketReader reply = null;
		try {
			reply = session.receive();
			if (!reply.readFlag())
				throw reply.readErrors();
			else {
				complete = reply.getFlag();
				version = reply.getExtra();
			}
		} finally {
			session.releaseReader(reply);
		}
	}

	// Open the blob and read its id and length.

	void open() throws SQLException {
		BufferedPacketReader reply = null;
		try {
			PacketWriter packet = session.newPacketWriter();
			packet.write(32);
			packet.writeInt(statement.statementHandle);
			packet.writeIntArray(params);
			reply = session.sendAndRead(packet);
			// A false flag means the reply carries an error list, which is thrown in place of the
			// blob data.
			if (!reply.readFlag()) {
				throw reply.readErrors();
			} else {
				complete = reply.getFlag();
				version = reply.getExtra();
				blobId = reply.readInt();
				length = reply.readInt();
				// The close goes out here without reading its reply; readCloseResponse, which
				// finish calls, takes that reply.
				if (!complete) {
					sendClose();
				}
			}
		} finally {
			session.releaseReader(reply);
		}
	}

	/**
	 * Consumes the pending close reply and, if the server still reports the blob incomplete, sends
	 * another close whose reply is again left for a later readCloseResponse.
	 */
	void finish() throws SQLException {
		readCloseResponse();
		if (!complete) {
			sendClose();
		}
	}

	void fetchSegment() throws SQLException {
		BufferedPacketReader reply = null;
		try {
			PacketWriter packet = session.newPacketWriter();
			packet.write(36);
			packet.writeInt(blobId);
			reply = session.sendAndRead(packet);
			if (!reply.readFlag()) {
				throw reply.readErrors();
			}
		} finally {
			session.releaseReader(reply);
		}
	}

	InputStream getRawStream() {
		return blobStream;
	}

	InputStream getStream() {
		// The returned stream and getRawStream are both built on the one blobStream, so reads
		// through either consume the same bytes.
		return new BlobReaderStream(blobStream, reader);
	}

	byte[] getBytes() throws SQLException {
		byte[] bytes = new byte[length];
		getBytes(bytes, 0, length);
		return bytes;
	}

	private void getBytes(byte[] bytes, int offset, int nBytes) throws SQLException {
		try {
			int total = 0;
			// Loops because read may return fewer bytes than asked; a negative count means the
			// stream ended before nBytes, and that EOFException is then reported as a read failure
			// like any other IOException.
			while (total < nBytes) {
				int bytesRead = blobStream.read(bytes, offset + total, nBytes - total);
				if (bytesRead < 0)
					throw new EOFException();
				total += bytesRead;
			}
		} catch (IOException e) {
			throw new CommunicationException(ErrorMessages.READ_FAILED, session.dbName, ExceptionText.describe(e));
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 130);
		}
	}

	String getString() throws SQLException {
		char[] chars = Driver.bufferPool.allocChars(length); // dont know how
																// much we'll
																// need!
		byte[] bytes = Driver.bufferPool.allocBytes(length);
		// Both pooled buffers go back to the pool in the finally block, even when reading or
		// conversion fails.
		try {
			getBytes(bytes, 0, length);
			try {
				// At most length chars are written. The result is cut to the statement's JDBC max
				// field size when that is nonzero; 0 means no limit.
				int converted = converter.convert(bytes, 0, length, chars, 0, length);
				// Example: 10 bytes converting to 10 chars with maxFieldSize 4 gives a 4-char
				// String.
				int maxLength = (statement.maxFieldSize == 0) ? converted : Math.min(converted, statement.maxFieldSize);
				return new String(chars, 0, maxLength);
			} catch (CharConversionException e) {
				throw new CharacterEncodingException(ErrorMessages.CHARACTER_CONVERSION_FAILED,
						ExceptionText.describe(e));
			}
		} finally {
			Driver.bufferPool.releaseChars(chars);
			Driver.bufferPool.releaseBytes(bytes);
		}
	}
}
