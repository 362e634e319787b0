package play;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.Controls.hero;

import android.media.MediaPlayer;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.sprite.SpriteEntity;
import engine.ui.scene.BattleScene;
import engine.ui.scene.BattleScreen;
import engine.util.SoundManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Sound: the title plays track 55 and level 0 track 56; an attack plays the effect the
 * sound table (r.dat) gives its animation frame; a landed blow plays one of the hit effects
 * 65-69 (72-73 on a critical hit); the menu key plays 77.
 */
@RunWith(MidpTestRunner.class)
@Config(shadows = ShadowAssetSoundPool.class)
public class SoundGameTest {

	@Test
	public void musicAndEffectsPlayAsTheTablesSay() {
		// Robolectric's MediaPlayer plays a source only once told its length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		GameHarness.start();
		GameHarness.waitFor(BattleScreen.class);
		GameHarness.waitUntil("the title's music", () -> playing(55), 5000);

		Controls.newGame();
		assertTrue("level 0's music", playing(56));
		assertFalse("the title's music stopped", playing(55));

		// The table gives the hero's first attack (state 6 plays action 3) a sound on some frame.
		int effect = -1;
		for (int frame = 0; frame < 8 && effect < 0; frame++) {
			effect = SoundManager.getInstance().getLookup(hero().heroIndex, 3, frame);
		}
		assertTrue("r.dat has a sound for the hero's attack", effect >= 0);
		int attackSound = soundId(effect);
		GameHarness.key("fire");
		GameHarness.waitUntil("the attack's sound", () -> played(attackSound), 3000);

		SpriteEntity fighter = null;
		for (SpriteEntity sprite : GameCanvas.game.sprites) {
			if (sprite != null && sprite.getClass() == engine.data.sprite.actor.Hero.class && fighter == null) {
				fighter = sprite;
			}
		}
		int[] hitSounds = {soundId(65), soundId(66), soundId(67), soundId(68), soundId(69), soundId(72), soundId(73)};
		int hp = Controls.hp(fighter);
		for (int i = 0; i < 100 && Controls.hp(fighter) == hp; i++) {
			Controls.beat(fighter, 1);
		}
		GameHarness.waitUntil("a blow's sound", () -> Arrays.stream(hitSounds).anyMatch(SoundGameTest::played), 3000);

		GameHarness.key("soft1");
		GameHarness.waitFor(BattleScene.class, 5000);
		GameHarness.waitUntil("the menu's sound", () -> played(soundId(77)), 3000);
	}

	private static Object manager(String field) {
		return Controls.field(SoundManager.getInstance(), SoundManager.class, field);
	}

	private static boolean playing(int track) {
		MediaPlayer player = (MediaPlayer) ((SparseArray<?>) manager("musicPlayers")).get(track);
		return player != null && player.isPlaying();
	}

	/** The pool's id of an effect SoundManager loaded. */
	private static int soundId(int effect) {
		int id = ((SparseIntArray) manager("soundIds")).get(effect);
		assertTrue("effect " + effect + " is loaded", id > 0);
		return id;
	}

	private static boolean played(int soundId) {
		ShadowAssetSoundPool shadow = Shadow.extract(manager("soundPool"));
		return Arrays.stream(shadow.played()).anyMatch(id -> id == soundId);
	}
}
