/*
 * Browsing tests over the sample data. They cover the authors list with its poem counts, photos,
 * search, sort and checkboxes; the titles list with its filter and sort; favorites, shuffle and
 * the search chooser; and the state that the authors and titles pages keep when the activity is
 * recreated. Each test starts with startUpdated, so the local store is filled from the local HTTP
 * server before any page opens. The helpers build rows straight from the list adapter, so rows off
 * screen can be checked as well.
 */
package ro.quasarex.PoeziiRomanesti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowseTest extends AppTestBase {

    /**
     * Passing null as convertView makes the adapter inflate a new row each time, so the view
     * reflects the adapter's current data and not a recycled row.
     */
    private View row(int listId, int position) {
        ListView list = view(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The checkbox states in adapter order, used to show that a checked author stays checked when
     * sorting moves it.
     */
    private List<Boolean> checks() {
        List<Boolean> checks = new ArrayList<Boolean>();
        for (int i = 0; i < ((ListView) view(R.id.listView_authors)).getAdapter().getCount(); i++)
            checks.add(((CheckBox) row(R.id.listView_authors, i).findViewById(R.id.checkBox_author)).isChecked());
        return checks;
    }

    private int rowImageWidth(int position) {
        ImageView image = (ImageView) row(R.id.listView_authors, position).findViewById(R.id.imageView_author_image);
        // The cast holds for the images these tests load, which come back as BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    /**
     * settle runs whatever the text change queued before the rows are read.
     */
    private void search(int fieldId, String text) {
        ((TextView) view(fieldId)).setText(text);
        settle();
    }

    private Object page() {
        // The fragment now in the content container, which is the page on screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_tab_content);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void authorsShowEveryAuthorWithPoemCountAndPhoto() {
        // Deleting AUT2.png leaves one author without a photo, and row 0 shows that author falling
        // back to the wider unknown-writer image.
        new File(data, "PozeAutori/AUT2.png").delete();
        startUpdated();
        click(R.id.button_home_authors);

        assertEquals(Arrays.asList("Elena Vâlcea", "Mihail Dorobanțu", "Radu Păltinișanu"), rowTexts(R.id.listView_authors, R.id.textView_authorName));
        // readAllFromSql adds one to an author's count for each poem joined to that author, so 2 +
        // 2 + 1 accounts for the five sample poems.
        assertEquals(Arrays.asList("2", "2", "1"), rowTexts(R.id.listView_authors, R.id.textView_nrOfPoems));
        // The unknown-writer image is 64 px wide, the authors' photos 48 px.
        assertEquals(64, rowImageWidth(0));
        assertEquals(48, rowImageWidth(1));
    }

    @Test
    public void authorsWithoutPicturesWhileTheSettingIsOff() {
        startUpdated();
        // The setting is changed after the update but before the page opens, so the list reads it
        // when it is built.
        prefs().edit().putBoolean("authorPicsInList", false).commit();
        click(R.id.button_home_authors);
        assertEquals(View.GONE, row(R.id.listView_authors, 0).findViewById(R.id.imageView_author_image).getVisibility());
    }

    @Test
    public void authorsSearchFiltersByNameIgnoringCaseAndDiacritics() {
        startUpdated();
        click(R.id.button_home_authors);
        // Opened from Home's Authors button, the page starts with its search field hidden.
        assertEquals(View.GONE, view(R.id.editText_authors_search).getVisibility());

        click(R.id.toggleButton_authors_showSearch);
        assertEquals(View.VISIBLE, view(R.id.editText_authors_search).getVisibility());
        // The query is upper case and has no diacritics, yet it still matches the one name written
        // with ă and ș.
        search(R.id.editText_authors_search, "PALTINIS");
        assertEquals(Arrays.asList("Radu Păltinișanu"), rowTexts(R.id.listView_authors, R.id.textView_authorName));

        click(R.id.toggleButton_authors_showSearch);
        // Hiding the search field again brings back all three authors.
        assertEquals(3, rowTexts(R.id.listView_authors, R.id.textView_authorName).size());
    }

    @Test
    public void authorsSortByLastNameNumberOfPoemsAndFirstName() {
        startUpdated();
        click(R.id.button_home_authors);
        ((CheckBox) ((ListView) view(R.id.listView_authors)).getChildAt(0).findViewById(R.id.checkBox_author)).performClick();
        menu(R.id.menu_authors_sort_lastName);
        assertEquals(Arrays.asList("Mihail Dorobanțu", "Radu Păltinișanu", "Elena Vâlcea"), rowTexts(R.id.listView_authors, R.id.textView_authorName));
        // Under last-name sort the checked first author moves to the end and keeps its check.
        assertEquals(Arrays.asList(false, false, true), checks());
        menu(R.id.menu_authors_sort_poemNr);
        // Sorting by number of poems puts the author with a single poem first.
        assertEquals(Arrays.asList("Radu Păltinișanu", "Mihail Dorobanțu", "Elena Vâlcea"), rowTexts(R.id.listView_authors, R.id.textView_authorName));
        menu(R.id.menu_authors_sort_firstName);
        assertEquals(Arrays.asList("Elena Vâlcea", "Mihail Dorobanțu", "Radu Păltinișanu"), rowTexts(R.id.listView_authors, R.id.textView_authorName));
        menu(R.id.menu_authors_sort_lastName);
        // Showing the search field lists every author again, in the order the page opened with.
        click(R.id.toggleButton_authors_showSearch);
        // The check follows the author back to the first row, so checks belong to authors, not to
        // row positions.
        assertEquals(Arrays.asList(true, false, false), checks());
    }

    @Test
    public void authorsTitlesButtonOpensTheCheckedAuthorsTitlesOrSaysNoneIsChecked() {
        startUpdated();
        click(R.id.button_home_authors);
        click(R.id.button_authors_getTitles);
        // With no author checked, the titles button shows an error dialog instead of opening a
        // page.
        assertEquals("Eroare !", dialogTitle());

        click(R.id.button_authors_SelectDeselectAll);
        click(R.id.button_authors_getTitles);
        assertTrue(page() instanceof FragmentClass_Content_Titles);
        // With every author checked all five poems are listed, and with no filter active the
        // header shows a plain count.
        assertEquals("5 poezii", text(R.id.textView_titles_headerText));

        // Back returns to the authors page from the back stack, where every author is still
        // checked, so SelectDeselectAll now clears the checks.
        activity.onBackPressed();
        settle();
        click(R.id.button_authors_SelectDeselectAll);
        assertFalse(((CheckBox) row(R.id.listView_authors, 0).findViewById(R.id.checkBox_author)).isChecked());
    }

    @Test
    public void authorsRowTapOpensThatAuthorsTitles() {
        startUpdated();
        click(R.id.button_home_authors);
        tapRow(R.id.listView_authors, 0);
        // Row 0 in the default order is the first author; both of that author's poems are listed,
        // each row carrying the author's name.
        assertEquals(Arrays.asList("Fereastra, iarna", "Râul și piatra"), rowTexts(R.id.listView_titles, R.id.textView_titles_poemTitle));
        assertEquals(Arrays.asList("Elena Vâlcea", "Elena Vâlcea"), rowTexts(R.id.listView_titles, R.id.textView_titles_authorName));
    }

    @Test
    public void titlesFilterByTitleIgnoringDiacriticsAndSort() {
        startUpdated();
        // Entry 2 of the chooser opens every title with the search field already shown.
        chooseSearch(2);
        assertEquals(View.VISIBLE, view(R.id.editText_titles_search).getVisibility());
        // While the search field shows, the header reads shown/total, here 5/5 before any filter.
        assertEquals("5/5 poezii", text(R.id.textView_titles_headerText));
        assertEquals(Arrays.asList("Cântec de seară", "Fereastra, iarna", "Râul și piatra", "Scrisoare către mâine", "Toamnă în grădină"),
                rowTexts(R.id.listView_titles, R.id.textView_titles_poemTitle));

        // A partial query without diacritics matches the title written with â and ș, and the
        // header drops to 1/5.
        search(R.id.editText_titles_search, "raul si");
        assertEquals("1/5 poezii", text(R.id.textView_titles_headerText));
        assertEquals(Arrays.asList("Râul și piatra"), rowTexts(R.id.listView_titles, R.id.textView_titles_poemTitle));

        click(R.id.toggleButton_titles_showSearch);
        // Hiding the search field clears the filter, and the header goes back to the plain count.
        assertEquals("5 poezii", text(R.id.textView_titles_headerText));
        menu(R.id.menu_titles_sort_authorLastName);
        // Sorting by the author's last name keeps each author's poems together.
        assertEquals(Arrays.asList("Mihail Dorobanțu", "Mihail Dorobanțu", "Radu Păltinișanu", "Elena Vâlcea", "Elena Vâlcea"),
                rowTexts(R.id.listView_titles, R.id.textView_titles_authorName));
        menu(R.id.menu_titles_sort_authorFirstName);
        assertEquals("Elena Vâlcea", rowTexts(R.id.listView_titles, R.id.textView_titles_authorName).get(0));
        menu(R.id.menu_titles_sort_title);
        assertEquals("Cântec de seară", rowTexts(R.id.listView_titles, R.id.textView_titles_poemTitle).get(0));
    }

    @Test
    public void titlesRowTapOpensTheReaderAtThatPoem() {
        startUpdated();
        click(R.id.button_home_authors);
        tapRow(R.id.listView_authors, 1);
        // This opens the second author's second title, and the reader shows its place among that
        // author's two poems.
        tapRow(R.id.listView_titles, 1);
        assertTrue(page() instanceof FragmentClass_Content_Read);
        assertEquals("Toamnă în grădină", text(R.id.textView_read_Title));
        assertEquals("2/2", text(R.id.textView_read_poemIndex));
    }

    @Test
    public void favoriteBoxMarksThePoemAndFavoritesListsIt() {
        startUpdated();
        click(R.id.button_home_authors);
        tapRow(R.id.listView_authors, 2);
        CheckBox favorite = (CheckBox) ((ListView) view(R.id.listView_titles)).getChildAt(0).findViewById(R.id.checkBox_titles_favorites);
        favorite.performClick();
        // settle lets the checkbox change be stored before the activity is recreated.
        settle();

        // The recreated activity starts with an empty store, so getDB reads SQLite again and
        // readAllFromSql applies the saved favorite keys, which brings back the mark.
        controller.recreate();
        activity = controller.get();
        settle();
        assertTrue(activity.getDB().getPoemByPoemKey("P005").isFavorite());

        // gotoPage_Home clears the back stack before the Favorites button is used.
        activity.gotoPage_Home();
        settle();
        click(R.id.button_home_favorites);
        assertEquals(Arrays.asList("Scrisoare către mâine"), rowTexts(R.id.listView_titles, R.id.textView_titles_poemTitle));
    }

    @Test
    public void shuffleOpensTheReaderOnAllPoems() {
        startUpdated();
        click(R.id.button_home_shuffle);
        assertTrue(page() instanceof FragmentClass_Content_Read);
        // The index is random, so the test checks only its form and the total of five.
        assertTrue(text(R.id.textView_read_poemIndex).matches("[1-5]/5"));
    }

    @Test
    public void searchChooserAuthorEntryOpensAuthorsWithTheSearchField() {
        startUpdated();
        chooseSearch(1);
        assertTrue(page() instanceof FragmentClass_Content_Authors);
        // Entry 1 opens the authors page with the search field already shown.
        assertEquals(View.VISIBLE, view(R.id.editText_authors_search).getVisibility());
    }

    @Test
    public void recreatingKeepsAuthorsSortChecksAndSearch() {
        startUpdated();
        click(R.id.button_home_authors);
        menu(R.id.menu_authors_sort_lastName);
        click(R.id.toggleButton_authors_showSearch);
        ((CheckBox) ((ListView) view(R.id.listView_authors)).getChildAt(2).findViewById(R.id.checkBox_author)).performClick();

        // Last-name sort, the shown search field and the check on the third row are set before
        // recreating.
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals(View.VISIBLE, view(R.id.editText_authors_search).getVisibility());
        // After recreation the authors keep the last-name order and the third row keeps its check.
        assertEquals(Arrays.asList("Mihail Dorobanțu", "Radu Păltinișanu", "Elena Vâlcea"), rowTexts(R.id.listView_authors, R.id.textView_authorName));
        assertTrue(((CheckBox) row(R.id.listView_authors, 2).findViewById(R.id.checkBox_author)).isChecked());
    }

    @Test
    public void recreatingKeepsTitlesListSortAndSearch() {
        startUpdated();
        click(R.id.button_home_authors);
        tapRow(R.id.listView_authors, 1);
        menu(R.id.menu_titles_sort_authorLastName);
        click(R.id.toggleButton_titles_showSearch);

        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals(View.VISIBLE, view(R.id.editText_titles_search).getVisibility());
        // The titles page keeps its two-poem list and the shown search field, so the header has
        // the shown/total form.
        assertEquals("2/2 poezii", text(R.id.textView_titles_headerText));
    }
}
