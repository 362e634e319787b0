package engine.effect.kind;

import app.core.TextPainter;
import engine.sprite.SpriteEntity;
import engine.fight.auto.AutoBattleController;
import engine.effect.EffectBase;

/**
 * Freezes every sprite but the auto-battle controller while enabled (the overheat) or toggled
 * (frame event 8); frozen sprites are still drawn, standing still.
 */
public final class StunEffect extends EffectBase {
    public boolean toggled;
    public boolean enabled;

    @Override
    public final void update() {

    }

    @Override
    public final boolean canAccept(SpriteEntity sprite) {
        return !(enabled || toggled) || sprite instanceof AutoBattleController;
    }

    @Override
    public final void renderOverlay(TextPainter painter) {

    }

    @Override
    public final void lateUpdate() {

    }

    @Override
    public final void reset() {
        toggled = false;
        enabled = false;
    }

}
