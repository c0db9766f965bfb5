/*
 * Tests JavaFile against a JUnit temporary directory. The first test builds files from a path
 * string and from a parent plus a name, checks the directory flag, the name, the path and the
 * parent, expects IOException from operations that cannot succeed, and checks recursive delete.
 * The second test lists files through a wildcard filter and checks a regex filter against both a
 * JFile and a bare name.
 */
package com.elrorio.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JavaFile;
import com.elrorio.inet.file.RegexFileFilter;
import com.elrorio.inet.file.WildcardFileFilter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaFileTest {

    @TempDir
    Path dir;

    @Test
    void fileAndDirectoryBasics() throws Exception {
        Files.createDirectory(dir.resolve("sub"));
        Files.writeString(dir.resolve("sub/notes.txt"), "x");

        JFile sub = new JavaFile(dir.resolve("sub").toString());
        JFile notes = new JavaFile(sub, "notes.txt");
        assertTrue(sub.isDirectory());
        assertFalse(notes.isDirectory());
        assertEquals("notes.txt", notes.getFilename());
        assertEquals(dir.resolve("sub/notes.txt").toAbsolutePath().toString(), notes.getPath());
        assertEquals(sub.getPath(), notes.getParentFile().getPath());

        // sub still holds notes.txt, so a plain delete of this non-empty directory is expected to
        // fail with IOException.
        assertThrows(IOException.class, sub::delete);
        JFile missing = new JavaFile(dir.resolve("none/sub").toString());
        // The parent directory none does not exist, so both creating sub under it and renaming it
        // throw.
        assertThrows(IOException.class, missing::createNewDirectory);
        assertThrows(IOException.class, () -> missing.renameTo(new JavaFile(dir.resolve("moved").toString())));
        // deleteRecursive on a plain file removes only that file, which leaves sub empty so the
        // plain delete below succeeds.
        notes.deleteRecursive();
        assertFalse(new File(notes.getPath()).exists());
        sub.delete();
        assertFalse(new File(sub.getPath()).exists());
    }

    @Test
    void filtersSelectListedFiles() throws Exception {
        for (String name : new String[] {"a.txt", "b.txt", "c.log", "d1.log"}) {
            Files.writeString(dir.resolve(name), name);
        }
        JFile root = new JavaFile(dir.toString());

        JFile[] texts = root.listFiles(new WildcardFileFilter("*.txt"));
        assertEquals(Arrays.asList("a.txt", "b.txt"),
            Arrays.stream(texts).map(JFile::getFilename).sorted().toList());

        // The pattern needs one letter, one digit and then .log. So d1.log matches, and c.log,
        // which has no digit, does not.
        RegexFileFilter regex = new RegexFileFilter("[a-z]\\d\\.log");
        assertTrue(regex.accepts(new JavaFile(root, "d1.log")));
        assertFalse(regex.accepts("c.log"));
    }
}
