package com.elrorio.util;

/**
 * Simple timing utility class.
 * <pre>
 * public class Main {
 *     public static void main(String[] args) {
 *         Stopwatch stopwatch = new Stopwatch();
 *         System.out.println("Timing started: " + stopwatch+"\n");
 *
 *         doWork();
 *
 *         System.out.printf("Timing completed("+stopwatch+"): %d%n", stopwatch.getElapsed());
 *     }
 *
 *     private static void doWork() {
 *         Random random = new Random();
 *         int count = random.nextInt(10000000);
 *         for (int i = 0; i < count; i++) {
 *             String str = "" + i;
 *         }
 *     }
 * }
 * </pre>
 */
public class Stopwatch {

    /**
     * The system time when this stop watch was created.
     */
    public final long startTime;

    private static final String TO_STRING_PREFIX;

    // the prefix text is stored XOR-encoded
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    /**
     * Constructs a new Stopwatch instance.
     *
     * @param startTime the system time (in milliseconds) at which the timing of an operation started
     */
    public Stopwatch(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Constructs a new Stopwatch instance. Elapsed time will calculated from {@link Clock#now()}
     */
    public Stopwatch() {
        this(Clock.now());
    }

    /**
     * Returns the time elapsed between the time this stop watch was created and the current time.
     *
     * @return the time elapsed in milliseconds
     *
     * @see Clock#now()
     */
    public long getElapsed() {
        return Clock.now() - startTime;
    }

    /**
     * {@inheritDoc}.
     * <p>
     *     This method returns a fixed prefix followed by the start time and a closing brace.
     * </p>
     */
    @Override
    public String toString() {
        return TO_STRING_PREFIX + startTime + '}';
    }
}
