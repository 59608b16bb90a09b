/*
 * Declares a unit of work that runs through its single parameterless execute method.
 */
package unnamed

public interface Task {
    public fun execute()
}
