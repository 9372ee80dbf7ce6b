/*
 * Keeps a process-wide list of AuthenticationHandlerFactory objects ordered by weight, and for an
 * HTTP authentication header picks the first factory that says it can process it, then asks that
 * factory to create a handler. Registration, removal and listing lock the shared Vector, which the
 * static initializer creates on class load. Lookups walk the list from highest weight to lowest,
 * so a heavier factory wins over a lighter one that accepts the same header.
 */
package com.wm.net;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The HttpAuthManager implements the mechanism for getting the appropriate
 * AuthenticationHandler to process an HTTP server authentication response.
 */
public class HttpAuthManager {

    static Vector gListeners;

    static {
        init();
   	}
    
    /**
     * Creates the list only when it is absent, so a repeated call keeps existing registrations.
     */
    static void init() {
    	if (gListeners == null)
    		gListeners = new Vector();
	}
    /**
     * Inserts before the first factory of lower weight, keeping the list sorted by descending
     * weight, with ties placed after existing equal-weight entries. For example, with weights [5,
     * 3], adding 4 stops at index 1 and gives [5, 4, 3], while adding 3 runs off the end and
     * appends. A factory whose weight and name both match an existing entry is not added but still
     * reports true; only a null factory returns false.
     */
    public static boolean registerHandlerFactory(AuthenticationHandlerFactory fac)
    {
    	if (fac == null)
        	return(false);
        	
        int         index = 0;
        int         size = -1;
        int         wt = 0;

        wt = fac.getWeight();

        synchronized (gListeners)
        {
            size = gListeners.size();

            if (size == 0)
            {
                // the list is empty. Add it.
                gListeners.insertElementAt(fac, index);
            }
            else
            {
                index = size;

                for (int i = 0; i < size; i++)
                {
                    AuthenticationHandlerFactory  listener = 
                        (AuthenticationHandlerFactory) gListeners.elementAt(i);
                        
                    if (wt == listener.getWeight())
                    {
                        // we have two handlers with the same weight.
                        // Register this only if it has a unique name.
                        if (fac.getName().equals(listener.getName()))
                            return true;
                            
                        // different name.
                        // we will eventually add it to the end of the list.
                        continue;                            
                    }
                    else if (wt > listener.getWeight())
                    {
                        // insert it here.
                        index = i;
                        break;
                    }
                }
                gListeners.insertElementAt(fac, index);
            }
        }
        return(true);  
    }
	
    /**
     * Removes only the first factory with the given name; a null name counts as success, while a
     * name not in the list returns false.
     */
    public static boolean unregisterHandlerFactory(String name)
    {
    	if (name == null)
    		return(true);

        int         size = -1;
        synchronized (gListeners)
        {
            size = gListeners.size();
            for (int i = 0; i < size; i++)
            {
                AuthenticationHandlerFactory  listener = 
                    (AuthenticationHandlerFactory) gListeners.elementAt(i);
                    
               	if (name.equals(listener.getName()))
               	{
               		gListeners.removeElementAt(i);
                	return(true);    
                }
            }
        }
        return(false);
   	}
   	
    static String [] listListeners()
    {
    	String []	names = null;
        int         size = -1;
        synchronized (gListeners)
        {
            size = gListeners.size();
            names = new String[size];
            for (int i = 0; i < size; i++)
            {
                AuthenticationHandlerFactory  fac = 
                    (AuthenticationHandlerFactory) gListeners.elementAt(i);
	           names[i] = fac.getName();
            }
        }
        return(names);
	}

    /**
     * Returns null when the header is null or no factory accepts it; otherwise it returns whatever
     * the chosen factory's create produces.
     */
    static AuthenticationHandler getAuthHandler(String authHdr) {
    	AuthenticationHandlerFactory 	fac = findAuthHandlerFactory(authHdr);
    	return fac == null? null : fac.create();
   	}

    static boolean hasAuthHandler(String authHdr) {
    	return findAuthHandlerFactory(authHdr) != null ? true : false;
   	}

	
	private static AuthenticationHandlerFactory
			findAuthHandlerFactory(String authHdr) 
	{
		AuthenticationHandlerFactory returnFactory = null;
		if (authHdr != null) 
		{
			Enumeration e = gListeners.elements();
			AuthenticationHandlerFactory fac;
			while (e.hasMoreElements()) 
			{
				fac = (AuthenticationHandlerFactory) e.nextElement();
				// The first match wins, so the order kept by registerHandlerFactory decides which
				// factory handles a header that several of them can process.
				if (fac.canProcess(authHdr)) {
	    	        returnFactory = fac;
    		      	break;
				}
	        }
    	}
        return returnFactory;
   	}
}
