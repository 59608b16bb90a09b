/*
 * Declares one no-argument, no-result notification method, onComplete.
 */
package unnamed;

public interface Callback {
    void onComplete();
}
