/*
 * Declares a Thread subclass with no members of its own.
 */
package unnamed;

public class TaskThread extends Thread {
}
