package com.wm.util.queue;

import com.wm.util.Config;
import com.wm.util.Password;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The JDBC connections of RDBValuesHash. The driver class, URL, user (default "Cluster") and
 * password (through Password, default "Cluster") come from the watt.server.cluster.dbdriver,
 * dburl, user and password settings in Config, read once by create.
 * <p>
 * Connections are handed out with auto-commit on, and commit() is then a no-op, since the
 * store's statements commit whether or not a transaction is open. A connection released with
 * auto-commit off is rolled back and set back to auto-commit before it is reused.
 */
final class RDBConnPool
{
  private String url;
  private String user;
  private String password;
  private Vector free = new Vector();

  private RDBConnPool() {
  }

  /**
   * With connectNow, one connection is opened at once, so bad settings show here.
   */
  static RDBConnPool create(boolean connectNow) throws SQLException, IOException {
    RDBConnPool pool = new RDBConnPool();
    String driver = Config.getProperty("watt.server.cluster.dbdriver");
    if (driver != null) {
      try {
        Class.forName(driver);
      } catch (ClassNotFoundException e) {
        throw new SQLException("JDBC driver not found: " + driver);
      }
    }
    Password password = new Password("Cluster");
    password.setPasswd(Config.getProperty(password.getPasswd(), "watt.server.cluster.password"));
    pool.url = Config.getProperty("watt.server.cluster.dburl");
    pool.user = Config.getProperty("Cluster", "watt.server.cluster.user");
    pool.password = password.getClearPasswd();
    if (connectNow)
      pool.releaseConnection(pool.getConnection());
    return pool;
  }

  Connection getConnection() throws SQLException {
    synchronized (free) {
      if (!free.isEmpty()) {
        Connection conn = (Connection)free.remove(free.size() - 1);
        if (!conn.isClosed())
          return conn;
      }
    }
    final Connection conn = DriverManager.getConnection(url, user, password);
    conn.setAutoCommit(true);
    return (Connection)Proxy.newProxyInstance(
      Connection.class.getClassLoader(),
      new Class[] { Connection.class },
      new InvocationHandler() {
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
          if (m.getName().equals("commit") && conn.getAutoCommit())
            return null;
          if (m.getName().equals("equals"))
            return Boolean.valueOf(proxy == args[0]);
          try {
            return m.invoke(conn, args);
          } catch (InvocationTargetException e) {
            throw e.getCause();
          }
        }
      });
  }

  void releaseConnection(Connection conn) throws SQLException {
    if (conn == null)
      return;
    if (conn.isClosed())
      return;
    if (!conn.getAutoCommit()) {
      try {
        conn.rollback();
        conn.setAutoCommit(true);
      } catch (SQLException e) {
        removeConnection(conn);
        throw e;
      }
    }
    synchronized (free) {
      free.addElement(conn);
    }
  }

  void removeConnection(Connection conn) {
    if (conn == null)
      return;
    synchronized (free) {
      free.removeElement(conn);
    }
    try {
      conn.close();
    } catch (SQLException e) {
    }
  }
}
