/*
 * Stateless helper methods: converting dates to and from text with the pattern "dd.MM.yyyy HH:mm",
 * showing an info dialog, checking connectivity, comparing strings with Romanian collation,
 * normalising text by lowercasing and stripping diacritics or punctuation, and managing author
 * photos in the private "PozeAutori" directory. No fields are kept, so each call builds its own
 * formatter, collator or file handle and calls can come in any order.
 */
package ro.quasarex.PoeziiRomanesti;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class UtilsClass {
    // Class constructor
    public UtilsClass() {}

    /**
     * Both the android.net and java.text ParseException are caught, so text that does not match
     * the pattern yields null after the stack trace is printed instead of an exception.
     */
    public Date convertStringToDate(String dateString) {
        Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Uses the same pattern as convertStringToDate so the two round-trip at minute precision;
     * seconds and milliseconds are dropped.
     */
    public String convertDateToString(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * The Ok button has no listener, so it only dismisses the dialog; show() does not block, so
     * the caller keeps running while the dialog is visible.
     */
    public void messageBox_info(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton("Ok", null);
        builder.show();
    }

    /**
     * True only when an active network exists and reports connected; this does not prove that a
     * given server is reachable.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Uses Romanian ro_RO collation when any installed locale has country RO, else en_US.
     * The locale list is scanned again on every call.
     */
    public int compareStringsRO(String str1, String str2) {
        Locale myLocale;
        Locale[] allLocales = Locale.getAvailableLocales();

        Set<String> mySet = new HashSet<String>();

        for (int i = 0; i < allLocales.length; i++) {
            mySet.add(allLocales[i].getCountry());
        }

        if (mySet.contains("RO")) {
            myLocale = new Locale("ro", "RO");
        } else {
            myLocale = new Locale("en", "US");
        }

        // The sign of the result follows the Comparator convention: negative when str1 sorts
        // first, zero when equal under the collator.
        Collator collator = Collator.getInstance(myLocale);
        int result = collator.compare(str1, str2);

        return result;
    }

    /**
     * Lowercasing first means only lowercase diacritics need mapping; both the cedilla forms and
     * the comma-below forms of s and t are mapped. Example: "Țară" becomes "țară", then "tara".
     */
    public String replaceTextDiacritics(String inputText) {
        String diacriticsFreeText = inputText.toLowerCase(Locale.getDefault());

        diacriticsFreeText = diacriticsFreeText.replace('\u0103', 'a');
        diacriticsFreeText = diacriticsFreeText.replace('\u00e2', 'a');
        diacriticsFreeText = diacriticsFreeText.replace('\u015f', 's');
        diacriticsFreeText = diacriticsFreeText.replace('\u0219', 's');
        diacriticsFreeText = diacriticsFreeText.replace('\u0163', 't');
        diacriticsFreeText = diacriticsFreeText.replace('\u021b', 't');
        diacriticsFreeText = diacriticsFreeText.replace('\u00ee', 'i');

        return diacriticsFreeText;
    }

    /**
     * A hyphen turns into a space, while the other listed marks are removed. The two
     * non-overlapping double-space passes reduce runs of up to four spaces to one, but a run of
     * five ends as two. Example: "Ce-i?" becomes "ce i".
     */
    public String removeTextSpecialChars(String inputText) {
        String filteredText = inputText.toLowerCase(Locale.getDefault());
        filteredText = filteredText.replace('-', ' ');
        filteredText = filteredText.replace(",", "");
        filteredText = filteredText.replace(".", "");
        filteredText = filteredText.replace("'", "");
        filteredText = filteredText.replace("!", "");
        filteredText = filteredText.replace("?", "");
        filteredText = filteredText.replace("(", "");
        filteredText = filteredText.replace(")", "");
        filteredText = filteredText.replace("  ", " ");
        filteredText = filteredText.replace("  ", " ");

        return filteredText;
    }

    public Bitmap getBitmapByPhotoFileName(Context appContext, String photoFileName){
        Bitmap loadedImage;
        String completePhotoFileName;

        if (photoFileName != null  && photoFileName.length() > 0 ){
            // Read the poet image by file name
            File imagesDir = appContext.getDir("PozeAutori", Context.MODE_PRIVATE);

            // Exact equality is used for 1.5 and 1.0, so densities in between, such as 1.33 or
            // 1.75, pass every test and take the ldpi fallback.
            float screenDensity = appContext.getResources().getDisplayMetrics().density;
            if (screenDensity >= 3.0) {
                // xxhdpi
                completePhotoFileName = imagesDir.getAbsolutePath() + "/xxhdpi_" + photoFileName;
            } else if (screenDensity >= 2.0) {
                // xhdpi
                completePhotoFileName = imagesDir.getAbsolutePath() + "/xhdpi_" + photoFileName;
            } else if (screenDensity == 1.5) {
                // hdpi
                completePhotoFileName = imagesDir.getAbsolutePath() + "/hdpi_" + photoFileName;
            } else if (screenDensity == 1.0) {
                // mdpi
                completePhotoFileName = imagesDir.getAbsolutePath() + "/mdpi_" + photoFileName;
            } else if (screenDensity <= 0.75) {
                // ldpi
                completePhotoFileName = imagesDir.getAbsolutePath() + "/ldpi_" + photoFileName;
            } else {
                // fallback to ldpi
                completePhotoFileName = imagesDir.getAbsolutePath() + "/ldpi_" + photoFileName;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turns off density rescaling, because the file was already chosen for this density.
            // decodeFile returns null if that prefixed file is missing or cannot be decoded.
            options.inScaled = false;

            loadedImage = BitmapFactory.decodeFile(completePhotoFileName, options);

        } else {
            loadedImage = null;
        }

        return loadedImage;
    }

    public void deleteAllLocalImages(Context appContext) {
        // Delete all images from the app's private images directory
        File imagesDir = appContext.getDir("PozeAutori", Context.MODE_PRIVATE);
        File imgFile;
        // Every file in the directory is removed, whatever its prefix; the result of delete() is
        // ignored, so any file that fails to delete stays without notice.
        for (String fileName : imagesDir.list()) {
            imgFile = new File(imagesDir, fileName);
            imgFile.delete();
        }
    }

    public boolean[] boolListArrayToPrimitiveArray(List<Boolean> booleanList) {
        boolean[] primitives = new boolean[booleanList.size()];
        int index = 0;
        for (Boolean object : booleanList) {
            // Unboxing a null element throws NullPointerException, so the list must hold only
            // non-null values.
            primitives[index++] = object;
        }
        return primitives;
    }

    public List<Boolean> boolPrimitiveArrayToListArray(boolean[] primitiveBoolean){
        List<Boolean> retVal = new ArrayList<Boolean>();

        // Boxes each element in order, so index i in the list matches index i in the array.
        for (int i = 0; i < primitiveBoolean.length; i++) {
            retVal.add(primitiveBoolean[i]);
        }

        return retVal;
    }

}
