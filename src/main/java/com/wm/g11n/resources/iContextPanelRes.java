/*
 * Default UI resources for a panel that edits international context settings: colours for selected
 * and plain rows, column widths, field labels, a "[not set]" placeholder for each empty field,
 * intro texts for the list editors, labels, keys and tooltips for switching between the basic and
 * full views, a forced panel size, and validation messages. As a ListResourceBundle it serves
 * mixed value types. Callers read the Color, Integer and Dimension entries with getObject and use
 * getString only for the String ones. "pattern" and "error_sizepattern" are MessageFormat
 * patterns; the second takes the minimum and maximum length as {0} and {1}.
 */
package com.wm.g11n.resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/**
 * Having no locale suffix, this bundle is the last fallback when its family is looked up through
 * ResourceBundle.
 */
public class iContextPanelRes extends java.util.ListResourceBundle {
    /**
     * Returns the contents of this ResourceBundle.
     */
    public Object[][] getContents() {
        // ListResourceBundle builds its key lookup from this instance table the first time a key
        // is requested.
        return content;
    }

    /**
     * The array of strings that contains the data for this ResourceBundle.
     * Keys should consist only of printable 7-bit ASCII characters.
     * Values may contain any Unicode.
     */
    Object[][] content = {
	    {"color_selected_background", Color.blue},
	    {"color_selected_foreground", Color.white},
	    {"color_background", Color.white},
	    {"color_foreground", Color.black},
	    {"pattern", "{0} ({1})"},
	    {"iContextPanelLabel", "Select international context settings:"},
		{"edcol_width", new Integer(250)},
		{"labelcol_width", new Integer(130)},
	    
	    
	    {"Language", "Language:"},
	    {"Variant", "IANA Variant:"},
	    {"Script", "Script:"},
	    {"Encoding", "Encoding:"},
	    {"Extensions", "Extensions and Variants:"},
	    {"none_region", "[not set]"},
	    {"none_currency", "[not set]"},
	    {"none_script", "[not set]"},
	    {"none_language", "[not set]"},
	    {"none_extlang", "[not set]"},
	    {"none_collation", "[not set]"},
	    {"none_encoding", "[not set]"},
	    {"none_timezone", "[not set]"},
	    {"none_calendar", "[not set]"},
	    {"none_variant", "[not set]"},
	    {"none_extensions", "[not set]"},
	    {"none_collator", "[not set]"},
	    
	    
	    {"Extlang", "Extended Language:"},
	    {"Region", "Region:"},
	    {"Calendar", "Calendar:"},
	    {"TimeZone", "Time Zone:"},
		{"Currency", "Default Currency:"},
		{"Collation", "Collation Type:"},
		{"collation_type_none_selected", "[not set]"},	    
		{"Remove", "Remove"},
		{"Add", "Add"},
		{"variantsIntro", "Add or remove items from the list of RFC3066bis variations. Variations should only be composed of alphanumeric characters."},
		{"extlangIntro", "Add or remove extended language values. This field is intended for compatibility with ISO639-3."},
		{"extensionsIntro", "Add or remove extensions, including Java Variants. Extensions should only be composed of alphanumeric characters."},
		{"openingdlg", "..."},
		{"extendedLangButtonLabel", ""},
		{"list_separator_str", "-"},
		
		{"button_complex_accelerator_key", new Integer(KeyEvent.VK_A)},
		{"button_complex_mnemonic_key", new Integer(KeyEvent.VK_A)},
		{"button_complex_label", "Show All Fields"},
		{"button_complex_tooltip", "Advanced"},
		{"button_simple_accelerator_key", new Integer(KeyEvent.VK_A)},
		{"button_simple_mnemonic_key", new Integer(KeyEvent.VK_A)},
		{"button_simple_label", "Show Basic Settings Only"},
		{"button_simple_tooltip", "Basic"},
		
		{"forced_size_NXL", new Dimension(380, 222)},
		{"error_alphanumericalvalueexpected", "Values should only contain ASCII alphanumerical characters ('a'..'z', 'A'..'Z' and '0'..'9'."},
		{"error_sizepattern","values should have a length between {0} and {1} characters"},
		{"error_nonuniquevalue","this value already exists"},
		{"error", "Validation error"}
		


    };
}
