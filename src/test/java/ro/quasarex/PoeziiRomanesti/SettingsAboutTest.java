/*
 * Robolectric tests of the settings and about pages: preferences are written before start, read
 * back from the settings widgets, changed there, and checked in storage after leaving with back.
 * Other tests check that the reader applies the stored fixed size, that the delete button empties
 * the PozeAutori directory and shows a toast, and that About opens from home and from the menus of
 * the authors, titles, reader and search pages.
 */
package ro.quasarex.PoeziiRomanesti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class SettingsAboutTest extends AppTestBase {

    private boolean checked(int id) {
        return ((CheckBox) view(id)).isChecked();
    }

    @Test
    public void settingsShowTheStoredValuesAndStoreThemOnLeaving() {
        prefs().edit().putBoolean("poemFontSizeFit", false).putInt("poemFontSize", 40)
                .putBoolean("poemFastScroll", false).putBoolean("authorPicsInList", true).commit();
        startApp();
        click(R.id.button_home_settings);
        assertTrue(((RadioButton) view(R.id.settings_radio_FontSizeFixed)).isChecked());
        // A stored size of 40 shows as progress 30, so the seek bar runs 10 below the size;
        // likewise, setting progress 20 below must store 30.
        assertEquals(30, ((SeekBar) view(R.id.settings_seekBar_poemFontSize)).getProgress());
        // With fixed size chosen the seek bar is shown; choosing fit later must hide it as GONE.
        assertEquals(View.VISIBLE, view(R.id.settings_seekBar_poemFontSize).getVisibility());
        assertFalse(checked(R.id.settings_checkBox_fastScroll));
        assertTrue(checked(R.id.settings_checkBox_showAuthorPicsInList));

        ((SeekBar) view(R.id.settings_seekBar_poemFontSize)).setProgress(20);
        click(R.id.settings_checkBox_fastScroll);
        click(R.id.settings_checkBox_showAuthorPicsInList);
        // Stored values are checked only after back, as the page is expected to save on leaving
        // rather than on each change.
        activity.onBackPressed();
        settle();
        assertEquals(30, prefs().getInt("poemFontSize", 0));
        assertFalse(prefs().getBoolean("poemFontSizeFit", true));
        assertTrue(prefs().getBoolean("poemFastScroll", false));
        assertFalse(prefs().getBoolean("authorPicsInList", true));

        click(R.id.button_home_settings);
        click(R.id.settings_radio_FontSizeFit);
        assertEquals(View.GONE, view(R.id.settings_seekBar_poemFontSize).getVisibility());
        activity.onBackPressed();
        settle();
        assertTrue(prefs().getBoolean("poemFontSizeFit", false));
    }

    @Test
    public void readerUsesTheFixedSize() {
        prefs().edit().putBoolean("poemFontSizeFit", false).putInt("poemFontSize", 40).commit();
        startUpdated();
        // Opens the reader directly on a one-poem list at index 0, with an empty list as the third
        // argument, bypassing the menus.
        activity.gotoPage_Read(Arrays.asList("P001"), 0, Collections.<String>emptyList());
        settle();
        assertTrue(text(R.id.textView_read_Poem).startsWith("Frunzele cad"));
        // The poem's text size must equal the stored 40, within a float delta of 0.01.
        assertEquals(40, ((TextView) view(R.id.textView_read_Poem)).getTextSize(), 0.01);
    }

    @Test
    public void deletePicturesEmptiesTheirDirectory() {
        startUpdated();
        // The directory must hold pictures after the update, so the empty check after deleting
        // proves the button removed them.
        assertTrue(activity.getDir("PozeAutori", Context.MODE_PRIVATE).list().length > 0);
        click(R.id.button_home_settings);
        click(R.id.settings_button_deleteAuthorPicsCache);
        assertEquals(0, activity.getDir("PozeAutori", Context.MODE_PRIVATE).list().length);
        assertEquals("Pozele stocate local au fost sterse", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensFromHomeAndFromEveryPageMenu() {
        startUpdated();
        click(R.id.button_home_about);
        assertTrue(text(R.id.textView_about_updates_title).contains(activity.getString(R.string.app_version)));

        // Each pair is a home button that leads to a page and that page's About menu item; home is
        // reopened before each click so the button is on screen.
        int[][] pages = {
                {R.id.button_home_authors, R.id.menu_authors_about},
                {R.id.button_home_favorites, R.id.menu_titles_about},
                {R.id.button_home_shuffle, R.id.menu_read_about},
        };
        for (int[] page : pages) {
            activity.gotoPage_Home();
            settle();
            click(page[0]);
            menu(page[1]);
            assertTrue(view(R.id.textView_about_desciption) != null);
        }
        // Search is reached through the activity directly, then home's own About menu item is
        // tried last.
        activity.gotoPage_Search();
        settle();
        menu(R.id.menu_search_about);
        assertTrue(view(R.id.textView_about_desciption) != null);
        activity.gotoPage_Home();
        settle();
        menu(R.id.menu_home_about);
        assertTrue(view(R.id.textView_about_desciption) != null);
    }
}
