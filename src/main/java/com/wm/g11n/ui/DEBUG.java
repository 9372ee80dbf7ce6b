package com.wm.g11n.ui;

/**
 * Debug trace switch of the g11n code. Off by default; run with
 * -Dcom.wm.g11n.debug=true to print the traces to stderr.
 */
public class DEBUG
  {
    private static final boolean s_on = Boolean.getBoolean("com.wm.g11n.debug");

    public static boolean VALUE()
      {
        return s_on;
      }

    public static void print(String text)
      {
        if (s_on)
            System.err.print(text);
      }

    public static void println(String text)
      {
        if (s_on)
            System.err.println(text);
      }

    /** Prints the text when the trace is on; level is the caller's detail level. */
    public static void println(String text, int level)
      {
        println(text);
      }
  }
