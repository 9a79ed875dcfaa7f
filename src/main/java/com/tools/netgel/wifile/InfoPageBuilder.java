/*
 * Shares HTML helpers among the info pages. row makes one label and value table row, and content
 * wraps rows under a path header. page joins head, menu and content, and both render for the
 * device page and AboutPageBuilder for the about page use it.
 */
package com.tools.netgel.wifile;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

/**
 * Builds the device page of the web interface: the phone, its storage and the server's address.
 */
class InfoPageBuilder {

    /**
     * One labelled row, as the tables of the settings page have them.
     */
    static String row(String label, String value) {
        // Label and value are inserted as they are, with no escaping.
        return "<tr class=\"border_bottom\"><td width=\"12\"><label class=\"param\">" + label +
                "</label></td><td width=\"88\"><label class=\"param\">" + value + "</label></td></tr>\n";
    }

    /**
     * The path header with its title, then one table of rows: the content of every page but the
     * settings page.
     */
    static String content(String title, String rows) {
        // title goes in as it is; FileBrowserHtml escapes its path before passing it here.
        return "<div class=\"path\">\n    <table class=\"currentPath\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n        <tr class=\"column_path\">\n            <td>" +
                title + "</td>\n        </tr>\n    </table>\n</div>" +
                "<div class=\"main\"><table class=\"foldersAndFiles\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" + rows + "</table></div>";
    }

    /**
     * A page with the menu on the given entry, a header and one table of rows.
     */
    static String page(Context context, boolean isDevice, String title, String rows) {
        // isDevice drives two menu flags in opposite directions, so exactly one of them is set.
        // The head carries no page script.
        return "<html>" + SettingsPageBuilder.buildHead("") + "<body>" +
                NavigationMenu.buildNavigationMenu(context, false, false, isDevice, false, !isDevice) +
                content(title, rows) + "</body></html>";
    }

    String render(Context context) {
        // StatFs reads the primary external storage volume, and both the total and the available
        // byte counts come from it.
        StatFs storage = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The address row joins Settings.ipAddress and Settings.port, which this method does not
        // load. If ipAddress was never assigned, string concatenation shows "null".
        return page(context, true, context.getString(R.string.device),
                row(context.getString(R.string.model), Build.MANUFACTURER + " " + Build.MODEL) +
                row(context.getString(R.string.android_version), Build.VERSION.RELEASE) +
                row(context.getString(R.string.storage), Formatter.formatFileSize(context, storage.getTotalBytes())) +
                row(context.getString(R.string.free_space), Formatter.formatFileSize(context, storage.getAvailableBytes())) +
                row(context.getString(R.string.address), "http://" + Settings.ipAddress + ":" + Settings.port) +
                row(context.getString(R.string.port), String.valueOf(Settings.port)));
    }
}
