/*
 * An IOException that carries only a message, so stream methods can report SQL failures as text.
 */
package interbase.interclient;

import java.io.IOException;

class BlobIOException extends IOException {

	BlobIOException(String message) {
		super(message);
	}
}
