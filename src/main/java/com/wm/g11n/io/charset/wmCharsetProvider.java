package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.RWLock;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * wmCharsetProvider.java
 * 
 * Provides the charsets described by ".wmb" mapping files.
 **/
public class wmCharsetProvider extends CharsetProvider {
	/**
	 * <code>MAPPINGDIR</code> default directory in which this class searches
	 * for ".wmb" files
	 */
	public final static String MAPPINGDIR = "data/mappings";

	/**
	 * <code>m_IndexLock</code> synchronization lock on indexing.
	 */
	private static RWLock m_IndexLock = new RWLock();

	/**
	 * <code>m_Charsets</code> the list of all Charsets this provider
	 * currently has. Keys are charset names, values are wmCharset objects
	 */
	private static Hashtable m_Charsets = new Hashtable();

	static {
		// The index is built when the class loads, before any lookup.
		scanForCharsets();
	}

	/**
	 * Creates a new <code>wmCharsetProvider</code> instance.
	 * 
	 * 
	 */
	public wmCharsetProvider() {
	}

	// utility function to tweak the names for this provider
	private static String formatName(String s) {
		// Example: "abc" becomes "WM_ABC".
		String ret = "WM_" + s;
		return ret.toUpperCase();
	}

	/**
	 * <code>scanForCharsets</code> causes a re-index of available charsets.
	 * THIS CLOBBERS ALL CURRENT CHARSETS.
	 * 
	 */
	public static final void scanForCharsets() {
		try {
			// The table is replaced before scanning. An exception part way through leaves only the
			// charsets found so far.
			m_Charsets = new Hashtable();
			// Every MAPPINGDIR resource on the class path is scanned, both directories and jars.
			Enumeration e = Class.forName(
					"com.wm.g11n.io.charset.wmCharsetProvider")
					.getClassLoader().getResources(MAPPINGDIR);
			while (e.hasMoreElements()) {
				URL u = (URL) e.nextElement();
				if (u.getProtocol().equals("file")) {
					indexDirectory(u.getPath());
				} else if (u.getProtocol().equals("jar")) {
					ZipFile jf = ((JarURLConnection) u.openConnection())
							.getJarFile();
					// Example: "jar:file:/x/a.jar!/data/mappings" gives "jar:file:/x/a.jar!".
					// Entry paths are appended after a "/".
					String sURL = u.toString().substring(
							0,
							u.toString().lastIndexOf("!") + 1);
					indexJar(jf, sURL, true);
				}
			}
		} catch (Exception e) {
			if (DEBUG.VALUE())
				e.printStackTrace();
		}

	}

	/**
	 * <code>charsetForName</code> Returns a <code>Charset</code> object
	 * matching the provided name. This provider automatically will prepend
	 * "WM_" in uppercase on all names. If wmCharsetProvider does not understand
	 * the supplied name, it will return null.
	 * 
	 * 
	 * @param s a <code>String</code> name of charset to return.
	 * @return a <code>Charset</code> the built object, null if unsupported
	 *         name.
	 */
	public Charset charsetForName(String s) {
		// names are matched in upper case, with WM_ on the front
		String s1 = s.toUpperCase();
		// Lookup ignores case and the prefix is optional: "abc" and "wm_abc" both find "WM_ABC". A
		// null name throws NullPointerException.
		String prefix = "WM_".toUpperCase();
		if (!s1.startsWith(prefix)) {
			s1 = prefix + s1;
		}
		DEBUG.println("wmCharsetProvider: charsetForName: "+s+" "+m_Charsets.containsKey(s1));
		return ((Charset) m_Charsets.get(s1));
	}

	/**
	 * <code>charsets</code> returns an Iterator to complete list of all
	 * supported charset.
	 * 
	 * 
	 * @return <code>Iterator</code>
	 */
	public Iterator charsets() {
		return (m_Charsets.values().iterator());
	}

	/**
	 * <code>indexJar</code> indexes the provided jar or zip file
	 * 
	 * 
	 * @param jf The jar or zip file
	 * @param sPrefix the desired prefix to be prepended to the "location"
	 * @param bMappingsOnly a <code>boolean</code> true= only index
	 *            directory MAPPINGDIR within jarfile
	 */
	protected static final void indexJar(ZipFile jf, String sPrefix,
			boolean bMappingsOnly) {
		Enumeration e = jf.entries();
		while (e.hasMoreElements()) {
			String s = ((ZipEntry) e.nextElement()).getName();
			// Names shorter than four characters fail regionMatches with a negative offset and are
			// skipped.
			if ((s.regionMatches(true, s.length() - 4, ".wmb", 0, 4) == false)
					|| ((bMappingsOnly == true) && (s
							.startsWith(MAPPINGDIR) == false))) {
				continue;
			} else {
				// No slash gives -1, so the name starts at 0. Example: "data/mappings/abc.wmb" is
				// registered as "WM_ABC".
				int i = s.lastIndexOf("/");
				if (i > 0)
					i++;
				else
					i = 0;
				String sName = s.substring(0, s.length() - 4);
				sName = formatName(sName.substring(i, sName.length()));
				wmCharset cs = new wmCharset(sName, sPrefix + "/" + s);
				// The first file found for a name wins, and later duplicates are ignored.
				if (m_Charsets.containsKey(sName) == false) {
					m_Charsets.put(sName, cs);
				}
			}
		}
	}

	/**
	 * <code>indexDirectory</code> indexes the provided directory
	 * 
	 * 
	 * @param sDir a canonical directory name to scan on
	 */
	protected static final void indexDirectory(String sDir) {
		// The URL path is percent-encoded. decode restores characters such as spaces, and also
		// turns "+" into a space.
		indexDirectoryImpl(
				URLDecoder.decode(sDir),
				true);
	}

	/**
	 * <code>indexDirectoryImpl</code> internal indexer
	 * 
	 * 
	 * @param sDir a <code>String</code> directory to scan
	 * @param bObtainLock true, hold the index write lock while scanning
	 */
	protected static final void indexDirectoryImpl(String sDir,
			boolean bObtainLock) {
		try {
			TreeSet tsJarFiles = new TreeSet();
			TreeSet tsDirs = new TreeSet();
			if ((sDir == null) || (sDir.length() == 0))
				return;
			// Only the top-level call takes the write lock. Recursive calls pass false and run
			// under it.
			if (bObtainLock)
				m_IndexLock.writeRequest();
			File f = new File(sDir);
			// list() returns null for a path that is not a readable directory. The resulting
			// exception is caught below.
			String[] sList = f.list();
			for (int i = 0; i < sList.length; i++) {
				File fk = new File(sDir + "/" + sList[i]);
				String sName = fk.getName();
				if (fk.isDirectory() == true) {
					tsDirs.add(sName);
					continue;
				}
				if (sName.regionMatches(true, sName.length() - 4, ".jar", 0, 4)
						|| sName.regionMatches(true, sName.length() - 4,
								".zip", 0, 4)) {
					tsJarFiles.add(sName);
					continue;
				}
				if (sName.regionMatches(true, sName.length() - 4, ".wmb", 0, 4)) {
					String sTrim = sName.substring(0, sName.length() - 4);
					String sPath = sDir + "/" + sName;
					String sCSName = formatName(sTrim);
					wmCharset wm = new wmCharset(sCSName, "file:" + sPath);
					if (m_Charsets.containsKey(sCSName) == false) {
						m_Charsets.put(sCSName, wm);
					}
				}
			}
			// Loose .wmb files in this directory are indexed first, then jars and zips, then
			// subdirectories, each in sorted order. Because the first file wins, this order
			// decides which file backs a duplicated name.
			for (Iterator ii = tsJarFiles.iterator(); ii.hasNext();) {
				String sJar = (String) ii.next();
				ZipFile jf = new ZipFile(sDir + "/" + sJar);
				// Jars found here are indexed in full, not only under MAPPINGDIR.
				indexJar(jf, "jar:file:" + sDir + "/" + sJar
						+ "!", false);
			}
			// now we have continue recursive through sub directories
			for (Iterator ii = tsDirs.iterator(); ii.hasNext();) {
				indexDirectoryImpl(
						sDir + "/" + (String) ii.next(),
						false);
			}
		} catch (Exception e) {
			// Any error silently ends the scan of this directory. The finally block still releases
			// the lock.
			return;
		} finally {
			if (bObtainLock)
				m_IndexLock.writeDone();
		}

	}

} // wmCharsetProvider
