/*
 * Tests for the reading page. They cover the poem shown with its title, author, dates and photo,
 * its text fitted to the width and the searched words marked; next and previous with their toasts
 * at either end; favorites from the checkbox and from the popup menu; sharing, word search, zoom,
 * fit and select-and-copy, plus the long press that opens it; and the error text shown for a poem
 * the server no longer has. Each test opens the titles of chosen poem keys through read, the way a
 * search would, then taps a row to open the reader.
 */
package ro.quasarex.PoeziiRomanesti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomControls;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReadTest extends AppTestBase {

    // Opens the titles of these poems, as a search does, then the reader at the given row.
    private void read(List<String> poemKeys, List<String> words, int row) {
        startUpdated();
        // Opening the titles page directly with words to highlight works like a search result, so
        // the reader receives those words.
        activity.gotoPage_Titles(poemKeys, false, words);
        settle();
        tapRow(R.id.listView_titles, row);
    }

    private String poemText() {
        return text(R.id.textView_read_Poem);
    }

    private void popupRow(int position) {
        click(R.id.imageButton_read_menu);
        // The popup menu is a PopupWindow rather than a dialog, so it is found through the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.listView_popup_menu_theList);
        // performItemClick needs a row view, so one is built from the adapter.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        settle();
    }

    private int marks() {
        // Counts the background-colour spans over the whole poem text; these are the word marks.
        return ((Spanned) ((TextView) view(R.id.textView_read_Poem)).getText()).getSpans(0, poemText().length(), BackgroundColorSpan.class).length;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void poemOpensWithItsAuthorTextAndSearchedWordsFittedToTheWidth() {
        // Two poems and two search words, one of them upper case without diacritics; the reader
        // opens at the first poem.
        read(Arrays.asList("P003", "P004"), Arrays.asList("piatra", "VANTUL"), 0);

        assertEquals("Fereastra, iarna", text(R.id.textView_read_Title));
        assertEquals("Elena Vâlcea", text(R.id.textView_read_Author).trim());
        assertEquals("1925 - 1999", text(R.id.textView_read_ImageAuthorInfo));
        assertEquals("1/2", text(R.id.textView_read_poemIndex));
        // A width of 48 px is that of an author photo in the sample data, not the 64 px fallback.
        assertEquals(48, ((BitmapDrawable) ((ImageView) view(R.id.imageView_read_authorImage)).getDrawable()).getBitmap().getWidth());
        assertTrue(poemText().startsWith("Pe geam a înflorit o ferigă de gheață,"));

        TextView poem = view(R.id.textView_read_Poem);
        float widest = 0;
        // The text fits if every line, measured with the view's own paint, is no wider than the
        // reading area.
        for (String line : poemText().split("\n"))
            widest = Math.max(widest, poem.getPaint().measureText(line));
        assertTrue(widest <= view(R.id.RelativeLayout_read_scrollViews).getWidth());

        click(R.id.imageButton_read_next);
        assertTrue(poemText().startsWith("Râul aleargă, piatra rămâne,"));
        // The passed words still mark the next poem, with two matches there.
        assertEquals(2, marks());
    }

    @Test
    public void nextAndPreviousStopAtTheEndsWithAToast() {
        read(Arrays.asList("P001", "P002"), Collections.<String>emptyList(), 0);
        assertEquals("Cântec de seară", text(R.id.textView_read_Title));
        // Previous at the first poem shows a toast and leaves the index where it was.
        click(R.id.imageButton_read_previous);
        assertEquals("Aceasta este prima poezie din lista", ShadowToast.getTextOfLatestToast());
        assertEquals("1/2", text(R.id.textView_read_poemIndex));

        click(R.id.imageButton_read_next);
        assertEquals("Toamnă în grădină", text(R.id.textView_read_Title));
        click(R.id.imageButton_read_next);
        assertEquals("Aceasta este ultima poezie din lista", ShadowToast.getTextOfLatestToast());
        assertEquals("Toamnă în grădină", text(R.id.textView_read_Title));
    }

    @Test
    public void favoriteBoxAndPopupRowMarkAndUnmarkThePoem() {
        read(Arrays.asList("P001"), Collections.<String>emptyList(), 0);
        click(R.id.checkBox_read_favorite);
        // The box saves at once, so the preference set holds the poem key while the app is still
        // open.
        assertTrue(prefs().getStringSet("favoritePoemKeys", null).contains("P001"));

        // Popup row 1 toggles the favorite; the poem was marked, so this clears the box, the
        // preferences and the store together.
        popupRow(1);
        assertFalse(((CheckBox) view(R.id.checkBox_read_favorite)).isChecked());
        assertEquals("Poezia a fost eliminata din lista de Favorite", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getStringSet("favoritePoemKeys", null).isEmpty());
        assertFalse(activity.getDB().getPoemByPoemKey("P001").isFavorite());
    }

    @Test
    public void popupShareSendsThePoemAsText() {
        read(Arrays.asList("P002"), Collections.<String>emptyList(), 0);
        // Popup row 0 shares the poem by starting a chooser that wraps a plain SEND intent.
        popupRow(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String message = send.getStringExtra(Intent.EXTRA_TEXT);
        // The message starts with the title, the author's name with a trailing space, a blank line
        // and then the text; the message itself is the failure text.
        assertTrue(message, message.startsWith("Cântec de seară\nMihail Dorobanțu \n\nSeara coboară pe dealul cu vie,"));
        assertTrue(message.contains("Text exportat din aplicatia Poezii Romanesti"));
    }

    @Test
    public void popupSearchMarksAWordIgnoringDiacriticsAndClearsTheMarks() {
        read(Arrays.asList("P003"), Collections.<String>emptyList(), 0);
        // Popup row 2 opens the word search dialog.
        popupRow(2);
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((Button) dialog.findViewById(R.id.button_searchWord_Search)).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, marks());

        ((EditText) dialog.findViewById(R.id.editText_searchWord)).setText("RAUL");
        ((Button) dialog.findViewById(R.id.button_searchWord_Search)).performClick();
        settle();
        assertEquals(1, marks());
        assertEquals("1 cuvinte marcate !", ShadowToast.getTextOfLatestToast());

        popupRow(2);
        ((Button) ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.button_searchWord_Clear)).performClick();
        assertEquals(0, marks());
    }

    @Test
    public void menuZoomsFitsAndOpensSelectAndCopy() {
        read(Arrays.asList("P005"), Collections.<String>emptyList(), 0);
        ZoomControls zoom = view(R.id.zoomControls_read);
        // The zoom controls start invisible, and the menu item toggles them.
        assertEquals(View.INVISIBLE, zoom.getVisibility());
        menu(R.id.menu_read_zoomTool);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        TextView poem = view(R.id.textView_read_Poem);
        float size = poem.getTextSize();
        // In ZoomControls child 1 zooms in and child 0 zooms out; one step in adds 3 px.
        zoom.getChildAt(1).performClick();
        assertEquals(size + 3, poem.getTextSize(), 0.01);
        // Thirty steps out at 3 px each take away 90 px, yet the size stays above zero.
        for (int i = 0; i < 30; i++)
            zoom.getChildAt(0).performClick();
        assertTrue(poem.getTextSize() > 0);
        menu(R.id.menu_read_zoomTool);
        assertEquals(View.INVISIBLE, zoom.getVisibility());
        // Fit brings the size back below the zoomed-in size so the lines fit the width.
        menu(R.id.menu_read_fitTextSize);
        assertTrue(poem.getTextSize() < size + 3);

        size = poem.getTextSize();
        // The select-and-copy page takes over the reader's current text size.
        menu(R.id.menu_read_selectionMode);
        EditText copy = view(R.id.editText_selectAndCopy_Poem);
        // The copied text is the author, the title, three line breaks and then the poem, ending
        // with the export footer.
        assertTrue(copy.getText().toString().startsWith("Radu Păltinișanu\nScrisoare către mâine\n\n\nÎți scriu, mâine, din ziua de azi,"));
        assertTrue(copy.getText().toString().endsWith("Android ***"));
        // With no key listener the text can be selected but not edited.
        assertNull(copy.getKeyListener());
        assertEquals(size, copy.getTextSize(), 0.01);
        click(R.id.button_selectAndCopy_selectAll);
        assertEquals(0, copy.getSelectionStart());
        assertEquals(copy.length(), copy.getSelectionEnd());
        ((ZoomControls) view(R.id.zoomControls_selectAndCopy)).getChildAt(1).performClick();
        // On the select-and-copy page one zoom step is 10 px, compared with the reader's 3.
        assertEquals(size + 10, copy.getTextSize(), 0.01);
        for (int i = 0; i < 10; i++)
            ((ZoomControls) view(R.id.zoomControls_selectAndCopy)).getChildAt(0).performClick();
        assertTrue(copy.getTextSize() > 0);
    }

    @Test
    public void longPressOnTheTextOpensSelectAndCopy() {
        read(Arrays.asList("P005"), Collections.<String>emptyList(), 0);
        View text = view(R.id.RelativeLayout_read_scrollViews);
        long now = SystemClock.uptimeMillis();
        // The touch goes to the layout around the scroll views, because CustomVerticalScrollView
        // refuses touches and leaves them to this layout's listener.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // Moving the main looper past the long-press timeout fires the long press without any
        // ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        settle();
        assertTrue(text(R.id.editText_selectAndCopy_Poem).contains("Îți scriu, mâine, din ziua de azi,"));
    }

    @Test
    public void poemTheServerLacksShowsError302InItsPlace() {
        // With the poem file deleted the server cannot return that poem, so the reader shows error
        // 302 as the dialog title and puts the error text where the poem would be.
        data.toPath().resolve("poezii/P004.txt").toFile().delete();
        read(Arrays.asList("P004"), Collections.<String>emptyList(), 0);
        assertEquals("Eroare ... (#302)", dialogTitle());
        assertTrue(poemText().startsWith("Resursa cautata pe internet nu a putut fi localizata."));
    }
}
