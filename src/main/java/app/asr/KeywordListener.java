package app.asr;

/**
 * Told of each keyword the recogniser finds, on the main thread.
 */
public interface KeywordListener {
    void onKeywords(String keywords);
}
