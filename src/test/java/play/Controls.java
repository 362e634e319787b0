package play;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lm.fm.GameHarness;

import engine.GameCanvas;
import engine.GameMain;
import engine.fight.auto.AutoBattleController;
import engine.screen.BaseScreen;
import engine.sprite.SpriteEntity;
import engine.ui.scene.BattleScreen;
import engine.ui.scene.IntroScene;
import engine.ui.scene.LevelScreen;
import engine.ui.scene.LoadingScene;
import engine.ui.scene.StageScene;
import engine.util.GameUtils;

import java.lang.reflect.Field;
import java.util.Random;

/**
 * What the play tests do with the running game beyond the harness's 100 ms presses: keys and
 * touches held down, the way from the title screen into play, walking up to an enemy and beating
 * it, and (for the rule tests) holding the game still and fixing its dice.
 */
final class Controls {
	private Controls() {
	}

	static AutoBattleController hero() {
		return GameCanvas.game.focus;
	}

	/** Holds a key (left, right, up, down, fire, 0-9) down for ms. */
	static void hold(String name, long ms) {
		int code = code(name);
		View view = GameHarness.view();
		long down = SystemClock.uptimeMillis();
		view.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
		GameHarness.pause(ms);
		view.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
	}

	/** Holds a finger at (x, y) of the 512x320 screen for ms, dragging in place every 50 ms. */
	static void touch(int x, int y, long ms) {
		View view = GameHarness.view();
		float viewX = (x + 0.5f) * view.getWidth() / 512;
		float viewY = (y + 0.5f) * view.getHeight() / 320;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			GameHarness.pause(50);
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, viewX, viewY, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, viewX, viewY, 0));
	}

	/** From the start: title 4/2, the intro skipped, loading, then level 0's opening script played through. */
	static StageScene newGame() {
		GameHarness.start();
		GameHarness.waitFor(BattleScreen.class);
		GameHarness.tapCell(4, 2);
		GameHarness.waitFor(IntroScene.class);
		GameHarness.pause(500);
		GameHarness.tap(500, 310);
		GameHarness.waitFor(LoadingScene.class);
		GameHarness.waitUntil("the loading screen to end", () -> !(GameHarness.screen() instanceof LoadingScene));
		return backToPlay();
	}

	/**
	 * Plays a level script's screens through (a dialogue is tapped on, a list or a shop is left
	 * with the back soft key, a reward is taken with fire) until play goes on.
	 */
	static StageScene backToPlay() {
		for (int i = 0; i < 60; i++) {
			GameHarness.pause(300);
			BaseScreen screen = GameHarness.screen();
			if (screen instanceof StageScene) {
				GameHarness.pause(300);
				if (GameHarness.screen() == screen) {
					break;
				}
			} else if (screen instanceof LevelScreen) {
				GameHarness.key("fire");
				GameHarness.tap(256, 200);
			} else {
				GameHarness.key("soft2");
				GameHarness.pause(300);
				if (GameHarness.screen() == screen) {
					GameHarness.key("fire");
				}
			}
		}
		return GameHarness.waitFor(StageScene.class);
	}

	/** Walks the hero along x until it is within 30 px of x. */
	static void walkTo(int x) {
		for (int i = 0; i < 40 && Math.abs(hero().getX() - x) > 30; i++) {
			if (!(GameHarness.screen() instanceof StageScene)) {
				backToPlay();
			}
			int dx = x - hero().getX();
			hold(dx > 0 ? "right" : "left", Math.min(600, Math.abs(dx) * 8));
		}
	}

	/**
	 * Walks the hero up to an enemy and attacks it with fire until it is dead; true once it is.
	 */
	static boolean beat(SpriteEntity enemy, int moves) {
		for (int i = 0; i < moves && !enemy.getFlagSet().has(8192); i++) {
			if (!(GameHarness.screen() instanceof StageScene)) {
				backToPlay();
			}
			int dx = enemy.getX() - hero().getX();
			int dy = enemy.getYPos() - hero().getYPos();
			if (Math.abs(dy) > 16) {
				hold(dy > 0 ? "down" : "up", 150);
			} else if (Math.abs(dx) > 36) {
				hold(dx > 0 ? "right" : "left", Math.min(600, Math.abs(dx) * 8));
			} else {
				if (hero().isFlipped() != (dx < 0)) {
					hold(dx < 0 ? "left" : "right", 60);
				}
				GameHarness.key("fire");
				GameHarness.pause(250);
			}
		}
		return enemy.getFlagSet().has(8192);
	}

	/** Beats the level's fighters (types 20 and 21), the nearest first. */
	static void beatAll() {
		for (int round = 0; round < 20; round++) {
			SpriteEntity nearest = null;
			for (SpriteEntity sprite : GameCanvas.game.sprites) {
				if (sprite instanceof engine.data.sprite.actor.Hero && !sprite.getFlagSet().has(8192)
						&& (nearest == null || Math.abs(sprite.getX() - hero().getX()) < Math.abs(nearest.getX() - hero().getX()))) {
					nearest = sprite;
				}
			}
			if (nearest == null) {
				return;
			}
			beat(nearest, 200);
		}
	}

	/** Holds the game still (as when it is in the background), so a rule can be played by hand. */
	static void freeze() {
		GameMain.foreground = false;
		GameHarness.pause(200);
	}

	static void thaw() {
		GameMain.foreground = true;
	}

	/**
	 * Fixes the game's dice: GameUtils.nextRandom(range) then gives value % range, so
	 * rollPercent(p) holds exactly when value % 100 < p.
	 */
	static void dice(final int value) {
		setStatic(GameUtils.class, "random", new Random() {
			@Override
			public int nextInt() {
				return value;
			}
		});
	}

	static Object field(Object owner, Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A sprite's state (entry field 3: the hero's and the fighters' states 3..28). */
	static int state(SpriteEntity sprite) {
		return ((short[]) field(sprite, SpriteEntity.class, "attributes"))[3];
	}

	/** An enemy fighter's hit points. */
	static int hp(SpriteEntity enemy) {
		return (Integer) field(enemy, engine.data.sprite.actor.Hero.class, "hp");
	}

	static void setHp(SpriteEntity enemy, int hp) {
		try {
			Field field = engine.data.sprite.actor.Hero.class.getDeclaredField("hp");
			field.setAccessible(true);
			field.setInt(enemy, hp);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static int code(String name) {
		switch (name) {
		case "left":
			return KeyEvent.KEYCODE_DPAD_LEFT;
		case "right":
			return KeyEvent.KEYCODE_DPAD_RIGHT;
		case "up":
			return KeyEvent.KEYCODE_DPAD_UP;
		case "down":
			return KeyEvent.KEYCODE_DPAD_DOWN;
		case "fire":
			return KeyEvent.KEYCODE_DPAD_CENTER;
		default:
			return KeyEvent.KEYCODE_0 + name.charAt(0) - '0';
		}
	}
}
