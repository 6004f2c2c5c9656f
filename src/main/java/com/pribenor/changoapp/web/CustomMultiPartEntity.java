/*
 * Reports upload progress by wrapping the stream MultipartEntity writes to. Each write passes
 * through unchanged, and the running byte count, boundaries and part headers included, goes to the
 * listener on the writing thread.
 */
package com.pribenor.changoapp.web;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity that tells its listener how many bytes have been written so far.
 */
public class CustomMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			// Starts at 0 on every writeTo call, so a second write of the entity reports from zero
			// again.
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Overridden so a block is passed on in one call; FilterOutputStream's own version
				// writes it byte by byte.
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
