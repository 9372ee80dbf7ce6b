/*
 * Reads one line from the console and returns it as a WmSecureString. get picks this plain reader
 * when os.name starts with "windows" and a POSIXConsole with the mask otherwise. readLine prints
 * the intro, starts a masking thread that keeps rewriting the prompt, then reads bytes from
 * System.in until CR, LF or end of input. The static skipLF flag carries CRLF state from one call
 * to the next.
 */
package com.wm.util.io;

import com.wm.util.security.WmSecureString;

import java.io.IOException;

public class Console {
    /**
     * The mask only reaches POSIXConsole; the Windows reader ignores it.
     */
    public static Console get(Character inMask) {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.startsWith("windows")) {
            return new Console();
        } else {
            return new POSIXConsole(inMask);
        }
    }
    /**
     * Sentinel mask: POSIXConsole then prints nothing per typed character and no backspace erase.
     */
    public static final Character NO_ECHO = Character.valueOf('\0');
    /**
     * True when the last line read ended at a '\r': a '\n' read next is the rest of that CRLF.
     */
    private static boolean skipLF = false;

	public WmSecureString readLine(String prompt, String intro)
		throws IOException
	{
		StringBuffer buf = new StringBuffer();
		int c;

		if ((intro != null) && (intro.length() > 0)) {
			System.out.println(intro);
			System.out.flush();
		}

			// Until stopped, the thread prints four spaces, a '\r' and the prompt every
			// millisecond.
			ConsoleMaskingThread masker = new ConsoleMaskingThread(prompt);
			masker.start();

			while (true) {
				c = System.in.read();
				if (c == '\n' && skipLF) {
					skipLF = false;
					continue;
				}
				skipLF = (c == '\r');
				// The masker stops at the first byte read, other than a skipped LF. Nulling it
				// makes end run once.
				if (masker != null) {
					masker.end();
					masker = null;
				}
    
				// On a CRLF line reading stops at '\r'; the next read skips the '\n' left in System.in.
				if (c == -1 || c == '\n' || c == '\r') {
					break;
				}
				
				// DEL (0x7f) is treated as backspace; on an empty buffer it is ignored.
				if (c == 0x7f) {
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
				} else {
					// Each byte becomes one char, so a multi-byte character is stored as several
					// chars.
					buf.append((char) c);
				}
			}
			// End of input also lands here, returning whatever was read, possibly an empty string.
			return new WmSecureString(buf.toString());
	}

	private static class ConsoleMaskingThread extends Thread {
		private volatile boolean stop = false;
		private String prompt = null;

		public ConsoleMaskingThread(String prompt) {
			this.prompt = prompt;
			stop = false;
		}
		
		public void end() {
			stop = true;
		}
		public void run() {
			// Priority is raised for the loop and restored in finally, even when the loop ends by
			// interrupt.
			int savedPrio = Thread.currentThread().getPriority();
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			try {
				String MASK = "    \r" + prompt;
				while (!stop) {
					System.out.print(MASK);
					System.out.flush();
					try {
						Thread.sleep(1);
					} catch (InterruptedException ie) {
						break;
					}
				}
			} finally {
				Thread.currentThread().setPriority(savedPrio);
			}
		}
	}

	public static void main(String[] args) {
		String intro = "\nTesting console password prompt\n\n";
		String prompt= "password: ";
		try {
			Console c = new Console();
			WmSecureString pw = c.readLine(prompt, intro);
			System.out.println("pw: '" + pw + "'");
		} catch (Throwable t) {
			System.out.println("caught this: " + t.getClass().getName() +
					"), msg(" + t.getMessage() + ")");
			t.printStackTrace(System.out);
		}
	}
}
