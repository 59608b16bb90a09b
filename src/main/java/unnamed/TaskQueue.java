/*
 * Keeps three lists of cancelable tasks (active, waiting and done) in one shared instance reached
 * through getInstance, each list created on first access by its getter. Tasks enter the active
 * list through addTask, which ignores null and duplicates. finishActive and cancelAll call finish
 * or cancel on every active task and then empty the list. The waiting and done lists are filled by
 * callers through their getters and drained the same way by finishWaiting and finishDone.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class TaskQueue {
    public List<CancelableTask> activeTasks;
    public List<CancelableTask> waitingTasks;
    public List<CancelableTask> doneTasks;

    public TaskQueue(){

    }

    /**
     * The JVM loads the holder class, and so builds INSTANCE, on its first use, which makes
     * creation lazy and happen once.
     */
    public static class InstanceHolder{
        public static final TaskQueue INSTANCE = new TaskQueue();

        public static TaskQueue getInstance(){
            return INSTANCE;
        }
    }

    public static TaskQueue getInstance(){
        return InstanceHolder.getInstance();
    }

    public synchronized void addTask(@Nullable CancelableTask task){
        if(task != null){
            // contains compares with equals, so a task equal to one already queued is not added
            // again.
            if(!getActiveTasks().contains(task)){
                getActiveTasks().add(task);
            }
        }
    }

    public synchronized void finishActive(){
        for(CancelableTask task : getActiveTasks()){
            task.finish();
        }
        // Clearing after the loop rather than removing inside it avoids a
        // ConcurrentModificationException.
        getActiveTasks().clear();
    }

    public synchronized void cancelAll(boolean mayInterruptIfRunning){
        for(CancelableTask task : getActiveTasks()){
            task.cancel(mayInterruptIfRunning);
        }
        getActiveTasks().clear();
    }

    public final List<CancelableTask> getActiveTasks() {
        if(activeTasks == null){
            activeTasks = new ArrayList<>();
        }
        return activeTasks;
    }

    public final List<CancelableTask> getWaitingTasks() {
        if(waitingTasks == null){
            waitingTasks = new ArrayList<>();
        }
        return waitingTasks;
    }

    public void finishWaiting(){
        for(CancelableTask task : getWaitingTasks()){
            task.finish();
        }
        getWaitingTasks().clear();
    }

    public final List<CancelableTask> getDoneTasks() {
        if(doneTasks == null){
            doneTasks = new ArrayList<>();
        }
        return doneTasks;
    }

    public void finishDone(){
        for(CancelableTask task : getDoneTasks()){
            task.finish();
        }
        getDoneTasks().clear();
    }
}
