/*
 * Application subclass holding process-wide state that fragments reach by casting
 * getApplication(): a DBHandlerClass built once in onCreate, the Locale used for collation and
 * number formatting, and a one-shot first-run flag.
 */
package ro.quasarex.PoeziiRomanesti;

import android.app.Application;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MyApplicationClass extends Application {

    public DBHandlerClass dbHandler;
    public Locale locale = null;

    private boolean firstTime = true;

    public final String MAIN_URL = "http://www.poems-host.example/Android/PoeziiRomanesti/";

    @Override
    public void onCreate()
    {
        super.onCreate();

        dbHandler = new DBHandlerClass(getApplicationContext());

        Locale[] allLocales = Locale.getAvailableLocales();
        Set<String> mySet = new HashSet<String>();
        for (int i = 0; i < allLocales.length; ++i) {
            mySet.add(allLocales[i].getCountry());
        }
        // Chooses ro_RO when any available locale reports the country RO, otherwise en_US; locale
        // stays null until onCreate runs.
        if (mySet.contains("RO")) {
            locale = new Locale("ro", "RO");
        }
        else {
            locale = new Locale("en", "US");
        }
    }

    /**
     * True only on the first call in a process, because reading clears the flag.
     */
    public boolean isFirstTimeRuning() {
        boolean retVal = firstTime;
        firstTime = false;
        return retVal;
    }
}
