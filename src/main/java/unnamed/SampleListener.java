/*
 * Callback that receives a buffer of short samples together with its read size and related values.
 */
package unnamed;

public interface SampleListener {

    void onSamplesReady(short[] samples, int readSize, long start, long end, int need,
                        String duplexName, String pinyin);

}
