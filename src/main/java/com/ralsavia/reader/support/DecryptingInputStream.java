/*
 * Wraps a stream that starts with a two-byte header, checks that header, and XORs each following
 * byte with a repeating key from RalsaviaUtilities.xorKeyBytes. Both read methods advance the same
 * position counter, so calls to them can be mixed and stay aligned with the key.
 */
package com.ralsavia.reader.support;

import validation.assertion.Assertions;

import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends InputStream {

	private InputStream source;
	private int position;
	private byte[] key;

	public DecryptingInputStream(InputStream source) throws IOException {
		super();
		position = 0;
		key = null;
		this.source = source;
		// Verify the prefix
		Assertions.isTrue(source != null);
		// The header is consumed here, so key position 0 applies to the third byte of the source.
		int b1 = source.read();
		int b2 = source.read();
		Assertions.isTrue( b1 == 'v');
		Assertions.isTrue( b2 == 1);
		key = RalsaviaUtilities.xorKeyBytes(1);
	}

	@Override
	public int read() throws IOException {
		int result = -1;
		if (source != null) {
			int b = source.read();
			if (b != -1) {
				// Example with a 4-byte key: the sixth payload byte, at position 5, uses key[1].
				result = ((key[position++ % key.length] ^ b) & 0xff);
			}
		}
		return result;
	}

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int result = -1;
		if (source == null) {
			result = -1;
		} else {
			// Returns the source's count unchanged, including 0 or -1; only the bytes actually
			// read are transformed.
			result = source.read(buffer, byteOffset, byteCount);
			if (result > 0) {
				for (int i = 0; i < result; i++) {
					buffer[byteOffset + i] = (byte) ((buffer[byteOffset + i] ^ key[position++ % key.length]) & 0xFF);
				}
			}
		}
		return result;
    }

	@Override
	public void close() throws IOException {
		if (source != null) {
			source.close();
			// Clearing source makes later reads return -1 and a repeated close do nothing.
			source = null;
		}
	}
}
