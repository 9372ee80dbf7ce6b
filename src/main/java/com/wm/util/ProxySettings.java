/*
 * Keeps one process-wide set of proxy settings for plain HTTP, secure HTTP and FTP in static
 * fields, read from Config by load and written back by save. Passwords are held as WmSecureString
 * and kept out of Config: load takes any password found there, runs it through oldDecode and
 * clears the property, while save and the setters push passwords to a PasswordManager under
 * per-protocol handles. The manager must be injected through setPasswordManager, which also
 * reloads the stored passwords; until then every store, retrieve or remove only writes a journal
 * info entry, and save writes nothing. addSettingsToPipeline and refreshFromPipeline copy the
 * settings to and from a Values map, sending a mask instead of any password and treating that mask
 * coming back as "leave the password unchanged".
 */
package com.wm.util;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;

public class ProxySettings
{
    /**
     * HTTP proxy host; null means no HTTP proxy, and addSettingsToPipeline skips the whole HTTP
     * group when this is null or blank.
     */
    private static String _httpHost;

    /**
     * Port kept as text; the port getters substitute a default only when this is null.
     */
    private static String _httpPort;

    private static String _httpUser;

    /**
     * Password cache; null means either no password or not yet fetched from the manager, which
     * getHttpProxyPass resolves lazily.
     */
    private static WmSecureString _httpPass;

    private static String _secureHttpHost;

    private static String _secureHttpPort;

    private static String _secureHttpUser;

    private static WmSecureString _secureHttpPass;

    private static String _ftpHost;

    private static String _ftpPort;

    private static String _ftpUser;

    private static WmSecureString _ftpPass;

    /**
     * FTP proxy type, stored and passed through as given and never interpreted in this class.
     */
    private static String _ftpType;

    /**
     * The public keys below are written as full literals equal to this prefix plus a suffix, so
     * editing a prefix or suffix constant alone does not change any key.
     */
    private static final String NET_PROP_PREFIX = "watt.net.";

    private static final String HTTP_HOST_PROP_SUFFIX = "proxyHost";

    private static final String HTTP_PORT_PROP_SUFFIX = "proxyPort";

    private static final String HTTP_USER_PROP_SUFFIX = "proxyUser";

    private static final String HTTP_PASS_PROP_SUFFIX = "proxyPass";

    private static final String SECURE_HOST_PROP_SUFFIX = "secureProxyHost";

    private static final String SECURE_PORT_PROP_SUFFIX = "secureProxyPort";

    private static final String SECURE_USER_PROP_SUFFIX = "secureProxyUser";

    private static final String SECURE_PASS_PROP_SUFFIX = "secureProxyPass";

    private static final String FTP_HOST_PROP_SUFFIX = "ftpProxyHost";

    private static final String FTP_PORT_PROP_SUFFIX = "ftpProxyPort";

    private static final String FTP_USER_PROP_SUFFIX = "ftpProxyUser";

    private static final String FTP_PASS_PROP_SUFFIX = "ftpProxyPass";

    private static final String FTP_TYPE_PROP_SUFFIX = "ftpProxyType";

    /**
     * These keys name both the Config properties and the pipeline entries, so the two sides share
     * one naming.
     */
    public static final String HTTP_HOST_PROP_KEY = "watt.net.proxyHost";

    public static final String HTTP_PORT_PROP_KEY = "watt.net.proxyPort";

    public static final String HTTP_USER_PROP_KEY = "watt.net.proxyUser";

    public static final String HTTP_PASS_PROP_KEY = "watt.net.proxyPass";

    public static final String SECURE_HOST_PROP_KEY = "watt.net.secureProxyHost";

    public static final String SECURE_PORT_PROP_KEY = "watt.net.secureProxyPort";

    public static final String SECURE_USER_PROP_KEY = "watt.net.secureProxyUser";

    public static final String SECURE_PASS_PROP_KEY = "watt.net.secureProxyPass";

    public static final String FTP_HOST_PROP_KEY = "watt.net.ftpProxyHost";

    public static final String FTP_PORT_PROP_KEY = "watt.net.ftpProxyPort";

    public static final String FTP_USER_PROP_KEY = "watt.net.ftpProxyUser";

    public static final String FTP_PASS_PROP_KEY = "watt.net.ftpProxyPass";

    public static final String FTP_TYPE_PROP_KEY = "watt.net.ftpProxyType";

    private static final String PASS_HANDLE_PREFIX = "wm.is.admin.proxy.";

    private static final String HTTP_HANDLE_SUFFIX = "http";

    private static final String SECURE_HANDLE_SUFFIX = "secureHttp";

    private static final String FTP_HANDLE_SUFFIX = "ftp";

    /**
     * Handles under which the manager stores passwords; they differ from the Config keys, so a
     * password never shares a name with a Config property.
     */
    private static final String HTTP_PASS_HANDLE = "wm.is.admin.proxy.http";

    private static final String SECURE_PASS_HANDLE = "wm.is.admin.proxy.secureHttp";

    private static final String FTP_PASS_HANDLE = "wm.is.admin.proxy.ftp";

    /**
     * Null until setPasswordManager is called; every password operation checks it first.
     */
    private static PasswordManager gPassMan;

    /**
     * Sent in place of any real password; refreshFromPipeline skips the password update when it
     * receives exactly this text, so a password equal to it cannot be set through the pipeline.
     */
    private static final String PIPELINE_PASSWORD_MASK = "********";

    /**
     * Set the Password Manager component for use in properly storing / retrieving passwords.
     * 
     * @param inMgr
     *            password manager to use.
     */
    public static void setPasswordManager(PasswordManager inMgr)
    {
        // Assigned before refreshPasswords, which reads it through retrievePassword and
        // storePassword.
        gPassMan = inMgr;

        try
        {
            // Failures are logged rather than thrown, so the manager stays installed even if
            // reloading a password fails.
            refreshPasswords();
        }
        catch (PasswordManagerException pme)
        {
            logExceptionMessage("ProxySettings.setPasswordManager()", pme);
        }
    }

    public static void load()
    {
        // set HTTP Host and Port and User
        _httpHost = Config.getProperty(HTTP_HOST_PROP_KEY);
        _httpPort = Config.getProperty(HTTP_PORT_PROP_KEY);
        _httpUser = Config.getProperty(HTTP_USER_PROP_KEY);
        // get HTTP pass from the config (if there)
        String rawPass = oldDecode(Config.getProperty(HTTP_PASS_PROP_KEY));

        // No password property in Config: the cache is left null so the password getter will ask
        // the manager instead.
        if (rawPass == null)
        {
            _httpPass = null;
        }
        else
        {
            // The decoded text lives only in this cache until save hands it to the manager,
            // because the Config copy is cleared next.
            _httpPass = new WmSecureString(rawPass);
            
            // need to remove password property here
            Config.setProperty(HTTP_PASS_PROP_KEY, null);
        }

        // set secure HTTP Host and Port and User
        _secureHttpHost = Config.getProperty(SECURE_HOST_PROP_KEY);
        _secureHttpPort = Config.getProperty(SECURE_PORT_PROP_KEY);
        _secureHttpUser = Config.getProperty(SECURE_USER_PROP_KEY);
        // get secure HTTP pass from the config (if there)
        rawPass = oldDecode(Config.getProperty(SECURE_PASS_PROP_KEY));
        if (rawPass == null)
        {
            _secureHttpPass = null;
        }
        else
        {
            _secureHttpPass = new WmSecureString(rawPass);
            // need to remove password property here
            Config.setProperty(SECURE_PASS_PROP_KEY, null);
        }

        // set FTP Host, Port, User, and Type
        _ftpHost = Config.getProperty(FTP_HOST_PROP_KEY);
        _ftpPort = Config.getProperty(FTP_PORT_PROP_KEY);
        _ftpUser = Config.getProperty(FTP_USER_PROP_KEY);
        // Only FTP has a type setting; HTTP and secure HTTP have no counterpart.
        _ftpType = Config.getProperty(FTP_TYPE_PROP_KEY);
        // get FTP pass from the config (if there)
        rawPass = oldDecode(Config.getProperty(FTP_PASS_PROP_KEY));
        if (rawPass == null)
        {
            _ftpPass = null;
        }
        else
        {
            _ftpPass = new WmSecureString(rawPass);
            
            // need to remove password property here
            Config.setProperty(FTP_PASS_PROP_KEY, null);
        }
    }

    public static void save()
    {
        // With no manager, nothing at all is written, including host, port and user, so changes
        // made before setPasswordManager stay in memory only.
        if (gPassMan != null)
        {
            // store HTTP host, port, and user
            Config.setProperty(HTTP_HOST_PROP_KEY, _httpHost);
            Config.setProperty(HTTP_PORT_PROP_KEY, _httpPort);
            Config.setProperty(HTTP_USER_PROP_KEY, _httpUser);

            // store HTTP password
            storeOrRemovePassword(HTTP_PASS_HANDLE, _httpPass);

            // store secure HTTP Host, port, and user
            Config.setProperty(SECURE_HOST_PROP_KEY, _secureHttpHost);
            Config.setProperty(SECURE_PORT_PROP_KEY, _secureHttpPort);
            Config.setProperty(SECURE_USER_PROP_KEY, _secureHttpUser);

            // store secure HTTP Password
            storeOrRemovePassword(SECURE_PASS_HANDLE, _secureHttpPass);

            // store FTP Host, Port, User, and Type
            Config.setProperty(FTP_HOST_PROP_KEY, _ftpHost);
            Config.setProperty(FTP_PORT_PROP_KEY, _ftpPort);
            Config.setProperty(FTP_USER_PROP_KEY, _ftpUser);
            Config.setProperty(FTP_TYPE_PROP_KEY, _ftpType);

            // store FTP Password
            storeOrRemovePassword(FTP_PASS_HANDLE, _ftpPass);
        }
    }

    /**
     * A null password deletes the handle's stored entry; a failure is logged per handle, so one
     * protocol failing does not stop save from writing the others.
     */
    private static void storeOrRemovePassword(String inHandle, WmSecureString inPass)
    {
        try
        {
            if (inPass == null)
            {
                removePassword(inHandle);
            }
            else
            {
                storePassword(inHandle, inPass);
            }
        }
        catch (PasswordManagerException pme)
        {
            logExceptionMessage("ProxySettings.storeOrRemovePassword(" + inHandle + ")", pme);
        }
    }

    // Decodes stored proxy passwords that are "clear" or encoded with the old encoding scheme
    private static String oldDecode(String inPass)
    {
        // Null is passed back so load can tell a missing property from a present one.
        if (inPass == null)
        {
            return null;
        }
        // instantiate using dummy password
        Password pw = new Password("");
        pw.setPasswd(inPass);
        return pw.getClearPasswd();
    }

    public static String getHttpProxyHost()
    {
        return _httpHost;
    }

    public static String getHttpProxyPort()
    {
        // With no stored port the default "80" is used; e.g. a host set by setProxy("proxy")
        // reports port "80".
        return getHttpProxyPort("80");
    }

    public static String getHttpProxyPort(String inDefault)
    {
        // Only null selects the default; any other value, including an empty string, is returned
        // unchanged.
        return _httpPort == null ? inDefault : _httpPort;
    }

    public static String getHttpProxyHostAndPort()
    {
        // Joins host and port with a colon; e.g. host "proxy" and no stored port gives "proxy:80".
        return _httpHost + ":" + getHttpProxyPort();
    }

    public static String getHttpProxyUser()
    {
        return _httpUser;
    }

    public static WmSecureString getHttpProxyPass()
    {
        // Lazy fetch: when nothing is cached the manager is asked and its answer cached; if it has
        // none or no manager is set, this stays null and the next call asks again.
        if (_httpPass == null)
        {
            _httpPass = retrievePassword(HTTP_PASS_HANDLE);
        }
        return _httpPass;
    }

    private static void setHttpProxyPass(String inPass) throws PasswordManagerException
    {
        // Null or whitespace-only input clears both the cache and the manager entry; otherwise the
        // trimmed text is used, e.g. " pw " becomes "pw".
        if (inPass == null || inPass.trim().length() == 0)
        {
            _httpPass = null;
            removePassword(HTTP_PASS_HANDLE);
        }
        else
        {
            // The cache is updated before the manager call, so if storing throws, memory already
            // holds the new value.
            _httpPass = new WmSecureString(inPass.trim());
            storePassword(HTTP_PASS_HANDLE, _httpPass);
        }
    }

    public static String getSecureHttpProxyHost()
    {
        return _secureHttpHost;
    }

    public static String getSecureHttpProxyPort()
    {
        // Uses the same "80" default as the HTTP getter.
        return getSecureHttpProxyPort("80");
    }

    public static String getSecureHttpProxyPort(String inDefault)
    {
        return _secureHttpPort == null ? inDefault : _secureHttpPort;
    }

    public static String getHttpSecureProxyHostAndPort()
    {
        return _secureHttpHost + ":" + getSecureHttpProxyPort();
    }

    public static String getSecureHttpProxyUser()
    {
        return _secureHttpUser;
    }

    public static WmSecureString getSecureHttpProxyPass()
    {
        // Same lazy fetch-and-cache pattern as getHttpProxyPass, on the secure handle.
        if (_secureHttpPass == null)
        {
            _secureHttpPass = retrievePassword(SECURE_PASS_HANDLE);
        }
        return _secureHttpPass;
    }

    private static void setSecureHttpProxyPass(String inPass) throws PasswordManagerException
    {
        // Same clear-or-trim rules as setHttpProxyPass, on the secure fields and handle.
        if (inPass == null || inPass.trim().length() == 0)
        {
            _secureHttpPass = null;
            removePassword(SECURE_PASS_HANDLE);
        }
        else
        {
            _secureHttpPass = new WmSecureString(inPass.trim());
            storePassword(SECURE_PASS_HANDLE, _secureHttpPass);
        }
    }

    public static String getFtpProxyHost()
    {
        return _ftpHost;
    }

    public static String getFtpProxyPort()
    {
        // Uses the same "80" default as the HTTP getter.
        return getFtpProxyPort("80");
    }

    public static String getFtpProxyPort(String inDefault)
    {
        return _ftpPort == null ? inDefault : _ftpPort;
    }

    public static String getFtpProxyHostAndPort()
    {
        return _ftpHost + ":" + getFtpProxyPort();
    }

    public static String getFtpProxyUser()
    {
        return _ftpUser;
    }

    public static WmSecureString getFtpProxyPass()
    {
        if (_ftpPass == null)
        {
            // Same lazy fetch-and-cache pattern, on the FTP handle.
            _ftpPass = retrievePassword(FTP_PASS_HANDLE);
        }
        return _ftpPass;
    }

    private static void setFtpProxyPass(String inPass) throws PasswordManagerException
    {
        // Same clear-or-trim rules, on the FTP fields and handle.
        if (inPass == null || inPass.trim().length() == 0)
        {
            _ftpPass = null;
            removePassword(FTP_PASS_HANDLE);
        }
        else
        {
            _ftpPass = new WmSecureString(inPass.trim());
            storePassword(FTP_PASS_HANDLE, _ftpPass);
        }
    }

    public static String getFtpProxyType()
    {
        return _ftpType;
    }

    public static void addSettingsToPipeline(Values inPipe)
    {
        // Each protocol group is added only when its host is non-blank; the port is added with its
        // default applied, the user may be added as null, and the password entry always carries
        // the mask, even when no password is stored.
        if (inPipe != null)
        {
            String host = getHttpProxyHost();
            String port = getHttpProxyPort();
            String user = getHttpProxyUser();
            if (host != null && host.trim().length() > 0)
            {
                inPipe.put(HTTP_HOST_PROP_KEY, host);
                inPipe.put(HTTP_PORT_PROP_KEY, port);
                inPipe.put(HTTP_USER_PROP_KEY, user);
                inPipe.put(HTTP_PASS_PROP_KEY, PIPELINE_PASSWORD_MASK);
            }

            host = getSecureHttpProxyHost();
            port = getSecureHttpProxyPort();
            user = getSecureHttpProxyUser();
            if (host != null && host.trim().length() > 0)
            {
                inPipe.put(SECURE_HOST_PROP_KEY, host);
                inPipe.put(SECURE_PORT_PROP_KEY, port);
                inPipe.put(SECURE_USER_PROP_KEY, user);
                inPipe.put(SECURE_PASS_PROP_KEY, PIPELINE_PASSWORD_MASK);
            }

            host = getFtpProxyHost();
            port = getFtpProxyPort();
            user = getFtpProxyUser();
            // Type is read for every call but only added alongside the FTP host.
            String type = getFtpProxyType();
            if (host != null && host.trim().length() > 0)
            {
                inPipe.put(FTP_HOST_PROP_KEY, host);
                inPipe.put(FTP_PORT_PROP_KEY, port);
                inPipe.put(FTP_USER_PROP_KEY, user);
                inPipe.put(FTP_PASS_PROP_KEY, PIPELINE_PASSWORD_MASK);
                inPipe.put(FTP_TYPE_PROP_KEY, type);
            }
        }
    }

    public static void refreshFromPipeline(Values inPipe) throws PasswordManagerException
    {
        // A group changes only when its host key is present in the pipeline; a missing host key
        // leaves that group exactly as it was, even if its other keys are present.
        if (inPipe != null)
        {
            String pipePass;
            // check for http properties
            if (inPipe.containsKey(HTTP_HOST_PROP_KEY))
            {
                // getPipelineString trims and maps blank to null, so a host of "  " clears the
                // whole group, including the manager's stored password.
                _httpHost = getPipelineString(inPipe, HTTP_HOST_PROP_KEY);
                if (_httpHost == null)
                {
                    _httpPort = _httpUser = null;
                    setHttpProxyPass(null);
                }
                else
                {
                    _httpPort = getPipelineString(inPipe, HTTP_PORT_PROP_KEY);
                    _httpUser = getPipelineString(inPipe, HTTP_USER_PROP_KEY);

                    pipePass = getPipelineString(inPipe, HTTP_PASS_PROP_KEY);
                    // A missing or blank password entry gives null, which is not the mask, so
                    // setHttpProxyPass(null) removes the stored password; only the exact mask
                    // keeps it.
                    if (!PIPELINE_PASSWORD_MASK.equals(pipePass))
                    {
                        // Manager failures propagate from here, leaving groups already processed
                        // in this call changed.
                        setHttpProxyPass(pipePass);
                    }
                }
            }

            // check for secure http properties
            if (inPipe.containsKey(SECURE_HOST_PROP_KEY))
            {
                _secureHttpHost = getPipelineString(inPipe, SECURE_HOST_PROP_KEY);
                if (_secureHttpHost == null)
                {
                    _secureHttpPort = _secureHttpUser = null;
                    setSecureHttpProxyPass(null);
                }
                else
                {
                    _secureHttpPort = getPipelineString(inPipe, SECURE_PORT_PROP_KEY);
                    _secureHttpUser = getPipelineString(inPipe, SECURE_USER_PROP_KEY);

                    pipePass = getPipelineString(inPipe, SECURE_PASS_PROP_KEY);
                    if (!PIPELINE_PASSWORD_MASK.equals(pipePass))
                    {
                        setSecureHttpProxyPass(pipePass);
                    }
                }
            }

            // check for ftp properties
            if (inPipe.containsKey(FTP_HOST_PROP_KEY))
            {
                _ftpHost = getPipelineString(inPipe, FTP_HOST_PROP_KEY);
                if (_ftpHost == null)
                {
                    _ftpPort = _ftpUser = null;
                    setFtpProxyPass(null);
                    // Clearing the FTP host also clears the type, which has no HTTP equivalent.
                    _ftpType = null;
                }
                else
                {
                    _ftpPort = getPipelineString(inPipe, FTP_PORT_PROP_KEY);
                    _ftpUser = getPipelineString(inPipe, FTP_USER_PROP_KEY);
                    // Type is replaced even when absent from the pipeline, becoming null.
                    _ftpType = getPipelineString(inPipe, FTP_TYPE_PROP_KEY);

                    pipePass = getPipelineString(inPipe, FTP_PASS_PROP_KEY);
                    if (!PIPELINE_PASSWORD_MASK.equals(pipePass))
                    {
                        setFtpProxyPass(pipePass);
                    }
                }
            }
        }
    }
    
    /**
     * Returns the trimmed value, or null when the key is absent, maps to null or is only
     * whitespace; a non-String value makes the cast throw ClassCastException.
     */
    private static String getPipelineString(Values inPipe, String inKey) 
    {
        String temp;
        String returnStr = null;
        if (inPipe.containsKey(inKey))
        {
            temp = (String)inPipe.get(inKey);
            returnStr = (temp == null || temp.trim().length() <= 0) ? null : temp.trim();
        }
        return returnStr;
        
    }

    /**
     * Parses "host:port"; e.g. "proxy:8080" gives host "proxy" and port "8080", while "proxy" or
     * "proxy:" gives port "80". Null or empty clears host and port but leaves user and password as
     * they were.
     */
    public static void setProxy(String inProxy)
    {
        if (inProxy == null || inProxy.length() == 0)
        {
            _httpHost = null;
            _httpPort = null;
        }
        else
        {
            _httpHost = extractHost(inProxy);
            _httpPort = extractPort(inProxy, "80");
        }
    }

    /**
     * Same parsing and defaults as setProxy(String), applied to the secure fields.
     */
    public static void setSecureProxy(String inProxy)
    {
        if (inProxy == null || inProxy.length() == 0)
        {
            _secureHttpHost = null;
            _secureHttpPort = null;
        }
        else
        {
            _secureHttpHost = extractHost(inProxy);
            _secureHttpPort = extractPort(inProxy, "80");
        }
    }

    /**
     * The user is stored as given, including null; the password goes through setHttpProxyPass, so
     * a blank one removes the stored password, and manager errors are only logged.
     */
    public static void setProxyAuth(String user, String password)
    {
        _httpUser = user;
        try
        {
            setHttpProxyPass(password);
        }
        catch (PasswordManagerException pme)
        {
            logExceptionMessage("ProxySettings.setProxyAuth()", pme);
        }
    }

    /**
     * Returns the text before the first colon, or the whole string if there is none; e.g. ":8080"
     * yields an empty host.
     */
    public static String extractHost(String hostport)
    {
        if (hostport == null || hostport.length() == 0)
        {
            return null;
        }
        int pos = hostport.indexOf(':');
        if (pos < 0)
        {
            return hostport;
        }

        return hostport.substring(0, pos);
    }

    /**
     * Returns the text after the first colon, so "a:b:c" yields "b:c"; no colon or a trailing
     * colon gives defPort, but null input gives "" rather than defPort.
     */
    public static String extractPort(String hostport, String defPort)
    {
        if (hostport == null)
        {
            return "";
        }
        int pos = hostport.indexOf(':');
        if (pos < 0 || pos == hostport.length() - 1)
        {
            return defPort;
        }

        return hostport.substring(pos + 1);
    }

    // check if the given key is for a cluster or proxy password
    public static boolean isPasswordKey(final String inKey)
    {
        // The cluster password key is matched as a literal in addition to the three proxy password
        // keys.
        return inKey != null &&
            (inKey.equals("watt.server.cluster.password")
             || isProxyPasswordKey(inKey));
    }

    // check if the given key is for a proxy password
    public static boolean isProxyPasswordKey(final String inKey)
    {
        // These literals equal the three *_PASS_PROP_KEY constants.
        return inKey != null &&
            (inKey.equals("watt.net.proxyPass")
             || inKey.equals("watt.net.secureProxyPass")
             || inKey.equals("watt.net.ftpProxyPass"));
    }

    /**
     * With an empty host, the user becomes "" and the password is removed via setProxyAuth;
     * otherwise a null user or password keeps the current value.
     */
    public static void setProxy(String host, String user, String pass)
    {
        setProxy(host);
        if (host == null || host.length() == 0)
        {
            setProxyAuth("", "");
        }
        else
        {
            if (user != null)
            {
                _httpUser = user;
            }
            if (pass != null)
            {
                try
                {
                    setHttpProxyPass(pass);
                }
                catch (PasswordManagerException pme)
                {
                    logExceptionMessage("ProxySettings.setProxy()", pme);
                }
            }
        }
    }

    /**
     * Like the three-argument setProxy, except an empty host sets the secure user to null rather
     * than "".
     */
    public static void setSecureProxy(String host, String user, String pass)
    {
        setSecureProxy(host);
        if (host == null || host.length() == 0)
        {
            _secureHttpUser = null;
            try
            {
                setSecureHttpProxyPass(null);
            }
            catch (PasswordManagerException pme)
            {
                logExceptionMessage("ProxySettings.setProxy()", pme);
            }
        }
        else
        {
            if (user != null)
            {
                _secureHttpUser = user;
            }
            if (pass != null)
            {
                try
                {
                    setSecureHttpProxyPass(pass);
                }
                catch (PasswordManagerException pme)
                {
                    logExceptionMessage("ProxySettings.setProxy()", pme);
                }
            }
        }
    }

    /**
     * Each password the manager holds is passed back through its setter, which trims and caches
     * it; storePassword then finds the same value stored and writes nothing unless trimming
     * changed it. Handles with no stored entry leave their cache alone, so a password taken from
     * Config by load is kept for the next save.
     */
    private static void refreshPasswords() throws PasswordManagerException
    {
        WmSecureString secStr;

        secStr = retrievePassword(HTTP_PASS_HANDLE);
        if (secStr != null)
        {
            setHttpProxyPass(secStr.toString());
        }

        secStr = retrievePassword(SECURE_PASS_HANDLE);
        if (secStr != null)
        {
            setSecureHttpProxyPass(secStr.toString());
        }

        secStr = retrievePassword(FTP_PASS_HANDLE);
        if (secStr != null)
        {
            setFtpProxyPass(secStr.toString());
        }
    }

    /**
     * A handle with no entry is stored directly; an existing entry with a different value is
     * rewritten using that handle's current encryption code; an equal value causes no write.
     */
    private static void storePassword(String inHandle, WmSecureString inPass) throws PasswordManagerException
    {
        if (gPassMan == null)
        {
            // Without a manager the password is not persisted; only this info entry records the
            // skipped call.
            JournalLogger.logInfo(5, 77, "ProxySettings.storePassword");
        }
        else
        {
            WmSecureString tempPw =  gPassMan.retrievePassword(inHandle);
            if (tempPw == null)
            {
                gPassMan.storePassword(inHandle, inPass);
            }
            else if (inPass != null && !inPass.equals(tempPw))
            {
                String encCode = gPassMan.retrieveEncryptionCode(inHandle);
                gPassMan.storePassword(inHandle, inPass, encCode);
            }
        }
    }

    /**
     * Returns null when no manager is set, no entry exists, or retrieval fails (logged here), so
     * callers cannot tell these cases apart.
     */
    private static WmSecureString retrievePassword(String inHandle)
    {
        WmSecureString returnPass = null;
        if (gPassMan == null)
        {
            JournalLogger.logInfo(5, 77, "ProxySettings.retrievePassword");
        }
        else
        {
            try
            {
                returnPass = gPassMan.retrievePassword(inHandle);
            }
            catch (PasswordManagerException pme)
            {
                logExceptionMessage("ProxySettings.retrievePassword(" + inHandle + ")", pme);
            }
        }
        return returnPass;
    }

    /**
     * Unlike retrievePassword, manager failures here propagate to the caller.
     */
    private static void removePassword(String inHandle) throws PasswordManagerException
    {
        if (gPassMan == null)
        {
            JournalLogger.logInfo(5, 77, "ProxySettings.removePassword");
        }
        else
        {
            gPassMan.removePassword(inHandle);
        }
    }

    private static void logExceptionMessage(String inSource, Throwable inExc)
    {
        // The error entry's parameters are the source label, the exception class name and its
        // message, which may be null.
        String[] msgParams =
        {
            inSource,
            inExc.getClass().getName(),
            inExc.getMessage()
        };
        JournalLogger.logError(4, 77, msgParams);
    }
}
