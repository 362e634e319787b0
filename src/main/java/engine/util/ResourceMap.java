package engine.util;

import com.lm.fm.core.DeviceManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

//Maps resource file names to their stored names, read from a data file
public final class ResourceMap {
	public static HashMap mappings = new HashMap();
	
	/**
	 * Only exact keys are remapped; a name with no entry is returned unchanged.
	 */
	public static String resolve(String s) {
		String resolved = (String) mappings.get(s);
		return resolved != null ? resolved : s; //return original if not found
	}

	/**
	 * Expects an int count, then that many pairs of UTF strings; a repeated origin keeps its last
	 * mapping. The data file's own name also goes through resolve, against whatever is already
	 * loaded.
	 */
	public static void load() {

		try {
			InputStream is = ResourceMap.openStream("/data/w.dat");
			DataInputStream dis = new DataInputStream(is);
			int mapCount = dis.readInt();

			for (int i = 0; i < mapCount; i++) {
				String origin = dis.readUTF();
				String mapped = dis.readUTF();
				mappings.put(origin, mapped);
			}
			dis.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//Get InputStream from data path with resolver
	public static InputStream openStream(String path) {
		InputStream is = null;
		
		// Only the file name is remapped and the directory is kept. "/data/w.dat" gives parent
		// "/data/" and name "w.dat"; a path with no slash gives an empty parent.
		String parent = path.substring(0, path.lastIndexOf("/") + 1);
		String name = path.substring(path.lastIndexOf("/") + 1);
		
		String resolved = ResourceMap.resolve(name);

		try {
			is = DeviceManager.device.openResource(parent + resolved);

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Null when opening failed.
		return is;
	}
}
