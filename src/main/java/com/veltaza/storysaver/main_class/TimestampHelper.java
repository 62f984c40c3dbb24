/*
 * Turns a Unix time in seconds into the minutes or hours elapsed since then.
 */
package com.veltaza.storysaver.main_class;

public class TimestampHelper {
    public static String convertToReadableTime(String strTimeStamp)
    {
        long timestamp = Long.parseLong(strTimeStamp);
        Long tsLong = System.currentTimeMillis()/1000;

        double timeInSeconds = (tsLong - timestamp);
        int minutes = (int) Math.ceil((timeInSeconds/60));

        String returnString = "";


        // Minutes round up: 90 s gives "2 minutes ago", while 7200 s gives 120 minutes, so integer
        // division yields "2 hour ago".
        if(minutes < 60)
        {
            returnString= minutes+ " minutes ago";
        }

        else
        {
            returnString = minutes/60 + " hour ago";
        }

     return returnString;

    }
}
