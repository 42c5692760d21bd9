/*
 * One-method callback contract delivering one String of content to implementers.
 */
package ro.quasarex.PoeziiRomanesti;

public interface Interface_OnSearchContentReceived {
    void OnSearchContentReceived(String searchContent);
}
