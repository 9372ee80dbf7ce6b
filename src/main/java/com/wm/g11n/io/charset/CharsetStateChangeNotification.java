package com.wm.g11n.io.charset;

/**
	Thrown by a decoder when it changes state.
	The count is the number of bytes consumed in the stream to realize the notification.
*/
public class CharsetStateChangeNotification extends Throwable {
	/**
	 * Extends Throwable, not Exception, so catch (Exception) blocks do not stop it.
	 */
	int bytesConsumed = 0;
	
	public CharsetStateChangeNotification (int count) {
		bytesConsumed = count;
	}
	
	public int getCount() {
		return bytesConsumed;
	}
		
	public static void main(String a[]){
	}	
}
