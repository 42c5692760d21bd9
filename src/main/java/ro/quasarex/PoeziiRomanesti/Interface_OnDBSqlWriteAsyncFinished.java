package ro.quasarex.PoeziiRomanesti;

/**
 * Reports whether writing completed, and tables processed out of the total.
 */
public interface Interface_OnDBSqlWriteAsyncFinished {
    void OnDBSqlWriteFinished(Boolean writeCompleted, int nrOfTablesProcessed, int totalNrOfTables);
}
