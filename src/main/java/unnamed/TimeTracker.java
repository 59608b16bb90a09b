/*
 * Declares a contract that stores start, end, status and interval values and computes offsets and
 * durations from request objects.
 */
package unnamed;

public interface TimeTracker {

    void setStartTime(long startTime);

    void setEndTime(long endTime);

    void setStatus(short status);

    void reset();

    long computeOffset(OffsetRequest request);

    long computeDuration(DurationRequest request);

    void setInterval(long interval);
}
