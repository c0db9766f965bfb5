/*
 * Walks a directory tree depth-first from a root folder and hands out File objects one at a time
 * through Enumeration. The walk state is currentPath, the listing of that folder in names, and one
 * index per depth, so descending appends a path segment and ascending strips one and lists the
 * parent again. Plain entries are returned only when their name or full path matches a wildcard
 * pattern. Directories are skipped, descended into, returned, or both, depending on recursive and
 * includeDirectories. hasMoreElements and nextElement share a lazy advance step, so either may be
 * called first.
 */
package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

/**
 *  file search enumerator, assists with the search of a pattern based on a root folder
 *
 */
public class FileSearchEnumerator implements Enumeration {

    public static final int MAX_DEPTH = 100;
    public static final int MAX_ITEMS = 1000;
    public static final boolean DEBUG = false;

    /**
     * Printed to standard error when the root's canonical path cannot be resolved; it is built
     * through decode when the class loads.
     */
    private static final String errorMessage = decode("");

    String canonicalRoot = null;
    String currentPath = null;
    String pattern;
    int depth = 0;
    /**
     * indices[d] is the position of the next entry to examine in the listing at depth d; the root
     * is depth 0, and depth -1 marks the end of the walk.
     */
    int[] indices = new int[MAX_DEPTH];
    boolean recursive;
    boolean includeDirectories;
    boolean matchFullPath;

    /**
     * hasPending tells whether nextFile holds an element not yet handed out; needsAdvance tells
     * whether the next call must search again.
     */
    boolean hasPending = false;
    File nextFile = null;

    boolean needsAdvance = true;

    /**
     * A null listing, from a path that is not a readable directory, is treated like an exhausted
     * one.
     */
    String[] names = null;

    public FileSearchEnumerator(String root, String pattern,
            boolean recursive, boolean includeDirectories, boolean matchFullPath) {
        File rootFile = new File(root);
        try {
            canonicalRoot = rootFile.getCanonicalPath();
        }
        catch (Exception e) {
            System.err.println(errorMessage);
            canonicalRoot = rootFile.getAbsolutePath();
        }
        currentPath = canonicalRoot;
        for (int i = 0; i < MAX_DEPTH; i++) {
            indices[i] = 0;
        }
        this.pattern = pattern;
        this.recursive = recursive;
        this.includeDirectories = includeDirectories;
        this.matchFullPath = matchFullPath;
        names = new File(canonicalRoot).list();
    }

    /**
     * Reuses the entry already found if hasMoreElements advanced first; once the walk has ended it
     * returns null instead of throwing.
     */
    public Object nextElement() {
        if (needsAdvance) {
            advance();
        }
        needsAdvance = true;
        return nextFile;
    }

    public boolean hasMoreElements() {
        if (needsAdvance) {
            advance();
        }
        return hasPending;
    }

    /**
     * Indices are incremented before returning or descending, so each entry is examined once and
     * ascending resumes after the folder just finished.
     */
    private void advance() {
        while (true) {
            if (depth == -1) {
                nextFile = null;
                hasPending = false;
                needsAdvance = false;
                return;
            }
            if (!needsAdvance) {
                return;
            }
            // Popping a level turns /r/a/b into /r/a (after dropping any trailing separator) and
            // lists /r/a again, where indices[depth] already points past b.
            if (names == null || indices[depth] == names.length) {
                depth--;
                // Leaving the root ends the walk on the next pass through the loop.
                if (depth < 0) {
                    continue;
                }
                boolean cutLastSlash = currentPath.endsWith(File.separator);
                if (cutLastSlash) {
                    currentPath = currentPath.substring(0,
                            currentPath.length() - File.separator.length());
                }
                currentPath = currentPath.substring(0,
                        currentPath.lastIndexOf(File.separator));
                names = new File(currentPath).list();
                continue;
            }
            String name = names[indices[depth]];
            File f = new File(currentPath + File.separator + name);
            if (f.isDirectory()) {
                if (!recursive && !includeDirectories) {
                    indices[depth]++;
                    continue;
                }
                if (recursive && !includeDirectories) {
                    // the entry's own path, not a link's target, so that going back up returns here
                    currentPath = f.getAbsolutePath();
                    indices[depth]++;
                    depth++;
                    indices[depth] = 0;
                    names = new File(currentPath).list();
                    continue;
                }
                if (!recursive) {
                    indices[depth]++;
                    nextFile = f;
                    needsAdvance = false;
                    hasPending = true;
                    return;
                }
                // report the directory itself and descend into it
                currentPath = f.getAbsolutePath();
                indices[depth]++;
                nextFile = f;
                needsAdvance = false;
                hasPending = true;
                depth++;
                indices[depth] = 0;
                names = new File(currentPath).list();
                return;
            }
            else {
                boolean matchedPattern = false;
                // Directories never reach this check; only plain entries are filtered by the
                // pattern.
                if (matchFullPath) {
                    matchedPattern = matchesPattern(pattern, f.getPath());
                } else {
                    matchedPattern = matchesPattern(pattern, f.getName());
                }

                if (matchedPattern) {
                    indices[depth]++;
                    nextFile = f;
                    needsAdvance = false;
                    hasPending = true;
                    return;
                }
                indices[depth]++;
            }
        }
    }

    // Wildcard match supporting '?', '*' and '|'-separated alternatives
    public boolean matchesPattern(String pattern, String name) {
        // Scans pattern and name together; on a mismatch it jumps past the next '|', restarts the
        // name at its first char, and fails when no alternative remains. For example, *.txt|*.log
        // fails a.log on the first alternative and matches it on the second.
        int patternPointer = 0;
        int namePointer = 0;
        while (true) {
            boolean atEndOfName = (namePointer >= name.length());
            boolean atEndOfPattern = (patternPointer >= pattern.length()) || (pattern.charAt(patternPointer) == '|');
            if (atEndOfName && atEndOfPattern) {
                return true;
            }
            boolean current = false;
            // At the end of the name only '*' can still match, because it may take an empty
            // suffix.
            if (!atEndOfPattern && (!atEndOfName || pattern.charAt(patternPointer) == '*')) {
                if (pattern.charAt(patternPointer) == '?') {
                    current = true;
                }
                else if (pattern.charAt(patternPointer) == '*') {
                    patternPointer++;
                    // The rest after '*' runs only up to the next '|', so the recursion tests this
                    // alternative alone against each suffix, shortest first; if none matches,
                    // current stays false and the next alternative is tried.
                    int end = pattern.indexOf('|', patternPointer);
                    for (int i = name.length(); i >= namePointer; i--) {
                        if (matchesPattern(pattern.substring(patternPointer, end == -1 ? pattern.length() : end),
                                        name.substring(i))) {
                            return true;
                        }
                    }
                }
                else {
                    current = (pattern.charAt(patternPointer) ==
                            name.charAt(namePointer));
                }
            }
            if (!current) {
                patternPointer = pattern.indexOf('|', patternPointer);
                if (patternPointer == -1) {
                    return false;
                }
                patternPointer++;
                namePointer = 0;
            }
            else {
                patternPointer++;
                namePointer++;
            }
        }
    }

    /**
     * XORs each char with a key that cycles through five values by position, then interns the
     * result.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int key = 0;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0 :
                    key = 0x55;
                    break;
                case 1 :
                    key = 0x2e;
                    break;
                case 2 :
                    key = 0x1c;
                    break;
                case 3 :
                    key = 0x35;
                    break;
                default :
                    key = 0x4b;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
