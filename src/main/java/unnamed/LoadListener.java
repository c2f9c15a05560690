package unnamed;

/**
 * Told by ScoreUploader when a score upload has finished.
 */
public interface LoadListener {

    void onResult(int result);
}
