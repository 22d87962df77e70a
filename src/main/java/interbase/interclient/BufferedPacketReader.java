/*
 * Decodes one reply packet of known length from the session's input stream, reading values either
 * straight off the stream or, after bufferAll, from a pooled array that holds the rest of the
 * packet. Multi-byte values are padded to their size, measured from the packet start, with byte
 * order set by the bigEndian field, and counted strings and byte arrays need buffered mode. Status
 * replies are read as a flag byte followed by data or by a list of errors or warnings, which are
 * mapped to driver exception types. release must be called at the end so the stream sits at the
 * next packet or the array goes back to the pool.
 */
package interbase.interclient;

import java.io.CharConversionException;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.SQLWarning;

import sun.io.ByteToCharConverter;

final class BufferedPacketReader {

	/**
	 * When true, reads come from buffer and stream is null; bufferAll sets it once and nothing
	 * clears it.
	 */
	private boolean			buffered;
	private byte[]			buffer;
	/**
	 * Bytes consumed so far; in buffered mode it indexes buffer, so the offset from the packet
	 * start is position plus savedPosition.
	 */
	private int				position;
	private int				savedPosition;
	/**
	 * Upper bound for position: the packet length before buffering, the count of buffered bytes
	 * after.
	 */
	private int				limit;

	private int				length;
	private InputStream		stream;
	private boolean			bigEndian;

	// For mark()/reset()
	private int				markPosition;

	/**
	 * Header values passed to the constructor; flag is true for any nonzero input.
	 */
	boolean					flag;
	int						extra;
	ByteToCharConverter		converter;
	String					encoding;

	BufferedPacketReader(int length, InputStream stream, boolean bigEndian, int flag, int extra,
			ByteToCharConverter converter) {
		this.length = length;
		this.stream = stream;
		this.bigEndian = bigEndian;
		this.flag = flag != 0;
		this.extra = extra;
		this.converter = converter;
		this.encoding = converter.getCharacterEncoding();

		this.buffered = false;
		this.savedPosition = 0;
		this.position = 0;
		this.limit = length;
	}

	int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	void mark() {
		this.markPosition = position;
	}

	void reset() {
		this.position = markPosition;
	}

	/**
	 * Copies every unread byte of the packet into a pooled array and switches to buffered mode; a
	 * second call does nothing. Example: a 40-byte packet with 12 bytes read gives a 28-byte
	 * buffer, position 0, limit 28 and savedPosition 12, so align still counts from the packet
	 * start.
	 */
	synchronized void bufferAll() throws SQLException {
		try {
			if (!buffered) {
				int remaining = length - position;
				buffer = Driver.bufferPool.allocBytes(remaining);
				// stream.read may fill only part of the request, so this loops until all remaining
				// bytes are in; an early end of stream raises EOFException, reported as a
				// communication failure.
				for (int read = 0, count; read < remaining; read += count)
					if ((count = stream.read(buffer, read, remaining - read)) < 0)
						throw new EOFException();

				savedPosition = position;
				position = 0;
				limit = remaining;
				buffered = true;
				stream = null;
			}
		} catch (IOException e) {
			throw new CommunicationException(ErrorMessages.IO_FAILED, ExceptionText.describe(e));
		}
	}

	// ensure all bytes in the packet are either on or off the stream.
	void release() throws SQLException {
		if (buffered) { // We can just release the array
			Driver.bufferPool.releaseBytes(buffer);
			buffer = null;
		} else // Otherwise we (ick) clean up the stream.
		{
			// Skipping the unread tail leaves the stream at the start of the next packet.
			skip(limit - position);
			stream = null;
		}
	}

	boolean getFlag() {
		return flag;
	}

	int getExtra() {
		return extra;
	}

	// Adjust the position to line up to network address,
	// using the buffer only if it is available.
	private void align(int quantum) throws SQLException {
		if (position >= limit)
			throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 101);

		// Padding is computed from the offset within the whole packet, not within the buffer.
		// Example: offset 5 with quantum 4 leaves remainder 1, so 3 bytes are skipped and the
		// value starts at offset 8.
		int length = position + savedPosition;
		int align = length % quantum;
		if (align != 0) {
			int pad = quantum - align;

			skip(pad);
		}
	}

	private void skip(int octets) throws SQLException {
		// position moves in both modes; only in stream mode are bytes actually skipped.
		// stream.skip may skip fewer than asked, so the loop repeats, and a zero or negative
		// return counts as end of stream.
		position += octets;
		if (!buffered) {
			try {
				for (long skip = 0, count; skip < octets; skip += count)
					if ((count = stream.skip(octets - skip)) <= 0)
						throw new EOFException();

			} catch (IOException e) {
				throw new CommunicationException(ErrorMessages.IO_FAILED, ExceptionText.describe(e));
			}
		}
	}

	boolean readBoolean() throws SQLException {
		if (position >= limit)
			throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 102);

		if (buffered) {
			return buffer[position++] != 0;
		}
		try {
			position++;
			return stream.read() != 0;
		} catch (IOException e) {
			throw new CommunicationException(ErrorMessages.IO_FAILED, ExceptionText.describe(e));
		}
	}

	byte readByte() throws SQLException {
		if (position >= limit)
			throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 103);

		if (buffered) {
			return buffer[position++];
		}
		try {
			position++;
			return (byte) stream.read();
		} catch (IOException e) {
			throw new CommunicationException(ErrorMessages.IO_FAILED, ExceptionText.describe(e));
		}
	}

	int readUnsignedByte() throws SQLException {
		if (position >= limit)
			throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 104);

		if (buffered) {
			// Masking with 0xFF gives 0..255 in place of a negative byte value.
			return buffer[position++] & 0xFF;
		}
		try {
			position++;
			return stream.read();
		} catch (IOException e) {
			throw new CommunicationException(ErrorMessages.IO_FAILED, ExceptionText.describe(e));
		}
	}

	short readShort() throws SQLException {
		int b0, b1;
		try {
			align(2);
			if (buffered) {
				b0 = buffer[position++] & 0xFF;
				b1 = buffer[position++] & 0xFF;
			} else {
				position += 2;
				b0 = stream.read();
				b1 = stream.read();
			}

			// With bigEndian set, the first byte is the low one. Example: bytes 0x01 0x02 give
			// 0x0201 (513) when set and 0x0102 (258) when not.
			if (bigEndian) {
				return (short) (b0 + (b1 << 8));
			} else {
				return (short) ((b0 << 8) + b1);
			}
		} catch (IOException e) {
			throw new CommunicationException(ErrorMessages.IO_FAILED, ExceptionText.describe(e));
		}
	}

	int readUnsignedShort() throws SQLException {
		int b0, b1;
		try {
			align(2);
			if (buffered) {
				b0 = buffer[position++] & 0xFF;
				b1 = buffer[position++] & 0xFF;
			} else {
				position += 2;
				b0 = stream.read();
				b1 = stream.read();
			}

			if (bigEndian) {
				return b0 + (b1 << 8);
			} else {
				return (b0 << 8) + b1;
			}
		} catch (IOException e) {
			throw new CommunicationException(ErrorMessages.IO_FAILED, ExceptionText.describe(e));
		}
	}

	int readInt() throws SQLException {
		int b0, b1, b2, b3;
		try {
			align(4);
			if (buffered) {
				b0 = buffer[position++] & 0xFF;
				b1 = buffer[position++] & 0xFF;
				b2 = buffer[position++] & 0xFF;
				b3 = buffer[position++] & 0xFF;
			} else {
				position += 4;
				b0 = stream.read();
				b1 = stream.read();
				b2 = stream.read();
				b3 = stream.read();
			}

			// Same rule over four bytes: with bigEndian set b0 is the least significant byte and
			// b3 the most.
			if (bigEndian)
				return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
			else
				return (b0 << 24) + (b1 << 16) + (b2 << 8) + b3;
		} catch (IOException e) {
			throw new CommunicationException(ErrorMessages.IO_FAILED, ExceptionText.describe(e));
		}
	}

	long readLong() throws SQLException {
		align(8);
		// The two ints are joined into 64 bits, and the low half is masked to unsigned so its sign
		// does not subtract from the high half. Example: a low int of -1 adds 0xFFFFFFFF, not -1.
		if (bigEndian)
			return (((long) readInt()) & 0xFFFFFFFFL) + (((long) readInt()) << 32);
		else
			return (((long) readInt()) << 32) + (((long) readInt()) & 0xFFFFFFFFL);
	}

	float readFloat() throws SQLException {
		// The int's bits are taken as an IEEE 754 float as they are, with no numeric conversion.
		return Float.intBitsToFloat(readInt());
	}

	double readDouble() throws SQLException {
		return Double.longBitsToDouble(readLong());
	}

	byte[] readBytes(int maxLength) throws SQLException {
		if (position >= limit)
			throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 105);

		int length = readUnsignedShort();
		// A counted field is an unsigned short length followed by the bytes, and maxLength 0 means
		// no cap. Example: length 10 with maxLength 4 returns 4 bytes but moves position by 10, so
		// the cut-off tail is skipped.
		int toRead = (maxLength == 0) ? length : Math.min(length, maxLength);
		byte[] buffer = new byte[toRead];
		if (this.buffered) {
			System.arraycopy(this.buffer, position, buffer, 0, toRead);
			position += length;
		} else
			throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 106);

		return buffer;
	}

	// Assumption: supplied buffer is big enough, else result
	// is truncated.

	int readChars(char[] buffer, int maxLength) throws SQLException {
		if (position >= limit)
			throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 107);

		try {
			int length = readUnsignedShort();
			int converted = 0;

			if (this.buffered) {
				// convert takes input start and end offsets and output start and end offsets, so
				// at most maxLength chars are written, and the number actually produced is
				// returned.
				converted = converter.convert(this.buffer, position, position + length, buffer, 0, maxLength);
				position += length;
			} else
				throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 108);

			return converted;
		} catch (CharConversionException e) {
			throw new CharacterEncodingException(ErrorMessages.CHARACTER_CONVERSION_FAILED, ExceptionText.describe(e));
		}
	}

	String readString(String encoding) throws SQLException {
		try {
			int length = readUnsignedShort();
			String string;

			if (this.buffered) {
				// Decodes the counted bytes with the named Java charset; an unknown name becomes
				// UnsupportedCharacterSetException.
				string = new String(buffer, position, length, encoding);
				position += length;
			} else
				throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 109);

			return string;
		} catch (UnsupportedEncodingException e) {
			throw new UnsupportedCharacterSetException(ErrorMessages.UNSUPPORTED_CHARSET, encoding);
		}
	}

	String readString() throws SQLException {
		return readString(this.encoding);
	}

	String readLatin1String() throws SQLException {
		// "8859_1" is Java's name for ISO-8859-1, so each byte maps to one char whatever the
		// connection encoding is.
		return readString("8859_1");
	}

	int[] readIntPair() throws SQLException {
		int[] pair = new int[2];
		pair[0] = readInt();
		pair[1] = readInt();
		return pair;
	}

	int[] readIntPairCopy() throws SQLException {
		int[] pair = new int[2];
		pair[0] = readInt();
		pair[1] = readInt();
		return pair;
	}

	void skipShort() throws SQLException {
		align(2);
		skip(2);
	}

	void skipInt() throws SQLException {
		align(4);
		skip(4);
	}

	void skipFloat() throws SQLException {
		align(4);
		skip(4);
	}

	void skipLong() throws SQLException {
		align(8);
		skip(8);
	}

	void skipDoubleAligned() throws SQLException {
		align(8);
		skip(8);
	}

	/**
	 * Aligns to 4 while skipping 8 bytes, where skipDoubleAligned aligns to 8.
	 */
	void skipDoubleUnaligned() throws SQLException {
		align(4);
		skip(8);
	}

	void skipCountedBytes() throws SQLException {
		if (position >= limit)
			throw new BugCheckException(ErrorMessages.INTERNAL_ERROR, 110);

		// Reads the length prefix and skips that many bytes; unlike readBytes this also works in
		// stream mode.
		int length = readUnsignedShort();
		skip(length);
	}

	/**
	 * Flag byte 1 means true and 2 means false; any other value is a protocol violation.
	 */
	boolean readFlag() throws SQLException {
		int v = readUnsignedByte();
		switch (v) {
		case 1:
			return true;
		case 2:
			return false;
		default:
			throw new RemoteProtocolException(ErrorMessages.PROTOCOL_VIOLATION, 100);
		}
	}

	SQLWarning readWarnings() throws SQLException {
		SQLWarning warnings = null;
		int next;
		// The list is a run of entries, each preceded by byte 1 and the run ended by byte 2; each
		// warning is chained onto the earlier ones.
		while ((next = readUnsignedByte()) == 1) {
			SQLWarning warning = readWarning();
			warnings = (SQLWarning) ExceptionText.chain(warnings, warning);
		}
		if (next != 2)
			throw new RemoteProtocolException(ErrorMessages.PROTOCOL_VIOLATION, 101);

		return warnings;
	}

	SQLException readErrors() throws SQLException {
		SQLException errors = null;
		int next;
		while ((next = readUnsignedByte()) == 1) {
			SQLException error = readError();
			errors = ExceptionText.chain(errors, error);
		}

		// A bad terminator is chained onto the errors, not thrown, so the caller still gets the
		// server's errors along with the protocol fault.
		if (next != 2) {
			errors = ExceptionText.chain(errors, new RemoteProtocolException(ErrorMessages.PROTOCOL_VIOLATION, 102));
		}

		return errors;
	}

	SQLWarning readWarning() throws SQLException {
		// Java evaluates arguments left to right, so the fields are read in wire order: code,
		// severity, minor, sqlCode, then text.
		return createWarning(readInt(), readInt(), readInt(), readInt(), readString());
	}

	SQLException readError() throws SQLException {
		return createException(readInt(), readInt(), readInt(), readInt(), readString());
	}

	boolean readFlagStrict() throws SQLException {
		int v = readUnsignedByte();
		switch (v) {
		case 1:
			return true;
		case 2:
			return false;
		default:
			throw new RemoteProtocolException(ErrorMessages.PROTOCOL_VIOLATION, 103);
		}
	}

	InterBaseException createException(int code, int severity, int minor, int sqlCode, String text) {
		// Small values are driver error kinds, large ones InterBase status codes.
		switch (minor) {
		// For these driver error kinds only code, plus severity for some, is passed on, and minor,
		// sqlCode and text are dropped.
		case 1:
			return new CommunicationException(code);
		case 2:
			return new InvalidOperationException(code);
		case 7:
			return new DriverNotCapableException(code);
		case 8:
			return new UnlicensedComponentException(code);
		case 9:
			return new BugCheckException(code, severity);
		case 10:
			return new RemoteProtocolException(code);
		case 11:
			return new OutOfMemoryException(code);
		case 128:
			return new UnsupportedCharacterSetException(code, severity);
		case 129:
			return new InvalidArgumentException(code);
		case 335544333:
			return new BugCheckException(code, minor, sqlCode, text);
		case 335544335:
		case 335544405:
		case 335544649:
			return new CorruptDatabaseException(code, minor, sqlCode, text);
		case 335544336:
			return new DeadlockException(code, minor, sqlCode, text);
		case 335544344:
			return new UnavailableDatabaseFileException(code, minor, sqlCode, text);
		case 335544345:
			return new LockConflictException(code, minor, sqlCode, text);
		case 335544375:
			return new UnavailableInterBaseServerException(code, minor, sqlCode, text);
		case 335544389:
		case 335544430:
			return new OutOfMemoryException(code, minor, sqlCode, text);
		case 335544451:
			return new UpdateConflictException(code, minor, sqlCode, text);
		case 335544452:
			return new UnlicensedComponentException(code, minor, sqlCode, text);
		case 335544472:
			return new UnauthorizedUserException(code, minor, sqlCode, text);
		// Grouped status codes share one subclass; any value not listed falls back to the base
		// InterBaseException.
		default:
			return new InterBaseException(code, minor, sqlCode, text);
		}
	}

	SQLWarning createWarning(int code, int severity, int minor, int sqlCode, String text) {
		// Builds the matching exception only to reuse its message, SQLState and error code, so a
		// warning reads the same as the error built from the same values.
		InterBaseException e = createException(code, severity, minor, sqlCode, text);
		return new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode());
	}

}
