/*
 * French labels, a two-argument name pattern, a mnemonic key code, tooltips and two maximum sizes
 * for a calendar panel, served as a ListResourceBundle.
 */
package com.wm.g11n.resources;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

public class CalendarPanelMessages_fr extends ListResourceBundle {

	/**
     * Contents of the resource bundle.
     */
    static Object [][]contents = {
	    {"Program_Title", "Calendar Panel"},
	    {"ResourceBundleName", "CalendarPanelMessages"},
	    {"TimePanel_Title", "Heure :"},
	    {"DatePanel_Title", "Date :"},
	    {"CurrentTZPanel_Title", "Fuseau horaire actuel :"},
	    {"TZName_pattern", "{0} ({1})"},
	    {"TZSetButton_Label", "Set..."},
	    {"TZSetButton_Mnemonic", new Integer(KeyEvent.VK_S)},
	    {"TZSetButton_ToolTip", "Selection du fuseau horaire"},
	    {"TimeZone_Panel_Tip", "Selection du fuseau horaire"},
	    {"dateMaxDimension", new Dimension(500, 250)},
	    {"dateTimeMaxDimension",new Dimension(500, 350)},
	    
    };
    
    /**
     * Gives the static table to ListResourceBundle; the Integer and Dimension entries must be read
     * with getObject, since getString on them throws ClassCastException.
     */
    protected Object[][] getContents() {
        return contents;
    }

}
