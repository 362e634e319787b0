/*
 * RecordListener that additionally exposes flush and reload operations.
 */
package com.lm.fm.contract;

import javax.microedition.rms.RecordListener;

/**
 * RecordStore的记录监听，并提供刷新与重新加载
 */
public interface RecordStoreListener extends RecordListener {

	void flush();

	void reload();

}
