/*
 * Serves files that a test builds in memory to the game's loaders by becoming
 * DeviceManager.device, so each openResource call returns the bytes put under that exact path.
 * install must come before the loaders run: it sets the device, clears ResourceMap.mappings and
 * gives RecordStore a freshly set-up activity. The static helpers make and read images, and Bytes
 * writes the big-endian layouts that the data files use.
 */
package engine;

import android.app.Activity;
import android.graphics.Bitmap;

import app.core.TextPainter;

import com.lm.fm.contract.CanvasListener;
import com.lm.fm.contract.ScreenSurface;
import com.lm.fm.core.DeviceManager;
import com.lm.fm.plugin.DeviceDriver;

import engine.util.ResourceMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.robolectric.Robolectric;

/**
 * Files a test builds, served to the loaders the way the game opens them: ResourceMap.openStream
 * asks DeviceManager.device.openResource for the path. Record stores go to a fresh activity's files.
 */
public final class TestAssets implements DeviceDriver {
	/**
	 * Keyed by the exact path string the loader asks for; a second put under the same path
	 * replaces the earlier bytes.
	 */
	private final HashMap<String, byte[]> files = new HashMap<String, byte[]>();

	public static TestAssets install() {
		TestAssets assets = new TestAssets();
		DeviceManager.device = assets;
		// ResourceMap.mappings is static, so entries from an earlier test would otherwise remain.
		ResourceMap.mappings.clear();
		RecordStore.initRecordStore(Robolectric.buildActivity(Activity.class).setup().get());
		return assets;
	}

	public TestAssets put(String path, byte[] data) {
		files.put(path, data);
		return this;
	}

	public InputStream openResource(String path) throws IOException {
		byte[] data = files.get(path);
		// A path never put fails as a missing file does.
		if (data == null) {
			throw new FileNotFoundException(path);
		}
		// A new stream per call, so each open reads the file from its first byte.
		return new ByteArrayInputStream(data);
	}

	/**
	 * The display side is empty: nothing here draws or tracks a current screen, and getSurface and
	 * getCurrent return null.
	 */
	public void loadConfig(Properties config) {
	}

	public ScreenSurface getSurface() {
		return null;
	}

	public void setCurrent(CanvasListener listener) {
	}

	public Displayable getCurrent() {
		return null;
	}

	public void pauseDisplay() {
	}

	public void resumeDisplay() {
	}

	public void release() {
	}

	/** A PNG of the given ARGB pixels, row by row. */
	public static byte[] png(int width, int height, int... argb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// png(2, 1, 0xFFFF0000, 0xFF0000FF) gives a red pixel then a blue one; PNG is lossless, so
		// the pixels read back unchanged.
		Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static TextPainter painter(Image image) {
		return new TextPainter(image.getGraphics());
	}

	/** The pixel as 0xRRGGBB. */
	public static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// The mask drops alpha: a pixel of 0xFFFF0000 returns 0xFF0000.
		return pixel[0] & 0xFFFFFF;
	}

	/** Big-endian bytes, written as java.io.DataOutputStream writes them. */
	public static final class Bytes {
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(buffer);

		public Bytes b(int... values) throws IOException {
			for (int v : values) {
				// writeByte keeps the low 8 bits, so b(200) writes 0xC8 and b(-1) writes 0xFF.
				out.writeByte(v);
			}
			return this;
		}

		public Bytes s(int... values) throws IOException {
			for (int v : values) {
				// Two bytes, high byte first: s(-1) writes FF FF and s(300) writes 01 2C.
				out.writeShort(v);
			}
			return this;
		}

		public Bytes i(int... values) throws IOException {
			for (int v : values) {
				out.writeInt(v);
			}
			return this;
		}

		public Bytes l(long value) throws IOException {
			out.writeLong(value);
			return this;
		}

		public Bytes utf(String... values) throws IOException {
			for (String v : values) {
				// A two-byte length, then the string's modified UTF-8 bytes; "" writes just 00 00.
				out.writeUTF(v);
			}
			return this;
		}

		public Bytes raw(byte[] data) throws IOException {
			out.write(data);
			return this;
		}

		/** A table as tools/make_assets.py writes it: short rows, then per row short columns and the values. */
		public Bytes table(int[]... rows) throws IOException {
			s(rows.length);
			for (int[] row : rows) {
				// table({1, 30, 7}, {2, 60, 8}) writes 0002, then 0003 0001 001E 0007, then 0003
				// 0002 003C 0008.
				s(row.length).s(row);
			}
			return this;
		}

		/** "texts": the same with UTF cells. */
		public Bytes texts(String[]... rows) throws IOException {
			s(rows.length);
			for (String[] row : rows) {
				s(row.length).utf(row);
			}
			return this;
		}

		public byte[] bytes() {
			// A copy of everything written so far; the builder can keep appending after it.
			return buffer.toByteArray();
		}
	}
}
