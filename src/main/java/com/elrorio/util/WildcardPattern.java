/*
 * Matches strings against patterns in which ? stands for exactly one character and * for any run
 * of characters, including none, while every other character must match exactly and
 * case-sensitively. matches walks the pattern and the text together recursively through matchesAt.
 * The static toRegex instead translates a pattern into an anchored regular expression string, and
 * containsWildcard tests whether a string holds either wildcard. Equality, hash code and toString
 * use the pattern text alone.
 */
package com.elrorio.util;

import java.io.Serializable;

/**
 * WildcardPattern represents a pattern with {@code *} and {@code ?} wildcards.
 * 
 */
public class WildcardPattern implements Serializable {
	
	public static final char STAR_CHAR = '*';
	public static final String STAR = "" + STAR_CHAR;
	public static final char QUESTION_CHAR = '?';
	public static final String QUESTION = "" + QUESTION_CHAR;

	private String pattern;

    private static final String STAR_REGEX;

    // the regex text for '*' is stored XOR-encoded
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        STAR_REGEX = new String(chars).intern();
    }

    /**
     * Plain substring test for either wildcard character; a null path throws NullPointerException.
     */
    public static boolean containsWildcard(String path) {
        return ((path.indexOf(STAR) > -1) || (path.indexOf(QUESTION) > -1));
    }

    /**
     * Builds an anchored regex: ? becomes ., * becomes STAR_REGEX, the listed metacharacters are
     * backslash-escaped and everything else is copied, so a.b? becomes ^a\.b.$.
     */
    public static String toRegex(String pattern) {
		StringBuffer regex = new StringBuffer(pattern.length());
        regex.append('^');
		for (int i = 0, len = pattern.length(); i < len; i++) {
            char c = pattern.charAt(i);
			switch (c) {
                case STAR_CHAR:
                    regex.append(STAR_REGEX);
                    break;
                case QUESTION_CHAR:
                    regex.append(".");
                    break;
            	case '$':
            	case '[':
            	case ']':
                case '(':
                case ')':
            	case '.':
            	case '{':
            	case '}':
                case '^':
                case '\\':
                case '|':
                case '+':
                    regex.append("\\").append(c);
            	    break;
            	default:
            		regex.append(c);
            }
		}
		regex.append('$');
        return regex.toString();
    }

	public WildcardPattern(String pattern) {
        Preconditions.checkString(pattern);
        this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}

	public boolean matches(String text) {
        Preconditions.requireNonNull(text);
        return matchesAt(text, 0, pattern, 0);
	}

    private boolean matchesAt(String text, int textIndex, String pattern, int patternIndex) {
        // Pattern used up: a match only if the text is used up too.
        if (patternIndex >= pattern.length()) {
            return textIndex >= text.length();
        }

        // Text used up: only a remaining * can still match, by consuming nothing, so ab* matches
        // ab but ab? does not.
        if (textIndex >= text.length()) {
            return pattern.charAt(patternIndex) == STAR_CHAR && matchesAt(text, textIndex, pattern, patternIndex + 1);
        }

        switch (pattern.charAt(patternIndex)) {
            case QUESTION_CHAR:
                return matchesAt(text, ++textIndex, pattern, ++patternIndex);
            case STAR_CHAR:
                patternIndex++;
                // A trailing * accepts whatever text is left.
                if (patternIndex >= pattern.length()) {
                    return true;
                }
                char subPattern = pattern.charAt(patternIndex);
                boolean wild = subPattern == QUESTION_CHAR || subPattern == STAR_CHAR;
                // When the character after * is a literal, the search jumps to its occurrences via
                // indexOf; when it is a wildcard, every position from textIndex through
                // text.length() is tried.
                int idx = wild ? textIndex : text.indexOf(subPattern, textIndex);
                while (idx != -1) {
                    if (matchesAt(text, idx, pattern, patternIndex)) {
                        return true;
                    }
                    // Pattern *c on abcac tries index 2, which fails because text remains after
                    // that c, then index 4, which matches.
                    idx = !wild ? text.indexOf(subPattern, idx + 1) : idx < text.length() ? idx + 1 : -1;
                }
                return false;
            default:
                if (pattern.charAt(patternIndex) == text.charAt(textIndex)) {
                    return matchesAt(text, ++textIndex, pattern, ++patternIndex);
                } else {
                    return false;
                }
        }
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing getClass means a subclass instance never equals a plain WildcardPattern.
		if (o == null || getClass() != o.getClass()) return false;

		WildcardPattern that = (WildcardPattern)o;
        return this.pattern.equals(that.pattern);
	}

	@Override
	public int hashCode() {
		return pattern.hashCode();
	}

    @Override
    public String toString() {
        return this.pattern;
    }

}
