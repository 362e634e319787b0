/*
 * Runs the task interface as one of four views, chosen by the same precedence in render, onTap and
 * updateTimers: a reward message, sub-task playback, a single task's detail, or the list of
 * available tasks. Taps mostly inject key codes 262144 or 131072, which updateTimers then reads
 * through isPressed, so pointer and key input share one path. Choosing a task collects the
 * sub-tasks matching its current status and plays them in turn through an embedded LevelScreen.
 * When they run out, completeTask decides what follows from the task's status.
 */
package engine.ui.scene;

import app.core.Rect2;
import app.core.TextPainter;
import engine.GameCanvas;
import engine.data.UiLayout;
import engine.data.sound.Sound;
import engine.data.task.SubTask;
import engine.data.task.Task;
import engine.data.task.TaskGroup;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;
import engine.support.KeyState;

public final class TaskScreen extends BaseScreen {
    private SubTask[] subTasks;
    private Task selectedTask;
    private String message;
    private LevelScreen detailScreen;
    private Task[] tasks;
    private byte selectedIndex;
    private int currentIndex;
    private TaskGroup taskGroup;

    public TaskScreen(Task task) {
        this.selectedTask = task;
    }

    public TaskScreen(Task task, String text) {
        this.showMessage(task, text);
    }

    /**
     * Keeps only the available tasks, in group order. Example: if only items 1 and 3 are
     * available, tasks becomes {items[1], items[3]}, and row element 2 shows items[1].
     */
    public TaskScreen(TaskGroup group) {
        this.taskGroup = group;
        byte[] indices = new byte[group.size];
        int count = 0;

        byte i;
        for (i = 0; i < group.size; ++i) {
            if (group.items[i].isAvailable()) {
                indices[count++] = i;
            }
        }

        Task[] list = new Task[count];

        for (i = 0; i < count; ++i) {
            list[i] = group.items[indices[i]];
        }

        this.tasks = list;
    }

    /**
     * update calls this with 0 while selectedIndex is still 0, so the first call hides element 2
     * and then shows it again.
     */
    private void selectIndex(byte index) {
        UiLayout.getInstance().setVisible(16, this.selectedIndex + 2, false);
        this.selectedIndex = index;
        UiLayout.getInstance().setStateful(16, this.selectedIndex + 2);
        UiLayout.getInstance().setVisible(16, this.selectedIndex + 2, true);
    }

    /**
     * Sets which of elements 2, 3 and 5 in category 15 are enabled. Status 3 disables 5 and
     * enables 2 and 3. For other statuses each change depends on claimState being 0 or the status
     * being non-zero, and any element not touched keeps its earlier value.
     */
    private void setTask(Task task) {
        this.selectedTask = task;
        UiLayout.getInstance().clearScroll(15, 4);
        if (task.status == 3) {
            UiLayout.getInstance().setEnabled(15, 5, false);
            UiLayout.getInstance().setEnabled(15, 3, true);
            UiLayout.getInstance().setEnabled(15, 2, true);
        } else {
            if (task.claimState == 0 && task.status != 0) {
                UiLayout.getInstance().setEnabled(15, 5, false);
            }

            if (task.claimState == 0) {
                UiLayout.getInstance().setEnabled(15, 3, true);
            }

            if (task.status != 0) {
                UiLayout.getInstance().setEnabled(15, 2, true);
            }
        }

    }

    /**
     * Once index passes the last sub-task, the sequence ends through completeTask. Otherwise the
     * previous LevelScreen's postUpdate re-enables AttackMonster and clears its text. A new
     * LevelScreen is then built from the sub-task's fields and stepped.
     */
    private void selectSubTask(int index) {
        if (index >= this.subTasks.length) {
            this.completeTask();
        } else {
            this.currentIndex = index;
            if (this.detailScreen != null) {
                this.detailScreen.postUpdate();
                this.detailScreen = null;
            }

            this.detailScreen = new LevelScreen(this.subTasks[this.currentIndex].mode, this.subTasks[this.currentIndex].text, this.subTasks[this.currentIndex].variant, this.subTasks[this.currentIndex].iconId);
            this.detailScreen.step();
        }
    }

    /**
     * Runs after the last sub-task, or at once when none match. With subTasks null, render and
     * input fall back to the detail view. Status 0 refreshes that view with setTask, status 1
     * reloads the screen manager, and status 2 passes the task to Sound.showReward after
     * Sound.updateReady.
     */
    private void completeTask() {
        this.subTasks = null;
        this.detailScreen = null;
        switch (this.selectedTask.status) {
            case 0:
                this.setTask(this.selectedTask);
                break;
            case 1:
                ScreenManager.getInstance().reload();
                break;
            case 2:
                Sound.updateReady();
                Sound.showReward(this.selectedTask);
        }

    }

    @Override
    protected final void update() {
        // Category 15 starts with elements 2 and 3 disabled and element 5 enabled. setTask adjusts
        // them when selectedTask is already set.
        this.selectIndex((byte) 0);
        UiLayout.getInstance().makeStateful(16, 1);
        UiLayout.getInstance().makeStateful(15, 1);
        UiLayout.getInstance().setEnabled(15, 2, false);
        UiLayout.getInstance().setEnabled(15, 3, false);
        UiLayout.getInstance().setEnabled(15, 5, true);
        if (this.selectedTask != null) {
            this.setTask(this.selectedTask);
        }

    }

    @Override
    protected final void render(TextPainter g) {
        GameCanvas.game.render(g);
        int i;
        // The message view takes precedence over every other view, so a call to showMessage
        // switches any view to the message.
        if (this.message != null) {
            UiLayout.getInstance().drawCategory(g, 18);
            if (UiLayout.getInstance().checkState(18, 1)) {
                UiLayout.getInstance().drawAlignedText(g, "任务奖励", 16777215, 18, 3, 33);
                UiLayout.getInstance().drawTextAt(g, this.message, 16777215, 18, 2);
            }
        } else if (this.subTasks != null) {
            this.detailScreen.drawContent(g);
        } else if (this.selectedTask != null) {
            UiLayout.getInstance().drawCategory(g, 15);
            if (UiLayout.getInstance().checkState(15, 1)) {
                UiLayout.getInstance().drawTextAt(g, this.selectedTask.toString(), 16777215, 15, 4);
            }
        } else {
            UiLayout.getInstance().drawCategory(g, 16);
            if (UiLayout.getInstance().checkState(16, 1)) {
                for (i = 0; i < this.tasks.length; ++i) {
                    Task task = this.tasks[i];
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(task.name);
                    switch (task.status) {
                        case 1:
                            buffer.append("(进行中)");
                            break;
                        case 2:
                            buffer.append("(可提交)");
                    }
                    UiLayout.getInstance().drawAlignedText(g, buffer.toString(), 16777215, 16, i + 2, 33);
                }
            }
        }

    }

    /**
     * Public so that a screen already running can switch to the message view. The scroll of
     * element 2 is cleared on each call.
     */
    public final void showMessage(Task task, String text) {
        this.selectedTask = task;
        this.message = text;
        UiLayout.getInstance().makeStateful(18, 1);
        UiLayout.getInstance().clearScroll(18, 2);
    }

    @Override
    public final void onTap(int x, int y) {
        if (this.message != null) {
            if (Rect2.contains(UiLayout.getInstance().getRect(18, 1), x, y)) {
                KeyState.addKeys(262144);
            }
        } else if (this.subTasks != null) {
            this.detailScreen.onTap(x, y);
        } else if (this.selectedTask != null) {
            // In the detail view, a tap on element 2 or 5 injects 262144 and a tap on element 3
            // injects 131072. Taps anywhere else are ignored.
            if (!Rect2.contains(UiLayout.getInstance().getRect(15, 2), x, y) && !Rect2.contains(UiLayout.getInstance().getRect(15, 5), x, y)) {
                if (Rect2.contains(UiLayout.getInstance().getRect(15, 3), x, y)) {
                    KeyState.addKeys(131072);
                }
            } else {
                KeyState.addKeys(262144);
            }
        } else {
            // In the list a first tap on a row highlights it and a second one opens it. A tap off
            // the rows injects 131072, which closes the list.
            for (int i = 0; i < this.tasks.length; ++i) {
                if (Rect2.contains(UiLayout.getInstance().getRect(16, i + 2), x, y)) {
                    if (i == this.selectedIndex) {
                        KeyState.addKeys(262144);
                    } else {
                        this.selectIndex((byte) i);
                    }
                    return;
                }
            }
            KeyState.addKeys(131072);
        }

    }

    @Override
    protected final void postUpdate() {
        // Hides row elements for the whole group size, not just the available tasks that were
        // shown. A screen built without a group hides nothing.
        if (this.taskGroup != null) {
            for (int i = 0; i < this.taskGroup.size; ++i) {
                UiLayout.getInstance().setVisible(16, i + 2, false);
            }

        }
    }

    @Override
    protected final void updateTimers() {
        if (this.message != null) {
            // The task is acknowledged only if the key arrives while checkState(18, 1) holds.
            if (KeyState.isPressed(327680) && UiLayout.getInstance().checkState(18, 1)) {
                this.selectedTask.acknowledge();
                ScreenManager.getInstance().reload();
            }
        } else if (this.subTasks != null) {
            // advance(false) returns true instead of reloading, so each finished sub-task moves on
            // to the next.
            if (this.detailScreen.advance(false)) {
                this.selectSubTask(this.currentIndex + 1);
            }
        } else if (this.selectedTask != null) {
            if (UiLayout.getInstance().checkState(15, 1)) {
                if (KeyState.isPressed(327680)) {
                    // The main key accepts a task of status 0 and then reloads. Key 131072 claims
                    // only when the status is not 3 and claimState is non-zero.
                    if (this.selectedTask.status == 0) {
                        Sound.updateReady();
                        Sound.accept(this.selectedTask);
                    }

                    ScreenManager.getInstance().reload();
                } else if (KeyState.isPressed(131072) && this.selectedTask.status != 3 && this.selectedTask.claimState != 0) {
                    this.selectedTask.claim();
                    ScreenManager.getInstance().reload();
                }
            }
        } else if (KeyState.isPressed(131072)) {
            // With no available tasks this is the only key that works, and every tap sends it
            // because no row matches.
            ScreenManager.getInstance().reload();
        } else if (this.tasks.length > 0) {
            // Keys 2 and 1 step forward and back with wrap-around. Example with three tasks: back
            // from 0 gives (0 + 3 - 1) % 3 = 2, and forward from 2 gives 0.
            if (KeyState.isPressed(2)) {
                this.selectIndex((byte) ((this.selectedIndex + 1) % this.tasks.length));
            } else if (KeyState.isPressed(1)) {
                this.selectIndex((byte) ((this.selectedIndex + this.tasks.length - 1) % this.tasks.length));
            } else if (KeyState.isPressed(327680)) {
                this.selectedTask = this.tasks[this.selectedIndex];
                Task task = this.selectedTask;
                // collect the sub-tasks that belong to the task's current status
                int[] indices = new int[task.subTasks.length];
                int count = 0;

                for (int i = 0; i < task.subTasks.length; ++i) {
                    if (task.subTasks[i].status == task.status) {
                        indices[count++] = i;
                    }
                }

                // list stays null when no sub-task matches, which sends the task straight to
                // completeTask.
                SubTask[] list = null;
                if (count > 0) {
                    list = new SubTask[count];

                    for (int i = 0; i < count; ++i) {
                        list[i] = task.subTasks[indices[i]];
                    }
                }

                this.subTasks = list;
                if (this.subTasks != null && this.subTasks.length > 0) {
                    this.selectSubTask(0);
                } else {
                    this.completeTask();
                }
            }
        }

    }
}
