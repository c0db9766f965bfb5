/*
 * Shares one PrintStream among several users by counting references. acquire returns one wrapper
 * per stream, created with a count of 1 or retained on later calls. close decrements the count and
 * closes the real stream when it reaches zero. printLine does nothing once the count is zero. The
 * System.out wrapper is never decremented, so it is never closed.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

class SharedPrintStream {
	private static final SharedPrintStream stdoutInstance = new SharedPrintStream(System.out);
	/**
	 * Keys are compared with PrintStream's equals, which it inherits from Object, so each stream
	 * object gets its own entry.
	 */
	private static final Map instances = new HashMap<>();

	private final PrintStream stream;
	private int refCount;


	public static synchronized SharedPrintStream acquire(PrintStream stream) {
		Preconditions.checkNotNull(stream);
		// System.out gets a separate instance that is not counted, so acquiring it repeatedly does
		// not raise its count.
		if (stream == System.out) {
			return stdoutInstance;
		} else {
			if (!instances.containsKey(stream)) {
				SharedPrintStream instance = new SharedPrintStream(stream);
				instances.put(stream, instance);
				return instance;
			} else {
				SharedPrintStream instance = (SharedPrintStream) instances.get(stream);
				instance.retain();
				return instance;
			}
		}
	}

	private SharedPrintStream(PrintStream stream) {
		this.stream = stream;
		this.refCount = 1;
	}

	private synchronized void retain() {
		refCount++;
	}

	private synchronized void release() {
		refCount--;
	}

	public synchronized void printLine(String line) {
		if (!isClosed())
			stream.println(line);
	}

	public synchronized void close() {
		// The stdout instance skips release, so its count stays at 1 and the check below never
		// closes System.out.
		if (this != SharedPrintStream.stdoutInstance) {
			release();
		}

		if (refCount == 0) {
			stream.close();
		}
	}

	public synchronized boolean isClosed() {
		return refCount == 0;
	}

	public PrintStream getStream() {
		return stream;
	}
}
