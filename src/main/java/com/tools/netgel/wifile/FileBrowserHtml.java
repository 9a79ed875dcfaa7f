/*
 * Generates the HTML for one storage folder. buildPage lists the folder's entries as checkbox rows
 * and adds the action strip and a hidden target picker. It also embeds the script that turns
 * clicks into query requests on the current path. buildFileList answers the picker's json requests
 * with the folder path and its subfolder names. The internal flag chosen by the caller is carried
 * into every link and request, with fromsdcard set to its negation. Entry names go through
 * attribute before they enter the HTML.
 */
package com.tools.netgel.wifile;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Builds the folder page of the web interface and the folder lists that its copy and move target
 * picker walks. The page's actions send the query parameters that FileServer reads.
 */
class FileBrowserHtml {

    /**
     * Ampersand is replaced first; if it were replaced later, the "&" inside "&quot;" and "&lt;"
     * would be escaped a second time. Example: a&"b<c becomes a&amp;&quot;b&lt;c.
     */
    private static String attribute(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /**
     * The script of the folder page. Every request carries ?internal=, and each action reloads
     * the page once the server has answered.
     */
    private String buildScript(Context context, boolean internal) {
        // Example: renaming the checked folder "old" to "new" in internal memory sends
        // ?internal=true&oldfoldername=old&newfoldername=new&fromsdcard=false to the current path,
        // then reloads. upload() awaits each post in turn. For a picked file "trip/day1/a.jpg" it
        // creates "trip" in the current folder, then "day1" inside "trip", then posts a.jpg to
        // "trip/day1". The made map stops a folder from being posted again for later files. The
        // picker's ".." turns "/storage/emulated/0/DCIM" into "/storage/emulated/0", and an empty
        // result into "/".
        return "<script type=\"text/javascript\">\n" +
                "var internal = " + internal + ";\n" +
                "var folder = window.location.pathname;\n" +
                "function selected() { return Array.from(document.querySelectorAll('.item:checked')); }\n" +
                "function names(parameter) { return selected().map(function (item) { return '&' + parameter + '=' + encodeURIComponent(item.value); }).join(''); }\n" +
                "function send(query) { return fetch(folder + '?internal=' + internal + query).then(function (response) { return response.text(); }); }\n" +
                "function act(query) { send(query).then(function () { window.location.reload(); }); }\n" +
                "function selectAll() { var items = document.querySelectorAll('input.item'); var all = selected().length < items.length; items.forEach(function (item) { item.checked = all; }); }\n" +
                "function newFolder() { var name = prompt('" + context.getString(R.string.new_folder) + "'); if (name) act('&newfoldername=' + encodeURIComponent(name) + '&fromsdcard=' + !internal); }\n" +
                "function rename() {\n" +
                "    var items = selected(); if (items.length != 1) return;\n" +
                "    var name = prompt('" + context.getString(R.string.rename) + "', items[0].value); if (!name) return;\n" +
                "    var kind = items[0].dataset.folder == 'true' ? 'folder' : 'file';\n" +
                "    act('&old' + kind + 'name=' + encodeURIComponent(items[0].value) + '&new' + kind + 'name=' + encodeURIComponent(name) + '&fromsdcard=' + !internal);\n" +
                "}\n" +
                "function remove() { if (selected().length > 0 && confirm('" + context.getString(R.string.delete) + "?')) act(names('itemstodelete') + '&fromsdcard=' + !internal); }\n" +
                "function download() { selected().forEach(function (item) { var frame = document.createElement('iframe'); frame.style.display = 'none'; frame.src = folder + '?internal=' + internal + '&itemstodownload=' + encodeURIComponent(item.value); document.body.appendChild(frame); }); }\n" +
                // The target picker: ?json= gives the shown folder's path, then its folders, split by '|'.
                "var pickerAction, pickerSdCard, pickerPath;\n" +
                "function pick(action) { if (selected().length == 0) return; pickerAction = action; document.getElementById('picker').style.display = 'block'; walk('internal', false); }\n" +
                "function walk(json, sdCard) {\n" +
                "    if (sdCard != null) pickerSdCard = sdCard;\n" +
                "    send('&json=' + encodeURIComponent(json)).then(function (text) {\n" +
                "        var list = JSON.parse(text).Message.split('|'); pickerPath = list.shift();\n" +
                "        var html = '<b>' + pickerPath + '</b><br><a href=\"#\" onclick=\"walk(pickerPath.replace(/\\\\/[^\\\\/]*$/, \\'\\') || \\'/\\'); return false;\">..</a><br>';\n" +
                "        list.forEach(function (name) { html += '<a href=\"#\" class=\"target\" data-name=\"' + name + '\" onclick=\"walk(pickerPath + \\'/\\' + this.dataset.name); return false;\">' + name + '</a><br>'; });\n" +
                "        document.getElementById('pickerList').innerHTML = html;\n" +
                "    });\n" +
                "}\n" +
                "function pickHere() {\n" +
                "    document.getElementById('picker').style.display = 'none';\n" +
                "    var target = '&targetlocation=' + encodeURIComponent(pickerPath) + '&tosdcard=' + pickerSdCard;\n" +
                "    if (pickerAction == 'copy') act(names('itemstocopy') + target);\n" +
                "    else act(names('itemstomove') + target + '&fromsdcard=' + !internal);\n" +
                "}\n" +
                // Folders go first, each before its files, so that a folder upload keeps its tree.
                "async function upload(input) {\n" +
                "    var files = Array.from(input.files), made = {};\n" +
                "    for (var file of files) {\n" +
                "        var parts = (file.webkitRelativePath || file.name).split('/'); parts.pop();\n" +
                "        for (var i = 0; i < parts.length; i++) {\n" +
                "            var path = parts.slice(0, i + 1).join('/');\n" +
                "            if (!made[path]) { made[path] = true; await post(null, parts[i], folder + parts.slice(0, i).join('/')); }\n" +
                "        }\n" +
                "        await post(file, file.name, folder + parts.join('/'));\n" +
                "    }\n" +
                "    window.location.reload();\n" +
                "}\n" +
                "function post(file, name, path) {\n" +
                "    var form = new FormData();\n" +
                "    if (file) form.append('uploadFile', file);\n" +
                "    form.append('uploadFilename', name);\n" +
                "    form.append('uploadFilepath', path);\n" +
                "    return fetch('/upload/?internal=' + internal, {method: 'POST', body: form});\n" +
                "}\n" +
                "</script>";
    }

    /**
     * onclick is pasted into the attribute unescaped. Callers pass fixed calls such as
     * "pick('copy')", which must name functions that buildScript defines.
     */
    private String stripItem(String onclick, String label) {
        return "<td class=\"stripItem\"><label class=\"param\" style=\"white-space:nowrap\" onclick=\"" + onclick + "\">" + label + "</label></td>\n";
    }

    /**
     * The file input sits hidden inside the label, so a click on the label opens the browser's
     * file chooser. With "webkitdirectory" spliced into attributes it becomes a folder chooser,
     * and its files carry the webkitRelativePath that upload() splits into folders.
     */
    private String uploadItem(String attributes, String label) {
        return "<td class=\"stripItem\"><label class=\"param\" style=\"white-space:nowrap\">" + label +
                "<input type=\"file\" multiple " + attributes + " style=\"display:none\" onchange=\"upload(this)\"/></label></td>\n";
    }

    /**
     * uri is both the folder path read from disk and the page title. It is expected to end with a
     * slash, because folder links append the entry name to it directly.
     */
    String buildPage(String uri, Context context, boolean internal) {
        File[] items = new File(uri).listFiles();
        // listFiles returns null when uri is not a readable folder. The empty array then yields a
        // page with the menus and an empty table instead of an exception.
        if (items == null) {
            items = new File[0];
        }
        // Folders first, then files, each by name.
        Arrays.sort(items, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        // After the sort, entries b/, A.txt and a/ come out as a/, b/, A.txt: both folders first,
        // compared ignoring case, then the file.
        StringBuilder rows = new StringBuilder();
        // Built once for the whole loop, with a medium date and a short time in Settings.locale.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Settings.locale);
        for (File item : items) {
            // Escaped once and reused for the checkbox value and the label. The browser unescapes
            // the value, so the scripts send the raw name.
            String name = attribute(item.getName());
            // data-folder holds "true" or "false" from isDirectory. rename() reads it to choose
            // between the oldfoldername and oldfilename parameters.
            rows.append("<tr class=\"border_bottom\"><td width=\"4\"><input type=\"checkbox\" class=\"item\" value=\"").append(name)
                    .append("\" data-folder=\"").append(item.isDirectory()).append("\"/></td><td width=\"60\"><label class=\"param\">");
            if (item.isDirectory()) {
                // Example: uri "/sdcard/Music/" and folder "Rock" give a link to
                // "/sdcard/Music/Rock/?internal=true". That keeps the trailing slash the next page
                // needs and carries the internal flag along.
                rows.append("<a href=\"").append(attribute(uri + item.getName())).append("/?internal=").append(internal).append("\">")
                        .append(name).append("/</a></label></td><td width=\"12\"></td>");
            } else {
                // Files get a size cell while folders leave it empty, so every row keeps four
                // cells and the columns line up.
                rows.append(name).append("</label></td><td width=\"12\"><label class=\"param\">")
                        .append(Formatter.formatFileSize(context, item.length())).append("</label></td>");
            }
            // File.lastModified gives 0 when the time cannot be read, which shows as the start of
            // the epoch in local time.
            rows.append("<td width=\"24\"><label class=\"param\">").append(dateFormat.format(new Date(item.lastModified()))).append("</label></td></tr>\n");
        }
        // ContextCompat.getExternalFilesDirs lists the primary storage first and any secondary
        // volume after it, and an entry is null while that volume is unavailable.
        File[] storages = ContextCompat.getExternalFilesDirs(context, null);
        // The picker shows its SD card link only when a second volume exists and is currently
        // available.
        boolean hasSdCard = storages.length > 1 && storages[1] != null;
        // The strip's function names (selectAll, newFolder, rename, remove, pick, download) and
        // the ids picker and pickerList must match buildScript. The head comes from
        // SettingsPageBuilder.buildHead, so the shared styles and jQuery load here too. The menu
        // gets internal and its negation as its first two flags.
        return "<html>" + SettingsPageBuilder.buildHead(buildScript(context, internal)) + "<body>" +
                "<div class=\"stripMenuDiv\">\n<table class=\"stripMenu\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n<tr>\n" +
                stripItem("selectAll()", context.getString(R.string.select_all)) +
                stripItem("newFolder()", context.getString(R.string.new_folder)) +
                stripItem("rename()", context.getString(R.string.rename)) +
                stripItem("remove()", context.getString(R.string.delete)) +
                stripItem("pick('copy')", context.getString(R.string.copy)) +
                stripItem("pick('move')", context.getString(R.string.move)) +
                stripItem("download()", context.getString(R.string.download)) +
                uploadItem("", context.getString(R.string.upload)) +
                uploadItem("webkitdirectory", context.getString(R.string.upload_folder)) +
                "<td width=\"100%\"></td>\n</tr>\n</table>\n</div>" +
                NavigationMenu.buildNavigationMenu(context, internal, !internal, false, false, false) +
                InfoPageBuilder.content(attribute(uri), rows.toString()) +
                "<div id=\"picker\" class=\"params\" style=\"display:none; position:fixed; top:60px; left:260px; width:400px; padding:10px;\">" +
                "<a href=\"#\" onclick=\"walk('internal', false); return false;\">" + context.getString(R.string.internal_memory) + "</a> " +
                (hasSdCard ? "<a href=\"#\" onclick=\"walk('external', true); return false;\">" + context.getString(R.string.sd_card) + "</a>" : "") +
                "<div id=\"pickerList\"></div><button onclick=\"pickHere()\">OK</button></div>" +
                "</body></html>";
    }

    /**
     * The folder's path, then the names of its folders, split by '|', escaped for a JSON string.
     */
    String buildFileList(File folder) {
        // Starts with the folder's own path, which the picker shows as its heading and joins with
        // a name to walk into a child.
        StringBuilder list = new StringBuilder(folder.getPath());
        File[] items = folder.listFiles();
        // A null listing, for a missing or unreadable folder, leaves just the path with no names
        // after it.
        if (items != null) {
            // File's natural order compares whole paths case-sensitively. Under /a, the folders B
            // and a therefore list as "/a|B|a", unlike buildPage's case-insensitive order.
            Arrays.sort(items);
            for (File item : items) {
                // Files are skipped, so the picker offers only folders as targets.
                if (item.isDirectory()) {
                    list.append('|').append(item.getName());
                }
            }
        }
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before each quote would be doubled too. Example: my"dir becomes my\"dir.
        return list.toString().replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
