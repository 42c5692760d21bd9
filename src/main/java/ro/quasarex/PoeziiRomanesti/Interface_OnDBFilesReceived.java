package ro.quasarex.PoeziiRomanesti;

/**
 * Called with the database and temporary directory paths once received.
 */
public interface Interface_OnDBFilesReceived {
    void OnDBFilesReceived(String dbDir, String tempDir);
}
