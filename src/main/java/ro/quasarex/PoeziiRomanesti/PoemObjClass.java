/*
 * Parcelable value object for one poem: key, title, author key, a nested AuthorObjClass,
 * translator key, file path and favorite flag. writeToParcel and readFromParcel must keep the same
 * field order, because a Parcel is read back by position. CREATOR rebuilds instances through the
 * Parcel constructor, and newArray only allocates an empty array. The no-argument constructor sets
 * empty strings, false and a fresh AuthorObjClass, so getAuthor() starts non-null on that path.
 */
package ro.quasarex.PoeziiRomanesti;

import android.os.Parcel;
import android.os.Parcelable;

public class PoemObjClass implements Parcelable {
    private String _poemKey = "";
    private String _title = "";
    private String _authorKey = "";
    private AuthorObjClass _author = null;
    private String _translatorKey = "";
    private String _urlFilePath = "";
    private Boolean _favorite = false;

    public PoemObjClass() {
        _poemKey = "";
        _title = "";
        _authorKey = "";
        _author = new AuthorObjClass();
        _translatorKey = "";
        _urlFilePath = "";
        _favorite = false;
    }

    /**
     * Used by CREATOR; the field initializers run first, then readFromParcel overwrites every
     * field from the parcel.
     */
    public PoemObjClass(Parcel pc) {
        readFromParcel(pc);
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getPoemKey() {
        return _poemKey;
    }

    public void setPoemKey(String poemKey) {
        _poemKey = poemKey;
    }

    public void setAuthor(AuthorObjClass autorObj) {
        _author = autorObj;
    }

    public AuthorObjClass getAuthor() {
        return _author;
    }

    public String getUrlFilePath() {
        return _urlFilePath;
    }

    public void setUrlFilePath(String urlFilePath) {
        _urlFilePath = urlFilePath;
    }

    public String getAuthorKey() {
        return _authorKey;
    }

    public void setAuthorKey(String authorKey) {
        _authorKey = authorKey;
    }

    public String getTranslatorKey() {
        return _translatorKey;
    }

    public void setTranslatorKey(String _translatorKey) {
        this._translatorKey = _translatorKey;
    }

    public Boolean isFavorite() {
        return _favorite;
    }

    public void setFavorite(Boolean _favorite) {
        this._favorite = _favorite;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_poemKey);
        dest.writeString(_title);
        dest.writeString(_authorKey);
        // writeParcelable requires AuthorObjClass to implement Parcelable; readFromParcel reads it
        // back with that class's class loader.
        dest.writeParcelable(_author, flags);
        dest.writeString(_translatorKey);
        dest.writeString(_urlFilePath);
        // The Boolean is unboxed here, so _favorite must be non-null; it is written as byte 1 or
        // 0, and only 1 reads back as true.
        dest.writeByte(_favorite?(byte)1:(byte)0);
    }

    private void readFromParcel(Parcel source) {

        _poemKey = source.readString();
        _title = source.readString();
        _authorKey = source.readString();
        // _author is still null here when called from the Parcel constructor
        _author = source.readParcelable(AuthorObjClass.class.getClassLoader());
        _translatorKey = source.readString();
        _urlFilePath = source.readString();
        _favorite = source.readByte() == 1;

    }

    public static final Parcelable.Creator<PoemObjClass> CREATOR = new Parcelable.Creator<PoemObjClass>() {
        public PoemObjClass createFromParcel(Parcel in) {
            return new PoemObjClass(in);
        }

        public PoemObjClass[] newArray(int size) {
            return new PoemObjClass[size];
        }
    };

}
