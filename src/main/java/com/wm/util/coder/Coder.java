package com.wm.util.coder;

import com.entrust.toolkit.security.provider.Entrust;
import com.wm.util.Streams;
import com.wm.util.Values;

import iaik.security.provider.IAIK;
import iaik.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;

/**
 * Abstract base class for coders of Values structures.
 */
public abstract class Coder 
{
    /**
     * Returns a String containing the Content-Type value associated with 
     * this Coder. 
     * 
     * @return The Content-Type value associated with this coder.
     */
    public abstract String getContentType();

    /**
     * Encode an Values structure into the specified OutputStream.  This 
     * method does not close the OutputStream.
     *
     * @param outs An OutputStream to where the resulting encoded bytes 
     *   are written.
     *
     * @param data The input object containing data to be converted to
     *    a byte array.
     *
     * @throws IOException In the event of an I/O error.
     * @throws InvalidDatatypeException In case of an invalid datatype 
     *  encountered.
     */
    public abstract void encode(OutputStream outs, Values data) 
        throws IOException, InvalidDatatypeException;

    /**
     * Decode the specified InputStream into an Values structure. This
     * method does not close the InputStream.
     *
     * @param ins An InputStream containing tokenized bytes to parse and 
     *   decode into an output object.
     *
     * @return The decoded object.
     * 
     * @throws IOException In the event of an I/O error.
     * @throws InvalidDatatypeException In case of an invalid datatype 
     *  encountered.
     */
    public abstract Values decode(InputStream ins) 
        throws IOException, InvalidDatatypeException;

    /**
     * Encode the specified Values structure and return the resulting
     * bytes.
     *
     * @param data The object containing data to be converted to
     *    a byte array.
     *
     * @return A byte array containing bytes which represent the 
     *   contents of 'data'.
     * @throws IOException In the event of an I/O error.
     */
    public byte [] encodeToBytes(Values data) throws IOException
    {
        // Compiles without declaring InvalidDatatypeException, so that exception must be an
        // IOException or unchecked, and it reaches callers unchanged.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        encode(os, data);
        return os.toByteArray();
    }

    /**
     * Decode the specified byte array and return an Values structure.
     *
     * @param bytes A sequence of bytes to parse and decode into an 
     *   object.
     *
     * @return The decoded object.
     * 
     * @throws IOException In the event of an I/O error.
     */
    public Values decodeFromBytes(byte [] bytes) throws IOException 
    {
        // A null array makes the ByteArrayInputStream constructor throw NullPointerException
        // before decode runs.
        return decode(new ByteArrayInputStream(bytes));
    }

    /**
     * Write the specified Values structure to the specified file.
     *
     * @param file The file to which the object should be written.
     * @param data The object to write.
     * @throws IOException In the event of an I/O error.
     */
    public void writeToFile(File file, Values data) throws IOException
    {
        // Opening the stream creates or truncates the file, so an encode that throws leaves it
        // empty or partly written.
        OutputStream w = new BufferedOutputStream(new FileOutputStream(file));
        encode(w, data);
        w.flush();
        w.close();
    }

    /**
     * Read and decode the specified file into an Values structure.
     *
     * @param file The file to read.
     * @return The decoded object.
     * @throws IOException In the event of an I/O error.
     */
    public Values readFromFile(File file) throws IOException
    {
        Values retval = null;
        InputStream fis = null;
        
        // Checked first so the message carries the canonical path; getCanonicalPath can itself
        // throw IOException.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getCanonicalPath());
        }

        try {
            fis = new BufferedInputStream(new FileInputStream(file));
            retval = decode(fis);
        } finally {
            // Close failures are swallowed, so they never replace an exception from decode and are
            // ignored after a successful decode.
            try {
                if (fis != null) {
                    fis.close();
                }
            }catch (Exception e) {}
        }
        return retval;
    }

    // equivalences for our old classes, to their new locations.  
    static Values equiv;
    static {
        // Each row pairs an old class name with its replacement. getEquiv applies one mapping only
        // and never chains entries.
        Object o[][] = {
            { "watt.util.Values", "com.wm.util.Values" },
            { "watt.util.Table",  "com.wm.util.Table"  },

            // old location of the Values class, needs translation here:
            { "com.wm.app.b2b.util.CValues",  "com.wm.util.Values" },

            // renamed SAP adapter classes, need translation here...
            { "com.wm.adapter.sap.idoc.IDocSegment",         "com.wm.adapter.sap.idoc.IDataSegment" },
            { "com.wm.adapter.sap.idoc.IDocDocument",        "com.wm.adapter.sap.idoc.IDataDocument" },
            { "com.wm.adapter.sap.idoc.IDocDocumentList",     "com.wm.adapter.sap.idoc.IDataDocumentList" },
        };
        equiv = new Values(o);

        // Register the Entrust and IAIK security providers if not yet present.
        if (Security.getProvider(new Entrust().getName()) == null)
            Security.addProvider(new Entrust());
        // The lookup by name stops a class load from adding a second instance. Added providers go
        // to the end of the preference list.
        if (Security.getProvider(new IAIK().getName()) == null)
            Security.addProvider(new IAIK());
        // This static setting is shared with every other user of iaik.utils.Util and is set again
        // whenever this class loads.
        Util.setEncoding("ISO8859_1");
    }

    // return equivalence name.  
    // Returns original name if no equivalence found
    static String getEquiv(String cname)
    {
        String other;
        // For example, "watt.util.Table" gives "com.wm.util.Table", while an unmapped name comes
        // back as passed.
        return (other = (String)equiv.get(cname)) != null ? other : cname;
    }

    /**
     * Read all available bytes of the given InputStream into a byte []. 
     * 
     * @param in InputStream to read
     * @throws IOException In the event of an I/O error.
     */
    public static byte[] readFully(InputStream in) throws IOException
    {
        return Streams.readFully(in);
    }
}
