/*
 * Base for the app's Robolectric tests. Each test gets its own copy of the sample poem data in a
 * temporary folder, served over HTTP on a free port, and the app's main_url preference points at
 * that server. AsyncTask work goes to a paused executor, so no background task runs until settle
 * drains the executor together with the main looper. Subclasses call startApp or startUpdated
 * first, then work the views through click, menu, tapRow and chooseSearch; each of these settles
 * afterwards, so the assertions see the finished state.
 */
package ro.quasarex.PoeziiRomanesti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import server.PoemsServer;

/**
 * Runs the app under Robolectric against the poems server stand-in, on a copy of its sample data
 * that a test may change. Background tasks wait in an executor until settle() runs them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected File data;
    protected HttpServer server;
    protected final PausedExecutorService tasks = new PausedExecutorService();
    protected ActivityController<FragmentActivity_Main> controller;
    protected FragmentActivity_Main activity;

    @Before
    public void startServer() throws IOException {
        // The copy is made for each test, so a test that deletes files from data leaves the sample
        // set whole for the others.
        data = folder.newFolder("data");
        Path from = new File("stubs/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator)
                if (Files.isRegularFile(file)) {
                    // The relative path keeps the sample tree's subfolders, such as poezii and
                    // PozeAutori, under the copy.
                    Path to = data.toPath().resolve(from.relativize(file).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                }
        }
        // Port 0 lets the system pick a free port, and the real one is read back from the server
        // address for main_url.
        server = PoemsServer.start(0, data);
        prefs().edit().putString("main_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        // This is set before any activity starts, so every AsyncTask the app creates is queued in
        // tasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected void startApp() {
        controller = Robolectric.buildActivity(FragmentActivity_Main.class).setup();
        activity = controller.get();
        // setup() takes the activity through its lifecycle to resumed; settle then finishes the
        // start's background work.
        settle();
    }

    /** Starts the app, runs the update from Home and closes the start's dialog. */
    protected void startUpdated() {
        startApp();
        // This needs the start to have left an alert dialog, which is closed before Home's update
        // button is clicked and settled.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(R.id.button_home_updateDB);
    }

    /** Runs the background tasks and the UI thread until nothing is left to do. */
    protected void settle() {
        // The loop repeats because idling the main looper can queue new background tasks, for
        // example one started from onPostExecute, and those have to run too.
        do {
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.hasQueuedTasks());
    }

    protected void click(int id) {
        view(id).performClick();
        settle();
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    /** Home's Search button, then the chooser's entry: 0 advanced, 1 authors, 2 titles. */
    protected void chooseSearch(int entry) {
        click(R.id.button_home_search);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        settle();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Each row's text in that view, without the spaces that the adapter puts after a name. */
    protected List<String> rowTexts(int listId, int textId) {
        ListView list = view(listId);
        List<String> texts = new ArrayList<String>();
        // Each row is built fresh from the adapter instead of being read from the list's children,
        // so rows outside the laid-out area are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString().trim());
        return texts;
    }

    protected void tapRow(int listId, int position) {
        shadowOf((ListView) view(listId)).performItemClick(position);
        settle();
    }

    /** The title of the dialog that shows, or null. */
    protected String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // isShowing is checked because the latest dialog may already be closed; a closed dialog
        // counts as no dialog.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
    }

    protected void assertContentButtonsEnabled(boolean enabled) {
        // The assertion fails on the first of the four Home buttons whose enabled state differs
        // from the expected one.
        for (int id : new int[]{R.id.button_home_authors, R.id.button_home_search, R.id.button_home_shuffle, R.id.button_home_favorites})
            assertEquals(enabled, view(id).isEnabled());
    }
}
