package com.lm.fm.contract;

/**
 * 在TaskRegistry中登记的任务的标记接口。
 */
public interface PendingTask {

}
