/*
 * Reads a line on Unix-like systems by driving the terminal through stty. readLine saves the
 * settings from "stty -g", writes the prompt, switches to non-canonical, no-echo mode, and lets
 * getLine read byte by byte while printing the mask. The finally block restores the saved
 * settings. Any IOException on this path falls back to Console.readLine. _hasStty is shared by
 * readLine and putChar and decides whether the mask or the real character is echoed.
 */
package com.wm.util.io;

import com.wm.util.security.WmSecureString;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

public class POSIXConsole extends Console {

  public POSIXConsole(Character inMask) {
    this._mask = inMask;
  }

  public WmSecureString readLine(String prompt, String intro)
    throws IOException {
    String origSettings = null;

    try {
      // Reset on every call so putChar echoes real characters until both mode changes succeed.
      _hasStty = false;
      origSettings = stty("-g");
      // stty output includes its stderr, so a failed call still returns text; settings containing
      // neither '=' nor ':' are rejected.
      if (origSettings.length() == 0 ||
        (origSettings.indexOf("=") == -1 && origSettings.indexOf(":") == -1)) {
        throw new IOException("Invalid stty settings: " + origSettings);
      }

      if (prompt != null && prompt.length() > 0) {
        _out.write(prompt);
        _out.flush();
      }

      // "-icanon min 1" makes each read return after one byte. "-echo" leaves all echoing to
      // putChar.
      stty("-icanon min 1");
      stty("-echo");
      _hasStty = true;
		    
      return getLine(_mask);
    } catch (IOException ioe) {
      // something bad happened trying to read line with stty,
      // try to prompt user instead
      Console c = new Console();
      // The fallback path is the only one that prints intro.
      return c.readLine(prompt, intro);
    } finally {
      if (origSettings != null) {
          try {
            stty(origSettings);
          } catch (IOException ie) {}
      }
    }
  }
  protected WmSecureString getLine(Character mask) throws IOException {	
	  StringBuffer buf = new StringBuffer();
	  int read;
	  while ((read = _in.read()) != -1) {

		  if (read == '\n' || read == '\r') {
			  // Echo is off, so the terminal does not move to a new line on Enter; this does it.
			  _out.write(System.getProperty("line.separator"));
			  _out.flush();
			  return new WmSecureString(buf.toString());
		  }

		  // Handle backspace char
		  if (read == 0x7f) {
			  if (buf.length() > 0) {
				  buf.deleteCharAt(buf.length() - 1);

				  // Move cursor back one char
				  // \b = backspace
				  String erase = "\b \b";
				  // With NO_ECHO nothing was printed for the character, so there is nothing to
				  // erase. Otherwise "\b \b" steps back, blanks the cell and steps back again.
				  if (mask != null && mask.equals(Console.NO_ECHO)) {
				  } else {
					  _out.write(erase); 
					  _out.flush();
				  }
			  }
		  } else {
			  buf.append((char) read);
			  putChar(read, mask);
			  _out.flush();
		  }
	  }

	  // EOF
	  return null; 
  }

  private void readStream(InputStream is, ByteArrayOutputStream boas) 
		  throws IOException {
	  int read;
	  while ((read = is.read()) != -1) {
		  boas.write(read);
	  }
  }

  private String stty(String args) throws IOException {
	  ByteArrayOutputStream boas = new ByteArrayOutputStream();
	  String[] cmd = {
		  "sh",
		  "-c",
		  "stty " + args + " < /dev/tty"
	  };
    
	  // sh runs stty with /dev/tty as its input, so it reads the real terminal settings.
	  Process p = Runtime.getRuntime().exec(cmd);
	  try {
		  // Stdout is drained fully before stderr. An interrupt during the wait is ignored.
		  readStream(p.getInputStream(), boas);
		  readStream(p.getErrorStream(), boas);
		  p.waitFor();
	  } catch (InterruptedException ie) {
	  }
   
	  // Trimmed so that the "-g" output can be passed back as the argument string on restore.
	  return boas.toString().trim();
  }

  private void putChar(int c, Character mask) throws IOException {
    // A NO_ECHO mask has char value 0, so it prints nothing. Without stty or without a mask, the
    // real character is echoed.
    if (_hasStty && mask != null) {
      if (mask.charValue() != 0) {
              _out.write(mask.charValue());
      }
    } else {
      _out.write(c);
    }
  }

  private FileInputStream _in;
  private PrintWriter _out;
  private Character _mask;
  private boolean _hasStty;

  {
    // Raw stdin descriptor, read byte by byte with no buffering.
    _in = new FileInputStream(FileDescriptor.in);
    _out = new PrintWriter(System.out);
  }

  public static void main(String[] args) {
    try {
      POSIXConsole c = new POSIXConsole(Console.NO_ECHO);
      WmSecureString pw = c.readLine("password: ", "looking for a password");
		
      System.out.println("pw: '" + pw + "'");
    } catch (Throwable t) {
	      System.out.println("caught this: " + t.getClass().getName() +
				 "), msg(" + t.getMessage() + ")");
	      t.printStackTrace(System.out);
    }
  }

}
