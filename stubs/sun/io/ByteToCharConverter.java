/*
 * Stand-in for the JDK's old sun.io.ByteToCharConverter, which current JDKs no longer have: only
 * the members the driver calls, with java.nio.charset doing the decoding.
 */
package sun.io;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

public class ByteToCharConverter {

	private final Charset charset;

	private ByteToCharConverter(Charset charset) {
		this.charset = charset;
	}

	public static ByteToCharConverter getConverter(String encoding) throws UnsupportedEncodingException {
		try {
			return new ByteToCharConverter(Charset.forName(encoding));
		} catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
			throw new UnsupportedEncodingException(encoding);
		}
	}

	public String getCharacterEncoding() {
		return charset.name();
	}

	/**
	 * Decodes input[inStart, inEnd) into output from outStart; chars past outEnd are dropped.
	 */
	public int convert(byte[] input, int inStart, int inEnd, char[] output, int outStart, int outEnd)
			throws CharConversionException {
		try {
			CharBuffer chars = charset.newDecoder().decode(ByteBuffer.wrap(input, inStart, inEnd - inStart));
			int count = Math.min(chars.remaining(), outEnd - outStart);
			chars.get(output, outStart, count);
			return count;
		} catch (CharacterCodingException e) {
			throw new CharConversionException(e.toString());
		}
	}
}
