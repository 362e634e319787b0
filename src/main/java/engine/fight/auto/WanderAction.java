/*
 * When loaded, makes UI layout entry (8, 36) visible and does nothing else.
 */
package engine.fight.auto;

import engine.data.UiLayout;
import engine.effect.kind.Loader;

final class WanderAction implements Loader {
    @Override
    public final void load() {
        UiLayout layout = UiLayout.getInstance();
        layout.setVisible(8, 36, true);
    }
}
