/*
 * Title-screen sound options for layout category 5: taps on its cells switch music and sound
 * through SoundManager, and two toggle buttons show those settings. onUpdate builds the toggles
 * from SoundManager's current state, so the constructor runs it before any tap can reach them.
 */
package engine.scene.menu;

import app.core.Rect2;
import app.core.TextPainter;
import engine.data.UiLayout;
import engine.ui.widget.ToggleButton;
import engine.ui.widget.Widget;
import engine.util.SoundManager;

/**
 * Title options: music on and off at cells 5 and 6 of category 5, sound on and off at 7 and 8, as
 * in SettingsPanel. Cell 3, back, is handled by HelpScreen.
 */
public final class HelpPanel extends Widget {

    ToggleButton musicToggle;

    ToggleButton soundToggle;

    public HelpPanel() {
        super(5);
        // Without this call both toggles stay null and the first tap would fail in onPointer.
        onUpdate();
    }

    @Override
    protected final void onUpdate() {
        musicToggle = new ToggleButton((short) 5, (short) 5);
        soundToggle = new ToggleButton((short) 5, (short) 7);
        // State 0 shows a setting as on and 1 as off.
        musicToggle.setState(SoundManager.isMusicEnabled() ? 0 : 1);
        soundToggle.setState(SoundManager.isSoundEnabled() ? 0 : 1);
    }

    @Override
    protected final void onInput() {
    }

    @Override
    public final void onPointer(int x, int y) {
        super.onPointer(x, y);
        // An else-if chain, so one tap changes at most one setting.
        if (Rect2.contains(UiLayout.getInstance().getRect(5, 5), x, y)) {
            SoundManager.getInstance().enableMusic();
        } else if (Rect2.contains(UiLayout.getInstance().getRect(5, 6), x, y)) {
            SoundManager.getInstance().disableMusic();
        } else if (Rect2.contains(UiLayout.getInstance().getRect(5, 7), x, y)) {
            SoundManager.getInstance().enableSound();
        } else if (Rect2.contains(UiLayout.getInstance().getRect(5, 8), x, y)) {
            SoundManager.getInstance().disableSound();
        }
        // Both toggles receive every tap after the setting has changed, whether or not a cell was
        // hit.
        musicToggle.onPointer(x, y);
        soundToggle.onPointer(x, y);
    }

    @Override
    protected final void onLayout() {
    }

    @Override
    protected final void paintContent(TextPainter g) {
    }
}
