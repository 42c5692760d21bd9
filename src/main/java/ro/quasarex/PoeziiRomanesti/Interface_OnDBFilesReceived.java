package ro.quasarex.PoeziiRomanesti;

/**
 * Called with the text of the poems and authors CSV files once received.
 */
public interface Interface_OnDBFilesReceived {
    void OnDBFilesReceived(String dbPoemsFileContent, String dbAuthorsFileContent);
}
