/*
 * Streams one blob's bytes: a read serves the current segment and, once that is spent, asks the
 * handle for the next one and reads its int count from input. position counts the bytes handed out
 * against handle.length, and close drains what is left before it tells the handle to close.
 */
package interbase.interclient;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * The bytes of one blob, a segment at a time: the reply to each fetch is followed on the wire by
 * the segment's count and bytes.
 */
final class BlobInputStream extends InputStream {

	private final BlobStreamHandle handle;
	private final DataInputStream input;
	private int position;
	private int segmentLeft;
	private boolean closed;

	BlobInputStream(BlobStreamHandle handle, DataInputStream input) {
		this.handle = handle;
		this.input = input;
	}

	public int read() throws IOException {
		byte[] one = new byte[1];
		// Masking the byte makes 0xFF return 255 rather than -1, so -1 is left to mean only the
		// end.
		return (read(one, 0, 1) < 1) ? -1 : one[0] & 0xFF;
	}

	public int read(byte[] bytes, int offset, int length) throws IOException {
		// The end is decided by handle.length alone and before any fetch, so a zero-length blob
		// sends no request.
		if (position >= handle.length) {
			return -1;
		}
		if (segmentLeft == 0) {
			try {
				handle.fetchSegment();
			} catch (SQLException e) {
				throw new BlobIOException(ExceptionText.describe(e));
			}
			segmentLeft = input.readInt();
		}
		int count = input.read(bytes, offset, Math.min(length, segmentLeft));
		if (count < 0) {
			throw new EOFException();
		}
		position += count;
		segmentLeft -= count;
		return count;
	}

	public void close() throws BlobIOException {
		if (!closed) {
			closed = true;
			try {
				// Skipping the unread rest of the segment keeps the next reply lined up on its
				// header.
				input.skipNBytes(segmentLeft);
				segmentLeft = 0;
				handle.sendClose();
				handle.finish();
			} catch (IOException | SQLException e) {
				throw new BlobIOException(ExceptionText.describe(e));
			}
		}
	}
}
