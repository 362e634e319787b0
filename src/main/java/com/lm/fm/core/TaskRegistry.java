/*
 * Static, process-wide registry of PendingTask objects. enqueue adds a task at the front unless an
 * equal one is present, isIdle reports an empty list, and clear empties both vectors.
 */
package com.lm.fm.core;

import com.lm.fm.contract.PendingTask;

import java.util.Vector;

public final class TaskRegistry {

	private static final Vector tasks;
	private static final Vector backlog;

	public static void enqueue(PendingTask task) {
		if (!tasks.contains(task)) {
			tasks.insertElementAt(task, 0);
		}
	}

	public static boolean isIdle() {
		return tasks.isEmpty();
	}

	public static void clear() {
		tasks.removeAllElements();
		backlog.removeAllElements();
	}

	static {
		tasks = new Vector();
		backlog = new Vector();
	}
}
