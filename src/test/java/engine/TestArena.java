package engine;

import app.core.ResourceReader;

import com.lm.kof.dx.MainActivity;

import engine.TestAssets.Bytes;
import engine.data.GameData;
import engine.data.GameResources;
import engine.data.Level;
import engine.data.UiLayout;
import engine.data.anim.HeroSpec;
import engine.data.config.ConfigStore;
import engine.data.sprite.actor.Hero;
import engine.fight.auto.AutoBattleController;
import engine.sprite.SpriteEntity;
import engine.util.GameUtils;

import java.lang.reflect.Field;
import java.util.Random;

/**
 * A level holding the hero at (100, 100), set up as Level.load sets up its sprites. Every sprite
 * uses one pack of 24 one-frame actions of 2 ticks with a body box 20 wide; action 3 (state 6, the
 * first attack) is a hit frame with a hit box 40 wide. Skills: {cost, cooldown s, icon} of 0, 1, 2;
 * page 0 slot 2 holds skill 0, page 1 slot 2 skill 1.
 */
public final class TestArena {
	public final Level level = new Level(3);
	public final AutoBattleController hero = new AutoBattleController();

	public TestArena() throws Exception {
		TestAssets assets = TestAssets.install();
		assets.put("/data/a1.dat", new byte[] {0});
		assets.put("/data/n.dat", new Bytes().s(8).raw(new byte[8 * 3]).bytes());
		ConfigStore.load("/data/n.dat");
		// The layout's category 8 (combo counter, cell 36) and two empty layout animations.
		Bytes u = new Bytes().s(0).s(9).s(0, 0, 0, 0, 0, 0, 0, 0).s(37).raw(new byte[37 * 18 * 2]);
		byte[] none = new Bytes().s(0).s(0).s(0).b(0).bytes();
		assets.put("/data/u.dat", u.bytes());
		assets.put("/data/v.dat", new Bytes().s(2, 0).i(0, none.length, 2 * none.length).raw(none).raw(none).i(0).bytes());
		UiLayout.getInstance().load("/data/u.dat", "/data/v.dat");
		Bytes ani = new Bytes().s(24);
		for (int action = 0; action < 24; action++) {
			ani.b(1, 0, 0, 0);
		}
		for (int action = 0; action < 24; action++) {
			ani.s(action == 3 ? 1 : 0, action == 3 ? 2 | 1 << 12 : 2).b(0, 0, 0);
		}
		ani.s(2).s(0, 0, 0).s(-10, -40, 10, 0, 0, 0, 0, 0).s(-10, -40, 10, 0, -20, -30, 20, 0).b(0);
		assets.put("/res/animations/0.ani", ani.bytes());
		GameResources.getInstance().animations = new HeroSpec[] {HeroSpec.read(new ResourceReader("/res/animations/0.ani"))};
		GameResources.getInstance().entryFlagsB = new byte[1];

		GameData.skills = new short[][] {{10, 5, 0}, {10, 8, 0}, {10, 3, 0}};
		GameData.skillLayout = new short[][] {{-1, -1, 0, -1, -1}, {-1, -1, 1, -1, -1}};
		GameData.skillPages = new short[] {5, 5};
		GameData.items = new short[0][];
		GameData.heroTable = new short[][] {{1}};
		GameData.startSkills = new short[][] {{}};
		GameData.growthTable = new short[][][] {new short[10][4], new short[10][4]};

		// Hits cost HP and skills cost MP: the second purchase is not made.
		MainActivity.flags[1] = false;
		GameCanvas.game = level;
		level.focus = hero;
		level.sprites = new SpriteEntity[] {hero, null};
		hero.init(new short[] {0, 0, 24, 3, 0, 0, 0, 0, 100, 100, -10, -40, 10, 0, 0, 1, 1});
	}

	/**
	 * An enemy (entry type 20) at (110, 100), level 1 of a growth curve giving these stats, in play
	 * beside the hero.
	 */
	public Hero enemy(int hp, int crit, int dodge, int attack, int defense, int xp) {
		int[] stats = {hp, 0, 0, 0, crit, dodge, attack, 0, defense, xp};
		for (int i = 0; i < 10; i++) {
			GameData.growthTable[1][i][3] = (short) (stats[i] * 100);
		}
		Hero enemy = new Hero();
		short[] entry = new short[31];
		entry[2] = 24;
		entry[3] = 3;
		entry[8] = 110;
		entry[9] = 100;
		entry[21] = entry[22] = 60;
		entry[23] = entry[24] = 200;
		entry[29] = 1;
		entry[30] = 1;
		enemy.init(entry);
		level.sprites[1] = enemy;
		level.activeIndices[0] = 1;
		level.activeCount = 1;
		return enemy;
	}

	/** Every random draw of GameUtils gives |value| % range from now on. */
	public static void fixRandom(final int value) throws Exception {
		setRandom(new Random() {
			public int nextInt() {
				return value;
			}
		});
	}

	/** GameUtils draws at random again. */
	public static void freeRandom() throws Exception {
		setRandom(new Random());
	}

	private static void setRandom(Random generator) throws Exception {
		Field random = GameUtils.class.getDeclaredField("random");
		random.setAccessible(true);
		random.set(null, generator);
	}
}
