package unnamed;

/**
 * One piece of recorded audio: its first length bytes of data, recorded from startTs to endTs.
 */
public class AudioSample {
    public final byte[] data;
    public final int length;
    public final long startTs;
    public final long endTs;

    public AudioSample(byte[] data, int length, long startTs, long endTs) {
        this.data = data;
        this.length = length;
        this.startTs = startTs;
        this.endTs = endTs;
    }
}
