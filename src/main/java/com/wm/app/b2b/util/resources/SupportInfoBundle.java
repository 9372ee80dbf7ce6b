/*
 * Supplies English labels for a support-information display, keyed by short names.
 */
package com.wm.app.b2b.util.resources;

import java.util.ListResourceBundle;

public class SupportInfoBundle extends ListResourceBundle
{
	public Object[][] getContents()
	{
		return contents;
	}
	/**
	 * JavaDataModel and JavaVersion hold MessageFormat placeholders: formatting "{0}-bit" with 64
	 * gives "64-bit", and "{0} ({1}) " with a and b gives "a (b) ", trailing space included.
	 */
	static final Object[][] contents = 
	{
			{"KeyJavaVersion", "Java Version"},
			{"KeyJavaDataModel", "Java Data Model"},
			{"JavaDataModel", "{0}-bit"},
			{"KeyJavaVendor", "Java Vendor"},
			{"KeyClasspath", "Server Classpath"},
			{"KeyJavaClasspath", "Java Classpath"},
			{"KeyJavaHome", "Java Home"},
			{"KeyOS", "OS"},
			{"KeyOSPlatform", "OS Platform"},
			{"KeyOSVersion", "OS Version"},
			{"KeyCurrentUser", "Current User"},
			{"KeyWorkingDir", "Working Dir"},
			{"KeyPathSeparator", "Path Separator"},
			{"JavaVersion", "{0} ({1}) "},
			{"KeyLoadedPlugIns", "Plug-Ins"},
			{"KeyLocale", "Locale"}
			
	};
}
