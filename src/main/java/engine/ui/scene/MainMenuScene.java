/*
 * Draws UI category 31 on a black screen with a full-screen clip. After the base class handles a
 * tap, element 2 buys item 0 and element 3 opens a new BattleScreen; element 2 is checked first,
 * and other taps do nothing.
 */
package engine.ui.scene;

import com.lm.kof.dx.MainActivity;
import app.core.Rect2;
import app.core.TextPainter;
import engine.data.UiLayout;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;

public final class MainMenuScene extends BaseScreen {
    @Override
    protected final void update() {
    }

    @Override
    protected final void render(TextPainter g) {
        g.setClip(TextPainter.fullScreen);
        g.fillBackground(0);

        UiLayout.getInstance().drawCategory(g, 31);
    }

    @Override
    public final void onTap(int x, int y) {
        super.onTap(x, y);
        if (Rect2.contains(UiLayout.getInstance().getRect(31, 2), x, y))
            MainActivity.purchaseItem(0);
        else if (Rect2.contains(UiLayout.getInstance().getRect(31, 3), x, y))
            ScreenManager.getInstance().setScreen(new BattleScreen());
    }

    @Override
    protected final void postUpdate() {
    }

    @Override
    protected final void updateTimers() {
    }
}
