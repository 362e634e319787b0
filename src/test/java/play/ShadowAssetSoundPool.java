package play;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Robolectric's SoundPool loads sounds by path and by resource only; the game loads its effects
 * from asset descriptors, which this shadow gives sound ids as a phone would. Plays are recorded by
 * the stock shadow.
 */
@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {
	private static final AtomicInteger ids = new AtomicInteger();

	@Implementation
	protected int load(AssetFileDescriptor descriptor, int priority) {
		return ids.incrementAndGet();
	}

	/** The sound ids played so far, in order. */
	@SuppressWarnings("unchecked")
	int[] played() {
		List<Playback> playbacks = (List<Playback>) Controls.field(this, ShadowSoundPool.class, "playedSounds");
		while (true) {
			try {
				// The game's thread may add a play meanwhile; then the copy is taken again.
				return playbacks.stream().mapToInt(playback -> playback.soundId).toArray();
			} catch (java.util.ConcurrentModificationException e) {
				Thread.yield();
			}
		}
	}
}
