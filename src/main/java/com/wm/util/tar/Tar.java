/*
 * Command-line tar tool that archives a directory's contents into a tar file, optionally
 * gzip-compressed, or lists and extracts such an archive. main turns the flags into a mode and
 * calls create or extract. create walks the directory tree depth-first through addFile, writing
 * each directory's entry before its children and each file's entry followed by its bytes. extract
 * reads the entries in order, checks that each resolved path stays under the target, and creates
 * the directories and files there.
 */
package com.wm.util.tar;

import com.wm.util.LocalizedIOException;
import com.wm.util.tar.resources.TarExceptionBundle;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Tar {
    static String sep = File.separator;
    
    static final char CREATE = 'c';
    static final char EXTRACT = 'x';
    static final char TEST = 't';

    /**
     * Filled on first need by loadClassByName and reused for every later localized error.
     */
    static Class cachedTarExceptionBundleClass;

    public static void main (String[] args) throws IOException {
  	char mode = CREATE;
	String dir = ".";
	String tar = "default.tar";
	String prefix = null;
	boolean compress = false;
	boolean verbose = false;
	// Counts positional arguments: the first names the archive and each later one replaces the
	// directory, so with 'a.tar d1 d2' the directory d2 is used.
	int index = 0;
	for (int i=0; i<args.length; i++) {
	    if (args[i].equals("-x")) {
		mode = EXTRACT;
	    } else if (args[i].equals("-c")) {
		mode = CREATE;
	    } else if (args[i].equals("-t")) {
		mode = TEST;
	    } else if (args[i].equals("-p") && i<args.length - 1) {
		prefix = args[++i];
	    } else if (args[i].equals("-v")) {
		verbose = true;
	    } else if (args[i].equals("-z")) {
		compress = true;
	    } else {
		if (index == 0) {
		    tar = args[i];
		} else {
		    dir = args[i];
		}
		index++;
	    }
	}

	switch (mode) {
	case CREATE:
	    create(tar, dir, prefix, verbose, compress);
	    break;
 	case EXTRACT:
 	    extract(tar, dir, verbose, compress, true);
 	    break;
 	// Test mode reads every entry without writing files, so it shows names only when -v is also
 	// given.
 	default:
 	    extract(tar, dir, verbose, compress, false);
 	    break;
	}
    }

    public static void create (String tar, String dir, String prefix, boolean verbose, boolean compress)
	throws IOException {

	File d = new File(dir);

	// Both checks run before the archive is opened, so a bad directory leaves no output file
	// behind.
	if (!d.exists()) throw new LocalizedIOException((cachedTarExceptionBundleClass==null?(cachedTarExceptionBundleClass=loadClassByName("com.wm.util.tar.resources.TarExceptionBundle")):cachedTarExceptionBundleClass), TarExceptionBundle.TARGET_1, "");

	if (!d.isDirectory()) throw new LocalizedIOException((cachedTarExceptionBundleClass==null?(cachedTarExceptionBundleClass=loadClassByName("com.wm.util.tar.resources.TarExceptionBundle")):cachedTarExceptionBundleClass), TarExceptionBundle.TARGET_2, "");

	TarOutputStream to;

	if (compress) {
	    to = new TarOutputStream(new GZIPOutputStream
				     (new FileOutputStream(tar)));
	} else {
	    to = new TarOutputStream(new FileOutputStream(tar));
	}

	// Only the directory's children are added, so the directory's own name never appears in entry
	// names; the prefix, when given, stands in its place. The archive itself is left out.
	File archive = new File(tar).getCanonicalFile();
	String[] list = d.list();
	for (int i=0; i<list.length; i++) {
	    addFile(new File(d.getAbsolutePath(), list[i]), prefix, to, verbose, archive);
	}
	to.close();
    }
    
    // add a tar entry for the file.  Recurse if it is a directory.
    private static void addFile (File f, String base, TarOutputStream to, boolean verbose, File archive)
	throws IOException {

	// Canonical comparison catches the archive even when it lies inside the tree being archived,
	// as in 'tar out.tar .'.
	if (f.getCanonicalFile().equals(archive)) return;

	String name = f.getName().replace('\\', '/');

	// Names nest by parent: with prefix 'p', file b in directory a becomes 'p/a/b', and without a
	// prefix it is 'a/b'.
	String bname = (base != null) ? base + "/" + name : name;

	if (verbose) System.out.println(bname);

	if (!f.isDirectory()) {
	    TarEntry te = new TarEntry(bname);
	    te.setSize(f.length());
	    te.setMTime(f.lastModified());
	    FileInputStream fi = new FileInputStream(f);
	    // The size is fixed in the header before copying, and reading stops at that many bytes. A
	    // file that grows meanwhile is cut to its header size, while one that shrinks fails with
	    // EOFException.
	    long toRead = te.getSize();
	    byte data[] = new byte[8192];
	    to.putNextEntry(te);
	    while (toRead > 0) {
		int read = fi.read(data, 0, (int) Math.min(toRead, data.length));
		if (read < 0) throw new EOFException("File shrank while read: " + f);
		to.write(data, 0, read);
		toRead -= read;
	    }
	    fi.close();
	    to.closeEntry();
	    return;
	}

	String[] list = f.list();
	// The trailing slash marks a directory name, and the entry is written before the children so
	// extraction meets the directory first.
	TarEntry te = new TarEntry(bname + "/");
	// type flag '5': directory entry
	te.setTypeFlag(53);
	te.setMTime(f.lastModified());
	to.putNextEntry(te);
	to.closeEntry();
	// list is null when the directory cannot be listed; its entry stays in the archive but has no
	// children.
	if (list != null) {
	    for (int i=0; i<list.length; i++) {
		File nf = new File(f.getAbsolutePath(), list[i]);
		addFile(nf, bname, to, verbose, archive);
	    }
	}
    }

    public static void extract (String tar, String target, boolean verbose, 
				boolean decompress, boolean extract)
	throws IOException {
	File f;

	File d = new File(target);
	// A missing target is created up front, even in test mode.
	if (!d.exists()) d.mkdirs();
	if (!d.isDirectory()) {
	    throw new LocalizedIOException((cachedTarExceptionBundleClass == null) ? (cachedTarExceptionBundleClass=loadClassByName("com.wm.util.tar.resources.TarExceptionBundle")) : cachedTarExceptionBundleClass, TarExceptionBundle.TARGET_3, "");
	}

	TarInputStream ti;

	if (decompress) {
	    ti = new TarInputStream(new GZIPInputStream
				    (new FileInputStream(tar)));
	} else {
	    ti = new TarInputStream (new FileInputStream(tar));
	}

	TarEntry entry;
	while((entry = ti.nextEntry()) != null) {
	    if (verbose) 
		System.out.println (entry.getFullName());
	    if (extract) {
		// Entries that carry a prefix are placed under target/prefix/name.
		String p = entry.getPrefix();
		if (p != null && p.length() > 0) {
		    f = new File(target + sep + p + sep + entry.getName());
		} else {
		    f = new File(target, entry.getName());
		}
		if (!isInside(d, f)) {
		    ti.close();
		    throw new IOException("Entry is outside of the target directory: " + entry.getFullName());
		}
		// type flag '5': directory entry
		if (entry.getTypeFlag() == 53) {
		    f.mkdirs();
		    continue;
		}
		// An archive need not hold an entry for each directory of its files.
		f.getParentFile().mkdirs();
		FileOutputStream fo = new FileOutputStream(f);
		int read;
		while ((read = ti.read()) != -1) {
		    fo.write(read);
		}
		fo.close();
	    }
	}
	ti.close();
    }
    /**
     * Compares canonical paths, which resolve '..' and links. With base /out, entry '../x' becomes
     * /x and fails. The appended separator keeps /outside from passing as a path under /out.
     */
    private static boolean isInside(File base, File f) throws IOException {
	String b = base.getCanonicalPath();
	String p = f.getCanonicalPath();
	if (p.equals(b)) return true;
	String prefix = b.endsWith(File.separator) ? b : b + File.separator;
	return p.startsWith(prefix);
    }

    /**
     * Turns a missing class into an unchecked error, so the exception-building expressions that
     * call it need no catch.
     */
    static Class loadClassByName(String className) {
	try {
	    return Class.forName(className);
	} catch(ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
}
