package com.wm.passman;

/**
 * Marks a password manager that also administers the vault (master password, encryptors,
 * expiry). Nothing calls through this type, so it declares no methods.
 */
public interface PasswordAdministrator
{
}
