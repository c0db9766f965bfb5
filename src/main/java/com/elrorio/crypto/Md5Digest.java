package com.elrorio.crypto;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.Flags;
import com.elrorio.util.LittleEndianCodec;
import com.elrorio.util.Preconditions;

/**
 * Generic MD5 message digest algorithm.
 * This class facilitates digest generation using the MD5 algorithm.
 * <p/>
 * Note. MD5 should **not** be used in places where security is vital.
 */
public class Md5Digest implements Digest {

  /** Length in bytes of the produced digest. */
  private static final int DIGEST_LENGTH = 16;

  private static final ByteCodec converter = new LittleEndianCodec();

  /**
   * Factory method for creating new {@link Md5Digest} instances.
   *
   * @return a newly created {@link Md5Digest} instance
   */
  public static Md5Digest create() {
    return new Md5Digest(new Md5State());
  }

  /**
   * Constructs a MD5 digester.
   *
   * @param core a {@link Md5State} instance holding the current digest core state
   */
  public Md5Digest(Md5State core) {
    Preconditions.checkNotNull(core);
    this.core = core;
    buffer = new Md5Updater(this.core);
  }

  /** Constructs a MD5 digester. */
  public Md5Digest() { this(new Md5State()); }

  /**
   * Returns the digest length implemented by this class.
   *
   * @return this value is a constant
   */
  public int getDigestLength() {
    return DIGEST_LENGTH;
  }

  /**
   * {@inheritDoc}
   */
  public Digest reset() {
    buffer.reset();
    core.reset();
    return this;
  }

  /**
   * {@inheritDoc}
   */
  public Digest update(byte b) {
    buffer.update(b);
    return this;
  }

  /**
   * {@inheritDoc}
   */
  public Digest update(byte[] bytes) {
    return update(bytes, 0, bytes.length);
  }

  /**
   * {@inheritDoc}
   */
  public Digest update(byte[] bytes, int offset, int length) {
    buffer.update(bytes, offset, length);
    return this;
  }

  /**
   * {@inheritDoc}
   */
  public byte[] finish() {
    boolean toggle = Md5State.toggle;
    buffer.finish();

    byte[] digest = new byte[DIGEST_LENGTH];
    converter.writeInt(core.getStateA(), digest, 0);
    converter.writeInt(core.getStateB(), digest, 4);
    converter.writeInt(core.getStateC(), digest, 8);
    converter.writeInt(core.getStateD(), digest, 12);

    reset();
    if(Flags.toggle){ 
    	Md5State.toggle = !toggle; 
	}
    return digest;
  }

  /**
   * {@inheritDoc}
   */
  public byte[] digest(byte[] bytes) {
    return digest(bytes, 0, bytes.length);
  }

  /**
   * {@inheritDoc}
   */
  public byte[] digest(byte[] bytes, int offset, int length) {
    update(bytes, offset, length);
    return finish();
  }

  /**
   * Returns a <code>String</code> representation this
   * <code>Md5Digest</code> object in its entirety.
   *
   * @return a string representation of this object.
   */
  @Override
  public String toString() {
    return strings[0] + core + strings[1] + buffer + '}';
  }

  /** The digest core holding the intermediate digest state. */
  private final Md5State core;

  /** Internal buffer used for pre-processing the input message. */
  private final Md5Updater buffer;


  private static final String[] strings;
  static {
    String[] encoded = {"", ""};
    String[] as = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] ac = encoded[n].toCharArray();
      for (int k = 0; k < ac.length; k++) {
        int key;
        switch (k % 5) {
          case 0:
            key = 115;
            break;
          case 1:
            key = 120;
            break;
          case 2:
            key = 116;
            break;
          case 3:
            key = 85;
            break;
          default:
            key = 77;
            break;
        }
        ac[k] = (char) (ac[k] ^ key);
      }
      as[n] = new String(ac).intern();
    }
    strings = as;
  }
}
