/*
 * Accepts only paths that exist and are directories, for directory listings.
 */
package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter
{
    public boolean accept(File pathname)
    {
        return pathname.isDirectory();
    }
}
