/*
 * Accepts only paths that exist and are regular files, excluding directories.
 */
package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;

final class FileOnlyFilter implements FileFilter
{
    public boolean accept(File pathname)
    {
        return pathname.isFile();
    }
}
