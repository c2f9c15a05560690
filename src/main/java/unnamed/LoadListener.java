package unnamed;

/**
 * Told by ResourceLoader when a score upload has finished.
 */
public interface LoadListener {

    void onResult(int result);
}
