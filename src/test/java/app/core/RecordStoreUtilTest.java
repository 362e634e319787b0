/*
 * Checks saving and loading bytes through RecordStoreUtil under Robolectric, and that RecordStore
 * refuses to open a store that has no file when it is not allowed to create one.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.app.Application;

import com.lm.fm.MidpTestRunner;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

// A plain Application: XApplication's service binding is not what these tests are about.
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class RecordStoreUtilTest {

	@Before
	public void setUp() {
		// Each test needs this root first, or listRecordStores has no folder to list.
		RecordStore.initRecordStore(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void savedRecordIsReadBackAfterTheStoreIsReopened() throws Exception {
		RecordStoreUtil.saveRecord(new byte[] { 1, 2, 3 }, "DB_TEST");
		RecordStoreUtil.saveRecord(new byte[] { 4, 5 }, "DB_TEST");

		// The load must give the second save's bytes, not the first's.
		assertArrayEquals(new byte[] { 4, 5 }, RecordStoreUtil.loadRecord("DB_TEST"));
		// Store names are file names with .rms cut off, so one name means both saves used one
		// store file.
		assertArrayEquals(new String[] { "DB_TEST" }, RecordStore.listRecordStores());
	}

	@Test(expected = RecordStoreNotFoundException.class)
	public void openingAMissingStoreWithoutCreateFails() throws Exception {
		// No DB_MISSING.rms exists and createIfNecessary is false, so this takes the throwing
		// branch.
		RecordStore.openRecordStore("DB_MISSING", false);
	}
}
