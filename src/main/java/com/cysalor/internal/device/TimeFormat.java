/*
 * Converts colon-separated duration strings into milliseconds and formats a count of seconds as a
 * short clock string.
 */
package com.cysalor.internal.device;

import androidx.annotation.NonNull;

import java.util.StringTokenizer;

public final class TimeFormat {

    /**
     * Expects "H:M:S" or "H:M:S.f". For "01:02:03.5" the result is 3600000 + 120000 + 3000 + 5 =
     * 3723005, because the digits after the dot are added as milliseconds exactly as written.
     */
    public static long parseDuration(@NonNull String durationString) {
        // An empty string gives zero. Fewer than three fields make the tokenizer throw
        // NoSuchElementException.
        if (durationString.equals("")) {
            return 0;
        }
        StringTokenizer st = new StringTokenizer(durationString, ":");
        String hrs = st.nextToken();
        String min = st.nextToken();
        String sec = st.nextToken();

        String milli = "0";
        if (sec.contains(".")) {
            st = new StringTokenizer(sec, ".");
            sec = st.nextToken();
            milli = st.nextToken();
        }
        long msec = Long.parseLong(hrs) * 60 * 60 * 1000 +
                Long.parseLong(min) * 60 * 1000 +
                Long.parseLong(sec) * 1000 +
                Long.parseLong(milli);
        return msec;
    }

    /**
     * The argument is in seconds. For example, 3725 gives "01:02:05", 125 gives "02:05" and 7
     * gives "07s".
     */
    public static String formatDuration(long duration) {
        StringBuilder strSec = new StringBuilder(Integer.toString((int) (duration % 60)));
        StringBuilder strMin = new StringBuilder(Integer.toString((int) ((duration % 3600) / 60)));
        StringBuilder strHr = new StringBuilder(Integer.toString((int) (duration / 3600)));

        // Pads each part with leading zeros to at least two characters.
        for (int ignored = 0; ignored < 2; ignored++) {
            if (strSec.length() < 2) {
                strSec.insert(0, "0");
            }
            if (strMin.length() < 2) {
                strMin.insert(0, "0");
            }
            if (strHr.length() < 2) {
                strHr.insert(0, "0");
            }
        }

        String retString;
        // Hours are dropped when they are zero, and minutes are dropped too when both are zero.
        if (!strHr.toString().equals("00")) {
            retString = strHr + ":" + strMin + ":" + strSec;
        } else if (strHr.toString().equals("00") && !strMin.toString().equals("00")) {
            retString = strMin + ":" + strSec;
        } else {
            retString = strSec + "s";
        }

        return retString;
    }

}
