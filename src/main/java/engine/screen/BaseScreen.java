/*
 * Base for game screens, with static state shared by all screens: a queue of pop-up messages and
 * the timer that shows each in turn. It also holds a purchase menu that captures touches while
 * open, and flags that ask for a redraw into the tile map. Subclasses supply update, render,
 * postUpdate and updateTimers, and the final methods wrap them with the shared message and menu
 * handling.
 */
package engine.screen;

import app.core.Rect2;
import app.core.TextPainter;
import com.lm.kof.dx.MainActivity;
import engine.GameCanvas;
import engine.data.TileMap;
import engine.data.UiLayout;
import engine.ui.scene.BattleScreen;
import engine.ui.widget.HudRenderer;

import java.util.Vector;

public abstract class BaseScreen {
    public static boolean needsReload;
    public static boolean needsTransition;
    protected static int messageTimer;
    public static boolean menuOpen;
    private static int menuSelection;
    protected static Vector messages;

    static {
        messages = new Vector();
    }

    public static void openMenu(int value) {
        // An open request while the menu is up is ignored, so the first selection is kept.
        if (menuOpen) {
            return;
        }
        menuOpen = true;
        menuSelection = value;
    }

    public static final void showMessage(String msg) {
        messages.insertElementAt(msg, messages.size());
    }

    public BaseScreen() {

    }

    public static void closeMenu() {
        menuOpen = false;
    }

    public final void step() {
        update();
    }

    public final void onTouch(int x, int y) {
        if (menuOpen) {
            Rect2 rect = UiLayout.getInstance().getRect(29, 3);
            // A touch inside area (29, 3) buys the selected item and keeps the menu open. Inside
            // (29, 4) it closes the menu, and opens a BattleScreen when the selection is 1. Other
            // touches are dropped while the menu is open.
            if (Rect2.contains(rect, x, y)) {
                MainActivity.purchaseItem(menuSelection);
            } else {
                Rect2 rect2 = UiLayout
                        .getInstance().getRect(29, 4);
                if (!Rect2.contains(rect2, x, y)) {
                    return;
                }
                menuOpen = false;
                if (menuSelection == 1) {
                    BattleScreen newScreen = new BattleScreen();
                    ScreenManager.getInstance().setScreen(newScreen);
                }
            }
        } else {
            onTap(x, y);
        }
    }

    public final void draw(TextPainter painter) {
        render(painter);
        HudRenderer.drawSelection(painter);
        // tickTimers makes the timer positive only when the list is non-empty, so element 0 exists
        // here.
        if (messageTimer > 0) {
            UiLayout.getInstance().drawCategory(painter, 10);
            if (UiLayout
                    .getInstance().checkState(10, 1)) {
                UiLayout.getInstance().drawCenteredText(
                        painter, (String)
                                messages.elementAt(0));
            }
        }
        if (menuOpen) {
            UiLayout.getInstance().drawCategory(painter, 29);
            UiLayout.getInstance().drawTextAt(painter,
                MainActivity.descriptions[menuSelection],
                16777215, 29, 2);
        }
    }

    public void onKeyDown(int keyCode) {

    }

    public void onKeyUp(int keyCode) {

    }

    public final void prepare() {
        // ScreenManager.setScreen calls this on the outgoing screen. It renders the screen once
        // into the tile map canvas, blurs it when a transition was requested, then clears both
        // flags.
        if (needsReload || needsTransition) {
            TileMap.dirtyAll = true;
            render(TileMap.getCanvas());
            if (needsTransition) {
                TileMap.getCanvas().applyBlur(TileMap.getBufferImage());
            }
            needsTransition = false;
            needsReload = false;
        }
        postUpdate();
    }

    public void onResume() {

    }

    protected abstract void update();

    protected abstract void render(TextPainter painter);

    protected abstract void postUpdate();

    public final void tickTimers() {
        MainActivity.applyBilling();
        // While the menu is open, billing still runs, but the message timer and the subclass
        // timers pause.
        if (menuOpen) {
            return;
        }
        if (messageTimer > 0
                && --messageTimer == 0) {
            messages.removeElementAt(0);
        }
        if (messageTimer == 0
                && messages.size() > 0) {
            // Each message stays for frameRate * 2 ticks: 48 at a rate of 24, or 24 at 12.
            messageTimer = GameCanvas.frameRate * 2;
            UiLayout.getInstance()
                    .makeStateful(10, 1);
        }
        updateTimers();
    }

    protected abstract void updateTimers();

    protected void onTap(int x, int y) {

    }

}
