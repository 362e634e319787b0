/*
 * Flashes the screen background for a set number of update ticks, alternating between two colours.
 * While it runs, it blocks input for every sprite except heroes, the auto-battle controller and
 * auto monsters.
 */
package engine.effect.kind;

import app.core.TextPainter;
import engine.sprite.SpriteEntity;
import engine.fight.auto.AutoBattleController;
import engine.data.sprite.actor.Hero;
import engine.fight.auto.AutoMonster;
import engine.effect.EffectBase;

public final class BlinkEffect extends EffectBase {
    public int remaining;
    public int onValue;
    public int offValue;

    @Override
    public final void update() {
        if (remaining > 0) {
            remaining--;
        }
    }

    @Override
    public final void render(TextPainter painter) {
        if (remaining > 0) {
            // An even remaining value paints onValue and an odd one paints offValue, or onValue
            // again when offValue is -1. A blink of 4 paints on at 4, off at 3, on at 2 and off at
            // 1.
            int bgColor = remaining % 2 == 0
                    ? onValue
                    : (offValue == -1 ? onValue : offValue);
            painter.fillBackground(bgColor);
        }
    }

    @Override
    public final boolean allowsInput(SpriteEntity sprite) {
        return remaining <= 0
                || sprite instanceof Hero
                || sprite instanceof AutoBattleController
                || sprite instanceof AutoMonster;
    }

    @Override
    public final void renderOverlay(TextPainter painter) {

    }

    @Override
    public final boolean isIdle() {
        return remaining <= 0;
    }

    @Override
    public final void lateUpdate() {

    }

    @Override
    public final void reset() {
        remaining = 0;
    }

}
