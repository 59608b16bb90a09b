package unnamed;

/**
 * Told each time a share ends, with or without a result, through ShareErrorReporter.
 */
public interface ShareFinishCallback {

    void onFinish();
}
