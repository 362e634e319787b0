/*
 * Plays short effects through one SoundPool and looping music through MediaPlayers kept per id,
 * behind a lazily created singleton. soundIds maps effect ids to SoundPool sample ids. loadTable
 * reads a data file of sound names and condition-keyed lookup records, then loads each named sound
 * from the sounds/ asset folder under its index. Music players are registered by loadMusic,
 * started by playMusic, and paused or resumed through currentMusicId, with access to the player
 * array synchronized on that array.
 */
package engine.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

//High-level manager for SoundPool (effects) and MediaPlayer (music)
public class SoundManager {

	/**
	 * Static, yet set to true by every construction; it gates effect playback and pool
	 * pause/resume.
	 */
	private static boolean soundEnabled;
	private static SoundManager instance;

	private static boolean musicEnabled = false;

	private SoundPool soundPool;

	/**
	 * The latest stream id returned by SoundPool for each effect index.
	 */
	private SparseIntArray streamIds;

    /**
     * A missing index reads as 0, which playEffect treats as not loaded.
     */
    private SparseIntArray soundIds;
    
	private float effectVolume = 1.0f;

	private float musicVolume = 1.0f;

	private SparseArray musicPlayers;
	/**
	 * Id of the player last started by playMusic; -1 means none, and pauseMusic and resumeMusic
	 * then do nothing.
	 */
	private int currentMusicId = -1;

	public SoundManager() {

		soundEnabled = true;
		musicEnabled = true;
		musicPlayers = new SparseArray();
		
		streamIds = new SparseIntArray();
    	soundIds = new SparseIntArray();
    	// At most five simultaneous streams on the music stream type.
    	soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		soundPool.autoResume();
		soundPool.autoPause();
	}

	/**
	 * Creation happens inside a lock on the class, so concurrent first calls share one object.
	 */
	public static SoundManager getInstance() {

		synchronized(SoundManager.class) {
			if (instance == null) instance = new SoundManager();
		}

		return instance;
	}

	/**
	 * Maps a condition code to a map keyed by (type << 16) | param, which holds short values. It
	 * is built once by loadTable and must exist before getLookup is called.
	 */
	private HashMap lookupTable;
	private String[] names = null;
	private void loadEffect(int effectID, AssetFileDescriptor fd) {

		
		
		final int assetId = soundPool.load(fd, 0);

		soundIds.put(effectID, assetId);
		
		Log.d("SoundManager", "loadEffect:effectID " + effectID
				+ " load success.");
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	private void pauseMusic() {

		if (currentMusicId != -1) {
			synchronized(musicPlayers) {
				final MediaPlayer mp = (MediaPlayer) musicPlayers
						.get(currentMusicId);

				if (mp != null && mp.isPlaying()) {
					mp.pause();
				}
			}
		}
	}
	
	/**
	 * Returns -1 when either the condition or the (type, param) pair is absent; type 2 with param
	 * 5 looks up key 0x20005.
	 */
	public final short getLookup(int condition, int type, int param) {
		final short result;
		final HashMap map = (HashMap) lookupTable.get(condition);
		if (map != null) {
			final Short value = (Short) map.get((type << 16) | param);
			result = value != null ? value.shortValue() : -1;
		}
		else {
			result = -1;
		}
		return result;
	}

	/**
	 * Plays once at full volume without looping, then applies effectVolume to the new stream and
	 * records its id; a stream id of 0 means the play failed.
	 */
	public final void playEffect(int index) {

		if (soundEnabled) {
			final int sndId = soundIds.get(index);

			if (sndId > 0) {
				if (soundEnabled) {
					final int streamId = soundPool.play(sndId, 1, 1, 0, 0, 1);
					if (streamId > 0) {
						soundPool.setVolume(streamId, effectVolume, effectVolume);
						streamIds .put(index, streamId);
					}
				}
			}
		}
	}

	public final void loadEffectFromAsset(Context ctx,
			int effectID, String assetPath) {

		loadEffect(effectID,
				AssetLoader.openAssetFd(ctx, assetPath));
	}
	
	/**
	 * Layout: a short name count with that many UTF names, then a short table count, where each
	 * table holds a short condition, a short record count and records of three shorts (type,
	 * param, value). The body runs only while lookupTable is null, so later calls do nothing.
	 * Effects are loaded after the stream is closed, with name i becoming effect id i.
	 */
	public final void loadTable(Context ctx, String path) {
		try {
			if (lookupTable == null) {
				lookupTable = new HashMap();
				final DataInputStream dis = new DataInputStream(
						ResourceMap.openStream(path));
				final int namecount = dis.readShort();
				names = new String[namecount];
				for (int i = 0; i < namecount; i++) {
					names[i] = dis.readUTF();
				}
				final int tablecount = dis.readShort();
				for (int i = 0; i < tablecount; i++) {
					final short condition = dis.readShort();
					final int recordcount = dis.readShort();
					final HashMap record = new HashMap();
					for (int j = 0; j < recordcount; j++) {
						final int type = dis.readShort();
						final int param = dis.readShort();
						final short value = dis.readShort();
						record.put((type<<16) | param, value);
					}
					lookupTable.put((int) condition, record);
				}
				dis.close();
				for (int i = 0; i < names.length; i++) {
					loadEffect(i, AssetLoader.openAssetFd(ctx, "sounds/" + names[i]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resumes pool streams when effects are enabled, and restarts the current player if it exists
	 * and is not already playing.
	 */
	public final void resumeMusic() {
		if (soundEnabled) {
			soundPool.autoResume();
		}
		
		if (musicEnabled && currentMusicId != -1) {
			synchronized(musicPlayers) {
				final MediaPlayer mp = (MediaPlayer) musicPlayers
						.get(currentMusicId);
				if (mp != null && !mp.isPlaying()) {
					mp.start();
				}
			}
		}
	}

	/**
	 * Pauses the current track, then prepares and starts the player for index, looping it and
	 * applying musicVolume when that is above zero. An unknown index leaves currentMusicId
	 * unchanged.
	 */
	public final void playMusic(int index) {
		if (!musicEnabled) {
			return;
		}
		if (currentMusicId != -1) {
			pauseMusic();
		}

		MediaPlayer mp;
		synchronized(musicPlayers) {
			mp = (MediaPlayer) musicPlayers.get(index);
			if (mp != null) {
				try {
					mp.prepare();
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				mp.start();
				if (musicVolume > 0) {
					mp.setVolume(musicVolume, musicVolume);
				}
				
				mp.setLooping(true);

				currentMusicId = index;
			}
		}
	}

	/**
	 * Builds a MediaPlayer over the asset descriptor's offset and length and registers it under
	 * musicId; if setting the source fails, the player is released and nothing is registered.
	 */
	public final void loadMusic(Context ctx, int musicId,
			String musicPath) {

		try {
			final AssetFileDescriptor afd = ctx.getAssets()
					.openFd(musicPath);

			synchronized(musicPlayers) {
				final MediaPlayer mp = new MediaPlayer();
				try {
					mp.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					musicPlayers.put(musicId, mp);

					Log.d("SoundManager", "loadSound:SoundId " + musicId
							+ " load success.");
				} catch (IllegalArgumentException ex) {
					mp.release();
					ex.printStackTrace();
				} catch (IllegalStateException ex) {
					mp.release();
					ex.printStackTrace();
				} catch (IOException ex) {
					mp.release();
					ex.printStackTrace();
				}

			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Pauses only the kinds of sound that are currently enabled.
	 */
	public final void pauseAll() {
		if (soundEnabled) {
			soundPool.autoPause();
		}
		if (musicEnabled) {
			pauseMusic();
		}
	}

	public final void enableSound() {

		soundEnabled = true;
		soundPool.autoResume();
	}

	public final void disableSound() {

		soundEnabled = false;
		soundPool.autoPause();
	}

	/**
	 * Restarts the last track through playMusic; before any track has played, index -1 finds no
	 * player.
	 */
	public final void enableMusic() {

		musicEnabled = true;

		playMusic(currentMusicId);

	}

	/**
	 * Only the next playMusic call applies this level; a track already playing keeps its volume.
	 */
	public final void lowerMusicVolume() {

		musicVolume = 0.3f;
	}

	public final void disableMusic() {

		musicEnabled = false;

		pauseMusic();
	}
}
