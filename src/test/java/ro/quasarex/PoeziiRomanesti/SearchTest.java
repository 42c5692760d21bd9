/*
 * Robolectric tests of the search page: each one opens it, fills the content, match-mode, author
 * and title fields, clicks the first button of the button row, and reads the result list or the
 * dialogs that were shown. Besides the found titles, they check the highlight in an opened poem,
 * the results kept for the show-results menu item, and reaching search from the authors and titles
 * pages. They also check the error dialogs for an empty reply, a found poem the device doesn't
 * hold, and a count that disagrees with the keys sent.
 */
package ro.quasarex.PoeziiRomanesti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppTestBase {

    private void openSearch() {
        startUpdated();
        chooseSearch(0);
    }

    /**
     * Found by position, as the first child of the buttons layout, so reordering that layout's
     * children would make every search here click something else.
     */
    private Button searchButton() {
        return (Button) ((LinearLayout) view(R.id.linearLayout_search_forButtons)).getChildAt(0);
    }

    /**
     * exact picks radio1, otherwise radio0; an empty author or title string clears that field, so
     * no criterion lingers from an earlier search in the same test.
     */
    private void search(String content, boolean exact, String author, String title) {
        ((TextView) view(R.id.editText_search_Content)).setText(content);
        ((RadioButton) view(exact ? R.id.radio_search_radio1 : R.id.radio_search_radio0)).setChecked(true);
        ((TextView) view(R.id.editText_search_Author)).setText(author);
        ((TextView) view(R.id.editText_search_Title)).setText(title);
        // settle() is called before returning, so callers read titles or dialogs only after it.
        searchButton().performClick();
        settle();
    }

    private List<String> titles() {
        return rowTexts(R.id.listView_titles, R.id.textView_titles_poemTitle);
    }

    /**
     * Gathers the title of every AlertDialog Robolectric has recorded as shown, not just one, so
     * an error dialog is found even if others followed it; String.valueOf turns a missing title
     * into the text "null" instead of failing.
     */
    private List<String> dialogTitles() {
        List<String> titles = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog)
                titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
        return titles;
    }

    @Test
    public void advancedSearchOpensTheFoundPoemsAndShowsThemAgain() {
        openSearch();
        // The info text under the radio group starts on the loose-match text (radio0) and must
        // switch when radio1 is picked.
        assertEquals(activity.getString(R.string.fragment_search_infoRadio0), text(R.id.textView_search_infoRadioGroup));
        // Copies the title field's autocomplete entries into a list so a failure message shows
        // them all; both "Toamnă" and "Toamnă în grădină" must be offered, although one title
        // begins the other.
        ListAdapter suggestions = ((AutoCompleteTextView) view(R.id.editText_search_Title)).getAdapter();
        List<Object> words = new ArrayList<Object>();
        for (int i = 0; i < suggestions.getCount(); i++)
            words.add(suggestions.getItem(i));
        assertTrue(words.toString(), words.contains("Toamnă") && words.contains("Toamnă în grădină"));

        ((RadioButton) view(R.id.radio_search_radio1)).setChecked(true);
        assertEquals(activity.getString(R.string.fragment_search_infoRadio1), text(R.id.textView_search_infoRadioGroup));
        // Exact phrase plus a partial, lower-case author name; only "Râul și piatra" may come
        // back.
        search("de mâine", true, "elena", "");
        assertEquals(List.of("Râul și piatra"), titles());

        tapRow(R.id.listView_titles, 0);
        TextView poem = view(R.id.textView_read_Poem);
        // Opening the hit must mark the searched phrase in the poem text: exactly one
        // BackgroundColorSpan, whose range covers the characters "de mâine".
        BackgroundColorSpan[] marks = ((Spanned) poem.getText()).getSpans(0, poem.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("de mâine", poem.getText().subSequence(((Spanned) poem.getText()).getSpanStart(marks[0]), ((Spanned) poem.getText()).getSpanEnd(marks[0])).toString());

        // Two back presses leave the reader and the result list and return to the search form,
        // whose button label is checked next.
        activity.onBackPressed();
        activity.onBackPressed();
        settle();
        assertEquals("Porneste Căutarea !", searchButton().getText().toString());
        search("iarnă", false, "", "");
        assertEquals(List.of("Fereastra, iarna"), titles());
        // After the results are left, the menu item must bring back the latest search's results,
        // not the first search's.
        activity.onBackPressed();
        settle();
        menu(R.id.menu_search_showResults);
        assertEquals(List.of("Fereastra, iarna"), titles());
    }

    @Test
    public void looseSearchWantsAllTheWordsAnywhere() {
        openSearch();
        // Loose mode needs every word, in any order and place: "piatra" and "mâine" both occur in
        // "Râul și piatra", while the same two words as an exact phrase find nothing in
        // noPoemFoundSaysZeroResults.
        search("piatra mâine", false, "", "");
        assertEquals(List.of("Râul și piatra"), titles());
    }

    @Test
    public void searchOpensFromTheAuthorsAndTitlesMenus() {
        // Search is reached twice through the same menu id: from the authors page and, after
        // selecting all authors and asking for their titles, from the titles page.
        startUpdated();
        click(R.id.button_home_authors);
        menu(R.id.menu_authors_search);
        assertTrue(view(R.id.editText_search_Content) != null);
        activity.onBackPressed();
        settle();
        click(R.id.button_authors_SelectDeselectAll);
        click(R.id.button_authors_getTitles);
        menu(R.id.menu_authors_search);
        assertTrue(view(R.id.editText_search_Content) != null);
    }

    @Test
    public void noPoemFoundSaysZeroResults() {
        openSearch();
        search("piatra mâine", true, "", "");
        assertEquals("0 rezultate ...", dialogTitle());
    }

    @Test
    public void emptyReplyIsError402() {
        openSearch();
        // Stopping the test server before searching leaves the search without a reply, which must
        // be reported as error 402.
        server.stop(0);
        search("piatra", false, "", "");
        assertEquals("Eroare ... (#402)", dialogTitle());
    }

    @Test
    public void poemMissingFromTheDeviceIsError501() throws IOException {
        openSearch();
        // Appends a poem P006 to the served CSV after the app's update has run, so the title
        // search "nouă" returns a key the device's store lacks; its text path names an existing
        // file.
        Files.write(new File(data, "DB_poems.csv").toPath(), "P006,Poezie nouă,AUT1,,poezii/P001.txt\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        search("", false, "", "nouă");
        assertTrue(dialogTitles().toString(), dialogTitles().contains("Eroare... (#501)"));
    }

    @Test
    public void countUnlikeTheKeysIsError502() {
        // A handler under /bad/ answers any search with a count of 2 but a single key; main_url is
        // pointed there only after startup, so only the search uses it.
        server.createContext("/bad/searchPoem.php", exchange -> {
            byte[] body = "2\nP001\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        openSearch();
        prefs().edit().putString("main_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/bad/").commit();
        search("piatra", false, "", "");
        assertTrue(dialogTitles().toString(), dialogTitles().contains("Eroare... (#502)"));
    }

    @Test
    public void showResultsBeforeAnySearchSaysNoData() {
        openSearch();
        // Asking for results before any search has stored some must show the no-data dialog.
        menu(R.id.menu_search_showResults);
        assertEquals("Lipsa date...", dialogTitle());
    }
}
