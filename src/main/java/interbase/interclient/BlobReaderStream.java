/*
 * Adapts a Reader to InputStream: each read returns one decoded char value from 0 to 65535, or -1
 * at the end, not a byte; close closes the underlying stream, not the reader.
 */
package interbase.interclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A blob's text as a stream of the chars that reader decodes from it.
 */
final class BlobReaderStream extends InputStream {

	private final InputStream stream;
	private final Reader reader;

	BlobReaderStream(InputStream stream, Reader reader) {
		this.stream = stream;
		this.reader = reader;
	}

	public int read() throws IOException {
		return reader.read();
	}

	public void close() throws IOException {
		stream.close();
	}
}
