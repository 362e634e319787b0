package engine.data.task;

import engine.GameCanvas;

/**
 * Status 0 is new, 1 running, 2 ready to hand in and 3 done. A running task is ready once
 * its ConfigStore variable reaches the target; claimState is 1 while it is ready.
 */
public final class Task {
    public String name;
    public byte status;
    public byte claimState;
    public SubTask[] subTasks;
    public String text;
    public String reward;
    public short gold;
    public short variable;
    public short target;

    public final boolean isAvailable() {
        return this.status != 3;
    }

    // Pays the reward gold and closes the task.
    public final void acknowledge() {
        GameCanvas.game.focus.turnCount += this.gold;
        this.status = 3;
        this.claimState = 0;
    }

    // Takes the reward straight from the task panel.
    public final void claim() {
        this.acknowledge();
    }

    public final String toString() {
        return this.text;
    }
}
