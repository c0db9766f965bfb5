package com.elrorio.util;

/**
 * ByteQueue is a thread-safe, growing-buffer of bytes for readers and
 * writers.
 * <p>
 * Typically used as a pipe in between component like package decoders.
 * </p>
 */
public class ByteQueue {

	private static final int END_OF_DATA = -1;
    private static final int INITIAL_CAPACITY = 10;

	private byte[] data;
	private int readPos;
	private int writePos;

    /**
     * Constructs a byte queue that is initially filled with the contents of {@code data}. The underlying queue
     * buffer is a copy of {@code data}.
     *
     * @param data
     *            a {@code byte[]} to initialize the {@code ByteQueue} with
     */
	public ByteQueue(final byte[] data) {
        Preconditions.requireNonNull(data);
        this.data = data.clone();
        writePos = this.data.length;
	}

    /**
     * Constructs a ByteQueue with an underlying buffer with a specified size.
     *
     * @param size
     *            the size of initial backing store.
     */
	public ByteQueue(int size) {
		this.data = new byte[size];
	}

    /**
     * Constructs a ByteQueue with an underlying buffer initially sized to
     * {@link #INITIAL_CAPACITY}.
     *
     * @see #ByteQueue(int)
     */
	public ByteQueue() {
		this(INITIAL_CAPACITY);
	}

    /**
     * Returns the number of bytes currently available for reading from the queue's underlying buffer.
     *
     * @return the number of bytes currently available for reading from the queue's underlying buffer.
     */
	public synchronized int available() {
		return writePos - readPos;
	}

    /**
     * Writes a byte to the underlying buffer.
     * <p>
     * See the note on {@link #write(byte[], int, int)}
     * </p>
     *
     * @param datum
     *            the byte
     *
     * @see #write(byte[], int, int)
     */
	public synchronized void write(final int datum) {
		// ensure capacity of 1
		ensureCapacity(1);

        // then write
		data[writePos++] = (byte)(datum & 0xff);
	}

    /**
     * Writes a segment of a {@code byte[]} to this {@code ByteQueue}'s underlying buffer, increasing its capacity if
     * necessary.
     * <p>
     * If the buffer lacks room, the unread bytes (indexed from {@code readPos} to {@code writePos}) are first moved
     * to the start of a larger buffer; then the contents are written into the internal buffer continuing on from
     * {@code writePos}.
     * </p>
     * <p>
     * Note that if the default initial capacity of 10 was used in the constructor and this method was to be called
     * with a byte array of length 100, the capacity of this queue would increase by doubling like:
     * {@code 10, 20, 40, 80, 160}.
     * </p>
     *
     * @param data
     *            the buffer
     * @param offset
     *            the data array offset
     * @param length
     *            the number of bytes to be written.
     *
     * @see #write(int)
     */
	public synchronized void write(final byte[] data, final int offset, final int length) {
        Preconditions.checkBounds(data, offset, length);

		// ensure the queue has enough capacity
		ensureCapacity(length);

        // then copy new data into the underlying array
		System.arraycopy(data, offset, this.data, writePos, length);

        // advance writePos
		writePos += length;
	}

    /**
     * Writes the contents of a {@code byte[]} to this {@code ByteQueue}'s underlying buffer, increasing its capacity
     * if necessary.
     *
     * @param data
     *            the buffer
     *
     * @see #write(byte[], int, int)
     */
	public void write(final byte[] data) {
		this.write(data, 0, data.length);
	}

    /**
     * Reads one byte from the queue.
     *
     * @return the data read, or {@code -1} if no data is available
     * @see #read(byte[], int, int)
     */
	public synchronized int read() {
		// if no data is available return -1
		if (this.available() == 0) {
			return END_OF_DATA;
		} else {
            return data[readPos++] & 0xff;
		}
	}

    /**
     * Reads within the specified maximum bytes.
     *
     * @param buffer
     *            array of {@code byte}s to write to
     * @param offset
     *            within {@code buffer} to write input
     * @param max
     *            maximum bytes to read
     *
     * @return number of bytes read or {@code -1}, if no data is available
     */
	public synchronized int read(final byte[] buffer, final int offset, final int max) {
        Preconditions.checkBounds(buffer, offset, max);
		// check if we have data available
		int avail = this.available();
		if (avail == 0) {
			return END_OF_DATA;
		}

		// read the minimum length of the data
		final int length = avail > max ? max : available();

		// copy the data into the target byte array
        System.arraycopy(data, readPos, buffer, offset, length);

		// finally advance the read position
		readPos += length;

		return length;
	}

    /**
     * Reads the bytes into the specified {@code byte[]} array.
     *
     * @param buffer
     *            array of {@code byte}s to write to
     *
     * @return number of bytes read or {@code -1}, if no data is available
     * @see #read(byte[], int, int)
     */
	public int read(final byte[] buffer) {
		return this.read(buffer, 0, buffer.length);
	}

	private void ensureCapacity(final int minCapacity) {
        if (data.length - writePos < minCapacity) {
            int newCapacity = available() + minCapacity;

    		int curr = data.length > 0 ? data.length : INITIAL_CAPACITY;
    		while (curr < newCapacity) {
        		curr *= 2;
            }

			final byte[] newBuf = new byte[curr];
			// calculate the unread data size first
			int unreadLength = available();
			// copy the underlying data (from read pos to write pos from old array into new array)
			System.arraycopy(data, readPos, newBuf, 0, unreadLength);
			// switch to the new buffer with the unread data at its start
			data = newBuf;
			readPos = 0;
			writePos = unreadLength;
		}
	}
}
