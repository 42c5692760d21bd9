package ro.quasarex.PoeziiRomanesti;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The poems and authors read from SQLite, kept in memory in their table order. Each poem is joined
 * to its author by key. The favorite flags are the device's own local info: they are kept in the
 * preferences as the set of favorite poem keys, and applied again on every read.
 */
public class DBPoemsMemoryClass {

    private static final String KEY_FAVORITES = "favoritePoemKeys";

    private Map<String, PoemObjClass> _poems = new LinkedHashMap<String, PoemObjClass>();
    private Map<String, AuthorObjClass> _authors = new LinkedHashMap<String, AuthorObjClass>();

    /**
     * Replaces the whole content. The new maps are built first and swapped in at the end, so this
     * can run off the UI thread.
     */
    public void readAllFromSql(DBHandlerClass dbHandler, Context context) {
        Map<String, PoemObjClass> poems = new LinkedHashMap<String, PoemObjClass>();
        Map<String, AuthorObjClass> authors = new LinkedHashMap<String, AuthorObjClass>();
        Set<String> favorites = PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(KEY_FAVORITES, new HashSet<String>());

        for (AuthorObjClass authorObj : dbHandler.getAllAuthors())
            authors.put(authorObj.getKey(), authorObj);

        for (PoemObjClass poemObj : dbHandler.getAllPoems()) {
            AuthorObjClass authorObj = authors.get(poemObj.getAuthorKey());
            if (authorObj != null) {
                poemObj.setAuthor(authorObj);
                authorObj.setNrOfPoems(authorObj.getNrOfPoems() + 1);
            }
            poemObj.setFavorite(favorites.contains(poemObj.getPoemKey()));
            poems.put(poemObj.getPoemKey(), poemObj);
        }

        _authors = authors;
        _poems = poems;
    }

    public void writeAllLocalInfo(Context context) {
        Set<String> favorites = new HashSet<String>();
        for (PoemObjClass poemObj : getFavoritesPoems())
            favorites.add(poemObj.getPoemKey());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet(KEY_FAVORITES, favorites).commit();
    }

    public boolean isEmpty() {
        return _poems.isEmpty();
    }

    public List<PoemObjClass> getAllPoemsList() {
        return new ArrayList<PoemObjClass>(_poems.values());
    }

    public List<String> getAllPoemsKey() {
        return new ArrayList<String>(_poems.keySet());
    }

    // null for an unknown key
    public PoemObjClass getPoemByPoemKey(String poemKey) {
        return _poems.get(poemKey);
    }

    public String getTitleByPoemKey(String poemKey) {
        return _poems.get(poemKey).getTitle();
    }

    public List<String> getPoemKeyListByAuthorKey(String authorKey) {
        List<String> poemKeys = new ArrayList<String>();
        for (PoemObjClass poemObj : _poems.values())
            if (poemObj.getAuthorKey().equals(authorKey))
                poemKeys.add(poemObj.getPoemKey());
        return poemKeys;
    }

    public List<String> getAllAuthorKeys() {
        return new ArrayList<String>(_authors.keySet());
    }

    public AuthorObjClass getAuthorByAuthorKey(String authorKey) {
        return _authors.get(authorKey);
    }

    public List<PoemObjClass> getFavoritesPoems() {
        List<PoemObjClass> favorites = new ArrayList<PoemObjClass>();
        for (PoemObjClass poemObj : _poems.values())
            if (poemObj.isFavorite())
                favorites.add(poemObj);
        return favorites;
    }

    /**
     * The authors' photo file names, each once; authors without a photo are left out.
     */
    public List<String> getAllImagesNames() {
        Set<String> names = new HashSet<String>();
        for (AuthorObjClass authorObj : _authors.values())
            if (authorObj.getImageFileName() != null && authorObj.getImageFileName().length() > 0)
                names.add(authorObj.getImageFileName());
        return new ArrayList<String>(names);
    }
}
