/*
 * Stores named Values in one file. put encodes with RPCBinCoder2 and keeps the bytes in the items
 * map; get decodes them on each call, so each caller gets a new Values. Every put and remove
 * rewrites the whole file through save, and the methods that touch items are synchronized on this
 * object.
 */
package com.wm.util.queue;

import com.wm.util.Values;
import com.wm.util.coder.RPCBinCoder2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A ValuesHash kept in one file. Each Values is held RPCBinCoder2-encoded; the file is rewritten
 * on every change (into a temporary file renamed over it) as an entry count followed by
 * key and encoded bytes per entry. create loads the file's existing content.
 */
public class FSValuesHash implements ValuesHash {

    File file;
    Map items = new LinkedHashMap();	// key -> encoded bytes, in insertion order

    FSValuesHash(File file) {
	this.file = file;
    }

    public static FSValuesHash create(File dir, String name) throws IOException {
	FSValuesHash vh = new FSValuesHash(new File(dir, name));
	if (vh.file.exists()) {
	    DataInputStream in = new DataInputStream(
		new BufferedInputStream(new FileInputStream(vh.file)));
	    try {
		// Keys are read with readUTF, matching writeUTF in save; a count of zero or less loads
		// nothing, and a file cut short fails with IOException.
		for (int n = in.readInt(); n > 0; n--) {
		    String key = in.readUTF();
		    byte[] b = new byte[in.readInt()];
		    in.readFully(b);
		    vh.items.put(key, b);
		}
	    } catch (EOFException e) {
		throw new IOException("truncated values file " + vh.file);
	    } finally {
		in.close();
	    }
	}
	return vh;
    }

    public synchronized Values get(String key) throws ValuesHashException {
	byte[] b = (byte[]) items.get(key);
	try {
	    return b == null ? null : new RPCBinCoder2().decodeFromBytes(b);
	} catch (IOException e) {
	    throw new ValuesHashException(e);
	}
    }

    public synchronized void put(String key, Values data) throws ValuesHashException {
	byte[] b;
	try {
	    RPCBinCoder2 coder = new RPCBinCoder2();
	    // Unknown types make put fail here, before the map changes, instead of being stored as
	    // their toString().
	    coder.setEncodeUnkAsString(false);
	    b = coder.encodeToBytes(data);
	} catch (IOException e) {
	    throw new ValuesHashException(e);
	}
	Object old = items.put(key, b);
	try {
	    save();
	} catch (IOException e) {
	    // A failed save puts the previous bytes back, or drops a new key, so the map is as it was
	    // before the call.
	    if (old == null)
		items.remove(key);
	    else
		items.put(key, old);
	    throw new ValuesHashException(e);
	}
    }

    public synchronized boolean remove(String key) throws ValuesHashException {
	// Stored values are never null, so null here means the key was absent and the file is not
	// rewritten.
	if (items.remove(key) == null)
	    return false;
	try {
	    save();
	} catch (IOException e) {
	    throw new ValuesHashException(e);
	}
	return true;
    }

    public void close() throws IOException {
    }

    private void save() throws IOException {
	// The content is written in full to a file beside the target and only then moved over it;
	// writeUTF limits each key to 65535 encoded bytes.
	File tmp = new File(file.getPath() + ".tmp");
	DataOutputStream out = new DataOutputStream(
	    new BufferedOutputStream(new FileOutputStream(tmp)));
	try {
	    out.writeInt(items.size());
	    for (Iterator it = items.entrySet().iterator(); it.hasNext(); ) {
		Map.Entry e = (Map.Entry) it.next();
		byte[] b = (byte[]) e.getValue();
		out.writeUTF((String) e.getKey());
		out.writeInt(b.length);
		out.write(b);
	    }
	} finally {
	    // Closing before the move ensures the buffered bytes are in tmp when it replaces the file.
	    out.close();
	}
	Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
