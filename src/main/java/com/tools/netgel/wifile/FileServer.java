/*
 * Serves a browser interface over HTTP for browsing and changing files on the device's primary
 * storage and a removable SD card. serve handles each request. Every GET reloads settings from
 * Settings.database and broadcasts a refresh, then checks the password. It then routes by URI and
 * query parameters: to redirects, file operations, JSON listings or fixed pages. Primary storage
 * is changed through java.io.File. SD card paths are mapped onto DocumentFile entries under a tree
 * URI the user has granted, and without that grant a broadcast asks MainActivity to request it.
 * Downloads are written by a separate thread into a pipe that a chunked response reads. Shared
 * state is the set of logged-in addresses and the counter used to number duplicate file names.
 */
package com.tools.netgel.wifile;

import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

public class FileServer extends NanoHTTPD {

    private Context context;
    /**
     * Remote addresses, taken from the "remote-addr" header, that sent the right password. While
     * passwordEnabled is 1, membership is the only thing that lets GET pages and uploads through.
     * An entry stays until /logout removes it.
     */
    private Set<String> authorizedAddresses = new HashSet<>();
    /**
     * Number put in the name of the next duplicate copy made by copyFileUnique. It is reset to 1
     * whenever a free name is found, so numbering starts again for each file.
     */
    private int copyCounter = 1;

    /**
     * The context must outlive the server, since every broadcast, storage-directory lookup and
     * content-resolver call goes through it.
     */
    FileServer(Context context, int port) {
        super(port);
        this.context = context;
    }
    /**
     * Handles GET first: settings refresh, password gate, then the file area or the fixed pages.
     * PUT or POST to /upload/ is handled after that. A GET that matches no branch falls through to
     * the upload check and then to the final return.
     */
    @Override
    public Response serve(IHTTPSession session) {
        Method method = session.getMethod();
        String uri = session.getUri();

        if (Method.GET.equals(method)) {

            // Settings are read back from the database on every GET, so changes made in the app
            // take effect on the next page load.
            Settings.port = Settings.database.getPort();
            Settings.language = Settings.database.getLanguage();
            Settings.locale = Settings.buildLocale(Settings.language);
            Settings.theme = Settings.database.getTheme();
            Settings.passwordEnabled = Settings.database.getPasswordEnable();
            Settings.password = Settings.database.getPassword();

            // Sent on every GET, so MainActivity refreshes on each browser request.
            Intent intent = new Intent(MainActivity.actionRefreshActivity);
            context.sendBroadcast(intent);

            // Only the first "password" value is compared. A wrong one ends the request with the
            // text PasswordWrong, even when passwords are disabled. A right one records the
            // caller's address before the gate below is checked.
            List<String> parameterPassword = session.getParameters().get("password");
            if (parameterPassword != null) {
                if (!parameterPassword.get(0).equals(Settings.password)) {
                    return newFixedLengthResponse("PasswordWrong");
                } else {
                    authorizedAddresses.add(session.getHeaders().get("remote-addr"));
                }
            }
            // With passwords on, an address not yet recorded gets the login page for any URI, so
            // the routing below is never reached.
            if (Settings.passwordEnabled == 1) {
                if (!authorizedAddresses.contains(session.getHeaders().get("remote-addr"))) {
                    LoginPageBuilder loginPage = new LoginPageBuilder();
                    return newFixedLengthResponse(loginPage.buildPage(context));
                }
            }
            // The presence of "internal" decides between the file area (present) and the named
            // pages further down (absent).
            List<String> parameterInternal = session.getParameters().get("internal");

            if (uri.equals("/")) {
                // The volume root is found by string splitting. Take the app's first external
                // files dir, for example /storage/emulated/0/Android/data/pkg/files. Splitting it
                // on the storage path /storage/emulated/0 leaves the app-specific tail
                // /Android/data/pkg/files. Splitting the dir again on that tail leaves
                // /storage/emulated/0, and a slash is added to get sdCard1Path.
                File externalStorageFile = Environment.getExternalStorageDirectory().getAbsoluteFile();
                File[] externalStorageFiles = ContextCompat.getExternalFilesDirs(context, null);
                String[] externalStorageFileSplit = externalStorageFiles[0].getPath().split(externalStorageFile.getAbsolutePath());
                String externalFilePathRoot = externalStorageFileSplit[1];
                String[] sdCard1split = externalStorageFiles[0].getPath().split(externalFilePathRoot);
                String sdCard1Path = sdCard1split[0]+"/";

                // Boolean.valueOf is true only for "true" in any case. So internal=true goes to
                // the primary root, while any other value goes to the second volume's root.
                if (parameterInternal != null) {
                    if (Boolean.valueOf(parameterInternal.get(0))) {
                        return redirectResponse(sdCard1Path+"?internal=true");
                    } else {
                        // Stays "/" when there is no second volume or its entry is null.
                        String sdCard2Path = "/";
                        if (externalStorageFiles.length > 1) {
                            if (externalStorageFiles[1] != null) {
                                // The same tail is cut from the second files dir;
                                // /storage/XXXX-XXXX/Android/data/pkg/files gives
                                // /storage/XXXX-XXXX.
                                String[] sdCard2split = externalStorageFiles[1].getPath().split(externalFilePathRoot);
                                sdCard2Path = sdCard2split[0] + "/";
                            }
                        }
                        return redirectResponse(sdCard2Path+"?internal=false");
                    }
                } else {
                    return redirectResponse(sdCard1Path+"?internal=true");
                }
            } else {
                // Here the URI is itself a directory path on the device. The operation is chosen
                // by which parameters are present, and the checks run in order, so the first
                // matching combination wins. For example, create-folder requires oldfoldername to
                // be absent, which leaves a request carrying both folder names to the rename
                // branch.
                if (parameterInternal != null) {
                    List<String> parameterFromSdCard = session.getParameters().get("fromsdcard");
                    List<String> parameterToSdCard = session.getParameters().get("tosdcard");
                    List<String> parameterOldFolderName = session.getParameters().get("oldfoldername");
                    List<String> parameterNewFolderName = session.getParameters().get("newfoldername");
                    List<String> parameterOldFileName = session.getParameters().get("oldfilename");
                    List<String> parameterNewFileName = session.getParameters().get("newfilename");
                    List<String> parameterTargetLocation = session.getParameters().get("targetlocation");
                    List<String> parameterFilesToDelete = session.getParameters().get("itemstodelete");
                    List<String> parameterFilesToCopy = session.getParameters().get("itemstocopy");
                    List<String> parameterFilesToMove = session.getParameters().get("itemstomove");
                    List<String> parameterFilesToDownload = session.getParameters().get("itemstodownload");
                    List<String> parameterJson = session.getParameters().get("json");

                    //create a folder
                    if (parameterOldFolderName == null && parameterNewFolderName != null && parameterFromSdCard != null) {
                        // Any false result from createFolder is reported as SDCardPermissions,
                        // including a failed mkdir on primary storage.
                        if (createFolder(uri, parameterNewFolderName.get(0), Boolean.valueOf(parameterFromSdCard.get(0)))) {
                            return newFixedLengthResponse("OK!");
                        } else {
                            return newFixedLengthResponse("SDCardPermissions");
                        }
                    }
                    //copy file(s) or folder(s)
                    if (parameterFilesToCopy != null && parameterTargetLocation != null && parameterToSdCard != null) {
                        // tosdcard chooses how the target is written; sources are always read
                        // through java.io.File. The reply is OK! without reporting per-item
                        // results.
                        copyItems(uri, parameterFilesToCopy, parameterTargetLocation.get(0), Boolean.valueOf(parameterToSdCard.get(0)));
                        return newFixedLengthResponse("OK!");
                    }
                    //move
                    if (parameterFilesToMove != null && parameterTargetLocation != null && parameterFromSdCard != null && parameterToSdCard != null) {
                        // tosdcard controls how the copy is written and fromsdcard controls how
                        // the source is deleted, so an item can move between volumes.
                        moveItems(uri, parameterFilesToMove, parameterTargetLocation.get(0), Boolean.valueOf(parameterFromSdCard.get(0)), Boolean.valueOf(parameterToSdCard.get(0)));
                        return newFixedLengthResponse("OK!");
                    }
                    //delete file or folder
                    if (parameterFilesToDelete != null && parameterFromSdCard != null) {
                        // Each listed name is deleted recursively, relative to the directory in
                        // the URI.
                        deleteItems(uri, parameterFilesToDelete, Boolean.valueOf(parameterFromSdCard.get(0)));
                        return newFixedLengthResponse("OK!");
                    }
                    //rename folder
                    if (parameterOldFolderName != null && parameterNewFolderName != null && parameterFromSdCard != null) {
                        // Folder and file renames share renameItem. Both names are resolved inside
                        // the directory in the URI.
                        renameItem(uri, parameterOldFolderName.get(0), parameterNewFolderName.get(0), Boolean.valueOf(parameterFromSdCard.get(0)));
                        return newFixedLengthResponse("OK!");
                    }
                    //rename file
                    if (parameterOldFileName != null && parameterNewFileName != null && parameterFromSdCard != null) {
                        renameItem(uri, parameterOldFileName.get(0), parameterNewFileName.get(0), Boolean.valueOf(parameterFromSdCard.get(0)));
                        return newFixedLengthResponse("OK!");
                    }
                    //download file or folder
                    if (parameterFilesToDownload != null) {

                        // The URI and the first itemstodownload value are joined with no separator
                        // added. A directory is sent as a zip, so ".zip" is appended to the name
                        // the browser saves.
                        File fileToDownload = new File(uri + parameterFilesToDownload.get(0));
                        String ext = "";
                        if (fileToDownload.isDirectory()) {
                            ext = ".zip";
                        }
                        try {
                            // The writer thread must be started before the response is returned,
                            // because NanoHTTPD reads the input end while sending. When the pipe's
                            // buffer is full, the writer blocks until the response drains it.
                            PipedOutputStream out = new PipedOutputStream();
                            PipedInputStream in = new PipedInputStream(out);
                            Thread pipe = new PipeStreamThread(fileToDownload, out);
                            pipe.start();
                            return streamResponse(Response.Status.OK, "unknown/unknown", in, fileToDownload.getName() + ext);

                        } catch (IOException e) {
                            // On failure the download branch is left, and control continues past
                            // the file area to the named-page checks.
                            e.printStackTrace();
                        }
                    } else {
                        //json
                        if (parameterJson != null) {
                            // "internal" lists the primary root, "external" lists the second
                            // volume's root, and any other value is taken as a path to list.
                            FileBrowserHtml fileList = new FileBrowserHtml();
                            String jsonFileList = null;
                            if (Objects.equals(parameterJson.get(0), "internal")) {
                                File externalStorageFile = Environment.getExternalStorageDirectory().getAbsoluteFile();
                                File[] externalStorageFiles = ContextCompat.getExternalFilesDirs(context, null);
                                String externalFilePathRoot = externalStorageFiles[0].getPath().split(externalStorageFile.getAbsolutePath())[1];
                                String[] sdCard1split = externalStorageFiles[0].getPath().split(externalFilePathRoot);
                                jsonFileList = fileList.buildFileList(new File(sdCard1split[0]));
                            } else if (Objects.equals(parameterJson.get(0), "external")) {
                                File externalStorageFile = Environment.getExternalStorageDirectory().getAbsoluteFile();
                                File[] externalStorageFiles = ContextCompat.getExternalFilesDirs(context, null);
                                String externalFilePathRoot = externalStorageFiles[0].getPath().split(externalStorageFile.getAbsolutePath())[1];
                                File sdCard2 = null;
                                if (externalStorageFiles.length > 1) {
                                    if (externalStorageFiles[1] != null) {
                                        String[] sdCard2split = externalStorageFiles[1].getPath().split(externalFilePathRoot);
                                        sdCard2 = new File(sdCard2split[0]);
                                    }
                                }
                                // sdCard2 stays null when there is no second volume, and
                                // buildFileList receives that null.
                                jsonFileList = fileList.buildFileList(sdCard2);
                            } else if (!Objects.equals(parameterJson.get(0), "internal") && !Objects.equals(parameterJson.get(0), "external")) {
                                jsonFileList = fileList.buildFileList(new File(parameterJson.get(0)));
                            }
                            // The listing is placed as the string value of Message in a one-field
                            // JSON object.
                            return newFixedLengthResponse("{\"Message\":\"" + jsonFileList + "\"}");
                        }
                        FileBrowserHtml fileList = new FileBrowserHtml();
                        // The flag tells buildPage whether the listed directory belongs to primary
                        // storage or the SD card.
                        if (Boolean.valueOf(parameterInternal.get(0))) {
                            return newFixedLengthResponse(fileList.buildPage(uri, context, true));
                        } else {
                            return newFixedLengthResponse(fileList.buildPage(uri, context, false));
                        }
                    }
                }
            }
            // The named pages are reached only when the URI is not "/" and no internal parameter
            // was sent.
            if (uri.equals("/device")) {
                InfoPageBuilder infoPage = new InfoPageBuilder();
                return newFixedLengthResponse(infoPage.render(context));
            }
            if (uri.equals("/settings")) {
                // Each parameter present is stored in the database, copied into Settings and
                // applied right away. Absent parameters leave their setting as it is.
                List<String> parameterLanguage = session.getParameters().get("language");
                List<String> parameterTheme = session.getParameters().get("theme");
                List<String> parameterPort = session.getParameters().get("port");

                if (parameterLanguage != null) {
                    Settings.database.setLanguage(parameterLanguage.get(0));
                    Settings.language = parameterLanguage.get(0);
                    Settings.locale = Settings.buildLocale(Settings.language);
                    Settings.applyLanguage(Settings.language, context);
                }
                if (parameterTheme != null) {
                    Settings.database.setTheme(Integer.valueOf(parameterTheme.get(0)));
                    Settings.theme = Integer.valueOf(parameterTheme.get(0));
                    Settings.applyTheme(Settings.theme, context);
                }
                if (parameterPort != null) {
                    Settings.database.setPort(Integer.valueOf(parameterPort.get(0)));
                    // The port is read back from the database, not taken from the parsed value,
                    // and then broadcast so MainActivity can act on it.
                    Settings.port = Settings.database.getPort();
                    Intent refreshPortIntent = new Intent(MainActivity.actionRefreshPort);
                    context.sendBroadcast(refreshPortIntent);
                }
                SettingsPageBuilder settingsPage = new SettingsPageBuilder();
                String settingsContent = settingsPage.render(context);
                // A request that changed nothing gets the page as is. After a change, htmlResponse
                // rewrites the address bar so a reload does not repeat the change.
                if (parameterLanguage == null && parameterTheme == null && parameterPort == null) {
                    return newFixedLengthResponse(settingsContent);
                } else {
                    return htmlResponse(settingsContent, uri);
                }
            }
            if (uri.equals("/about")) {
                AboutPageBuilder aboutPage = new AboutPageBuilder();
                return newFixedLengthResponse(aboutPage.buildPage(context));
            }
            if (uri.equals("/logout")) {
                // Removing the address makes every later request from it hit the password gate
                // again.
                authorizedAddresses.remove(session.getHeaders().get("remote-addr"));
                LoginPageBuilder loginPage = new LoginPageBuilder();
                return newFixedLengthResponse(loginPage.buildPage(context));
            }
        }
        //upload files
        if ((Method.PUT.equals(method) || Method.POST.equals(method)) && uri.equals("/upload/")) {
            // An upload asks for the login as a page does.
            if (Settings.passwordEnabled == 1 && !authorizedAddresses.contains(session.getHeaders().get("remote-addr"))) {
                LoginPageBuilder loginPage = new LoginPageBuilder();
                return newFixedLengthResponse(loginPage.buildPage(context));
            }

            // parseBody fills this map with temporary file paths keyed by form field name, and
            // adds the form's other fields to the session parameters.
            Map<String, String> uploadFilesMap = new HashMap<>();
            // Read before parseBody, so it comes from the query string.
            List<String> parameterInternal = session.getParameters().get("internal");

            try {
                session.parseBody(uploadFilesMap);
            } catch (Exception e) {
                e.printStackTrace();
                // Without the body there is no file and no path to write to.
                return null;
            }

            // Uploads are stored only when "internal" is sent. Its value is inverted to give the
            // SD card flag, so internal=false writes to the card.
            if (parameterInternal != null) {
                //Get the temp file
                String temporaryFile = uploadFilesMap.get("uploadFile");
                //Get the original filename
                String originalFilename = session.getParms().get("uploadFilename");
                // The spaces that came through as %20 are restored below. Other escapes stay as
                // they are.
                String uploadFilePath = session.getParms().get("uploadFilepath");
                //Очистка пути от %20
                uploadFilePath = uploadFilePath.replace("%20", " ");
                if (temporaryFile != null) {
                    // The temporary file is the source, and the browser's file name is passed as
                    // folderName so the stored copy takes that name rather than the temporary one.
                    // On primary storage, a taken name gets a number.
                    copyEntry(temporaryFile, uploadFilePath, originalFilename, !Boolean.valueOf(parameterInternal.get(0)));
                } else {
                    //Если folderUpload, то создать папку
                    createFolderIfMissing(originalFilename, uploadFilePath, originalFilename, !Boolean.valueOf(parameterInternal.get(0)));
                }
                // Reached after either a file copy or a folder creation. Neither result changes
                // the reply.
                return newFixedLengthResponse("OK!");
            }
        }
        return null;
    }

    /**
     * Walks down from the root one name at a time with findFile, skipping empty segments. An empty
     * list returns the root itself. findFile gives null for a name that is not present.
     */
    private DocumentFile navigateDocument(DocumentFile rootDoc, ArrayList<String> paths) {
        //Находим нужную папку
        DocumentFile doc = rootDoc;

        for (String nextDirectory : paths) {
            if (!nextDirectory.equals("")) {
                doc = doc.findFile(nextDirectory);
            }
        }
        return doc;
    }

    /**
     * Writes sourceFile into a new document at destinationFile's path on the SD card, creating a
     * missing parent directory as a document first. Returns true after the copy. Without access it
     * broadcasts the permission request and returns false, writing nothing.
     */
    private boolean copyFileToDocument(File sourceFile, File destinationFile) throws IOException {
        if (hasSdCardAccess()) {
            if (!destinationFile.getParentFile().exists()) {
                createDocumentDirectory(destinationFile.getParentFile());
            }
            DocumentFile doc = createDocumentFile(destinationFile);

            // Both streams are closed by try-with-resources even when a write fails, and the
            // IOException then goes to the caller.
            try (OutputStream out = context.getContentResolver().openOutputStream(doc.getUri());
                 InputStream in = new FileInputStream(sourceFile)) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
            return true;
        } else {
            Intent intent = new Intent(MainActivity.actionOpenPermission);
            context.sendBroadcast(intent);
            return false;
        }
    }

    /**
     * Copies fromFile to toFile. If toFile already exists, it tries "name (n).ext" next to it
     * instead, recursing until a free name is found. Example: with photo.jpg present, counter 1
     * gives "photo (1).jpg". If that exists too, counter 2 gives "photo (2).jpg". Each candidate
     * is built from originalFilename, so suffixes never pile up.
     */
    private void copyFileUnique(File fromFile, File toFile, String originalFilename) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (!toFile.exists()) {
            try {
                // The counter resets once a free name is reached. A createNewFile failure is only
                // logged, and the copy below is still attempted.
                toFile.createNewFile();
                copyCounter = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                source = new FileInputStream(fromFile).getChannel();
                destination = new FileOutputStream(toFile).getChannel();
                // Copies source.size() bytes into the destination starting at position 0.
                destination.transferFrom(source, 0, source.size());
            } finally {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            }
        } else {
            // The regex removes only the last extension. "archive.tar.gz" gives base "archive.tar"
            // and extension "gz". A name with no dot keeps its base whole and gets no extension.
            String createFileName = originalFilename.replaceFirst("[.][^.]+$", "");
            String extension = "";
            int i = originalFilename.lastIndexOf('.');
            // Requiring i > 0 means a dot in first position is not treated as an extension
            // separator.
            if (i > 0) {
                extension = originalFilename.substring(i + 1);
            }
            File newFile = new File(toFile.getParent(),createFileName + " (" + copyCounter + ")" + (extension.isEmpty() ? "" : "." + extension));
            copyCounter++;
            copyFileUnique(fromFile, newFile, originalFilename);
        }
    }

    /**
     * The zip is written into bos, and addFolderToZip drains bos into the pipe after each entry.
     * So memory holds only one entry's compressed bytes at a time. The final write sends what
     * close adds after the last entry.
     */
    private void zipFolderToStream(File folder, PipedOutputStream out) throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zipOut = new ZipOutputStream(bos);
        addFolderToZip(folder, folder.getName(), zipOut, out, bos);
        zipOut.flush();
        zipOut.close();
        out.write(bos.toByteArray(), 0, bos.toByteArray().length);
        out.flush();
    }

    /**
     * Entry names carry the path from the top folder. A folder Docs holding a.txt and sub/b.txt
     * gives Docs/, Docs/a.txt, Docs/sub/ and Docs/sub/b.txt, in the order listFiles returns. A
     * trailing slash marks a directory entry.
     */
    private void addFolderToZip(File folder, String parentFolder, ZipOutputStream zip, PipedOutputStream out, ByteArrayOutputStream bos) throws IOException {

        ZipEntry zipEntry = new ZipEntry(parentFolder + "/");
        zip.putNextEntry(zipEntry);
        // Sends the bytes written so far, then reset empties bos so the next drain carries only
        // new data.
        out.write(bos.toByteArray(), 0, bos.toByteArray().length);
        out.flush();
        bos.reset();
        File[] files = folder.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                addFolderToZip(file, parentFolder + "/" + file.getName(), zip, out, bos);
            } else {
                zipEntry = new ZipEntry(parentFolder + "/" + file.getName());
                zip.putNextEntry(zipEntry);
                addFileToZip(file, zip);
                out.write(bos.toByteArray(), 0, bos.toByteArray().length);
                out.flush();
                bos.reset();
            }
        }
    }

    /**
     * Closing the entry makes ZipOutputStream finish the compressed data for it in bos before the
     * caller drains bos into the pipe.
     */
    private void addFileToZip(File file, ZipOutputStream zip) throws IOException {
        try (BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file))) {
            byte[] bytes = new byte[8192];
            int len;
            while ((len = fis.read(bytes)) != -1)
            {
                zip.write(bytes, 0, len);
            }
        }
        zip.closeEntry();
    }

    /**
     * Writer side of a download. It runs apart from the request thread so the response can read
     * the pipe while data is still being produced.
     */
    private class PipeStreamThread extends Thread {
        PipedOutputStream out;
        File file;

        PipeStreamThread(File file, PipedOutputStream out) {
            this.out = out;
            this.file = file;
        }

        public void run() {
            try {
                if(file.isDirectory()) {
                    zipFolderToStream(file, out);
                } else {
                    streamFileToPipe(file, out);
                }
                // Closing the output end makes the reading side see end of stream, which ends the
                // chunked response.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each 8192-byte chunk is flushed so a reader blocked on the pipe is woken as soon as data is
     * there.
     */
    private void streamFileToPipe(File fileToDownload, PipedOutputStream out) throws IOException {
        try (FileInputStream in = new FileInputStream(fileToDownload)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
                out.flush();
            }
        }
    }

    /**
     * Returns true once every file and folder under sourceFolder is copied.
     */
    private boolean copyEntry(String sourceFolder, String destinationFolder, String folderName, boolean isOnSdCard) {
        // copied starts true and is ANDed with each child's result. The recursive call sits left
        // of &&, so it always runs, and one failure marks the whole tree failed without stopping
        // the rest.
        boolean copied = true;
        try {
            File sourceFile = new File(sourceFolder);
            String originalFilename = sourceFile.getName();
            // folderName renames only the top entry. Children are called with null and keep their
            // own names.
            if (folderName != null) {
                originalFilename = folderName;
            }
            File destinationFile = new File(destinationFolder, originalFilename);

            if (sourceFile.isDirectory()) {
                if (isOnSdCard) {
                    // An existing destination directory is reused and leaves copied true.
                    if (!destinationFile.exists()) {
                        copied = createDocumentDirectory(destinationFile);
                    }
                } else {
                    if (!destinationFile.exists()) {
                        copied = destinationFile.mkdirs();
                    }
                }
                for (String fileToList : sourceFile.list()) {
                    copied = copyEntry(new File(sourceFile, fileToList).getPath(), destinationFile.getPath(), null, isOnSdCard) && copied;
                }
            } else {
                if (isOnSdCard) {
                    copied = copyFileToDocument(sourceFile, destinationFile);
                } else {
                    // On primary storage a taken name gets a numbered copy. The SD card path has
                    // no such numbering.
                    copyFileUnique(sourceFile, destinationFile, destinationFile.getName());
                }
            }
        } catch (Exception e) {
            // Any exception, from either storage path, turns into a false result.
            e.printStackTrace();
            copied = false;
        }
        return copied;
    }

    /**
     * Copies each listed item from the directory in uri into targetLocation. Only %20 is turned
     * back into a space, in the paths and in each item name.
     */
    private void copyItems(String uri, List<String> parameterFilesToCopy, String targetLocation, boolean isOnSdCard) {
        uri = uri.replace("%20", " ");
        targetLocation = targetLocation.replace("%20", " ");

        for (String file : parameterFilesToCopy) {
            file = file.replace("%20", " ");
            copyEntry(uri + "/" + file, targetLocation, null, isOnSdCard);
        }
    }

    /**
     * fromSdCard controls how the source is deleted, toSdCard controls how the copy is written.
     */
    private void moveItems(String uri, List<String> parameterFilesToMove, String targetLocation, boolean isFromSdCard, boolean isToSdCard) {
        uri = uri.replace("%20", " ");
        targetLocation = targetLocation.replace("%20", " ");

        for (String file : parameterFilesToMove) {
            file = file.replace("%20", " ");
            // The source goes only once all of it is copied.
            if (copyEntry(uri + "/" + file, targetLocation, null, isToSdCard)) {
                deleteRecursive(new File(uri + "/" + file), isFromSdCard);
            }
        }
    }

    /**
     * Deletes each listed item under uri. Only %20 is decoded.
     */
    private void deleteItems(String uri, List<String> parameterFilesToDelete, boolean isOnSdCard) {
        uri = uri.replace("%20", " ");

        for (String file : parameterFilesToDelete) {
            file = file.replace("%20", " ");
            deleteRecursive(new File(uri + "/" + file), isOnSdCard);
        }
    }

    /**
     * Children go first, because File.delete removes a directory only when it is empty. On the SD
     * card, every document is also deleted one by one. Results are not checked.
     */
    private void deleteRecursive(File fileOrDirectory, boolean isOnSdCard) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child, isOnSdCard);
            }
        }
        if (isOnSdCard) {
            deleteDocument(fileOrDirectory);
        } else {
            fileOrDirectory.delete();
        }

    }

    /**
     * mkdir creates only the last level. It returns false if the folder already exists or its
     * parent is missing.
     */
    private boolean createFolder(String uri, String folderName, boolean isOnSdCard) {
        folderName = folderName.replace("%20", " ");
        uri = uri.replace("%20", " ");
        boolean result;
        File newFolder = new File(uri + "/" + folderName);

        if (!isOnSdCard) {
            result = newFolder.mkdir();
        } else {
            result = createDocumentDirectory(newFolder);
        }
        return result;
    }

    /**
     * Maps an absolute path onto the granted document tree. The SD root is cut off, the parent
     * segments are walked from the tree root, and the last segment is created as a directory.
     * Example: with root /storage/XXXX-XXXX and file /storage/XXXX-XXXX/Music/New, the split gives
     * "", Music, New, so paths is [Music] and the name is New.
     */
    private boolean createDocumentDirectory(File file) {
        boolean result;
        if (hasSdCardAccess()) {
            File externalStorageFile = Environment.getExternalStorageDirectory().getAbsoluteFile();
            File[] externalStorageFiles = ContextCompat.getExternalFilesDirs(context, null);
            String[] externalStorageFileSplit = externalStorageFiles[0].getPath().split(externalStorageFile.getAbsolutePath());
            String externalFilePathRoot = externalStorageFileSplit[1];
            // Index 1 exists here because hasSdCardAccess returns true only when a non-null second
            // entry is present.
            String[] sdCard1path = externalStorageFiles[1].getPath().split(externalFilePathRoot);

            //Получаем входящий путь до folder или file и убираем root sd card
            String[] pathWithoutRoot = file.getPath().split(sdCard1path[0]);

            //Получаем из настроек Uri, выданный пользователем (один и тот же для folder и file)
            Uri permittedUri = null;
            // After the loop, permittedUri holds the last persisted grant. The code treats that
            // tree as the SD card root.
            List<UriPermission> persistedUris = context.getContentResolver().getPersistedUriPermissions();
            for (UriPermission permission : persistedUris) {
                permittedUri = permission.getUri();
            }
            DocumentFile rootDoc;
            rootDoc = DocumentFile.fromTreeUri(context, permittedUri);
            //Разбиваем путь папки на отдельные папки
            String[] pathSplit = pathWithoutRoot[1].split("/");
            ArrayList<String> paths = new ArrayList<>();

            //В массив без слеша добавляем отдельные папки (пути), кроме названия создаваемого файла (file.getName())
            Integer counter = 1;
            String fileName = null;
            for (String path : pathSplit) {
                if (!path.equals("") && counter != pathSplit.length) {
                    paths.add(path);
                } else if (counter == pathSplit.length) {
                    fileName = path;
                }
                counter++;
            }
            //Находим нужную папку
            DocumentFile doc = navigateDocument(rootDoc, paths);
            //Создаём папку
            result = doc.createDirectory(fileName) != null;
        } else {
            Intent intent = new Intent(MainActivity.actionOpenPermission);
            context.sendBroadcast(intent);
            result = false;
        }
        return result;
    }

    /**
     * Used for folder entries in an upload. The folder is created only when missing, and failures
     * are only logged. When folderName is given, sourcePath contributes nothing.
     */
    private void createFolderIfMissing(String sourcePath, String destinationFolder, String folderName, boolean isOnSdCard) {
        try {
            String originalFilename = new File(sourcePath).getName();
            if (folderName != null) {
                originalFilename = folderName;
            }
            File newFolder = new File(destinationFolder, originalFilename);

            if (isOnSdCard) {
                if (!newFolder.exists()) {
                    createDocumentDirectory(newFolder);
                }
            } else {
                if (!newFolder.exists()) {
                    newFolder.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DocumentFile createDocumentFile(File file) {
        File externalStorageFile = Environment.getExternalStorageDirectory().getAbsoluteFile();
        File[] externalStorageFiles = ContextCompat.getExternalFilesDirs(context, null);
        String[] externalStorageFileSplit = externalStorageFiles[0].getPath().split(externalStorageFile.getAbsolutePath());
        String externalFilePathRoot = externalStorageFileSplit[1];
        String[] sdCard1path = externalStorageFiles[1].getPath().split(externalFilePathRoot);

        //Получаем входящий путь до folder или file и убираем root sd card
        String[] pathWithoutRoot = file.getPath().split(sdCard1path[0]);

        //Получаем из настроек Uri, выданный пользователем (один и тот же для folder и file)
        Uri permittedUri = null;
        List<UriPermission> persistedUris = context.getContentResolver().getPersistedUriPermissions();
        for (UriPermission permission : persistedUris) {
            permittedUri = permission.getUri();
        }
        DocumentFile rootDoc;
        rootDoc = DocumentFile.fromTreeUri(context, permittedUri);
        //Разбиваем путь папки на отдельные папки
        String[] pathSplit = pathWithoutRoot[1].split("/");
        ArrayList<String> paths = new ArrayList<>();

        //В массив без слеша добавляем отдельные папки (пути), кроме названия создаваемого файла (file.getName())
        Integer counter = 1;
        String fileName = null;
        for (String path : pathSplit) {
            if (!path.equals("") && counter != pathSplit.length) {
                paths.add(path);
            } else if (counter == pathSplit.length) {
                fileName = path;
            }
            counter++;
        }
        //Находим нужную папку
        DocumentFile doc = navigateDocument(rootDoc, paths);
        return doc.createFile("*/*", fileName);
    }

    /**
     * Both names are resolved inside the uri directory. Whether the rename succeeded is not
     * reported.
     */
    private void renameItem(String uri, String oldName, String newName, boolean isOnSdCard) {
        File fileOld = new File(uri, oldName);
        File fileNew = new File(uri, newName);

        if (!isOnSdCard) {
            fileOld.renameTo(fileNew);
        } else {
            renameDocument(fileOld, fileNew);
        }
    }

    /**
     * Unlike the create methods, every segment is kept in paths, because the document being
     * renamed is itself the target. Only the new name's last component is passed to renameTo.
     */
    private void renameDocument(File oldName, File newName) {
        if (hasSdCardAccess()) {
            File externalStorageFile = Environment.getExternalStorageDirectory().getAbsoluteFile();
            File[] externalStorageFiles = ContextCompat.getExternalFilesDirs(context, null);
            String[] externalStorageFileSplit = externalStorageFiles[0].getPath().split(externalStorageFile.getAbsolutePath());
            String externalFilePathRoot = externalStorageFileSplit[1];
            String[] sdCard1path = externalStorageFiles[1].getPath().split(externalFilePathRoot);

            //Получаем входящий путь до folder или file и убираем root sd card
            String[] pathWithoutRoot = oldName.getPath().split(sdCard1path[0]);

            //Получаем из настроек Uri, выданный пользователем (один и тот же для folder и file)
            Uri permittedUri = null;
            List<UriPermission> persistedUris = context.getContentResolver().getPersistedUriPermissions();
            for (UriPermission permission : persistedUris) {
                permittedUri = permission.getUri();
            }
            DocumentFile rootDoc;

            rootDoc = DocumentFile.fromTreeUri(context, permittedUri);
            //Разбиваем путь папки на отдельные папки
            String[] pathSplit = pathWithoutRoot[1].split("/");
            ArrayList<String> paths = new ArrayList<>();

            //В массив без слеша добавляем все части пути
            for (String path : pathSplit) {
                if (!path.equals("")) {
                    paths.add(path);
                }
            }
            //Находим нужный документ
            DocumentFile doc = navigateDocument(rootDoc, paths);
            doc.renameTo(newName.getName());
        } else {
            Intent intent = new Intent(MainActivity.actionOpenPermission);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Navigates to the document itself, like renameDocument, then deletes it. Without access,
     * nothing is deleted and the permission request is broadcast.
     */
    private void deleteDocument(File file){
        if (hasSdCardAccess()) {
            File externalStorageFile = Environment.getExternalStorageDirectory().getAbsoluteFile();
            File[] externalStorageFiles = ContextCompat.getExternalFilesDirs(context, null);
            String[] externalStorageFileSplit = externalStorageFiles[0].getPath().split(externalStorageFile.getAbsolutePath());
            String externalFilePathRoot = externalStorageFileSplit[1];
            String[] sdCard1path = externalStorageFiles[1].getPath().split(externalFilePathRoot);

            //Получаем входящий путь до folder или file и убираем root sd card
            String[] pathWithoutRoot = file.getPath().split(sdCard1path[0]);

            //Получаем из настроек Uri, выданный пользователем (один и тот же для folder и file)
            Uri permittedUri = null;
            List<UriPermission> persistedUris = context.getContentResolver().getPersistedUriPermissions();
            for (UriPermission permission : persistedUris) {
                permittedUri = permission.getUri();
            }
            DocumentFile rootDoc;
            rootDoc = DocumentFile.fromTreeUri(context, permittedUri);
            //Разбиваем путь папки на отдельные папки
            String[] pathSplit = pathWithoutRoot[1].split("/");
            ArrayList<String> paths = new ArrayList<>();

            //В массив без слеша добавляем все части пути
            for (String path : pathSplit) {
                if (!path.equals("")) {
                    paths.add(path);
                }
            }
            //Находим нужный документ
            DocumentFile doc = navigateDocument(rootDoc, paths);
            //удаляем документ
            doc.delete();
        } else {
            Intent intent = new Intent(MainActivity.actionOpenPermission);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Derives the second volume's root the same way serve does. Returns true only when that volume
     * exists and a persisted grant with write access matches its root.
     */
    private boolean hasSdCardAccess() {
        File externalStorageFile = Environment.getExternalStorageDirectory().getAbsoluteFile();
        File[] externalStorageFiles = ContextCompat.getExternalFilesDirs(context, null);
        String[] externalStorageFileSplit = externalStorageFiles[0].getPath().split(externalStorageFile.getAbsolutePath());
        String externalFilePathRoot = externalStorageFileSplit[1];

        if (externalStorageFiles.length > 1) {
            if (externalStorageFiles[1] != null) {
                String[] sdCard1path = externalStorageFiles[1].getPath().split(externalFilePathRoot);

                if (hasWritePermission(sdCard1path[0])) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Compares each persisted tree grant with pathCheck. A grant whose last segment is
     * "XXXX-XXXX:" becomes "/XXXX-XXXX/". The path /storage/XXXX-XXXX also becomes "/XXXX-XXXX/",
     * so they match. A grant on a subfolder, such as "XXXX-XXXX:Music", gives "/XXXX-XXXX/Music"
     * and does not match.
     */
    private boolean hasWritePermission(String pathCheck) {
        boolean isWritable = false;

        List<UriPermission> persistedUris = context.getContentResolver().getPersistedUriPermissions();
        for (UriPermission persistedUri : persistedUris) {
            String permissiblePath = "/" + persistedUri.getUri().getLastPathSegment().replace(":","/");
            String uriToCheck = "";
            String[] pathCheckSplit = pathCheck.split("/");
            int counter = 0;
            for (String subpathCheck : pathCheckSplit) {
                // Pieces 0 and 1 are the empty string before the first slash and "storage". Only
                // the pieces after them are kept.
                if (counter > 1) {
                    uriToCheck = uriToCheck + "/" + subpathCheck;
                }
                counter++;
            }
            uriToCheck = uriToCheck + "/";
            if (permissiblePath.equals(uriToCheck)) {
                if (persistedUri.isWritePermission()) {
                    isWritable = true;
                    break;
                }
            }
        }
        return isWritable;
    }

    /**
     * A page that a query changed: the browser shows it under its bare address uri, so that a
     * reload does not send the change again.
     */
    private static Response htmlResponse(String html, String uri) {
        // The script is put right after the first literal "<head>", and uri is placed inside
        // single quotes. A page without that tag is sent unchanged.
        return newFixedLengthResponse(html.replaceFirst("<head>", "<head><script>history.replaceState(null, '', '" + uri + "');</script>"));
    }

    /**
     * Sends the browser to location.
     */
    private static Response redirectResponse(String location) {
        // A 302 with an empty HTML body. The browser follows the Location header.
        Response response = newFixedLengthResponse(Response.Status.FOUND, MIME_HTML, "");
        response.addHeader("Location", location);
        return response;
    }

    /**
     * Streams data as a download under fileName.
     */
    private static Response streamResponse(Response.Status status, String mimeType, InputStream data, String fileName) {
        // Chunked because the pipe's total length is unknown. The attachment disposition makes the
        // browser save the data under fileName instead of showing it.
        Response response = newChunkedResponse(status, mimeType, data);
        response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        return response;
    }
}
