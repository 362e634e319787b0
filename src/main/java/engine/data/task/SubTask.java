package engine.data.task;

/**
 * One page of a task's talk, shown while the task has this status: a LevelScreen's mode, text,
 * variant and icon.
 */
public final class SubTask {
    public byte status;
    public byte mode;
    public String text;
    public byte variant;
    public short iconId;
}
