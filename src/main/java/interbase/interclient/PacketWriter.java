/*
 * Builds a request body in memory, each write appending big-endian bytes, for ClientSession.send
 * to put its length in front of.
 */
package interbase.interclient;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One request body in network byte order, unpadded. Strings and byte arrays are an unsigned
 * short count and then the bytes, strings in UTF-8.
 */
final class PacketWriter extends ByteArrayOutputStream {

	void writeByte(int value) {
		write(value);
	}

	void writeBoolean(boolean value) {
		write(value ? 1 : 0);
	}

	void writeShort(int value) {
		// write(int) keeps only the low 8 bits, so 0x1234 is written as 0x12 then 0x34.
		write(value >> 8);
		write(value);
	}

	void writeInt(int value) {
		writeShort(value >> 16);
		writeShort(value);
	}

	void writeIntArray(int[] values) {
		// The element count takes two bytes, then each value takes four, so {7, 8} takes 10 bytes.
		writeShort(values.length);
		for (int value : values) {
			writeInt(value);
		}
	}

	void writeFloat(float value) {
		writeInt(Float.floatToIntBits(value));
	}

	void writeDouble(double value) {
		long bits = Double.doubleToLongBits(value);
		// The high 32 bits go first, so the whole double stays big-endian.
		writeInt((int) (bits >> 32));
		writeInt((int) bits);
	}

	void writeMaxRows(int maxRows) {
		writeInt(maxRows);
	}

	void writeString(String value) {
		writeBytes(value.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Encodes through the statement's tables: at most charTable.length chars are sent.
	 */
	void writeString(String value, char[] charTable, byte[] byteTable) {
		int count = Math.min(value.length(), charTable.length);
		value.getChars(0, count, charTable, 0);
		ByteBuffer bytes = ByteBuffer.wrap(byteTable);
		StandardCharsets.UTF_8.newEncoder().encode(CharBuffer.wrap(charTable, 0, count), bytes, true);
		// The prefix counts encoded bytes, not chars: "é" is one char and two bytes.
		writeShort(bytes.position());
		write(byteTable, 0, bytes.position());
	}

	/**
	 * Replaces ByteArrayOutputStream.writeBytes with the counted form.
	 */
	@Override
	public void writeBytes(byte[] bytes) {
		// The length prefix is two bytes, so it can describe lengths from 0 to 65535.
		writeShort(bytes.length);
		write(bytes, 0, bytes.length);
	}
}
