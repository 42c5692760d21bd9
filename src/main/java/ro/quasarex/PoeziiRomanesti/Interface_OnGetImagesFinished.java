/*
 * One-method callback contract passing a single int count to implementers.
 */
package ro.quasarex.PoeziiRomanesti;

public interface Interface_OnGetImagesFinished {
    void OnGetImagesFinished(int nrOfImagesDownloaded);
}
