package com.wm.util.coder;

import com.entrust.toolkit.security.provider.Entrust;
import com.wm.data.IData;

import iaik.security.provider.IAIK;
import iaik.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.Hashtable;

/**
 * Abstract base class for IDataCoder.
 */
public abstract class IDataCoder 
{
    /**
     * Encode an IData structure into the specified OutputStream.  This 
     * method does not close the OutputStream.
     *
     * @param outs An OutputStream to which the resulting encoded bytes 
     *   are written.
     *
     * @param data The input object containing data to be converted to 
     *    a byte array.
     *
     * @throws IOException In the event of an I/O error.
     * @throws InvalidDatatypeException In case of an invalid datatype 
     *   encountered.
     */
    public abstract void encode(OutputStream outs, IData data)
        throws IOException, InvalidDatatypeException;

    /**
     * Decode the specified InputStream into an IData structure. This
     * method does not close the InputStream.
     *
     * @param ins An InputStream containing tokenized bytes to parse and 
     *   decode into an output object.
     *
     * @return The decoded object.
     * 
     * @throws IOException In the event of an I/O error.
     * @throws InvalidDatatypeException In case of an invalid datatype 
     *   encountered.
     */
    public abstract IData decode(InputStream ins)
        throws IOException, InvalidDatatypeException;


    /**
     * Returns a String containing the Content-Type value associated
     * with this Coder.
     *
     * @return A String containing the Content-Type value.
     */
    public abstract String getContentType();

    /**
     * Encode the specified IData structure and return the resulting
     * bytes.
     *
     * @param data The object containing data to be converted to 
     *    a byte array.
     *
     * @return A byte array containing bytes which represent the contents 
     *   of 'data'.
     * 
     * @throws IOException In the event of an I/O error.
     */
    public byte [] encodeToBytes(IData data) throws IOException
    {
        // Compiles without declaring InvalidDatatypeException, so that exception is an IOException
        // or unchecked and propagates as is.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        encode(os, data);
        return os.toByteArray();
    }

    /**
     * Decode the specified byte array and return an IData structure.
     *
     * @param bytes A sequence of bytes to parse and decode into an object.
     *
     * @return The decoded object.
     * 
     * @throws IOException In the event of an I/O error.
     */
    public IData decodeFromBytes(byte [] bytes) throws IOException 
    {
        return decode(new ByteArrayInputStream(bytes));
    }


    /**
     * Write the specified IData structure to the specified file.
     *
     * @param file The file to which the object should be written.
     * @param data The object to write.
     * @throws IOException In the event of an I/O error.
     */
    public void writeToFile(File file, IData data) throws IOException
    {
        // The file is created or truncated before encoding, so a failed encode leaves it empty or
        // partial.
        OutputStream w = new BufferedOutputStream(new FileOutputStream(file));
        encode(w, data);
        w.flush();
        w.close();
    }

    /**
     * Read and decode the specified file into an IData structure.
     *
     * @param file The file to read.
     * @return The decoded object.
     * @throws IOException In the event of an I/O error.
     */
    public IData readFromFile(File file) throws IOException
    {
        IData retval = null;
        InputStream fis = null;
        // If the FileInputStream constructor throws, fis stays null and the close below throws
        // NullPointerException. The catch swallows it, so the open failure propagates. A missing
        // file surfaces as FileNotFoundException from that constructor.
        try {
            fis = new BufferedInputStream(new FileInputStream(file));
            retval = decode(fis);
        } finally {
            try {
                fis.close();
            }catch (Exception e) {}
        }
        return retval;
    }

    // equivalences for our old classes we want to use instead 
    static Hashtable equiv = new Hashtable(10);
    static {
        // One mapping step only. A replacement name is never looked up again.
        equiv.put( 
            "com.wm.app.b2b.services.CValues", "com.wm.data.BasicData");

        // renamed SAP adapter classes, need translation here...
        equiv.put("com.wm.adapter.sap.idoc.IDocSegment",
            "com.wm.adapter.sap.idoc.IDataSegment");
        equiv.put("com.wm.adapter.sap.idoc.IDocDocument",
            "com.wm.adapter.sap.idoc.IDataDocument");
        equiv.put("com.wm.adapter.sap.idoc.IDocDocumentList",
            "com.wm.adapter.sap.idoc.IDataDocumentList");

        // Register the Entrust and IAIK security providers if not yet present.
        if (Security.getProvider(new Entrust().getName()) == null)
            Security.addProvider(new Entrust());    
        // The lookup by name keeps repeated registration out. Added providers rank after those
        // already installed.
        if (Security.getProvider(new IAIK().getName()) == null)
            Security.addProvider(new IAIK());
    	// This static setting is shared with every other user of iaik.utils.Util.
    	Util.setEncoding("ISO8859_1");
    }

    // return equivalence name.  
    // Returns original name if no equivalence found
    static String getEquiv(String cname)
    {
        String other;
        // Hashtable.get throws NullPointerException for a null name. An unmapped name is returned
        // unchanged.
        return (other = (String)equiv.get(cname)) != null ? other : cname;
    }
}
