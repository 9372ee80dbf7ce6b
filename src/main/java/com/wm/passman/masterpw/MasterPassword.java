package com.wm.passman.masterpw;

import com.wm.passman.util.Logger;
import com.wm.util.security.WmSecureString;

/**
 * An interface for the resource to hold the password used to store
 * passwords in the password vault.
 *
 */
public interface MasterPassword {
	/**
	 * A field in an interface is implicitly public static final, so every implementation shares
	 * this one value.
	 */
	public final static String DEFAULT = "manage";
	
	public WmSecureString retrieve() throws MasterPasswordException;
	public void store( WmSecureString newPassword ) throws MasterPasswordException;
	public boolean validateNewMaster(WmSecureString newPassword) throws PasswordValidationException, MasterPasswordException;
	public void reset() throws MasterPasswordException;
	public void setLogger(Logger statusLogger);
	
}
