package com.wm.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public class Files
{
	/**
	 * Copies an existing file to the same path with ".bak" added, replacing an older backup.
	 * A missing file is left alone.
	 */
	public static void backup(File inFile) throws IOException
	{
		if (inFile.exists())
		{
			java.nio.file.Files.copy(inFile.toPath(), new File(inFile.getPath() + ".bak").toPath(),
			                         StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
