package com.dradatro.android.common.util;

import java.text.SimpleDateFormat;

public class DateUtils2 {
    
    /**
     * Method to format dates
     * 
     * @param time
     *            : time to format (as long)
     * @return the formated date as String
     */
    public static String formatDate(long time) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Uses the
        // default time zone, e.g. 0 gives "01.01.1970" in UTC.
        return new SimpleDateFormat("dd.MM.yyyy").format(time);
    }
    
    public static boolean isEmpty(String value){
    	// True for null or ""; whitespace-only strings count as non-empty.
    	return (value == null || value.length() == 0) ? true : false;
    	
    }
}
