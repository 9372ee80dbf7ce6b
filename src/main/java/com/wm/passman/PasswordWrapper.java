/*
 * Holds a password object together with the id of the encryptor tied to it, and the id may be
 * null. equals counts two wrappers as equal only when both their ids and their objects match, with
 * null matching only null. getAsData and setFromData convert to and from an IData record under the
 * keys "encryptorId" and "password". The inner Mem class is used as the record type.
 */
package com.wm.passman;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.util.data.MemData;
import com.wm.util.data.Objects;

public class PasswordWrapper implements IDataPortable 
{
    private static final String ENC_ID_KEY = "encryptorId";   // field name for id
    private static final String PW_KEY = "password";          // field name for object

    Object   _pwObj;
    String   _encryptorId;

    // no-arg constructor
    public PasswordWrapper ()
    {
        _pwObj = null;
        _encryptorId = null;
    }
    
    // construct with object and ID
    public PasswordWrapper (Object inObj, 
                            String inCode   /* can be null */)
    {
        _pwObj = inObj;
        _encryptorId = inCode;
    }

    public Object getObject ()
    {
        return (_pwObj);
    }

    public String getEncryptionCode ()
    {
        return (_encryptorId);
    }
    
    // same encryption code and password object
    public boolean equals (Object inObj)
    {
        boolean rc = false;

        if (inObj instanceof PasswordWrapper)
        {
            PasswordWrapper inPw = (PasswordWrapper) inObj;
            
            // could be null
            String myEnc = this.getEncryptionCode ();
            String otherEnc = inPw.getEncryptionCode ();

            // could be actual objects or classes like String
            Object myObj = this.getObject ();
            Object otherObj = inPw.getObject ();
                    
            // we either have two nulls or two non-nulls
            if ((myEnc == null) && (otherEnc == null))
                rc = compareObjects (myObj, otherObj);
            else if (myEnc != null && otherEnc != null)
                if (myEnc.equals (otherEnc))
                    rc = compareObjects (myObj, otherObj);
        }

        return (rc);
    }

    /**
     * Null-aware equality: true for two nulls, false when only one is null, and otherwise the
     * first object's equals decides.
     */
    private boolean compareObjects (Object inFirst, Object inSecond)
    {
        boolean rc = false;

        // both null
        if ((inFirst == null) && (inSecond == null))
            rc = true;
        
        // both non-null
        else if ((inFirst != null) && (inSecond != null))
            rc = inFirst.equals (inSecond);

        return (rc);
    }

    /**
     * Appends a three-line description that includes the password object's toString; a null buffer
     * is ignored.
     */
    public void dump (StringBuffer inBuff)
    {
        if (inBuff != null)
        {
            inBuff.append ("Dumping password wrapper:\n");
            inBuff.append ("...encryptor id: " + _encryptorId + "\n");
            if (_pwObj == null)
                inBuff.append ("...password object is NULL!\n");
            else
                inBuff.append ("...password object: " + _pwObj + "\n");
        }
    }
    
    // ------------------------------------------------------------------------
    //
    // Implementation of IDataPortable methods
    //
    // ------------------------------------------------------------------------
    
    public IData getAsData()
    {
        // Mem is an inner class of this wrapper, so each record built here keeps a reference to
        // this instance.
        IData data = new Mem();
        IDataCursor cursor = data.getCursor();
        
        // encryptor ID
        cursor.insertAfter (ENC_ID_KEY, _encryptorId);

        // password object
        cursor.insertAfter (PW_KEY, _pwObj);
            
        cursor.destroy();
        return data;

    }

    public void setFromData( IData data )
    {
        // Each key is read only if it is present; a missing key leaves the current field
        // unchanged, and a null data argument fails here.
        IDataCursor cursor = data.getCursor ();

        // The value is cast to String, so any other type stored under this key throws
        // ClassCastException.
        if (cursor.first (ENC_ID_KEY))
            _encryptorId = (String) cursor.getValue ();

        if (cursor.first (PW_KEY))
            _pwObj = cursor.getValue ();
        
        cursor.destroy ();
    }
    
    // ------------------------------------------------------------------------
    //
    // Inner classes
    //
    // ------------------------------------------------------------------------

    class Mem extends MemData {
        public Mem(){
            super();
        }
        
        public MemData newInstance() {
            return new Mem();
        }
        
        public IData create() {
            return new Mem();
        }
        
        /**
         * Equal to any IData that Objects.dataCompare reports as matching, not just to another
         * Mem.
         */
        public boolean equals(Object o){
            return (o instanceof IData) ? Objects.dataCompare( this, (IData)o ) : false;
        }
    }
    
}
