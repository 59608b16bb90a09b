package unnamed;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * Errors that cannot be delivered elsewhere, handed on to RxJava's global error handler.
 */
public final class ErrorHandler {

    public static void onError(Throwable error) {
        RxJavaPlugins.onError(error);
    }
}
