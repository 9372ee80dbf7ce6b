/*
 * Supplies the text for password-manager exceptions as a list resource bundle, where each entry
 * pairs a key of the form BAP.group.number with a message pattern. ListResourceBundle asks
 * getContents for the pairs on the first key lookup and keeps them in its own table, so callers
 * get a pattern back by key through the standard ResourceBundle methods.
 */
package com.wm.app.passman.resources;

import java.util.ListResourceBundle;

public class PassManExceptionBundle extends ListResourceBundle {

  /**
   * Returns the shared static array itself, not a copy. ListResourceBundle rejects a null key or
   * value in it with a NullPointerException when it builds its table, so every entry needs both.
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * The patterns use MessageFormat-style indices, so whoever formats one must put its arguments at
   * those positions. Here the indices start at {2}, as in BAP.0100.00003, which reads arguments 2,
   * 3 and 4, whereas PassManMsgBundle counts from {0}. Entries with no index, such as
   * BAP.0102.00000, are plain text.
   */
  static final Object[][] contents = {

    { "BAP.0100.00001", "Function not supported"},
    { "BAP.0100.00002", "Can not use null {2}"},
    { "BAP.0100.00003", "{2} threw this: type({3}), msg({4})"},
    { "BAP.0100.00004", "Verification of current master password failed"},
    { "BAP.0100.00005", "Invalid master password expiration interval: {2}"},
    { "BAP.0100.00006", "Can not use negative {2}"},
    { "BAP.0100.00007", "Exception caught during sanity check {2}"},
    { "BAP.0100.00008", "Cannot store password after failed sanity check"},
    { "BAP.0100.00009", "Cannot retrieve password after failed sanity check"},
    { "BAP.0100.00010", "Cannot retrieve encryption code after failed sanity check"},
    { "BAP.0100.00011", "Cannot remove password after failed sanity check"},
    { "BAP.0100.00012", "Cannot verify master password after failed sanity check"},
    { "BAP.0100.00013", "Cannot update master password after failed sanity check"},
    { "BAP.0100.00014", "Cannot set master expiration interval after failed sanity check"},

    { "BAP.0102.00000", "Wrapped Exception: "},
    { "BAP.0103.00001", "Invalid file name: {2}"},
    { "BAP.0103.00002", "Cannot read a locked data store"},
    { "BAP.0103.00003", "Cannot update a locked data store"},
    { "BAP.0103.00004", "Cannot lock a locked data store"},
    { "BAP.0103.00005", "Cannot use lock id {2} to unlock this data store"},
    { "BAP.0103.00006", "Problem opening FileInputStream from {2}"},
    { "BAP.0103.00007", "Problem opening ObjectInputStream from {2}"},
    { "BAP.0103.00008", "Problem reading data from {2}"},
    { "BAP.0103.00009", "Problem opening FileOutputStream to {2}"},
    { "BAP.0103.00010", "Problem opening ObjectOutputStream to {2}"},
    { "BAP.0103.00011", "Problem writing data from {2}"},
    { "BAP.0103.00012", "Cannot begin a new transaction, already in progress"},
    { "BAP.0103.00013", "Cannot commit transaction, none in progress"},
    { "BAP.0103.00014", "Cannot rollback transaction, none in progress"},

    { "BAP.0104.00001", "New master password can not be null or empty"},
    { "BAP.0104.00002", "New master password must be different from current master"},
    { "BAP.0104.00003", "New master password must be different from previous saved masters"},
    { "BAP.0104.00006", "New master is invalid"},
    { "BAP.0104.00007", "Retrieved null/empty master file: {2}"},
    { "BAP.0104.00008", "Cannot find file, no default master supplied"},
    { "BAP.0104.00009", "Received null/empty master array"},

    { "BAP.0105.00001", "Invalid encryption code: {2}"},
    { "BAP.0105.00002", "Cannot use a null key for encryption"},
    { "BAP.0105.00003", "Cannot encrypt a null string"},
    { "BAP.0105.00004", "Cannot use a null key for decryption"},

  };
}
