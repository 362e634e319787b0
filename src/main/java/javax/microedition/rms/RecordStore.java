package javax.microedition.rms;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A named list of byte records, kept as one file per store under the app's own files folder, so it
 * stays across restarts. Record ids start at 1. Every change is written to the file at once.
 */
public class RecordStore {
	private static final String SUFFIX = ".rms";

	private static File root;

	/**
	 * Stores open now, by name; opening an open store gives the same object, and it stays open until
	 * it has been closed as often as it was opened.
	 */
	private static final HashMap openStores = new HashMap();

	private final String name;
	private final File file;
	private final ArrayList records = new ArrayList();
	private int openCount;

	private RecordStore(String name) {
		this.name = name;
		this.file = new File(root, name + SUFFIX);
	}

	/**
	 * Roots every record store in the activity's files folder.
	 */
	public static void initRecordStore(Activity activity) {
		root = new File(activity.getFilesDir(), "rms");
		root.mkdirs();
	}

	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
			throws RecordStoreException {
		synchronized (openStores) {
			RecordStore store = (RecordStore) openStores.get(recordStoreName);
			if (store == null) {
				store = new RecordStore(recordStoreName);
				if (store.file.exists()) {
					store.read();
				} else if (createIfNecessary) {
					store.write();
				} else {
					throw new RecordStoreNotFoundException(recordStoreName);
				}
				openStores.put(recordStoreName, store);
			}
			store.openCount++;
			return store;
		}
	}

	/**
	 * Names of the stores on file, or null when there are none.
	 */
	public static String[] listRecordStores() {
		String[] files = root.list();
		ArrayList names = new ArrayList();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].endsWith(SUFFIX)) {
				names.add(files[i].substring(0, files[i].length() - SUFFIX.length()));
			}
		}
		return names.isEmpty() ? null : (String[]) names.toArray(new String[names.size()]);
	}

	public void closeRecordStore() throws RecordStoreException {
		synchronized (openStores) {
			if (--openCount <= 0) {
				openStores.remove(name);
			}
		}
	}

	public synchronized int getNumRecords() {
		return records.size();
	}

	/**
	 * Adds a copy of numBytes bytes of data (null adds an empty record) and returns its id.
	 */
	public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		records.add(copy(data, offset, numBytes));
		write();
		return records.size();
	}

	public synchronized void setRecord(int recordId, byte[] newData, int offset, int numBytes)
			throws RecordStoreException {
		checkId(recordId);
		records.set(recordId - 1, copy(newData, offset, numBytes));
		write();
	}

	/**
	 * A copy of the record's bytes, or null for a record with no data.
	 */
	public synchronized byte[] getRecord(int recordId) throws RecordStoreException {
		checkId(recordId);
		byte[] data = (byte[]) records.get(recordId - 1);
		return data.length == 0 ? null : copy(data, 0, data.length);
	}

	private void checkId(int recordId) throws RecordStoreException {
		if (recordId < 1 || recordId > records.size()) {
			throw new RecordStoreException("No record " + recordId + " in " + name);
		}
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] bytes = new byte[numBytes];
		if (numBytes > 0) {
			System.arraycopy(data, offset, bytes, 0, numBytes);
		}
		return bytes;
	}

	/**
	 * File layout: int count, then per record an int length and its bytes.
	 */
	private void read() throws RecordStoreException {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				for (int count = in.readInt(); count > 0; count--) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					records.add(data);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(name + ": " + e);
		}
	}

	private void write() throws RecordStoreException {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(records.size());
				for (int i = 0; i < records.size(); i++) {
					byte[] data = (byte[]) records.get(i);
					out.writeInt(data.length);
					out.write(data);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(name + ": " + e);
		}
	}
}
