/*
 * Keeps released byte and char arrays and hands them out first-fit; the methods are synchronized
 * because Driver holds one static instance.
 */
package interbase.interclient;

import java.util.ArrayList;

/**
 * Released arrays wait here for the next request that fits them.
 */
final class BufferPool {

	private final ArrayList<byte[]> bytes = new ArrayList<>();
	private final ArrayList<char[]> chars = new ArrayList<>();

	synchronized byte[] allocBytes(int length) {
		for (int i = 0; i < bytes.size(); i++) {
			// First fit, not best fit: with arrays of length 16 and 64 pooled, a request for 20
			// gets the 64, so callers must keep track of their own length.
			if (bytes.get(i).length >= length) {
				return bytes.remove(i);
			}
		}
		return new byte[length];
	}

	synchronized char[] allocChars(int length) {
		for (int i = 0; i < chars.size(); i++) {
			if (chars.get(i).length >= length) {
				return chars.remove(i);
			}
		}
		return new char[length];
	}

	synchronized void releaseBytes(byte[] array) {
		if (array != null) {
			bytes.add(array);
		}
	}

	synchronized void releaseChars(char[] array) {
		if (array != null) {
			chars.add(array);
		}
	}
}
