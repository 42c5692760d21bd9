package ro.quasarex.PoeziiRomanesti;

/**
 * Reports whether writing completed, and the sizes of the poem and author lists given to write.
 */
public interface Interface_OnDBSqlWriteAsyncFinished {
    void OnDBSqlWriteFinished(Boolean writeCompleted, int poemListSize, int authorsListSize);
}
