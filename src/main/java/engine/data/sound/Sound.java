/*
 * Reads task groups from a resource: a group count, then per group a task count and its tasks,
 * each with its subtasks. A task's status goes from 0 (new) to 1 when accept runs, and to 2 when
 * updateReady finds its variable at target. getState refreshes those states before judging a
 * group, so it reads ConfigStore values, and ConfigStore.load(String) must have run first.
 * showTasks and showReward only open a TaskScreen through ScreenManager.
 */
package engine.data.sound;

import app.core.ResourceReader;

import engine.data.config.ConfigStore;
import engine.data.task.SubTask;
import engine.data.task.Task;
import engine.data.task.TaskGroup;
import engine.screen.ScreenManager;
import engine.ui.scene.TaskScreen;

import java.io.IOException;

/**
 * The task tracker: one task group per NPC id.
 */
public final class Sound {
    private static Sound instance;
    public TaskGroup[] groups;

    public static Sound getInstance() {
        if(instance == null) {
            instance = new Sound();
        }
        return instance;
    }

    public final void load(String path) {
        ResourceReader reader = new ResourceReader(path);

        try {
            // The group count is a short; each load replaces the whole array.
            this.groups = new TaskGroup[reader.readShort()];

            for(int group = 0; group < this.groups.length; ++group) {
                this.groups[group] = new TaskGroup();
                this.groups[group].size = reader.readShort();
                this.groups[group].items = new Task[this.groups[group].size];

                // size comes from the file before items is allocated, so size equals items.length,
                // and getState and updateReady loop over size.
                for(int i = 0; i < this.groups[group].size; ++i) {
                    this.groups[group].items[i] = readTask(reader);
                }
            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Field order must match the file: UTF name, text and reward, then short gold, variable and
     * target. After that comes a short subtask count, and per subtask a byte status, byte mode,
     * UTF text, byte variant and short icon id.
     */
    private static Task readTask(ResourceReader reader) throws IOException {
        Task task = new Task();
        task.name = reader.readUTF();
        task.text = reader.readUTF();
        task.reward = reader.readUTF();
        task.gold = reader.readShort();
        task.variable = reader.readShort();
        task.target = reader.readShort();
        task.subTasks = new SubTask[reader.readShort()];

        for(int i = 0; i < task.subTasks.length; ++i) {
            SubTask subTask = new SubTask();
            subTask.status = reader.readByte();
            subTask.mode = reader.readByte();
            subTask.text = reader.readUTF();
            subTask.variant = reader.readByte();
            subTask.iconId = reader.readShort();
            task.subTasks[i] = subTask;
        }

        return task;
    }

    /**
     * 2 when a task of the group can be handed in, else 0 when one is new, else 1.
     */
    public final int getState(int group) {
        // Refreshing first lets a running task whose variable has just reached its target count as
        // 2 on this same call. For example, status 1, value 5 and target 5 give 2.
        updateReady();
        int state = 1;

        // A ready task returns at once; otherwise any new task sets 0. For example, statuses
        // {1,0,1} give 0, {1,1} give 1, and an empty group gives 1.
        for(int i = 0; i < this.groups[group].size; ++i) {
            if(this.groups[group].items[i].status == 2) {
                return 2;
            }

            if(this.groups[group].items[i].status == 0) {
                state = 0;
            }
        }

        return state;
    }

    public final void showTasks(int group) {
        ScreenManager.getInstance().setScreen(new TaskScreen(this.groups[group]));
    }

    // A running task whose variable has reached its target becomes ready to hand in.
    public static void updateReady() {
        // Works on the shared instance's groups, which load must already have filled.
        TaskGroup[] groups = getInstance().groups;

        for(int group = 0; group < groups.length; ++group) {
            for(int i = 0; i < groups[group].size; ++i) {
                Task task = groups[group].items[i];
                // Only running tasks change; new and ready tasks are left as they are, and
                // claimState is set to 1 when a task turns ready.
                if(task.status == 1 && ConfigStore.getValue(task.variable) >= task.target) {
                    task.status = 2;
                    task.claimState = 1;
                }
            }
        }
    }

    // Accepting a new task starts it.
    public static void accept(Task task) {
        task.status = 1;
    }

    public static void showReward(Task task) {
        ScreenManager.getInstance().setScreen(new TaskScreen(task, task.reward));
    }
}
