package engine.data.task;

/**
 * The tasks one NPC gives.
 */
public final class TaskGroup {
    public int size;
    public Task[] items;
}
