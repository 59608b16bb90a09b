package unnamed;

import io.reactivex.internal.util.Pow2;

/**
 * Power-of-two sizing, handed on to RxJava.
 */
public final class oq1 {

    /**
     * The smallest power of two not below the value.
     */
    public static int o00o0oo00o0o0o0o(int value) {
        return Pow2.roundToPowerOfTwo(value);
    }
}
