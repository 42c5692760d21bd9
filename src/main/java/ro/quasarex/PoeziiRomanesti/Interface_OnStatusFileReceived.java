/*
 * One-method callback contract delivering one String of status content to implementers.
 */
package ro.quasarex.PoeziiRomanesti;

public interface Interface_OnStatusFileReceived {
    void OnStatusFileReceived(String statusContent);
}
