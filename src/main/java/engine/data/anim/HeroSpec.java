package engine.data.anim;

import app.core.Point;
import app.core.ResourceReader;
import app.core.TextPainter;

import java.io.IOException;

/**
 * One animation pack. Each action is a run of frames; each frame shows a composition, a list of
 * atom modules placed around the origin, with a body box (kind 1) and a hit box (kind 2).
 */
public final class HeroSpec {
    // The atom table modules are drawn from. Callers swap in their own table around a draw.
    public static Atom[] atoms;
    public int index;
    public byte[] frameCounts;
    // Per action, the index in frameData of its first frame.
    public short[] frameOffsets;
    // Two shorts per frame: the composition, then the duration in ticks (bits 0-7), the direction
    // code (bits 8-11) and the frame flag (bit 12).
    public short[] frameData;
    // Three bytes per frame: event, code and value.
    private byte[] frameEvents;
    // Three bytes per action: code, flags and value.
    private byte[] actionData;
    // Eight shorts per composition: the kind 1 box, then the kind 2 box, each x1, y1, x2, y2.
    private short[] boxes;
    // Composition c owns parts partOffsets[c] to partOffsets[c + 1] - 1.
    private short[] partOffsets;
    // Six shorts per part: atom, module, x, y, mirrored (0/1), slot (-1 for none).
    private short[] parts;
    private byte slotCount;

    public static HeroSpec read(ResourceReader reader) {
        // A read failure is only printed.
        HeroSpec spec = new HeroSpec();

        try {
            short actionCount = reader.readShort();
            spec.frameCounts = new byte[actionCount];
            spec.frameOffsets = new short[actionCount];
            spec.actionData = new byte[actionCount * 3];
            int frameTotal = 0;

            for(int action = 0; action < actionCount; ++action) {
                spec.frameCounts[action] = reader.readByte();
                spec.frameOffsets[action] = (short)(frameTotal * 2);
                frameTotal += spec.frameCounts[action];
                spec.actionData[action * 3] = reader.readByte();
                spec.actionData[action * 3 + 1] = reader.readByte();
                spec.actionData[action * 3 + 2] = reader.readByte();
            }

            spec.frameData = new short[frameTotal * 2];
            spec.frameEvents = new byte[frameTotal * 3];

            for(int frame = 0; frame < frameTotal; ++frame) {
                spec.frameData[frame * 2] = reader.readShort();
                spec.frameData[frame * 2 + 1] = reader.readShort();
                spec.frameEvents[frame * 3] = reader.readByte();
                spec.frameEvents[frame * 3 + 1] = reader.readByte();
                spec.frameEvents[frame * 3 + 2] = reader.readByte();
            }

            // Compositions: the part offsets, the boxes, then every part in composition order.
            short compositionCount = reader.readShort();
            spec.partOffsets = new short[compositionCount + 1];

            for(int i = 0; i < spec.partOffsets.length; ++i) {
                spec.partOffsets[i] = reader.readShort();
            }

            spec.boxes = new short[compositionCount * 8];

            for(int i = 0; i < spec.boxes.length; ++i) {
                spec.boxes[i] = reader.readShort();
            }

            spec.parts = new short[spec.partOffsets[compositionCount] * 6];

            for(int part = 0; part < spec.parts.length; part += 6) {
                spec.parts[part] = reader.readShort();
                spec.parts[part + 1] = reader.readShort();
                spec.parts[part + 2] = reader.readShort();
                spec.parts[part + 3] = reader.readShort();
                spec.parts[part + 4] = reader.readByte();
                spec.parts[part + 5] = reader.readByte();
            }

            spec.slotCount = reader.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return spec;
    }

    private int getFrameIndex(int action, int frame) {
        return (this.frameOffsets[action] >> 1) + frame;
    }

    public final void draw(TextPainter painter, int action, int frame, Point origin, boolean flip) {
        this.draw(painter, action, frame, origin, flip, null);
    }

    /**
     * A part on slot s draws module + (slotStates[s] >> 8), so equipment can swap the module.
     * Flipped, each part is mirrored about the origin's x.
     */
    public final void draw(TextPainter painter, int action, int frame, Point origin, boolean flip, short[] slotStates) {
        int composition = this.frameData[this.getFrameIndex(action, frame) * 2];

        for(int part = this.partOffsets[composition] * 6; part < this.partOffsets[composition + 1] * 6; part += 6) {
            Atom atom = atoms[this.parts[part]];
            int module = this.parts[part + 1];
            if(slotStates != null && this.parts[part + 5] >= 0) {
                module += slotStates[this.parts[part + 5]] >> 8;
            }

            int x = origin.x + this.parts[part + 2];
            if(flip) {
                x = origin.x - this.parts[part + 2] - atom.getWidth(module);
            }

            // Transform 2 is the MIDP mirror; a mirrored part drawn flipped comes out unmirrored.
            atom.draw(painter, module, x, origin.y + this.parts[part + 3], (this.parts[part + 4] != 0) != flip ? 2 : 0);
        }
    }

    public final void advanceFrame(int action, short[] state) {
        // The tick runs up to the frame's duration, then the frame steps; after the last frame
        // both go back to zero.
        ++state[1];
        if(state[1] >= this.getFrameDuration(action, state[0])) {
            state[1] = 0;
            ++state[0];
            if(state[0] >= this.frameCounts[action]) {
                state[0] = 0;
            }
        }
    }

    public final boolean isFinished(int action, short[] state) {
        return state[0] >= this.frameCounts[action] - 1 && state[1] >= this.getFrameDuration(action, state[0]) - 1;
    }

    public final int getFrameDuration(int action, int frame) {
        return this.frameData[this.getFrameIndex(action, frame) * 2 + 1] & 255;
    }

    public final boolean hasFrameFlag(int action, int frame) {
        return (this.frameData[this.getFrameIndex(action, frame) * 2 + 1] & 4096) != 0;
    }

    public final byte getFrameEvent(int action, int frame) {
        return this.frameEvents[this.getFrameIndex(action, frame) * 3];
    }

    public final byte getFrameCode(int action, int frame) {
        return this.frameEvents[this.getFrameIndex(action, frame) * 3 + 1];
    }

    public final byte getFrameValue(int action, int frame) {
        return this.frameEvents[this.getFrameIndex(action, frame) * 3 + 2];
    }

    public final short[] getFrameRect(int kind, int action, int frame) {
        // A copy, since callers move and mirror the box in place.
        short[] rect = new short[4];
        System.arraycopy(this.boxes, this.frameData[this.getFrameIndex(action, frame) * 2] * 8 + (kind - 1) * 4, rect, 0, 4);
        return rect;
    }

    public final byte getAnimationCode(int action) {
        return this.actionData[action * 3];
    }

    public final byte getAnimationFlags(int action) {
        return this.actionData[action * 3 + 1];
    }

    public final byte getAnimationValue(int action) {
        return this.actionData[action * 3 + 2];
    }

    public final short[] createSlotStates() {
        return new short[this.slotCount];
    }

    public final void markAtoms(long[] mask) {
        for(int part = 0; part < this.parts.length; part += 6) {
            mask[this.parts[part] / 64] |= 1L << this.parts[part] % 64;
        }
    }

    public final void release() {
        this.frameCounts = null;
        this.frameOffsets = null;
        this.frameData = null;
        this.frameEvents = null;
        this.actionData = null;
        this.boxes = null;
        this.partOffsets = null;
        this.parts = null;
    }
}
