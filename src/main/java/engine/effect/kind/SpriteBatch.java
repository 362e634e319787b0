package engine.effect.kind;

import app.core.Point;

/**
 * One digit of a number shown by EffectQueue. The kind is the GameResources slot (0 the held
 * combo count, 1 a damage number, 2 a critical one) and the digit is the animation in it.
 */
public final class SpriteBatch extends QueuedEffect {
    private SpriteBatch(int digit, Point position, int kind) {
        super((byte) digit, position, kind);
    }

    /**
     * One element per decimal digit, left to right, 16 px apart and centred on the position.
     * Damage numbers rise by 1 px a frame.
     */
    public static SpriteBatch[] create(int kind, int value, Point position) {
        String digits = String.valueOf(value);
        SpriteBatch[] batches = new SpriteBatch[digits.length()];
        int left = position.x - (batches.length - 1) * 8;
        for (int i = 0; i < batches.length; i++) {
            batches[i] = new SpriteBatch(digits.charAt(i) - '0', new Point(left + i * 16, position.y), kind);
            batches[i].velocity = kind == 0 ? 0 : -1;
        }
        return batches;
    }

    public static SpriteBatch[] create(int value, Point position) {
        return create(0, value, position);
    }
}
