/*
 * Wraps an HTTP entity so that bytes passing through the streams it hands out, read via getContent
 * or written via writeTo, are counted and reported to a listener as whole percentages. The inner
 * stream classes update the outer class's counters and call considerUpdate, which turns those
 * counts into percentages against lengthTotal. lengthTotal is filled only when getContentLength is
 * called, so that call must come before the bytes move. Reported percentages only ever rise.
 */
package com.brareno.android.tournament.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps an entity to monitor upload progress.
 */
public class CountingMultipartRequestEntity extends HttpEntityWrapper {

	/**
	 * Progress is checked every 10240 bytes: at exact multiples on single-byte calls, and on bulk
	 * calls once the counter is more than 10240 past lastPostedLength.
	 */
	private static final long UPDATE_INTERVAL = 10240L;
	private long lengthRead = 0;
	private long lengthWritten = 0;
	private int lastPostedUpdate = 0;
	private long lengthTotal;
	/**
	 * Larger of the two counters at the last considerUpdate call, set even when no listener
	 * exists; bulk calls measure their interval from it.
	 */
	private long lastPostedLength;
	public interface ProgressListener {
		public void onProgressUpdate(int amount);
	}

	private ProgressListener listener;

	public CountingMultipartRequestEntity(final HttpEntity entity, final ProgressListener listener) {
		super(entity);
		this.listener = listener;
	}

	@Override
	public boolean isRepeatable() {
		return wrappedEntity.isRepeatable();
	}

	/**
	 * Read progress wins over write progress, and a value is posted only when it is above the last
	 * one posted. With 204800 bytes total and 20481 written, 100.0 * 20481 / 204800 is about 10.0,
	 * cast to 10, and posted if the last value was below 10.
	 */
	public void considerUpdate() {
		lastPostedLength = Math.max(lengthWritten, lengthRead);
		if ( listener != null ) {
			int readPercent = 0;
			int writePercent = 0;
			if ( lengthRead > 0 ) {
				readPercent = (int) (100.0*lengthRead/lengthTotal);
			}
			if ( lengthWritten > 0 ) {
				writePercent = (int) (100.0*lengthWritten/lengthTotal);
			}
			if ( readPercent > lastPostedUpdate ) {
				listener.onProgressUpdate(readPercent);
				lastPostedUpdate = readPercent;
			} else if ( writePercent > lastPostedUpdate ) {
				listener.onProgressUpdate(writePercent);
				lastPostedUpdate = writePercent;
			}
		}
	}

	@Override
	public long getContentLength() {
		lengthTotal = wrappedEntity.getContentLength();
		return lengthTotal;
	}
	
	@Override
	public InputStream getContent() throws IOException,
			IllegalStateException {
		return new CountingInputStream( wrappedEntity.getContent() );
	}
	
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		wrappedEntity.writeTo( new CountingOutputStream(outstream) );
	}
	
	@Override
	public boolean isStreaming() {
		return wrappedEntity.isStreaming();
	}
	
	private class CountingOutputStream extends OutputStream {
		private OutputStream delegate;
		public CountingOutputStream(OutputStream outstream) {
			delegate = outstream;
		}

		@Override
		public void write(int oneByte) throws IOException {
			delegate.write(oneByte);
			lengthWritten ++;
			// Single-byte writes ignore lastPostedLength and fire only when the count lands
			// exactly on a multiple of the interval.
			if ( lengthWritten % UPDATE_INTERVAL == 0 )
				considerUpdate();
		}

		@Override
		public void write(final byte[] buffer, final int offset, final int count) throws IOException {
			delegate.write(buffer, offset, count);
			lengthWritten += count;
			if (lengthWritten - lastPostedLength > UPDATE_INTERVAL) {
				considerUpdate();
			}
		}
		
		@Override
		public void close() throws IOException {
			delegate.close();
			super.close();
		}
	}

	private class CountingInputStream extends InputStream {

		private InputStream delegate;

		public CountingInputStream(InputStream content) {
			delegate = content;
		}
		
		@Override
		public int read() throws IOException {
			final int oneByte = delegate.read();
			if ( oneByte != -1 ) {
				lengthRead ++ ;
			}
			if ( lengthRead % UPDATE_INTERVAL == 0 ) {
				considerUpdate();
			}
			return oneByte;
		}
		
		@Override
		public int read(byte[] buffer) throws IOException {
			final int count = delegate.read(buffer);
			if ( count != -1 ) {
				lengthRead += count;
			}
			if (lengthRead - lastPostedLength > UPDATE_INTERVAL) {
				considerUpdate();
			}
			return count;
		}
		
		@Override
		public int read(byte[] buffer, int offset, int length)
				throws IOException {
			final int count = delegate.read(buffer, offset, length);
			if ( count != -1 ) {
				lengthRead += count;
			}
			if (lengthRead - lastPostedLength > UPDATE_INTERVAL) {
				considerUpdate();
			}
			return count;
		}
		
		@Override
		public void close() throws IOException {
			delegate.close();
			super.close();
		}
		
	}
}
