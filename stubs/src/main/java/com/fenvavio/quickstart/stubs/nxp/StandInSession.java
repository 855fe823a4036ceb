/* Part of the stand-in for NXP MCUXpresso's debug support: a debug session on a stand-in probe, a process inside the IDE
 * whose output tells what it does, and which runs until it is destroyed. */
package com.fenvavio.quickstart.stubs.nxp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class StandInSession extends Process {
	private final CountDownLatch ended = new CountDownLatch(1);
	private final InputStream output;

	/**
	 * @param start what the session writes when it starts
	 * @param end what it writes when it is destroyed
	 */
	public StandInSession(String start, String end) {
		InputStream last = new InputStream() {
			private final ByteArrayInputStream text = new ByteArrayInputStream(end.getBytes(StandardCharsets.UTF_8));

			@Override
			public int read() {
				awaitEnd();
				return text.read();
			}
		};
		output = new SequenceInputStream(new ByteArrayInputStream(start.getBytes(StandardCharsets.UTF_8)), last);
	}

	private void awaitEnd() {
		try {
			ended.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public OutputStream getOutputStream() {
		return OutputStream.nullOutputStream();
	}

	@Override
	public InputStream getInputStream() {
		return output;
	}

	@Override
	public InputStream getErrorStream() {
		return InputStream.nullInputStream();
	}

	@Override
	public int waitFor() {
		awaitEnd();
		return 0;
	}

	@Override
	public boolean waitFor(long timeout, TimeUnit unit) throws InterruptedException {
		return ended.await(timeout, unit);
	}

	@Override
	public int exitValue() {
		if (ended.getCount() > 0) {
			throw new IllegalThreadStateException("The debug session runs"); //$NON-NLS-1$
		}
		return 0;
	}

	@Override
	public void destroy() {
		ended.countDown();
	}
}
