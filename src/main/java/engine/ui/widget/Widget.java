/*
 * Base for HUD widgets tied to one layout category id. Building one loads HudRenderer's shared
 * images. update forwards to onUpdate, render draws the category and then the subclass content,
 * and refresh calls onLayout. enter hides the id's cell in category 0, clears the layout cache for
 * the id, and then calls onInput.
 */
package engine.ui.widget;

import app.core.TextPainter;
import engine.data.UiLayout;

public abstract class Widget {

    protected int id;

    public Widget(int id) {
        this.id = id;
        HudRenderer.loadImages();
    }

    public void update() {
        onUpdate();
    }

    public void onPointer(int x, int y) {
    }

    public void render(TextPainter g) {
        UiLayout.getInstance().drawCategory(g, id);
        paintContent(g);
    }

    public void enter() {
        UiLayout.getInstance().setVisible(0, getId(), false);
        UiLayout.getInstance().clearCache(getId());
        onInput();
    }

    public void onSelect(int i) {
    }

    public void onKey(int key) {
    }

    public void onExit() {
    }

    protected abstract void paintContent(TextPainter g);

    public final void refresh() {
        onLayout();
    }

    public int getId() {
        return id;
    }

    public boolean isVisible() {
        return true;
    }

    protected abstract void onUpdate();

    protected abstract void onInput();

    protected abstract void onLayout();
}
