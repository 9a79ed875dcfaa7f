/*
 * Builds the about page HTML by handing three label and value rows to InfoPageBuilder.page, with
 * isDevice false so the shared menu gets its last flag set instead of the device flag.
 */
package com.tools.netgel.wifile;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds the about page of the web interface, with what the phone's About tab shows.
 */
class AboutPageBuilder {

    String buildPage(Context context) {
        // The build row reads MainActivity.buildTime as milliseconds since the epoch. It formats
        // that as day, full month name and year in Settings.locale, so Settings.init must have set
        // the locale first.
        return InfoPageBuilder.page(context, false, context.getString(R.string.about),
                InfoPageBuilder.row(context.getString(R.string.version), MainActivity.version) +
                InfoPageBuilder.row(context.getString(R.string.build), new SimpleDateFormat("d MMMM y", Settings.locale).format(new Date(MainActivity.buildTime))) +
                InfoPageBuilder.row(context.getString(R.string.mail), MainActivity.mailAddress));
    }
}
