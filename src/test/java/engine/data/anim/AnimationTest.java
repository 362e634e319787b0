/*
 * Builds an atom image and an animation file in memory with TestAssets, reads them through
 * Atom.read and HeroSpec.read, and checks module drawing, frame stepping, per-frame data, part
 * placement and pack loading. setUp runs before each test, so atom, spec and aniReader are fresh
 * every time. aniReader is left where HeroSpec.read stopped, which lets a test check that exactly
 * the animation's bytes were consumed.
 */
package engine.data.anim;

import static engine.TestAssets.rgb;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.Point;
import app.core.ResourceReader;
import app.core.TextPainter;

import com.lm.fm.MidpTestRunner;

import engine.TestAssets;
import engine.TestAssets.Bytes;
import engine.data.GameResources;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * An .atom (an image and its modules) and an .ani (actions of frames showing compositions of atom
 * modules), laid out as tools/make_assets.py writes them, alone and inside a pack (v.dat / o.dat).
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class AnimationTest {
	private static final int R = 0xFF0000, G = 0x00FF00, B = 0x0000FF, Y = 0xFFFF00, WHITE = 0xFFFFFF;
	private TestAssets assets;
	private Atom atom;
	private HeroSpec spec;
	private ResourceReader aniReader;

	@Before
	public void setUp() throws Exception {
		assets = TestAssets.install();
		// Four pixels in a row: red, green, blue, yellow.
		assets.put("/data/parts.png", TestAssets.png(4, 1, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00));
		// Module 0 is the red-green half of the image, module 1 the blue-yellow half.
		assets.put("/res/atoms/0.atom", new Bytes().utf("parts").s(2).s(0, 0, 2, 1, 2, 0, 2, 1).bytes());
		// Two actions, each a frame count followed by three bytes; action 1's 6, 7 and 8 come back
		// from getAnimationCode, getAnimationFlags and getAnimationValue.
		Bytes ani = new Bytes().s(2).b(2, 3, 4, 5).b(1, 6, 7, 8);
		// Action 0: two frames of 2 ticks and 1 tick, the second flagged, direction 3, event 9.
		ani.s(0, 2).b(0, 0, 0).s(0, 1 | 3 << 8 | 1 << 12).b(9, 2, 5);
		// Action 1 has one frame lasting 4 ticks, with zero event, code and value.
		ani.s(1, 4).b(0, 0, 0);
		// Two compositions of one part each; body box, then hit box.
		ani.s(2).s(0, 1, 2).s(-5, -20, 5, 0, 0, 0, 0, 0).s(0, 0, 0, 0, 2, -10, 12, -2);
		// Composition 0's part sits at 1, -1 from the origin, where the plain drawing finds it at
		// 11, 9. Composition 1's part names atom 65, which markAtoms sets as bit 1 of mask word 1
		// (65 / 64 = 1, 65 % 64 = 1).
		ani.s(0, 0, 1, -1).b(0, 0).s(65, 0, 0, 0).b(1, -1);
		// The trailing int is not part of the animation; the reader must still find it after
		// HeroSpec.read.
		ani.b(1).i(0x5A5A5A5A);
		assets.put("/res/animations/0.ani", ani.bytes());

		atom = Atom.read(new ResourceReader("/res/atoms/0.atom"));
		aniReader = new ResourceReader("/res/animations/0.ani");
		spec = HeroSpec.read(aniReader);
	}

	@Test
	public void atomDrawsAModuleWithItsTopLeftAtXYAndMirrorsOnTransform2() {
		Image canvas = Image.createImage(8, 8);
		TextPainter painter = TestAssets.painter(canvas);

		// Module 1 (blue, yellow) is drawn plainly at 3, 4 and with transform 2 at 3, 6; the
		// mirrored copy keeps its top-left, so its two colors swap within columns 3 and 4.
		atom.draw(painter, 1, 3, 4, 0);
		atom.draw(painter, 1, 3, 6, 2);

		assertEquals(2, atom.getWidth(1));
		assertEquals(B, rgb(canvas, 3, 4));
		assertEquals(Y, rgb(canvas, 4, 4));
		// Module 1 is 2 pixels wide, so column 5 keeps the canvas white.
		assertEquals(WHITE, rgb(canvas, 5, 4));
		assertEquals(Y, rgb(canvas, 3, 6));
		assertEquals(B, rgb(canvas, 4, 6));
	}

	@Test
	public void framesStepThroughTheirTicksAndWrapAfterTheLast() {
		// The state holds the frame and the ticks spent in it. Frame 0 lasts 2 ticks, so one
		// advance gives {0, 1} and the second moves to frame 1; frame 1 lasts 1 tick, so the third
		// wraps to {0, 0}.
		short[] state = new short[2];
		spec.advanceFrame(0, state);
		assertArrayEquals(new short[] {0, 1}, state);
		assertFalse(spec.isFinished(0, state));

		spec.advanceFrame(0, state);
		assertArrayEquals(new short[] {1, 0}, state);
		assertTrue(spec.isFinished(0, state));

		spec.advanceFrame(0, state);
		assertArrayEquals(new short[] {0, 0}, state);
	}

	@Test
	public void frameAndActionDataBelongToTheirOwnFrame() throws Exception {
		assertTrue(spec.hasFrameFlag(0, 1));
		assertFalse(spec.hasFrameFlag(0, 0));
		assertEquals(9, spec.getFrameEvent(0, 1));
		assertEquals(2, spec.getFrameCode(0, 1));
		assertEquals(5, spec.getFrameValue(0, 1));
		assertEquals(0, spec.getFrameEvent(1, 0));
		assertEquals(4, spec.getFrameDuration(1, 0));
		// SpriteEntity reads the direction at frameData[frameOffsets[action] + frame * 2 + 1].
		assertEquals(3, spec.frameData[spec.frameOffsets[0] + 3] >> 8 & 15);
		assertArrayEquals(new short[] {-5, -20, 5, 0}, spec.getFrameRect(1, 0, 1));
		short[] hit = spec.getFrameRect(2, 1, 0);
		assertArrayEquals(new short[] {2, -10, 12, -2}, hit);
		// getFrameRect hands back its own array, so changing it leaves the next call's result as
		// it was.
		hit[0] = 99;
		assertEquals(2, spec.getFrameRect(2, 1, 0)[0]);
		assertEquals(6, spec.getAnimationCode(1));
		assertEquals(7, spec.getAnimationFlags(1));
		assertEquals(8, spec.getAnimationValue(1));
		assertEquals(1, spec.createSlotStates().length);

		long[] mask = new long[2];
		spec.markAtoms(mask);
		assertArrayEquals(new long[] {1L, 2L}, mask);
		assertEquals(0x5A5A5A5A, aniReader.readInt());
	}

	@Test
	public void partsSitAroundTheOriginMirrorAcrossItWhenFlippedAndFollowTheirSlot() {
		// HeroSpec.draw takes atoms from this static array.
		HeroSpec.atoms = new Atom[] {atom};
		Image plain = Image.createImage(20, 20);
		Image flipped = Image.createImage(20, 20);
		Image equipped = Image.createImage(20, 20);

		spec.draw(TestAssets.painter(plain), 0, 0, new Point(10, 10), false);
		spec.draw(TestAssets.painter(flipped), 0, 0, new Point(10, 10), true);
		// With slot state 1 << 8 the same part shows the blue-yellow module 1 instead of module 0.
		spec.draw(TestAssets.painter(equipped), 0, 1, new Point(10, 10), false, new short[] {1 << 8});

		assertEquals(R, rgb(plain, 11, 9));
		assertEquals(G, rgb(plain, 12, 9));
		// Flipping maps column x to 2 * 10 - 1 - x around the origin's x of 10: red at 11 goes to
		// 8, green at 12 to 7.
		assertEquals(G, rgb(flipped, 7, 9));
		assertEquals(R, rgb(flipped, 8, 9));
		assertEquals(B, rgb(equipped, 11, 9));
		assertEquals(Y, rgb(equipped, 12, 9));
	}

	/** One action of one frame showing module 0 of the atom. */
	private static byte[] drawing(int atomIndex) throws Exception {
		// The frame's single part draws module 0 of atom atomIndex at the origin.
		return new Bytes().s(1).b(1, 0, 0, 0).s(0, 1).b(0, 0, 0).s(1).s(0, 1).s(0, 0, 0, 0, 0, 0, 0, 0)
				.s(atomIndex, 0, 0, 0).b(0, -1).b(0).bytes();
	}

	@Test
	public void aPackReadsTheAskedAnimationsAndOnlyTheAtomsTheyDraw() throws Exception {
		// Animation 0 draws atom 1 and animation 1 draws atom 0.
		byte[] first = drawing(1), second = drawing(0);
		byte[] image = new Bytes().utf("parts").s(1).s(0, 0, 1, 1).bytes();
		// Two animations and two atoms, each list led by its start offsets plus the end offset.
		assets.put("/data/o.dat", new Bytes().s(2, 2).i(0, first.length, first.length + second.length).raw(first).raw(second)
				.i(0, image.length, 2 * image.length).raw(image).raw(image).bytes());
		HeroSpec[] animations = new HeroSpec[2];
		Atom[] atoms = new Atom[2];

		// Only animation 1 is asked for, so only atom 0, which it draws, should be read.
		GameResources.loadPack("/data/o.dat", new int[] {1}, animations, atoms);

		assertNull(animations[0]);
		assertEquals(1, animations[1].index);
		assertNotNull(atoms[0]);
		assertNull(atoms[1]);
	}
}
