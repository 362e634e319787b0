/*
 * Draws UI category 30 and handles taps on its elements. Element 7 makes the screen manager
 * reload. Elements 2 to 6 each start a purchase, running from item 7 for element 2 down to item 3
 * for element 6. Other taps do nothing.
 */
package engine.ui.scene;

import com.lm.kof.dx.MainActivity;
import app.core.Rect2;
import app.core.TextPainter;
import engine.data.UiLayout;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;

public final class LevelMenuScene extends BaseScreen {
    @Override
    protected final void update() {
    }

    @Override
    protected final void render(TextPainter g) {
        UiLayout.getInstance().drawCategory(g, 30);
    }

    @Override
    public final void onTap(int x, int y) {
        if (Rect2.contains(UiLayout.getInstance().getRect(30, 7), x, y))
            ScreenManager.getInstance().reload();
        else
            for (int i = 0; i < 5; i++)
                if (Rect2.contains(UiLayout.getInstance().getRect(30, i + 2), x, y)) {
                    // Only the first element that matches is used; element 4, for example, has i =
                    // 2 and buys item 5.
                    MainActivity.purchaseItem(7 - i);
                    return;
                }

    }

    @Override
    protected final void postUpdate() {
    }

    @Override
    protected final void updateTimers() {
    }
}
