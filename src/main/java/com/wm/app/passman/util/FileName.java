package com.wm.app.passman.util;

import java.io.File;

/**
 * Holds a path string with its separators converted to the platform's own separator character.
 */
public class FileName
{
    private String _fileName;

    public FileName(String fileName)
    {
        _fileName = normalize(fileName);
    }

    public String toString()
    {
	return _fileName;
    }

    public static String normalize(String fileName)
    {
        if (fileName == null)
        {
            return fileName;
        }

        // By default forward slashes become backslashes. On a platform whose separator is '/', the
        // pair is swapped, so "a\b" becomes "a/b".
        char from = '/';
        char to = '\\';

        if (File.separatorChar == from)
        {
            from = to;
            to = File.separatorChar;
        }

        return fileName.replace(from, to);
    }
}
