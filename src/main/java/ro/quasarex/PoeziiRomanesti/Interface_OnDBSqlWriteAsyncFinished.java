package ro.quasarex.PoeziiRomanesti;

/**
 * Reports whether writing completed, and the numbers of poems and authors written.
 */
public interface Interface_OnDBSqlWriteAsyncFinished {
    void OnDBSqlWriteFinished(Boolean writeCompleted, int poemListSize, int authorsListSize);
}
