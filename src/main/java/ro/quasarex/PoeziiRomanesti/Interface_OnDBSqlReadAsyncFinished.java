/*
 * One-method callback contract with no arguments, so implementers learn only that the event
 * happened.
 */
package ro.quasarex.PoeziiRomanesti;

public interface Interface_OnDBSqlReadAsyncFinished {
    void OnDBSqlReadAsyncFinished();
}
