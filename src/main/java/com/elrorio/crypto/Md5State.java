package com.elrorio.crypto;

import com.elrorio.util.Flags;

/**
 * Internal state holder for a MD5 digest computation.
 * Objects of this class are usually for internal use only.
 *
 * @see Md5Digest
 */
public class Md5State {

  /**
   * Length in bytes of a MD5 message block
   * after the input string has been padded.
   */
  public static final int BLOCK_LENGTH = 64;

  /** Length in bytes of a MD5 digest. */
  public static final int DIGEST_LENGTH = 16;

  /** Length in bytes of a marker field appended at the end of a MD5 message. */
  public static final int LENGTH_BYTES = 8;

  private static final int INIT_A = 0x67452301;
  private static final int INIT_B = 0xefcdab89;
  private static final int INIT_C = 0x98badcfe;
  private static final int INIT_D = 0x10325476;

  private static final String[] strings;
  static {
    String[] encoded = {"", "", "", ""};
    String[] as = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] ac = encoded[n].toCharArray();
      for (int k = 0; k < ac.length; k++) {
        int key;
        switch (k % 5) {
          case 0:
            key = 92;
            break;
          case 1:
            key = 126;
            break;
          case 2:
            key = 86;
            break;
          case 3:
            key = 12;
            break;
          default:
            key = 62;
            break;
        }
        ac[k] = (char) (ac[k] ^ key);
      }
      as[n] = new String(ac).intern();
    }
    strings = as;
  }

  /**
   * Initializes the the digest core
   * to its initial state when first used.
   */
  public Md5State() { initState(); }

  /**
   * Returns this MD5 core into its
   * initial states.
   */
  public void reset() { initState(); }

  /**
   * Calculates a transformation cycle over the input <tt>block</tt> and
   * then updates the state fields.
   * 64 steps in four rounds are performed during the digest core calculations.
   *
   * @param block a block of 16 words to be processed
   */
  public void transform(int block[]) {
    boolean toggle = Md5State.toggle;
    int a = stateA,
            b = stateB,
            c = stateC,
            d = stateD;

    // round one (first of four)
    a = stepF(a, b, c, d, block[0],  7, 0xd76aa478);
    d = stepF(d, a, b, c, block[1], 12, 0xe8c7b756);
    c = stepF(c, d, a, b, block[2], 17, 0x242070db);
    b = stepF(b, c, d, a, block[3], 22, 0xc1bdceee);

    a = stepF(a, b, c, d, block[4],  7, 0xf57c0faf);
    d = stepF(d, a, b, c, block[5], 12, 0x4787c62a);
    c = stepF(c, d, a, b, block[6], 17, 0xa8304613);
    b = stepF(b, c, d, a, block[7], 22, 0xfd469501);

    a = stepF(a, b, c, d, block[8],  7, 0x698098d8);
    d = stepF(d, a, b, c, block[9], 12, 0x8b44f7af);
    c = stepF(c, d, a, b, block[10], 17, 0xffff5bb1);
    b = stepF(b, c, d, a, block[11], 22, 0x895cd7be);

    a = stepF(a, b, c, d, block[12],  7, 0x6b901122);
    d = stepF(d, a, b, c, block[13], 12, 0xfd987193);
    c = stepF(c, d, a, b, block[14], 17, 0xa679438e);
    b = stepF(b, c, d, a, block[15], 22, 0x49b40821);

    // round two (second of four)
    a = stepG(a, b, c, d, block[1],  5, 0xf61e2562);
    d = stepG(d, a, b, c, block[6],  9, 0xc040b340);
    c = stepG(c, d, a, b, block[11], 14, 0x265e5a51);
    b = stepG(b, c, d, a, block[0], 20, 0xe9b6c7aa);

    a = stepG(a, b, c, d, block[5],  5, 0xd62f105d);
    d = stepG(d, a, b, c, block[10],  9,  0x02441453);
    c = stepG(c, d, a, b, block[15], 14, 0xd8a1e681);
    b = stepG(b, c, d, a, block[4], 20, 0xe7d3fbc8);

    a = stepG(a, b, c, d, block[9],  5, 0x21e1cde6);
    d = stepG(d, a, b, c, block[14],  9, 0xc33707d6);
    c = stepG(c, d, a, b, block[3], 14, 0xf4d50d87);
    b = stepG(b, c, d, a, block[8], 20, 0x455a14ed);

    a = stepG(a, b, c, d, block[13],  5, 0xa9e3e905);
    d = stepG(d, a, b, c, block[2],  9, 0xfcefa3f8);
    c = stepG(c, d, a, b, block[7], 14, 0x676f02d9);
    b = stepG(b, c, d, a, block[12], 20, 0x8d2a4c8a);

    // round three (third of four)
    a = stepH(a, b, c, d, block[5],  4, 0xfffa3942);
    d = stepH(d, a, b, c, block[8], 11, 0x8771f681);
    c = stepH(c, d, a, b, block[11], 16, 0x6d9d6122);
    b = stepH(b, c, d, a, block[14], 23, 0xfde5380c);

    a = stepH(a, b, c, d, block[1],  4, 0xa4beea44);
    d = stepH(d, a, b, c, block[4], 11, 0x4bdecfa9);
    c = stepH(c, d, a, b, block[7], 16, 0xf6bb4b60);
    b = stepH(b, c, d, a, block[10], 23, 0xbebfbc70);

    a = stepH(a, b, c, d, block[13],  4, 0x289b7ec6);
    d = stepH(d, a, b, c, block[0], 11, 0xeaa127fa);
    c = stepH(c, d, a, b, block[3], 16, 0xd4ef3085);
    b = stepH(b, c, d, a, block[6], 23, 0x4881d05);

    a = stepH(a, b, c, d, block[9],  4, 0xd9d4d039);
    d = stepH(d, a, b, c, block[12], 11,  0xe6db99e5);
    c = stepH(c, d, a, b, block[15], 16, 0x1fa27cf8);
    b = stepH(b, c, d, a, block[2], 23, 0xc4ac5665);

    // round four (fourth of four)
    a = stepI(a, b, c, d, block[0],  6, 0xf4292244);
    d = stepI(d, a, b, c, block[7], 10, 0x432aff97);
    c = stepI(c, d, a, b, block[14], 15, 0xab9423a7);
    b = stepI(b, c, d, a, block[5], 21, 0xfc93a039);

    a = stepI(a, b, c, d, block[12],  6, 0x655b59c3);
    d = stepI(d, a, b, c, block[3], 10, 0x8f0ccc92);
    c = stepI(c, d, a, b, block[10], 15, 0xffeff47d);
    b = stepI(b, c, d, a, block[1], 21, 0x85845dd1);

    a = stepI(a, b, c, d, block[8],  6, 0x6fa87e4f);
    d = stepI(d, a, b, c, block[15], 10,  0xfe2ce6e0);
    c = stepI(c, d, a, b, block[6], 15, 0xa3014314);
    b = stepI(b, c, d, a, block[13], 21, 0x4e0811a1);

    a = stepI(a, b, c, d, block[4],  6, 0xf7537e82);
    d = stepI(d, a, b, c, block[11], 10, 0xbd3af235);
    c = stepI(c, d, a, b, block[2], 15, 0x2ad7d2bb);
    b = stepI(b, c, d, a, block[9], 21, 0xeb86d391);
    
    // Finally add our new values back in.
    stateA += a;
    stateB += b;
    stateC += c;
    stateD += d;

    if(toggle){
    	Flags.toggle = !Flags.toggle; 
	}
  }

  /**
   * Returns this digest core state field <tt>A</tt> as a <code>int32</code>.
   *
   * @return the digest core state A
   */
  public int getStateA() { return stateA; }

  /**
   * Returns this digest core state field <tt>B</tt> as a <code>int32</code>.
   *
   * @return the digest core state B
   */
  public int getStateB() { return stateB; }

  /**
   * Returns this digest core state field <tt>C</tt> as a <code>int32</code>.
   *
   * @return the digest core state C
   */
  public int getStateC() { return stateC; }

  /**
   * Returns this digest core state field <tt>D</tt> as a <code>int32</code>.
   *
   * @return the digest core state D
   */
  public int getStateD() { return stateD; }

  /**
   * Returns a <code>String</code> representation this
   * <code>Md5State</code> object in its entirety.
   *
   * @return a string representation of this object.
   */
  @Override
  public String toString() {
    return strings[1] + stateA + strings[2] + stateB + strings[3] + stateC + strings[0] + stateD + '}';
  }

  /** The digest state field <tt>A</tt>. */
  private int stateA;

  /** The digest state field <tt>B</tt>. */
  private int stateB;

  /** The digest state field <tt>C</tt>. */
  private int stateC;

  /** The digest state field <tt>D</tt>. */
  private int stateD;


  
  public static boolean toggle;


  /** Initializes the digest core state fields to their initial states */
  private void initState() {
    /* Load magic initialization constants */
    this.stateA = INIT_A;
    this.stateB = INIT_B;
    this.stateC = INIT_C;
    this.stateD = INIT_D;
  }

  /* The four MD5 non-linear functions used during transformations. */
  private int roundF(int bX, int bY, int bZ) { return ((bY ^ bZ) & bX) ^ bZ; }
  private int roundG(int bX, int bY, int bZ) { return ((bX ^ bY) & bZ) ^ bY; }
  private int roundH(int bX, int bY, int bZ) { return bX ^ bY ^ bZ; }
  private int roundI(int bX, int bY, int bZ) { return bY ^ (bX | ~bZ); }

  private int stepF(int bA, int bB, int bC, int bD, int bM_j, int s, int t_i) {
    return bB + BitUtils.rotateLeft(bA + roundF(bB, bC, bD) + bM_j + t_i, s);
  }

  private int stepG(int bA, int bB, int bC, int bD, int bM_j, int s, int t_i) {
    return bB + BitUtils.rotateLeft(bA + roundG(bB, bC, bD) + bM_j + t_i, s);
  }

  private int stepH(int bA, int bB, int bC, int bD, int bM_j, int s, int t_i) {
    return bB + BitUtils.rotateLeft(bA + roundH(bB, bC, bD) + bM_j + t_i, s);
  }

  private int stepI(int bA, int bB, int bC, int bD, int bM_j, int s, int t_i) {
    return bB + BitUtils.rotateLeft(bA + roundI(bB, bC, bD) + bM_j + t_i, s);
  }


}
