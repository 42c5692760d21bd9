/*
 * Holds one author's first and last name, poem count, key, birth and death dates and image file
 * name, and lets the object pass between Android components as a Parcelable. Equality and hashing
 * look only at the key, so two objects with the same key but different names count as equal and
 * land in the same hash bucket. writeToParcel and readFromParcel must handle the fields in the
 * same order and with the same types, because a Parcel carries no field names.
 */
package ro.quasarex.PoeziiRomanesti;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthorObjClass implements Parcelable
{
	private String _firstName;
	private String _lastName;
	private int _nrOfPoems;
	private String _key;
	private String _birthDate;
	private String _deathDate;
	private String _imagePath;
	
	/**
	 * Every string starts empty rather than null, so on a fresh object the name joiners return a
	 * single space instead of "null null".
	 */
	public AuthorObjClass()
	{
		_firstName = "";
		_lastName = "";
		_nrOfPoems = 0;
		_key = "";
		_birthDate = "";
		_deathDate = "";
		_imagePath = "";
	}
	
	/**
	 * CREATOR calls this to rebuild an object from data that writeToParcel wrote.
	 */
	public AuthorObjClass(Parcel pc)
	{
		readFromParcel(pc);
	}
	
	public String getFirstName() {
		return _firstName;
	}
	public void setFirstName(String firstName) {
		this._firstName = firstName;
	}
	
	public String getLastName() {
		return _lastName;
	}
	public void setLastName(String lastName) {
		this._lastName = lastName;
	}
	
	public String getFirstANDLastName()
	{
		return _firstName + " " + _lastName;
	}
	
	public String getLastANDFirstName()
	{
		return _lastName + " " + _firstName;
	}
	
	/**
	 * Compares keys only; equals(Object) reaches it after its instanceof check.
	 */
	public Boolean equals(AuthorObjClass authorObj)
	{
		return authorObj.getKey().equals(_key);
	}
	
	@Override
	public boolean equals(Object o) {
		return o instanceof AuthorObjClass && equals((AuthorObjClass)o);
	}
	
	@Override
    public int hashCode() {
    	// Built from the key alone, which keeps it consistent with equals.
    	return _key.hashCode();
    }

	public int getNrOfPoems() {
		return _nrOfPoems;
	}

	public void setNrOfPoems(int nrOfPoems) {
		this._nrOfPoems = nrOfPoems;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		this._key = key;
	}

	public String getBirthDate() {
		return _birthDate;
	}

	public void setBirthDate(String birthDate) {
		this._birthDate = birthDate;
	}

	public String getDeathDate() {
		return _deathDate;
	}

	public void setDeathDate(String deathDate) {
		this._deathDate = deathDate;
	}

	public String getImageFileName() {
		return _imagePath;
	}

	public void setImageFileName(String photoPath) {
		this._imagePath = photoPath;
	}

	public static final Parcelable.Creator<AuthorObjClass> CREATOR = new Parcelable.Creator<AuthorObjClass>() {           
		public AuthorObjClass createFromParcel(Parcel in) {
		           return new AuthorObjClass(in);
		}       
		public AuthorObjClass[] newArray(int size) {
		           return new AuthorObjClass[size];
		}
	};

	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_firstName);
		dest.writeString(_lastName);
		dest.writeInt(_nrOfPoems);
		dest.writeString(_key);
		dest.writeString(_birthDate);
		dest.writeString(_deathDate);
		dest.writeString(_imagePath);
	}
	
	/**
	 * Reads in exactly the sequence writeToParcel writes: two strings, an int, then four strings.
	 * A new field must go in the same position in both methods, or every later field is read
	 * shifted.
	 */
	private void readFromParcel(Parcel source) {
		_firstName = source.readString();
		_lastName = source.readString();
		_nrOfPoems = source.readInt();
		_key = source.readString();
		_birthDate = source.readString();
		_deathDate = source.readString();
		_imagePath = source.readString();
	}

}
