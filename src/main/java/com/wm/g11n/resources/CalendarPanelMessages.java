package com.wm.g11n.resources;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/**
 * Base bundle of the calendar panel. Not every value is a String. The mnemonic is an Integer key
 * code and the two sizes are Dimension objects, so callers must read those keys with getObject.
 * The icon values are resource paths on the class path.
 */
public class CalendarPanelMessages extends ListResourceBundle {

	/**
     * Contents of the resource bundle.
     */
    static Object [][]contents = {
	    {"Program_Title", "Calendar Panel"},
	    {"ResourceBundleName", "CalendarPanelMessages"},
	    {"TimePanel_Title", "Time:"},
	    {"DatePanel_Title", "Date:"},
	    {"CurrentTZPanel_Title", "Current time zone:"},
	    {"TZName_pattern", "{0} ({1})"},
	    {"TZSetButton_Label", "Set..."},
	    {"TZSetButton_Mnemonic", Integer.valueOf(KeyEvent.VK_S)},
	    {"TZSetButton_ToolTip", "Select the time zone"},
	    {"TimeZone_Panel_Title", "Time Zone"},
	    {"TimeZone_Panel_Tip", "Select the time zone"},
	    {"TZLinked_Label", "Convert the time to the new zone"},
	    {"dateMaxDimension", new Dimension(500, 250)},
	    {"dateTimeMaxDimension",new Dimension(500, 350)},
	    {"std_world_icon", "com/wm/g11n/resources/std_world_icon.gif"},
	    {"std_edit_icon", "com/wm/g11n/resources/std_edit_icon.gif"},
    };
    
    protected Object[][] getContents() {
        return contents;
    }

}
