package com.tools.netgel.wifile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import externalstorage.CardDocumentsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The SD card's jobs: the folder picker's grant, and the web jobs on the card through FileServer's
 * Storage Access Framework branch.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardTest {
    WebTest web = new WebTest();
    File card;

    @Before
    public void open() throws Exception {
        web.phone = PhoneHost.start(true);
        web.server = "http://127.0.0.1:" + PhoneTest.startServer(web.phone);
        web.root = android.os.Environment.getExternalStorageDirectory();
        card = CardDocumentsProvider.card;
    }

    @After
    public void close() throws Exception {
        web.phone.stop();
        try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(card.toPath())) {
            paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The person's first write on the card opens the folder picker; the card's grant is
     * persisted.
     */
    String grant() throws Exception {
        String page = card.getPath() + "/?internal=false";
        web.get(page + "&newfoldername=Granted&fromsdcard=true");
        web.phone.pump();
        return page;
    }

    @Test
    public void theMenuShowsTheCardAndItsPageListsIt() throws Exception {
        web.make("inside.txt", "x");
        Files.write(new File(card, "card.txt").toPath(), new byte[] {1});
        assertTrue(web.get("/device").contains("href=\"/?internal=false\""));
        HttpURLConnection connection = web.connect("/?internal=false");
        assertEquals(card.getPath() + "/?internal=false", connection.getHeaderField("Location"));
        String page = web.get(connection.getHeaderField("Location"));
        assertTrue(page.contains("card.txt"));
        assertFalse(page.contains("inside.txt"));
        assertTrue(web.get(page.isEmpty() ? "" : card.getPath() + "/?internal=false&json=external").startsWith("{\"Message\":\"" + card.getPath()));
    }

    @Test
    public void renamesDeletesAndUploadsOnTheCard() throws Exception {
        String page = grant();
        new File(card, "Folder/Inner").mkdirs();
        Files.write(new File(card, "Folder/Inner/a.txt").toPath(), new byte[] {1});
        Files.write(new File(card, "old.txt").toPath(), new byte[] {2});

        assertEquals("OK!", web.get(page + "&oldfilename=old.txt&newfilename=new.txt&fromsdcard=true"));
        assertTrue(new File(card, "new.txt").isFile());
        assertEquals("OK!", web.get(page + "&oldfoldername=Folder&newfoldername=Renamed&fromsdcard=true"));
        assertTrue(new File(card, "Renamed/Inner/a.txt").isFile());
        assertEquals("OK!", web.get(page + "&itemstodelete=Renamed&itemstodelete=new.txt&fromsdcard=true"));
        assertFalse(new File(card, "Renamed").exists());
        assertFalse(new File(card, "new.txt").exists());

        assertEquals("OK!", web.upload("up.txt", card.getPath() + "/", "uploaded".getBytes(StandardCharsets.UTF_8), false));
        assertEquals("uploaded", read(new File(card, "up.txt")));
    }

    @Test
    public void copiesAndMovesFromInternalStorageToTheCard() throws Exception {
        File root = web.root;
        web.make("Docs/b.txt", "b");
        web.make("c.txt", "c");
        String page = web.folder(root);
        // Without the grant nothing is copied, so a move keeps its source.
        web.get(page + "&itemstomove=c.txt&targetlocation=" + card.getPath() + "&fromsdcard=false&tosdcard=true");
        assertTrue(new File(root, "c.txt").exists());
        grant();
        assertEquals("OK!", web.get(page + "&itemstocopy=Docs&targetlocation=" + card.getPath() + "&tosdcard=true"));
        assertEquals("b", read(new File(card, "Docs/b.txt")));
        assertTrue(new File(root, "Docs/b.txt").exists());

        assertEquals("OK!", web.get(page + "&itemstomove=c.txt&targetlocation=" + card.getPath() + "/Docs&fromsdcard=false&tosdcard=true"));
        assertEquals("c", read(new File(card, "Docs/c.txt")));
        assertFalse(new File(root, "c.txt").exists());
    }

    @Test
    public void aWriteWithoutAGrantOpensThePickerWhoseGrantIsPersisted() throws Exception {
        String page = card.getPath() + "/?internal=false";
        assertEquals("SDCardPermissions", web.get(page + "&newfoldername=New&fromsdcard=true"));
        web.phone.pump();
        assertEquals(1, web.phone.app.getContentResolver().getPersistedUriPermissions().size());
        assertEquals("OK!", web.get(page + "&newfoldername=New&fromsdcard=true"));
        assertTrue(new File(card, "New").isDirectory());
    }
}
