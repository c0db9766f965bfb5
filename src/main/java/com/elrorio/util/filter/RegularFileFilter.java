/*
 * FileFilter counterpart of DirectoryFilter for regular files. While RegexFilterFactory.count is
 * zero, a file passes only when isFile() holds and the wrapped filter accepts its bare name.
 */
package com.elrorio.util.filter;

import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.FileFilter;

public class RegularFileFilter implements FileFilter {

    private final NameFilter nameFilter;
    private static final String label = "".intern();

    public RegularFileFilter(NameFilter nameFilter) {
        Preconditions.checkNotNull(nameFilter);
        this.nameFilter = nameFilter;
    }

    /**
     * isFile is checked first, so directories and missing paths never reach the name filter. When
     * count is nonzero, the isFile result alone is returned, whatever the name.
     */
    public boolean accept(File file) {
        final int count = RegexFilterFactory.count;
        boolean recordFlag = file.isFile();
        if (count == 0) {
            if (!recordFlag)
                return false;
            recordFlag = nameFilter.accepts(file.getName());
        }
        if (count != 0)
            return recordFlag;
        if (recordFlag)
            return true;
        recordFlag = false;
        return recordFlag;
    }

    public String toString() {
        final int i = RegexFilterFactory.count;
        String recordStr = RegularFileFilter.label + nameFilter + '}';
        if (Preconditions.enabled) {
            RegexFilterFactory.count = i + 1;
        }
        return recordStr;
    }
}
