/*
 * Saves and loads game state as byte records through RecordStoreUtil, with one record store per
 * kind: player data for the level, the focused hero, and the purchase flags. Each save builds its
 * bytes in memory with a DataOutputStream and writes them in one call. Errors during saving or
 * loadFee are printed and the call returns normally.
 */
package engine.support;

import app.core.RecordStoreUtil;

import com.lm.kof.dx.MainActivity;

import engine.GameCanvas;
import engine.data.player.PlayerData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveManager {
	public SaveManager() {
	}

	public static boolean hasLevelSave() {
		String[] stores = RecordStore.listRecordStores();
		if (stores == null) {
			return false;
		}
		int i = 0;
		while (i < stores.length) {
			// Only the store's name is checked; its content is not read.
			if (stores[i].equals("DB_ZERO_LEVEL")) {
				return true;
			}
			++i;
		}
		return false;
	}

	public static void saveLevel() {
		try {
			ByteArrayOutputStream levelBuffer = new ByteArrayOutputStream();
			DataOutputStream levelOut = new DataOutputStream(levelBuffer);
			// prepare runs before write; the record holds exactly what PlayerData.write emits.
			PlayerData.prepare();
			PlayerData.write(levelOut);
			levelOut.flush();
			levelOut.close();
			RecordStoreUtil.saveRecord(levelBuffer.toByteArray(),
					"DB_ZERO_LEVEL");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void saveGame() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			// Needs a loaded level with a hero; without one the exception is caught and no game
			// record is written.
			GameCanvas.game.focus.save(dos);
			dos.flush();
			dos.close();
			RecordStoreUtil.saveRecord(bos.toByteArray(),"DB_ZERO_GAME");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void saveFee() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			MainActivity.writeFlags(dos);
			dos.flush();
			dos.close();
			RecordStoreUtil.saveRecord(bos.toByteArray(),"DB_ZERO_FEE");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void loadFee() {
		byte[] data = RecordStoreUtil.loadRecord("DB_ZERO_FEE");
		// With no record the flags keep their defaults, all false on a fresh start.
		if (data == null) {
			return;
		}
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			MainActivity.readFlags(dis);
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
