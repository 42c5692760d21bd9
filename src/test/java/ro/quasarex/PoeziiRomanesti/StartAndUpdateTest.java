/*
 * Robolectric tests of startup and the database update: each prepares the served data or the
 * stored preferences, starts the app, then checks the dialog title, whether the content buttons
 * are enabled, and the home counts. They cover the forced first update on an empty device, the
 * store filled by a successful update (poems, authors, counts and author photos), blank CSV lines,
 * an unreachable server, a poem list that grows during the update, and how the server date
 * compares with the stored local_db_date_time.
 */
package ro.quasarex.PoeziiRomanesti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class StartAndUpdateTest extends AppTestBase {

    @Test
    public void startOnEmptyDeviceAsksForTheForcedUpdate() {
        startApp();
        assertEquals("Actualizare obligatorie !", dialogTitle());
        assertContentButtonsEnabled(false);
        assertEquals("Total: 0 poezii", text(R.id.textView_home_infoNrOfPoems));

        // Home built again, here after About, keeps them disabled while no poem is stored.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(R.id.button_home_about);
        activity.onBackPressed();
        settle();
        assertContentButtonsEnabled(false);
    }

    @Test
    public void updateFillsTheStoreAndReturnsHome() {
        startUpdated();

        assertEquals("Total: 5 poezii", text(R.id.textView_home_infoNrOfPoems));
        // Expects today's date in the dd.MM.yyyy form.
        assertEquals("Ultima actualizare: " + new SimpleDateFormat("dd.MM.yyyy").format(new Date()),
                text(R.id.textView_home_infoLastUpdate));
        assertContentButtonsEnabled(true);

        DBPoemsMemoryClass db = activity.getDB();
        // Keys must come back in order, P001 to P005, and an unknown key such as P999 must give
        // null rather than an exception.
        assertEquals(Arrays.asList("P001", "P002", "P003", "P004", "P005"), db.getAllPoemsKey());
        assertEquals("Fereastra, iarna", db.getTitleByPoemKey("P004"));
        assertEquals("Vâlcea", db.getPoemByPoemKey("P003").getAuthor().getLastName());
        // AUT1 owns P001 and P002, while AUT3 must be counted with a single poem.
        assertEquals(Arrays.asList("P001", "P002"), db.getPoemKeyListByAuthorKey("AUT1"));
        assertEquals(Arrays.asList("AUT1", "AUT2", "AUT3"), db.getAllAuthorKeys());
        assertEquals(1, db.getAuthorByAuthorKey("AUT3").getNrOfPoems());
        assertNull(db.getPoemByPoemKey("P999"));

        List<String> photos = Arrays.asList(activity.getDir("PozeAutori", Context.MODE_PRIVATE).list());
        // Photos are stored with an mdpi_ prefix, yet the bitmap lookup is given the bare name
        // AUT1.png and must still return a bitmap.
        assertTrue(photos.toString(), photos.containsAll(Arrays.asList("mdpi_AUT1.png", "mdpi_AUT2.png", "mdpi_AUT3.png")));
        assertNotNull(new UtilsClass().getBitmapByPhotoFileName(activity, "AUT1.png"));
    }

    @Test
    public void blankLinesInTheCsvFilesAreSkipped() throws IOException {
        // Appends an empty line to both CSV files; the counts must stay at 5 poems and 3 authors.
        for (String csv : new String[]{"DB_poems.csv", "DB_authors.csv"})
            Files.write(new File(data, csv).toPath(), "\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        startUpdated();
        assertEquals("Total: 5 poezii", text(R.id.textView_home_infoNrOfPoems));
        assertEquals(Arrays.asList("AUT1", "AUT2", "AUT3"), activity.getDB().getAllAuthorKeys());
    }

    @Test
    public void unreachableServerStopsTheStartWithError103() {
        // With the server stopped before start, the status check must end in error 103 with the
        // content still locked.
        server.stop(0);
        startApp();
        assertEquals("Eroare (#103)", dialogTitle());
        assertContentButtonsEnabled(false);
    }

    @Test
    public void poemCountUnlikeTheStatusTotalStopsTheUpdateWith101() throws IOException {
        // The start dialog is dismissed, then the update is triggered from the home menu;
        // tasks.runAll() runs before the file is changed, so the update's first steps see the old
        // data and settle() lets the rest meet the new row.
        startApp();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(activity).clickMenuItem(R.id.menu_home_updateDB);
        tasks.runAll();
        // The server's poems change between its Status.inf and its DB_poems.csv.
        Files.write(new File(data, "DB_poems.csv").toPath(), "P006,Nouă,AUT1,,poezii/P001.txt\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        settle();
        assertEquals("Eroare la descarcare (#101)", dialogTitle());
        // The failed update must leave nothing stored: zero poems on home and an empty key list.
        assertEquals("Total: 0 poezii", text(R.id.textView_home_infoNrOfPoems));
        assertTrue(activity.getDB().getAllPoemsKey().isEmpty());
    }

    @Test
    public void newerServerDateAsksForAnUpdateWithoutForcing() throws IOException {
        // Status.inf is rewritten with force=false and a server date later than the stored one, so
        // the update is only proposed and the content stays enabled.
        Files.write(new File(data, "Status.inf").toPath(), "data_ora=16.12.2026 10:00\nmesaj=Poezii noi\nforce=false\n".getBytes(StandardCharsets.UTF_8));
        prefs().edit().putString("local_db_date_time", "01.12.2026 10:00").commit();
        startApp();
        assertEquals("Actualizare necesara !", dialogTitle());
        assertContentButtonsEnabled(true);
    }

    @Test
    public void newerServerDateWithForceBlocksTheContent() {
        // Only the stored date differs from a plain start here, so the served status alone must
        // make this update forced and lock the content.
        prefs().edit().putString("local_db_date_time", "01.12.2026 10:00").commit();
        startApp();
        assertEquals("Actualizare obligatorie !", dialogTitle());
        assertContentButtonsEnabled(false);
    }

    @Test
    public void sameServerDateNeedsNoUpdate() {
        // With a stored date equal to the server's, no dialog may appear (dialogTitle() is null)
        // and the content stays enabled.
        prefs().edit().putString("local_db_date_time", "15.12.2026 10:00").commit();
        startApp();
        assertNull(dialogTitle());
        assertContentButtonsEnabled(true);
    }
}
