/*
 * Stores Values records in one database table keyed by string, as a ValuesHash that draws JDBC
 * connections from a pool shared by every instance. Each record is encoded to bytes with
 * RPCBinCoder2 and kept in a row of key, data, byte size and lock stamp, and every insert or
 * update writes a fresh stamp, so put and remove can be made conditional on the stamp a caller
 * last saw. createStore reads the cluster connection settings, calls init and then createTable;
 * until init succeeds the data methods throw, or return null or false. Most database calls run in
 * a loop that takes a pooled connection, prepares its statement afresh and, on SQLException, asks
 * handleError whether to drop that connection, sleep and retry, or give up. Retryable errors are
 * built-in message fragments and SQL states plus comma-separated lists read from configuration in
 * the static initializer.
 */
package com.wm.util.queue;

import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Password;
import com.wm.util.Values;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.queue.resources.ValuesHashExceptionBundle;
import com.wm.util.queue.resources.ValuesHashNoLockExceptionBundle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public final class RDBValuesHash implements ValuesHash
{
  /**
   * Default names for the key, encoded data, byte size and lock stamp columns. createStore passes
   * all four, and the four-placeholder INSERT depends on the table holding them in exactly this
   * order.
   */
  private static final String DEFAULT_KEY_COLUMN_NAME = "VALUEKEY";
  private static final String DEFAULT_VAL_COLUMN_NAME = "VALUEDATA";
  private static final String DEFAULT_SIZE_COLUMN_NAME = "VALUESIZE";
  public static final String DEFAULT_LOCK_COLUMN_NAME = "VALUELOCK";
  /**
   * Table name used by the three-argument init; createStore passes its own table name instead.
   */
  private static final String DEFAULT_TABLE_NAME = "RDBTABLE";
  private static final String DEFAULT_DRIVER_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";
  private	static final String TEST_KEY = "RDBVHTestKey";
  private String url;
  /**
   * Table named by every prepared statement, set by setTableProps. It is separate from gTableName,
   * which createTable sets and deleteTable drops.
   */
  private String table;
  private String gDriver;
  private String gUser;
  private String gPassword;
  private String keyColumnName = null;
  private String valColumnName = null;
  private String sizeColumnName = null;
  private String lockColumnName = null;
  /**
   * Metadata of the connection checked in init, used there to test whether read-committed
   * isolation is supported.
   */
  private DatabaseMetaData mData = null;
  /**
   * Type names and precision that getDBSpecificSQLTypes reads from the driver's type list; only
   * the default CREATE TABLE text uses them.
   */
  private String gLongVarChar;
  private String gLongVarCharPrecision;
  private String gLongVarBin;
  /**
   * Local host address that begins every lock stamp; setUniqKeyPrefix sets it during init.
   */
  private String gPrefix;
  /**
   * Counter added to the clock in getLockValue; it is static, so every instance advances the same
   * count.
   */
  private static long gCount = 0;
  private String gTableName;
  /**
   * Both stay 0 until init reads them. Before init a retry therefore sleeps 0 ms, and the first
   * SQLException is final because retries++ < 0 is false.
   */
  private long gDelayRetry;
  private int gMaxRetries;
  /**
   * Set only by init: false when the connection check fails, true once init completes.
   */
  private boolean gEnabled;
  /**
   * Connection pool shared by all instances, created by the first constructor call.
   */
  private	static RDBConnPool gPool;
  /**
   * Static cache of per-connection statement sets, keyed by the connection's toString.
   * getStatements fills it and clearStatements empties it.
   */
  private static Hashtable gStmtsTable = new Hashtable();
  /**
   * Configured message fragments and SQL states that handleError retries, in addition to its
   * built-in ones.
   */
  private static Vector gRetryableErrors;
  private static Vector gRetryableSQLStates;
  private static Object gAddMonitor = new Object();
  /**
   * When true, the retry matchers also try UTF-8 re-encoded forms of each configured entry. The
   * static initializer decides it from the Java version.
   */
  static boolean needsPlatformLobotomy = false;
  /**
   * Read from the system property watt.repo.sql.debugSqlMessage; when true, the matchers print
   * each comparison to standard output.
   */
  static boolean debugSqlMessage = false;

  static {
    // Any exception while reading or parsing the version leaves the flag false.
    try {
      Properties sysProps = System.getProperties();
      String version = sysProps.getProperty("java.version");
      version = version.substring(version.indexOf('.'));
      int mVer = Integer.parseInt(version);
      if (mVer < 4) {
        needsPlatformLobotomy = true;
      }
    }
    catch (Exception e) {}

    debugSqlMessage = Boolean.getBoolean("watt.repo.sql.debugSqlMessage");
    // Runs before any instance exists, so retry settings changed later take effect only if
    // initRetryableErrorMsgs is called again.
    initRetryableErrorMsgs();
  }

  /**
   * Replaces both lists instead of appending, so a second call drops the old entries. Tokens are
   * split on commas and stored as written, without trimming; for example, "A, B" stores "A" and "
   * B" with a leading space.
   */
  static void initRetryableErrorMsgs() {
    gRetryableErrors = new Vector();
    gRetryableSQLStates = new Vector();

    String msgs;
    msgs = Config.getProperty("watt.repo.sql.retryable");
    // A failure while reading a list leaves it holding the tokens added so far; the error is
    // swallowed.
    try {
      if ((msgs != null) && (msgs.length() > 0)) {
        StringTokenizer st = new StringTokenizer(msgs, ",");
        while (st.hasMoreTokens()) {
          String msg = st.nextToken();
          gRetryableErrors.addElement(msg);
        }
      }
    } catch (Throwable t) {}

    msgs = Config.getProperty("watt.repo.sqlstate.retryable");
    try {
      if ((msgs != null) && (msgs.length() > 0)) {
        StringTokenizer st = new StringTokenizer(msgs, ",");
        while (st.hasMoreTokens()) {
          String msg = st.nextToken();
          gRetryableSQLStates.addElement(msg);
        }
      }
    }
    catch (Throwable t) {}
  }

  /**
   * Only creates the shared pool on first use. The new instance stays disabled until init runs.
   */
  RDBValuesHash() throws SQLException, IOException {
    if (gPool == null) {
      gPool = RDBConnPool.create(false);
    }
  }

  /**
	The create routine which can be used to create an RDBValuesHash of the specified name
	*/
	public static ValuesHash create(	String	tableName	)
	throws
		ValuesHashException 
  {
		return createStore(tableName);
	}

  /**
   * Rejects a missing name, reads the cluster driver, URL, user and password from configuration,
   * then runs init and createTable. Any exception from either step is rethrown as a
   * ValuesHashException that carries only the message, so the original exception object is
   * dropped.
   */
  public static RDBValuesHash createStore(String tableName)
    throws
      ValuesHashException {
    RDBValuesHash rdbVals = null;
    // A null or empty name fails before any database access.
    if ((tableName == null) || (tableName.length() == 0))
    {
      throw
        new ValuesHashException(
          exceptionBundleClass == null
            ? (exceptionBundleClass =
                classForName(
                  "com.wm.util.queue.resources.ValuesHashExceptionBundle"))
            : exceptionBundleClass,
          ValuesHashExceptionBundle.VH_INVALID_TABLE_NAME,
          "");
    }
    // Password wraps the configured cluster password setting, and getClearPasswd supplies the form
    // handed to init.
    Password password = new Password("Cluster");
    String psswd =
      Config.getProperty(password.getPasswd(), "watt.server.cluster.password");
    password.setPasswd(psswd);

    try
    {
      rdbVals = new RDBValuesHash();
      // The default column names go with the given table, so table and gTableName end up with the
      // same value.
      rdbVals.init(
        Config.getProperty("watt.server.cluster.dbdriver"),
        Config.getProperty("watt.server.cluster.dburl"),
        Config.getProperty("Cluster", "watt.server.cluster.user"),
        password.getClearPasswd(),
        tableName,
        DEFAULT_KEY_COLUMN_NAME,
        DEFAULT_VAL_COLUMN_NAME,
        DEFAULT_SIZE_COLUMN_NAME,
        DEFAULT_LOCK_COLUMN_NAME);
      rdbVals.createTable(tableName);
    }
    catch (Exception e)
    {
      throw new ValuesHashException(e.getMessage());
    }
    return rdbVals;
  }

  /**
   * Drops the table named by gTableName, which only createTable sets, so on this instance it must
   * come after createTable. Retryable errors get a new connection and another try; a final one is
   * thrown wrapped.
   */
  void deleteTable()
    throws
      ValuesHashException  {
    Connection conn = null;
    Statement stmt = null;
    int retries = 0;
    while (true) {
      try {
        conn = gPool.getConnection();
        stmt = conn.createStatement();
        // The name is double-quoted, which under standard SQL keeps its exact case, so it must
        // match the case used when the table was created.
        String dropStmt = "DROP TABLE \"" + gTableName + "\"";
        stmt.executeUpdate(dropStmt);
        conn.commit();
        // Returning inside try still runs the finally below, which closes the statement and
        // releases the connection.
        return;
      } catch (SQLException se) {
        // The test is true for the first gMaxRetries failures. With a retry count of 1000, the
        // 1001st failure passes false, and handleError then returns a message that ends the loop.
        String msg = handleError(se, retries++ < getMaxRetries());
        if (msg != null)
          throw new ValuesHashException(se);
        else {
          // The failed connection is removed from the pool instead of released, and conn is nulled
          // so that the finally does not hand it back.
          gPool.removeConnection(conn);
          conn = null;
          stmt = null;
        }
      } catch (Exception e) {
        throw new ValuesHashException(e);
      } finally {
        try {
          if (stmt != null)
            stmt.close();
        }
        catch (Throwable t) {
        }
        try {
          gPool.releaseConnection(conn);
        }
        catch (SQLException se) {
          throw new ValuesHashException(se);
        }
      }
    }
  }

  /**
   * Each loop pass has two phases. First it looks the table up through metadata and returns if it
   * exists; otherwise it reads type names and issues CREATE TABLE. Both phases share one retry
   * count. A retry starts again at the lookup, so a table created elsewhere in the meantime is
   * found instead of created twice.
   */
  synchronized void createTable(String tableName)
    throws
      ValuesHashException  {
    Connection conn = null;
    ResultSet rs = null;
    if ((tableName == null) || (tableName.length() == 0)) {
      throw
        new ValuesHashException(
          exceptionBundleClass == null
            ? (exceptionBundleClass =
                classForName(
                  "com.wm.util.queue.resources.ValuesHashExceptionBundle"))
            : exceptionBundleClass,
          ValuesHashExceptionBundle.VH_NULL_TABLE_NAME,
          "");
    }
    // Recorded before any database work, so deleteTable targets this name even if creation fails
    // later.
    gTableName = tableName;

    int retries = 0;
    while (true) {
      try {
        conn = gPool.getConnection();
        // getTables takes a name pattern, so '%' and '_' in the table name act as wildcards in
        // this lookup.
        rs =
          conn.getMetaData().getTables(null, null, tableName, null);
        // the table already exists
        if ((rs != null) && (rs.next())) {
          // Found: finally still closes the result set and releases the connection, and the type
          // lookup and CREATE are skipped.
          return;
        }
      } catch (SQLException se) {
        String msg = handleError(se, retries++ < getMaxRetries());
        // A final error in the lookup is not thrown. Control leaves the try, runs the finally and
        // goes on to the CREATE attempt below.
        if (msg == null) {
          gPool.removeConnection(conn);
          conn = null;
          rs = null;
          continue;
        }
      } catch (Exception e) {
        throw new ValuesHashException(e);
      } finally {
        try
        {
          if (rs != null)
            rs.close();
        }
        catch (Exception e) {
        }
        try {
          gPool.releaseConnection(conn);
        }
        catch (SQLException se) {
          throw new ValuesHashException(se);
        }
      }
      Statement stmt = null;
      try
      {
        // Fills the type name fields before the default statement is built; watt.repo.longvarbin
        // then overrides only the binary type.
        getDBSpecificSQLTypes();
        String temp = Config.getProperty("watt.repo.longvarbin");
        if (temp != null)
          gLongVarBin = temp;

        conn = gPool.getConnection();
        stmt = conn.createStatement();
        // A configured watt.repo.createTable replaces the whole statement. It is a MessageFormat
        // pattern whose {0} becomes the table name, and its columns must keep the key, data, size,
        // lock order that the INSERT relies on.
        String createStmt = Config.getProperty("watt.repo.createTable");
        if (createStmt == null)
        {
          // Example: if the driver lists a VARCHAR type with precision 4000 and a binary type
          // named BLOB, table Q gives CREATE TABLE "Q" (VALUEKEY VARCHAR(4000), VALUEDATA BLOB,
          // VALUESIZE INTEGER, VALUELOCK VARCHAR(32) ).
          createStmt = 
            "CREATE TABLE \"" 
            + tableName 
            + "\" ("
            + keyColumnName
            + " "
            + gLongVarChar
            + "("
            + gLongVarCharPrecision
            + "), "
            + valColumnName
            + " "
            + gLongVarBin
            + ", "
            + sizeColumnName
            + " INTEGER, "
            + lockColumnName
            + " VARCHAR(32) )";
        } else 
        {
          Object args[] = new Object[1];
          args[0] = tableName;
          // MessageFormat treats single quotes as escapes, so a literal quote in the configured
          // text must be doubled.
          createStmt = MessageFormat.format(createStmt, args);
        }
        stmt.executeUpdate(createStmt);
        conn.commit();
        return;
      } catch (SQLException e) {
        // A non-retryable error returns its message at once, so the already-exists check below
        // runs on the first such failure, not only after the retries run out.
        String msg = handleError(e, retries++ < getMaxRetries());
        if (msg != null)
        {
          // The vendor code and SQL state checks treat losing a creation race as success. Any
          // other final error is thrown with only its message.
          String sqlState = e.getSQLState();
          // the table was already created
          if (
            (e.getMessage().indexOf("ORA-00955") != -1) 
            || ((sqlState != null) && (sqlState.equalsIgnoreCase("42S01"))) 
            || ((sqlState != null) && (sqlState.equalsIgnoreCase("42710")))
          )
            return;
          // Only the message survives; the SQLException itself is not attached.
          throw new ValuesHashException(e.getMessage());
        }
        gPool.removeConnection(conn);
        conn = null;
        stmt = null;
      } catch (Exception e) {
        throw new ValuesHashException(e.getMessage());
      } finally {
        try {
          if (stmt != null)
            stmt.close();
        }
        catch (Throwable t) {
        }
        try {
          gPool.releaseConnection(conn);
        }
        catch (SQLException se) {
          throw new ValuesHashException(se);
        }
      }
    }
  }

  /**
   * Uses the default driver, table and column names, so a different table needs setTableProps
   * afterwards, as main does.
   */
  public synchronized void init(	String 	url,
                        			String 	user,
                        			String 	pwd
                        		) throws ValuesHashException
  {
  	init(	DEFAULT_DRIVER_NAME,
  				url,
  				user,
  				pwd,
  				DEFAULT_TABLE_NAME,
  				DEFAULT_KEY_COLUMN_NAME,
  				DEFAULT_VAL_COLUMN_NAME,
  				DEFAULT_SIZE_COLUMN_NAME,
  				DEFAULT_LOCK_COLUMN_NAME
  			);
  }
  
  /**
   * Records the settings and names, proves that one pooled connection works, then reads the retry
   * settings and enables the store. If getting the connection or its metadata fails, the failure
   * is logged, the store is disabled and a ValuesHashException is thrown, so a failed init leaves
   * the data methods refusing work.
   */
  public synchronized void init(	String	driver,
  									                String 	url,
  									                String 	user,
  									                String 	pwd,
  									                String 	table,
  									                String	keyColumnName,
  									                String	valColumnName,
  									                String	sizeColumnName,
  									                String	lockColumnName
                              ) throws ValuesHashException 
  {

    this.url = url;
    gDriver = driver;
    this.gUser = user;
    this.gPassword = pwd;
    setTableProps(	table,
    				keyColumnName,
    				valColumnName,
    				sizeColumnName,
    				lockColumnName
    				);

    Connection conn = null;
    try
    {
      conn = gPool.getConnection();
      // The isolation level below is set on this one pooled connection only; other connections in
      // the pool are not changed here.
      this.mData = conn.getMetaData();
      // Read committed is set only when the database reports support for it.
      if (mData.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_COMMITTED))
        conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED); 
    }
    catch(Exception cnfe)
    {
      JournalLogger.logCritical(99, 67, cnfe.getMessage());
      setEnabled(false);
      throw new ValuesHashException(cnfe);
    }
    finally
    {
      try {
        gPool.releaseConnection(conn);
      }
      catch (SQLException se) {
        throw new ValuesHashException(se);
      }

    }

    // Sleep time in ms between retries, and the retry limit. A non-numeric setting makes parseInt
    // throw NumberFormatException out of init before the store is enabled.
    gDelayRetry = Integer.parseInt(Config.getProperty("10000", "watt.repo.retryWait"));

    gMaxRetries = Integer.parseInt(Config.getProperty("1000", "watt.repo.retryCount"));

    // The lock stamp prefix is fixed once per init, before the store is enabled.
    setUniqKeyPrefix();
    setEnabled(true); 
	JournalLogger.logDebugPlus(5, 111, 67, url, user);
	}
	
  /**
   * Only changes the names that later statements use. It neither checks nor creates the table, and
   * gTableName, which deleteTable drops, is not touched.
   */
  public synchronized void setTableProps(	String	table,
                          			String	keyColumnName,
                          			String	valColumnName,
                          			String	sizeColumnName,
                          			String	lockColumnName
                          			)
  {
	  this.table = table;					
	  this.keyColumnName = keyColumnName;
	  this.valColumnName= valColumnName;
	  this.sizeColumnName = sizeColumnName;
	  this.lockColumnName = lockColumnName;
  }

  /**
   * Returns the decoded Values for key, or null when no row matches. A disabled store throws
   * VH_DB_DISABLED, but the general catch below rethrows it wrapped in another
   * ValuesHashException.
   */
  public Values get(String key)
    throws ValuesHashException  {
    if (key == null) {
      return null;
    }
    Values ret = null;
    InputStream valStream = null;
    String valLock = null;
    ResultSet rs = null;
    Connection conn = null;
    PreparedStatement getStmt = null;
    int retries = 0;
    while (true) {
      try {
        conn = gPool.getConnection();
        // The statement is prepared before the enabled check, so a disabled store still takes and
        // releases a connection.
        getStmt = getGetStatement(conn);

        if (isEnabled()) {
          getStmt.setString(1, key);
          rs = getStmt.executeQuery();
          // Only the first matching row is read; any other rows with the same key are ignored.
          if ((rs != null) && (rs.next())) {
            // The stream is decoded while the result set is still open; under JDBC, a column
            // stream becomes invalid once its result set is closed.
            valStream = rs.getBinaryStream(valColumnName);
            RPCBinCoder2 coder = new RPCBinCoder2();
            ret = coder.decode(valStream);
            valLock = rs.getString(lockColumnName);
          }
        } else {
          throw new ValuesHashException(
            exceptionBundleClass == null
              ? (exceptionBundleClass =
                  classForName(
                    "com.wm.util.queue.resources.ValuesHashExceptionBundle"))
              : exceptionBundleClass,
            ValuesHashExceptionBundle.VH_DB_DISABLED,
            "",
            url);
        }
        return ret;
      } catch (SQLException e) {
        String msg = handleError(e, retries++ < getMaxRetries());
        if (msg != null)
          throw new ValuesHashException(e);
        else {
          gPool.removeConnection(conn);
          conn = null;
          rs = null;
          getStmt = null;
        }
      } catch (Exception e) {
        throw new ValuesHashException(e);
      } finally {
        try {
          if (rs != null)
            rs.close();
          if (getStmt!= null)
            getStmt.close();
        }
        catch (Throwable t)
        {}
          try
          {
            gPool.releaseConnection(conn);
          }
          catch (SQLException se)
          {
            throw new ValuesHashException(se);
          }
        }
    }
  }

  /**
   * Passes a null stamp, so an existing row is overwritten with no lock check.
   */
  public void put(String key, Values data)
    throws ValuesHashException  {
    put(key, data, null);
  }

  /**
   * Inserts or replaces the key's row inside one transaction. A non-empty lockStamp makes a
   * replace succeed only when the stored stamp equals it; otherwise VH_DATA_IS_STALE is thrown. A
   * null key or null data returns without writing anything.
   */
  public void put(String key, Values data, String lockStamp)
    throws ValuesHashException  {

    if ((key == null) || (data == null)) {
      return;
    }
    RPCBinCoder2 rpc = null;
    byte b[] = null;
    ByteArrayInputStream bais = null;
    ResultSet rs = null;
    Connection conn = null;
    PreparedStatement queryStmt = null;
    PreparedStatement updateStmt = null;
    PreparedStatement updateNUnlockStmt = null;
    PreparedStatement insertStmt = null;
    int retries = 0;
    while (true) {
    try {
      if (isEnabled()) {
        conn = gPool.getConnection();
        queryStmt = getQueryStatement(conn);

        // Encoding is redone on every loop pass, so a retry never reuses a stream that the failed
        // attempt already read.
        rpc = new RPCBinCoder2();
        rpc.setEncodeUnkAsString(false);
        b = rpc.encodeToBytes(data);
        bais = new ByteArrayInputStream(b);

        // With auto-commit off, the existence check and the write belong to one transaction, which
        // the commit below ends.
        conn.setAutoCommit(false);
        queryStmt.setString(1, key);
        rs = queryStmt.executeQuery();
        if (rs.next()) {
          rs.close();
          // An empty stamp counts as none and falls through to the unconditional update.
          if ((lockStamp != null) && (lockStamp.length() != 0))
          {
            updateNUnlockStmt = getUpdateNUnlockStatement(conn);
            // Parameters follow the statement text: 1 data, 2 byte count, 3 new stamp, 4 key, 5
            // the stamp the caller expects to find.
            updateNUnlockStmt.setBinaryStream(1, bais, b.length);
            updateNUnlockStmt.setString(4, key);
            updateNUnlockStmt.setInt(2, b.length);
            updateNUnlockStmt.setString(3, getLockValue());
            updateNUnlockStmt.setString(5, lockStamp);
            int rows = updateNUnlockStmt.executeUpdate();
            // Zero rows means the stored stamp no longer equals the caller's, or the row vanished
            // after the check.
            if (rows == 0)
            {
            	throw new ValuesHashNoLockException(
      				  noLockExceptionBundleClass == null
                  ? (noLockExceptionBundleClass =
                      classForName(
                        "com.wm.util.queue.resources.ValuesHashNoLockExceptionBundle"))
                  : noLockExceptionBundleClass,
                ValuesHashNoLockExceptionBundle
      			   .VH_DATA_IS_STALE,
      		       "");
            }
          }
          else
          {
            updateStmt = getUpdateStatement(conn);
            updateStmt.setBinaryStream(1, bais, b.length);
            updateStmt.setString(4, key);
            updateStmt.setInt(2, b.length);
            updateStmt.setString(3, getLockValue());
            updateStmt.executeUpdate();
          }

        }
        else {
          // No row exists yet, so the row is inserted whatever lockStamp holds. The positions
          // follow the column order: 1 key, 2 data, 3 size, 4 stamp.
          insertStmt = getInsertStatement(conn);
          insertStmt.setBinaryStream(2, bais, b.length);
          insertStmt.setString(1, key);
          insertStmt.setInt(3, b.length);
          insertStmt.setString(4, getLockValue());
          insertStmt.executeUpdate();
        }
        conn.commit();
        // Auto-commit is restored before finally returns the connection to the pool.
        conn.setAutoCommit(true);
        if (bais != null)
          bais.close();
      } else {
        throw new ValuesHashException(
          exceptionBundleClass == null
            ? (exceptionBundleClass =
                classForName(
                  "com.wm.util.queue.resources.ValuesHashExceptionBundle"))
            : exceptionBundleClass,
          ValuesHashExceptionBundle.VH_DB_DISABLED,
          "",
          url);
      }
      return;
    } catch (SQLException e) {
      String msg = handleError(e, retries++ < getMaxRetries());
      if (msg != null)
        throw new ValuesHashException(e);
      else {
        gPool.removeConnection(conn);
        conn = null;
        rs = null;
        queryStmt = null;
        updateStmt = null;
        updateNUnlockStmt = null;
        insertStmt = null;
      }
    } catch (ValuesHashException e) {
      // The disabled-store and stale-data errors pass through unchanged; other non-SQL exceptions
      // are wrapped below.
      throw e;
    } catch (Exception e) {
      throw new ValuesHashException(e);
    }
    finally
    {
      try {
        if (queryStmt != null)
          queryStmt.close();
        if (updateStmt != null)
          updateStmt.close();
        if (updateNUnlockStmt != null)
          updateNUnlockStmt.close();
        if (insertStmt != null)
          insertStmt.close();
        if (rs != null)
          rs.close();
      }
      catch (SQLException sqle) {
      }
      catch (Exception e) {
      }
      rpc = null;
      b = null;
      bais = null;
      try
      {
        gPool.releaseConnection(conn);
      }
      catch (SQLException se)
      {
        throw new ValuesHashException(se);
      }
    }
    }
  }

  /**
   * Inserts only when no row has the key, and reports whether it did. Being synchronized keeps
   * calls on this same instance from interleaving their check and insert; it does nothing for
   * other instances or other processes.
   */
  public synchronized boolean add(String key, Values data)
    throws ValuesHashException  {
    if ((key == null) || (data == null))
      return false;
    boolean ret = false;
    RPCBinCoder2 rpc = null;
    byte b[] = null;
    ByteArrayInputStream bais = null;
    ResultSet rs = null;
    Connection conn = null;
    PreparedStatement queryStmt = null;
    PreparedStatement insertStmt = null;

    int retries = 0;
    while (true) {
    try {
      if (isEnabled()) {
        conn = gPool.getConnection();
        queryStmt = getQueryStatement(conn);
        // Both statements are prepared up front, even when the key exists and the insert is not
        // used.
        insertStmt = getInsertStatement(conn);

        conn.setAutoCommit(false);
        queryStmt.setString(1, key);
        rs = queryStmt.executeQuery();
        if (rs.next())
        {
          rs.close();
          ret = false;
        }
        else
        {
          // Data is encoded only when an insert follows, so a key that is already present costs no
          // encoding.
          rpc = new RPCBinCoder2();
          rpc.setEncodeUnkAsString(false);
          b = rpc.encodeToBytes(data);
          bais = new ByteArrayInputStream(b);

          insertStmt.setBinaryStream(2, bais, b.length);
          insertStmt.setString(1, key);
          insertStmt.setInt(3, b.length);
          insertStmt.setString(4, getLockValue());
          insertStmt.executeUpdate();
          ret = true;
        }

        conn.commit();
        conn.setAutoCommit(true);
        if (bais != null)
          bais.close();
      } else {
        throw new ValuesHashException(
          exceptionBundleClass == null
            ? (exceptionBundleClass =
                classForName(
                  "com.wm.util.queue.resources.ValuesHashExceptionBundle"))
            : exceptionBundleClass,
          ValuesHashExceptionBundle.VH_DB_DISABLED,
          "",
          url);
      }
      return ret;
    } catch (SQLException sqle) {
      String msg = handleError(sqle, retries++ < getMaxRetries());
      if (msg != null)
      {
        throw new ValuesHashException(sqle);
      }
      else {
        gPool.removeConnection(conn);
        conn = null;
        queryStmt = null;
        insertStmt = null;
        rs = null;
      }
    } catch (Exception e) {
      ret = false;
      throw new ValuesHashException(e);
    }finally {
      try {
        if (queryStmt != null)
          queryStmt.close();
        if (insertStmt != null)
          insertStmt.close();
        if (rs != null)
          rs.close();
      }
      catch (Throwable t)
      {}
      rpc = null;
      b = null;
      bais = null;
      try
      {
       gPool.releaseConnection(conn);
      }
      catch (SQLException se)
      {
        throw new ValuesHashException(se);
      }

     }
    }
  }

  /**
   * Passes a null stamp, so the row is deleted unconditionally.
   */
  public boolean remove(String key)
    throws ValuesHashException  {
    return remove(key, null);
  }

  /**
   * Deletes the key's row and returns true when at least one row went. With a null lockStamp the
   * delete is unconditional. Any non-null value, even an empty string, deletes only a row whose
   * stamp equals it, and a stamp from getLockValue is never empty.
   */
  public boolean remove(String key, String lockStamp)
    throws ValuesHashException  {
    if (key == null) {
      return false;
    }
    int noOfRows = -1;
    Connection conn = null;
    PreparedStatement removeStmt = null;
    PreparedStatement removeNUnlockStmt = null;
    int retries = 0;
    while (true) {
    try {
      if (isEnabled()) {
        conn = gPool.getConnection();
        removeStmt = getDeleteStatement(conn);
        removeNUnlockStmt = getDeleteNUnlockStatement(conn);
        if (lockStamp == null)
        {
          removeStmt.setString(1, key);
          // Unlike put and add, no commit is issued, so the delete takes effect under the
          // connection's current auto-commit setting.
          noOfRows = removeStmt.executeUpdate();
        } else
        {
          removeNUnlockStmt.setString(1, key);
          removeNUnlockStmt.setString(2, lockStamp);
          noOfRows = removeNUnlockStmt.executeUpdate();
        }

      } else {
        throw new ValuesHashException(
          exceptionBundleClass == null
            ? (exceptionBundleClass =
                classForName(
                  "com.wm.util.queue.resources.ValuesHashExceptionBundle"))
            : exceptionBundleClass,
          ValuesHashExceptionBundle.VH_DB_DISABLED,
          "",
          url);
      }
    } catch (SQLException sqle) {
      String msg = handleError(sqle, retries++ < getMaxRetries());
      if (msg != null)
        throw new ValuesHashException(sqle);
      else {
        gPool.removeConnection(conn);
        conn = null;
        removeStmt = null;
        removeNUnlockStmt = null;
        // The finally runs with conn already nulled, and then the loop starts over without
        // reaching the return.
        continue;
      }
    }
    catch (Exception e) {
      throw new ValuesHashException(e);
    }
    finally
    {
      try {
        if (removeStmt != null)
          removeStmt.close();
        if (removeNUnlockStmt != null)
          removeNUnlockStmt.close();
      }
      catch (Throwable t)
      {}
      try
      {
        gPool.releaseConnection(conn);
      }
      catch (SQLException se)
      {
        throw new ValuesHashException(se);
      }
    }
    // Zero rows, as for a missing key or a stamp mismatch, gives false.
    return noOfRows >= 1;
    }
  }
  /**
   * Returns a snapshot of all keys copied into a Vector, not a live view. It never throws: a
   * disabled store, a final SQL error or any other exception all give null, so callers must check
   * for null.
   */
  public Enumeration keys() {
    ResultSet rs = null;
    Enumeration ret = null;
    Connection conn = null;
    PreparedStatement enumStmt = null;
    int retries = 0;
    while (true) {
    try {
      if (isEnabled()) {
        conn = gPool.getConnection();
        enumStmt = getKeysStatement(conn);
        Vector v = new Vector();

        rs = enumStmt.executeQuery();
        while (rs.next()) {
          v.addElement(rs.getString(keyColumnName));
        }

        // An empty table gives an empty enumeration, not null.
        ret = v.elements();
      }
    } catch (SQLException sqle) {
      String msg = handleError(sqle, retries++ < getMaxRetries());
      if (msg != null) {
        ret = null;
      }
      else {
        gPool.removeConnection(conn);
        conn = null;
        enumStmt = null;
        rs = null;
        continue;
      }
    }
    catch (Exception e) {
      ret = null;
    }
    finally
    {
      try
      {
        if (enumStmt != null)
          enumStmt.close();
        if (rs != null)
          rs.close();
      }
      catch (Throwable t)
      {
      }
      try {
        gPool.releaseConnection(conn);
      }
      catch (Exception se) {
		JournalLogger.logError(9998, 67, se);
      }
    }

    return ret;
    }
  }

  /**
   * Decodes every row's data into a Vector snapshot. A disabled store, a final SQL error or any
   * other failure, including a decode error on a single row, makes the whole call return null.
   */
  public Enumeration elements() {
    ResultSet rs = null;
    Enumeration ret = null;
    InputStream valStream = null;
    Values val = null;
    Connection conn = null;
    PreparedStatement elementsStmt = null;
    int retries = 0;
    while (true) {
    try {
      if (isEnabled()) {
        conn = gPool.getConnection();
        elementsStmt = getElementsStatement(conn);
        Vector v = new Vector();

        rs = elementsStmt.executeQuery();
        while (rs.next()) {
          valStream = rs.getBinaryStream(valColumnName);
          RPCBinCoder2 coder = new RPCBinCoder2();
          val = coder.decode(valStream);
          v.addElement(val);
        }

        ret = v.elements();
      }
    }
    catch (SQLException sqle) {
      String msg = handleError(sqle, retries++ < getMaxRetries());
      if (msg != null) {
        ret = null;
      }
      else {
        gPool.removeConnection(conn);
        conn = null;
        elementsStmt = null;
        rs = null;
        continue;
      }
    } catch (Exception e) {
      ret = null;
    }
    finally
    {
      try
      {
        if (elementsStmt != null)
          elementsStmt.close();
        if (rs != null)
          rs.close();
      }
      catch (Throwable t)
      {
      }
      try {
        gPool.releaseConnection(conn);
      }
      catch (Exception ex) {
        JournalLogger.logError(9998, 67, ex);
      }
    }


    return ret;
    }
  }

  /**
   * Drops the table named by table, which can differ from the gTableName that deleteTable uses. It
   * returns the flag from execute, which is true only when the first result is a ResultSet. Final
   * SQL errors, other exceptions and a disabled store all return false.
   */
  public boolean delete()
    throws ValuesHashException  {
    boolean ret = false;
    Connection conn = null;
    PreparedStatement dropStmt = null;
    int retries = 0;
    while (true) {
    try {
      if (isEnabled()) {
        conn = gPool.getConnection();
        dropStmt = getDropStatement(conn);
        ret = dropStmt.execute();
        conn.commit();
      }
    }
    catch (SQLException sqle) {
      String msg = handleError(sqle, retries++ < getMaxRetries());
      if (msg != null) {
        ret = false;
      }
      else {
        gPool.removeConnection(conn);
        conn = null;
        dropStmt = null;
        continue;
      }
    } catch (Exception e) {
      ret = false;
    }
    finally
    {
      try {
        if (dropStmt != null)
          dropStmt.close();
      }
      catch (Throwable t)
      {}
      try
      {
        gPool.releaseConnection(conn);
      }
      catch (SQLException se)
      {
        throw new ValuesHashException(se);
      }

    }
    return ret;
    }
  }

  /**
   * Does nothing; every method has already released its connection before it returns.
   */
  public void close()
    throws IOException  {
  }

  /**
   * Classifies an SQLException chain and returns null to mean "retry": by then it has already
   * slept gDelayRetry ms, so callers just drop the connection and loop. A non-null return is the
   * top exception's message and means "give up". Every caller loops until it succeeds or gets a
   * non-null message; it passes reconnect false once it has retried watt.repo.retryCount times,
   * and the error is then final.
   */
  private String handleError(SQLException e, boolean reconnect) {
    // String.valueOf turns a null message into the text "null", so a final error can never look
    // like the null that means retry.
    if (!reconnect)
      return String.valueOf(e.getMessage());
    SQLException sqle = e;
    // Walks the chain through getNextException; the first link that matches any rule triggers a
    // retry, even if the top exception alone would not match.
    while (sqle != null) {
      String msg = sqle.getMessage();
      String sqlState = sqle.getSQLState();
      JournalLogger.logDebug(9999, 67, "Cluster Database Exception => " + msg + " " + sqlState);
      try {
        // Configured fragments are tried first. The built-in fragments are then compared against
        // the upper-cased message, so they match regardless of the message's case.
        if ((isExceptionRetryable(msg)) || (msg.toUpperCase().indexOf("CONNECTION RESET") != -1) || (msg.toUpperCase().indexOf("CONNECTION REFUSED") != -1) || (msg.toUpperCase().indexOf("INVALID CONNECTION") != -1) || (msg.toUpperCase().indexOf("SHUTDOWN IN PROGRESS") != -1) || (msg.toUpperCase().indexOf("INITIALIZATION IN PROGRESS") != -1) || (msg.toUpperCase().indexOf("SKGMBUSY") != -1) || (msg.toUpperCase().indexOf("COULD NOT ESTABLISH CONNECTION") != -1) || (msg.toUpperCase().indexOf("CLOSED CONNECTION") != -1) || (msg.toUpperCase().indexOf("NOT AVAILABLE") != -1) || (msg.toUpperCase().indexOf("IO EXCEPTION") != -1)) {
          JournalLogger.logDebug(9999, 67, "=> Retrying Database Operation ");

          delayRetry();
          return null;
        }
        if (sqlState != null) {
          if (isSQLStateRetryable(sqlState))
          {
            JournalLogger.logDebug(9999, 67, "=> Retrying Database Operation ");

            delayRetry();
            return null;
          }
          // Built-in SQL states, tried after the configured ones and compared ignoring case.
          if ((sqlState.equalsIgnoreCase("01S00")) || (sqlState.equalsIgnoreCase("08001")) || (sqlState.equalsIgnoreCase("08002")) || (sqlState.equalsIgnoreCase("08003")) || (sqlState.equalsIgnoreCase("08004")) || (sqlState.equalsIgnoreCase("08007")) || (sqlState.equalsIgnoreCase("08S01")) || (sqlState.equalsIgnoreCase("S1000")))
          {
            JournalLogger.logDebug(9999, 67, "=> Retrying Database Operation ");

            delayRetry();
            return null;
          }

        }

      }
      catch (Throwable t)
      {
        // Any error thrown while classifying ends the walk, and that error's message is returned
        // instead.
        JournalLogger.logDebug(9999, 67, "Exception while handling error " + t.getMessage());

        return t.getMessage();
      }

      sqle = sqle.getNextException();
    }
    // No link matched, so the top exception's message is returned and the caller's loop ends.
    return e.getMessage();
  }

  /**
   * Scans the driver's type list once for the binary and character type names that the default
   * CREATE TABLE uses. Nothing here is retried: an SQL error is rethrown carrying only its
   * message.
   */
  private void getDBSpecificSQLTypes()
    throws ValuesHashException  {
    Connection conn = null;
    ResultSet rs = null;
    try {
      conn = gPool.getConnection();
      DatabaseMetaData dbmd = conn.getMetaData();

      rs = dbmd.getTypeInfo();

      String typeName;
      int precision;
      boolean vcNotFound = true;
      boolean vbNotFound = true;

      while (rs.next()) {
        typeName = rs.getString("TYPE_NAME");
        short dataType = rs.getShort("DATA_TYPE");
        try {
          precision = rs.getInt("PRECISION");
        } catch (SQLException ex) {
          // Example: if reading PRECISION fails on the chosen VARCHAR row, the default statement
          // declares that column with precision 200.
          precision = 200;
        }
        // The first row of each type in the driver's order wins. If none is found, the field stays
        // null and the default CREATE contains "null".
        if ((dataType == Types.LONGVARBINARY) &&
          (vbNotFound)) {
          gLongVarBin = typeName;
          vbNotFound = false; continue;
        }if ((dataType != Types.VARCHAR) ||
          (!vcNotFound))
          continue;
        gLongVarChar = typeName;
        gLongVarCharPrecision = Integer.toString(precision);

        vcNotFound = false;
      }
    }
    catch (SQLException ex) {
      throw new ValuesHashException(ex.getMessage());
    }
    finally
    {
      try
      {
        if (rs != null)
          rs.close();
      }
      catch (Throwable t)
      {
      }
      try {
        gPool.releaseConnection(conn);
      }
      catch(Exception se)
      {
        throw new ValuesHashException(se.getMessage());
      }
    }
  }

  /**
   * If the lookup fails the prefix is null, and string concatenation in getLockValue then renders
   * it as the text "null".
   */
  private void setUniqKeyPrefix() {
    try {
      gPrefix = InetAddress.getLocalHost().getHostAddress();
    } catch (Exception e) {
      gPrefix = null;
    }
  }

  /**
   * The clock and the counter are added, not joined: at 1000 ms, with the counter going from 4 to
   * 5, the digits are 1005, appended after the host address. A dotted IPv4 address of up to 15
   * characters plus a 13-digit sum makes 28 characters, which fits the VARCHAR(32) lock column of
   * the default table.
   */
  private String getLockValue() {
    return gPrefix + Long.toString(System.currentTimeMillis() + ++gCount);
  }

  /**
   * The URL and table name joined by "$", so a store for table Q prints as its URL followed by $Q.
   */
  public String toString()
  {
    return  url + "$" + table;
  }

  private int getMaxRetries()
  {
    return gMaxRetries;
  }

  /**
   * An interrupt ends the sleep early and is swallowed, so the retry starts at once, and the
   * thread's interrupt status is left cleared.
   */
  private void delayRetry()
  {
    try
    {
      Thread.sleep(gDelayRetry);
    }
    catch(InterruptedException ie)
    {}
  }

  private void setEnabled(boolean arg)
  {
    gEnabled = arg;
  }

  /**
   * Checked by each data method before it touches the table.
   */
  private boolean isEnabled()
  {
    return gEnabled;
  }

  /**
   * Manual check from the command line: it maps args[0] to args[1] inside a Values, stores that
   * under key args[0], reads it back and lists the keys. Fewer than two arguments end in the catch
   * with an index error.
   */
  public static void main(String args[])  {
	  
	  try {
		  
		  RDBValuesHash rdbVals = new RDBValuesHash();
		  rdbVals.init("jdbc:odbc:RDBSQLTest", "sa", "sa");
          
  		  // Renames the table and columns after init and without createTable, so a table with
  		  // these names must already exist.
  		  rdbVals.setTableProps("RDBTable", "VALUE_KEY", "DATA", "SIZE", "LOCK");
  		  
  		  Values test = new Values(1);
          test.put(args[0], args[1]);
    
          rdbVals.put(args[0], test);
          System.out.println("The stored val=" + rdbVals.get(args[0]));
    
          Enumeration e = rdbVals.keys();
          while (e.hasMoreElements())
          {
            System.out.println("The key=" + e.nextElement());
          }
          rdbVals.close();
        }
        catch (Exception e)
        {
          System.out.println("Exception in main" + e.toString());
        }
      }

      /**
       * Returns the statement set cached for this connection, building and caching it on the first
       * request; the lock on gStmtsTable stops two threads from building a set for the same
       * connection at once. The cache is static, so a set built with one instance's table names is
       * returned to any instance that asks with that connection.
       */
      RDBPreparedStatements getStatements(Connection conn)
        throws SQLException
      {
        synchronized(gStmtsTable) {
          if (!gStmtsTable.containsKey(conn.toString())) {
            RDBPreparedStatements rps = new RDBPreparedStatements(conn);
            gStmtsTable.put(conn.toString(), rps);
            return rps;
          }

          return (RDBPreparedStatements)gStmtsTable.get(conn.toString());
        }
      }

      /**
       * Closes every cached set and empties the cache under the same lock, so the next
       * getStatements call prepares fresh statements.
       */
      void clearStatements()
        throws SQLException
      {
        synchronized(gStmtsTable) {
          Enumeration en = gStmtsTable.elements();
          while (en.hasMoreElements()) {
            RDBPreparedStatements rps = (RDBPreparedStatements)en.nextElement();
            rps.clearStmts();
          }
          gStmtsTable.clear();
        }
      }

      /**
       * Each helper like this prepares a new statement from the current table and column names;
       * the caller closes it in its finally block.
       */
      PreparedStatement getGetStatement(Connection conn)
        throws SQLException  {
        return
          conn
          .prepareStatement(
          "SELECT "
          + keyColumnName
          + ", "
          + valColumnName
          + ", "
          + sizeColumnName
          + ", "
          + lockColumnName
          + " from \""
          + table
          + "\" where "
          + keyColumnName
          + " =?");
      }

      PreparedStatement getQueryStatement(Connection conn)
        throws SQLException  {
        return
          conn
          .prepareStatement(
          "SELECT "
          + keyColumnName
          + " from \""
          + table
          + "\" where "
          + keyColumnName
          + " =?");
      }

      PreparedStatement getInsertStatement(Connection conn)
        throws SQLException  {
        // The statement has no column list, so the four values bind by column position: key, data,
        // size, lock.
        return conn.prepareStatement("INSERT INTO \"" + table + "\" VALUES(?,?,?,?)");
      }

      PreparedStatement getUpdateStatement(Connection conn)
        throws SQLException  {
        return
          conn
          .prepareStatement(
          "UPDATE \""
          + table
          + "\" SET "
          + valColumnName
          + "=? , "
          + sizeColumnName
          + "=? , "
          + lockColumnName
          + "=? WHERE "
          + keyColumnName
          + " = ?");
      }

      PreparedStatement getDeleteStatement(Connection conn)
        throws SQLException  {
        return
          conn
          .prepareStatement(
          "DELETE from \""
          + table
          + "\" where "
          + keyColumnName
          + " =?");
      }

      PreparedStatement getKeysStatement(Connection conn)
        throws SQLException  {
        return
          conn
          .prepareStatement(
          "SELECT "
          + keyColumnName
          + " FROM \""
          + table
          + "\"");
      }

      PreparedStatement getElementsStatement(Connection conn)
        throws SQLException  {
        return
          conn
          .prepareStatement(
          "SELECT "
          + valColumnName
          + " FROM \""
          + table
          + "\"");
      }

      /**
       * The plain update plus a match on the stored lock, which makes the write conditional; the
       * extra fifth parameter carries the expected stamp.
       */
      PreparedStatement getUpdateNUnlockStatement(Connection conn)
        throws SQLException  {
        return
          conn
          .prepareStatement(
          "UPDATE \""
          + table
          + "\" SET "
          + valColumnName
          + "=? , "
          + sizeColumnName
          + "=? , "
          + lockColumnName
          + "=? WHERE "
          + keyColumnName
          + " = ? AND "
          + lockColumnName
          + " = ?");
      }

      PreparedStatement getDeleteNUnlockStatement(Connection con)
        throws SQLException  {
        return
          con
          .prepareStatement(
          "DELETE from \""
          + table
          + "\" where "
          + keyColumnName
          + " =? AND "
          + lockColumnName
          + " =?");
      }

      /**
       * Uses table, not gTableName.
       */
      PreparedStatement getDropStatement(Connection conn)
        throws SQLException  {
        return conn.prepareStatement("DROP table \"" + table + "\"");
      }

      /**
       * Checks the message against each configured fragment with a plain substring test on the
       * upper-cased message, so a fragment containing lower-case letters never matches that first
       * test. When needsPlatformLobotomy is set, two re-encoded forms of the fragment are also
       * tried. Any Throwable, such as a null message with a non-empty list, prints its trace and
       * gives false.
       */
      private boolean isExceptionRetryable(String sqleMsg)
      {
        if (debugSqlMessage) {
          System.out.println("\nReceived SQL Exception Message " + sqleMsg);
        }
        try
        {
          Enumeration en = gRetryableErrors.elements();
          while (en.hasMoreElements()) {
            String msg = (String)en.nextElement();
            if (debugSqlMessage) {
              System.out.println("  Comparing to " + msg);
            }
            String sqleMsgU = sqleMsg.toUpperCase();
            if (sqleMsgU.indexOf(msg) != -1)
            {
              if (debugSqlMessage) {
                System.out.println("  Match found " + msg);
              }
              return true;
            }

            String configStringToTest = new String(msg);
            if (needsPlatformLobotomy) {
              // Encodes the entry as UTF-8 and decodes those bytes with the platform default
              // charset; for an ASCII-only entry the result equals the entry.
              byte[] temp = configStringToTest.getBytes("UTF-8");
              configStringToTest = new String(temp);

              if (sqleMsgU.indexOf(configStringToTest.toUpperCase()) != -1) {
                if (debugSqlMessage) {
                  System.out.println("  Match found " + configStringToTest);
                }
                return true;
              }
            }
            configStringToTest = new String(msg);
            if ((needsPlatformLobotomy) && (configStringToTest.length() > 0)) {
              // For each x from 1 to length-1, the character at x-1 is left out and the tail from
              // x is re-encoded. For the entry ABC, this tests BC and then AC; a one-character
              // entry runs no pass.
              for (int x = 1; x < configStringToTest.length(); ++x) {
                String prefix = configStringToTest.substring(0, x - 1);
                String suffix = configStringToTest.substring(x);

                String testMe = "";
                try {
                  testMe = prefix + new String(suffix.getBytes("UTF-8"));
                }
                catch (UnsupportedEncodingException uex) {
                }
                if (sqleMsgU.indexOf(testMe.toUpperCase()) != -1) {
                  if (debugSqlMessage) {
                    System.out.println("  Match found " + sqleMsg);
                  }
                  return true;
                }
              }
            }
          }
          return false;
        } catch (Throwable t) {
          t.printStackTrace();
        }return false;
      }

      /**
       * Uses the same scheme as isExceptionRetryable, but compares the whole value: a state
       * matches only when it equals an entry, ignoring case.
       */
      private boolean isSQLStateRetryable(String sqlState)
      {
        if (debugSqlMessage) {
          System.out.println("\nReceived SQL State Message " + sqlState);
        }
        try
        {
          Enumeration en = gRetryableSQLStates.elements();
          while (en.hasMoreElements()) {
            String msg = (String)en.nextElement();
            if (debugSqlMessage) {
              System.out.println("Comparing to " + msg);
            }
            if (sqlState.equalsIgnoreCase(msg))
            {
              if (debugSqlMessage) {
                System.out.println("  Match found " + msg);
              }
              return true;
            }

            String configStringToTest = new String(msg);
            if (needsPlatformLobotomy) {
              byte[] temp = configStringToTest.getBytes("UTF-8");
              configStringToTest = new String(temp);

              if (sqlState.equalsIgnoreCase(configStringToTest)) {
                if (debugSqlMessage) {
                  System.out.println("  Match found " + configStringToTest);
                }
                return true;
              }
            }
            configStringToTest = new String(msg);
            if ((needsPlatformLobotomy) && (configStringToTest.length() > 0)) {
              for (int x = 1; x < configStringToTest.length(); ++x) {
                String prefix = configStringToTest.substring(0, x - 1);
                String suffix = configStringToTest.substring(x);

                String testMe = "";
                try {
                  testMe = prefix + new String(suffix.getBytes("UTF-8"));
                }
                catch (UnsupportedEncodingException uex) {
                }
                if (sqlState.equalsIgnoreCase(testMe)) {
                  if (debugSqlMessage) {
                    System.out.println("  Match found " + sqlState);
                  }
                  return true;
                }
              }
            }
          }
          return false;
        } catch (Throwable t) {
          t.printStackTrace();
        }return false;
      }

/**
 * A missing class becomes NoClassDefFoundError, an Error that passes through the callers' catch
 * (Exception) handlers.
 */
static Class classForName(String s) {
    Class clas = null;

    try {
        clas = Class.forName(s);
    } catch (ClassNotFoundException t) {
        throw new NoClassDefFoundError(t.getMessage());
    }
    return (clas);
}


      /**
       * Filled by the ternary at the first throw site that needs it, and reused after that.
       */
      static Class exceptionBundleClass;
      static Class noLockExceptionBundleClass;

      /**
       * Holds every statement for one connection, prepared once from the enclosing instance's
       * names at construction; later setTableProps calls do not change an existing set.
       */
      class RDBPreparedStatements
      {
        PreparedStatement insertStmt = null;
        PreparedStatement updateStmt = null;
        PreparedStatement getStmt = null;
        PreparedStatement removeStmt = null;
        PreparedStatement enumStmt = null;
        PreparedStatement elementsStmt = null;
        PreparedStatement createTblStmt = null;
        PreparedStatement updateNUnlockStmt = null;
        PreparedStatement removeNUnlockStmt = null;
        PreparedStatement dropStmt = null;
        PreparedStatement queryStmt = null;

        /**
         * Closes the statements in field order; a close that throws SQLException ends the
         * sequence, and that exception is swallowed.
         */
        void clearStmts()
          throws SQLException
        {
          try
          {
            insertStmt.close();
            updateStmt.close();
            getStmt.close();
            queryStmt.close();
            removeStmt.close();
            enumStmt.close();
            elementsStmt.close();
            updateNUnlockStmt.close();
            removeNUnlockStmt.close();
            dropStmt.close();
          }
          catch (SQLException sqlex) {
          }
        }

        /**
         * Prepares the same SQL text as the get...Statement helpers of the enclosing class, so any
         * change to one must be made to both.
         */
        private void setupPreparedStmts(Connection conn) throws SQLException {
          this.queryStmt =
            conn
            .prepareStatement(
            "SELECT "
            + RDBValuesHash.this.keyColumnName
            + " from \""
            + RDBValuesHash.this.table
            + "\" where "
            + RDBValuesHash.this.keyColumnName
            + " =?");

          this.getStmt =
            conn
            .prepareStatement(
            "SELECT "
            + RDBValuesHash.this.keyColumnName
            + ", "
            + RDBValuesHash.this.valColumnName
            + ", "
            + RDBValuesHash.this.sizeColumnName
            + ", "
            + RDBValuesHash.this.lockColumnName
            + " from \""
            + RDBValuesHash.this.table
            + "\" where "
            + RDBValuesHash.this.keyColumnName
            + " =?");

          this.insertStmt = conn.prepareStatement("INSERT INTO \"" + RDBValuesHash.this.table + "\" VALUES(?,?,?,?)");

          this.updateStmt =
            conn
            .prepareStatement(
            "UPDATE \""
            + RDBValuesHash.this.table
            + "\" SET "
            + RDBValuesHash.this.valColumnName
            + "=? , "
            + RDBValuesHash.this.sizeColumnName
            + "=? , "
            + RDBValuesHash.this.lockColumnName
            + "=? WHERE "
            + RDBValuesHash.this.keyColumnName
            + " = ?");

          this.removeStmt =
            conn
            .prepareStatement(
            "DELETE from \""
            + RDBValuesHash.this.table
            + "\" where "
            + RDBValuesHash.this.keyColumnName
            + " =?");

          this.enumStmt =
            conn
            .prepareStatement(
            "SELECT "
            + RDBValuesHash.this.keyColumnName
            + " FROM \""
            + RDBValuesHash.this.table
            + "\"");

          this.elementsStmt =
            conn
            .prepareStatement(
            "SELECT "
            + RDBValuesHash.this.valColumnName
            + " FROM \""
            + RDBValuesHash.this.table
            + "\"");

          this.updateNUnlockStmt =
            conn
            .prepareStatement(
            "UPDATE \""
            + RDBValuesHash.this.table
            + "\" SET "
            + RDBValuesHash.this.valColumnName
            + "=? , "
            + RDBValuesHash.this.sizeColumnName
            + "=? , "
            + RDBValuesHash.this.lockColumnName
            + "=? WHERE "
            + RDBValuesHash.this.keyColumnName
            + " = ? AND "
            + RDBValuesHash.this.lockColumnName
            + " = ?");

          this.removeNUnlockStmt =
            conn
            .prepareStatement(
            "DELETE from \""
            + RDBValuesHash.this.table
            + "\" where "
            + RDBValuesHash.this.keyColumnName
            + " =? AND "
            + RDBValuesHash.this.lockColumnName
            + " =?");

          this.dropStmt = conn.prepareStatement("DROP table \"" + RDBValuesHash.this.table + "\"");
        }

        /**
         * Prepares every statement at once, so a failure to prepare any of them means no set is
         * created.
         */
        RDBPreparedStatements(Connection conn)
          throws SQLException {
          setupPreparedStmts(conn);
        }

      }
}
