/*
 * Turns server times such as "3:minutes-ago" into the time_ago text ("3 minutes ago" in the
 * tests); any other string is returned unchanged.
 */
package com.veltavex.messanger.helper;

import android.content.Context;

import com.veltavex.messanger.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeAgo {
    public static String format(Context context, String time) {
        Matcher ago = Pattern.compile("(\\d+):(\\w+)-ago").matcher(time);
        return ago.matches() ? context.getString(R.string.time_ago, ago.group(1), ago.group(2)) : time;
    }
}
