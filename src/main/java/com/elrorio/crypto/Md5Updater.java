package com.elrorio.crypto;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.LittleEndianCodec;
import com.elrorio.util.Preconditions;

/**
 * Collects the input of a MD5 digest into blocks of {@link Md5State#BLOCK_LENGTH} bytes, hands each
 * full block to the {@link Md5State} and pads the last block when the digest is finished.
 *
 * @see Md5Digest
 */
public class Md5Updater {

  /**
   * MD5 reads each block as sixteen words, least significant byte first.
   */
  private static final ByteCodec converter = new LittleEndianCodec();

  /** The digest core the blocks are handed to. */
  private final Md5State core;

  /** The bytes of the current, not yet full block. */
  private final byte[] block = new byte[Md5State.BLOCK_LENGTH];

  /** The block as words, reused for each transformation. */
  private final int[] words = new int[Md5State.BLOCK_LENGTH / 4];

  /** Number of bytes taken in since the last reset. */
  private long count;

  /**
   * Constructs an updater feeding the given digest core.
   *
   * @param core the digest core
   */
  public Md5Updater(Md5State core) {
    Preconditions.checkNotNull(core);
    this.core = core;
  }

  /** Drops the buffered input. */
  public void reset() {
    // Old bytes left in the block need no clearing, since each slot is written again before the
    // next transform reads it.
    count = 0;
  }

  /**
   * Takes in one byte.
   *
   * @param b the byte
   */
  public void update(byte b) {
    // count is the total number of bytes, so its remainder is the slot in the current block. For
    // example, count 130 puts the byte at index 2.
    int index = (int) (count % Md5State.BLOCK_LENGTH);
    block[index] = b;
    count++;
    // The block is handed on as soon as its last byte arrives, so it never stays full between
    // calls.
    if (index == Md5State.BLOCK_LENGTH - 1) {
      transform();
    }
  }

  /**
   * Takes in <code>length</code> bytes of <code>bytes</code> from <code>offset</code> on.
   *
   * @param bytes  the input
   * @param offset the first byte
   * @param length the number of bytes
   */
  public void update(byte[] bytes, int offset, int length) {
    Preconditions.checkNotNull(bytes);
    Preconditions.checkBounds(bytes, offset, length);
    for (int i = offset; i < offset + length; i++) {
      update(bytes[i]);
    }
  }

  /**
   * Pads the input with a 1 bit, zeros and the input length in bits, and transforms the last block(s).
   * The digest is then held by the core.
   */
  public void finish() {
    // The bit length is taken before the padding bytes raise count. For example, 3 bytes give 24.
    // Lengths past 2^64 bits wrap, as MD5 defines it.
    long bits = count << 3;
    update((byte) 0x80);
    // Zeros fill up to the last LENGTH_BYTES bytes of a block. When the 0x80 byte lands past that
    // point, the padding runs into one more block.
    while (count % Md5State.BLOCK_LENGTH != Md5State.BLOCK_LENGTH - Md5State.LENGTH_BYTES) {
      update((byte) 0);
    }
    // The bit length goes out least significant byte first.
    for (int i = 0; i < Md5State.LENGTH_BYTES; i++) {
      update((byte) (bits >>> (8 * i)));
    }
    // The block is ready for a new message, because count is back at the first slot.
    count = 0;
  }

  private void transform() {
    for (int i = 0; i < words.length; i++) {
      words[i] = converter.readInt(block, i * 4);
    }
    core.transform(words);
  }
}
