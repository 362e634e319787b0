/*
 * Shows one of three modal views over the running game, chosen by mode. Mode 0 is a dialogue box
 * with an optional speaker label and portrait, mode 1 is typed narration, and mode 2 is a titled
 * choice menu whose rows come from ChoiceMenus. For modes 0 and 1, update wraps the text into
 * lines once, and they are shown one at a time. On key mask 327680, advance moves to the next
 * line. Past the last line it either reloads the screen manager or returns true, so that a host
 * screen can chain the next entry.
 */
package engine.ui.scene;

import app.core.Rect2;
import app.core.TextPainter;
import engine.GameCanvas;
import engine.data.config.ConfigStore;
import engine.data.GameResources;
import engine.data.ChoiceMenus;
import engine.data.UiLayout;
import engine.fight.auto.AttackMonster;
import engine.scene.menu.HudPanel;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;
import engine.support.KeyState;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.PagedList;
import engine.ui.widget.SelectionListener;

public final class LevelScreen extends BaseScreen {
    private short labelCell;
    private short textCell;
    private short iconCell;
    byte id;
    private String[] lines;
    String[] rows;
    private int lineIndex;
    private String title;
    private String label;
    private String text;
    private boolean clickable;
    private short[] scrollOffsets;
    private long elapsed;
    private boolean skipped;
    private byte variant;
    private short iconId;
    PagedList menuList;
    private SelectionListener callback;
    HudPanel tipPanel;
    private byte mode;

    /**
     * Builds a mode 2 menu whose title and rows are looked up by id.
     */
    public LevelScreen(byte id) {
        this.clickable = true;
        this.skipped = false;
        this.callback = new MenuListener(this);
        this.mode = 2;
        this.id = id;
        // ChoiceMenus.init runs before each lookup.
        ChoiceMenus.init();
        this.title = ChoiceMenus.getTitle(id);
        ChoiceMenus.init();
        this.rows = ChoiceMenus.getRows(id);
    }

    /**
     * Only modes 0 and 1 keep the text, so any other mode leaves it null. Example for mode 0:
     * "A：hello" gives label "A" and text "hello". Without a colon the label stays null.
     */
    public LevelScreen(byte mode, String text, byte variant, short iconId) {
        this.clickable = true;
        this.skipped = false;
        this.callback = new MenuListener(this);
        this.variant = variant;
        this.iconId = iconId;
        this.mode = mode;
        int index;
        switch (this.mode) {
            case 0:
                // a full-width colon separates the speaker label from the text
                index = text.indexOf('：');
                if (index != -1) {
                    this.label = text.substring(0, index);
                    this.text = text.substring(index + 1);
                } else {
                    this.text = text;
                }
                break;
            case 1:
                this.text = text;
        }

    }

    @Override
    protected final void update() {
        // Key state is cleared first, so advance only reacts to presses made after this point.
        KeyState.reset();
        this.elapsed = 0L;
        if (this.mode == 2) {
            UiLayout.getInstance().makeStateful(12, 1);
            this.menuList = new PagedList((short) 12, (short) 3, 4, this.rows.length, this.callback);
            this.menuList.selectFirst();
        } else {
            UiLayout.getInstance().makeStateful(17, 1);
            UiLayout.getInstance().makeStateful(9, 1);
            switch (this.mode) {
                case 0:
                    // Variant 0 uses cells 5, 7 and 8, enables element 2 and disables element 3.
                    // Every other variant uses cells 4, 6 and 9 with the opposite elements, so the
                    // label, text and portrait take the other layout.
                    switch (this.variant) {
                        case 0:
                            this.labelCell = 5;
                            this.textCell = 7;
                            this.iconCell = 8;
                            UiLayout.getInstance().setEnabled(9, 2, true);
                            UiLayout.getInstance().setEnabled(9, 3, false);
                            UiLayout.getInstance().makeStateful(9, 3);
                            break;
                        default:
                            this.labelCell = 4;
                            this.textCell = 6;
                            this.iconCell = 9;
                            UiLayout.getInstance().setEnabled(9, 2, false);
                            UiLayout.getInstance().setEnabled(9, 3, true);
                            UiLayout.getInstance().makeStateful(9, 2);
                    }
                    break;
                case 1:
                    UiLayout.getInstance().setEnabled(9, 2, true);
                    UiLayout.getInstance().setEnabled(9, 3, true);
            }

            // A negative iconId means there is no portrait. The text then goes into cell 10, and
            // drawContent skips the icon.
            if (this.iconId < 0) {
                this.textCell = 10;
            }

            // Wrapping happens once, against the chosen text cell. lineIndex then picks the line
            // to draw, and scrollOffsets is zeroed for each new line before it is passed to the
            // portrait slot.
            this.lines = HudRenderer.wrapText(this.text, this.textCell);
            this.lineIndex = 0;
            this.scrollOffsets = new short[2];
            // Stays off while a dialogue or narration is shown; postUpdate turns it back on.
            AttackMonster.enabled = false;
        }
    }

    @Override
    protected final void render(TextPainter g) {
        GameCanvas.game.render(g);
        this.drawContent(g);
    }

    /**
     * Returns true only when allowReload is false and the last line has been passed. With
     * allowReload true, the screen manager is reloaded instead and false is returned. Mode 2 never
     * returns true. Example with three lines: the third press moves lineIndex from 2 to 3, which
     * equals lines.length and ends the text.
     */
    protected final boolean advance(boolean allowReload) {
        switch (this.mode) {
            case 0:
                if (UiLayout.getInstance().checkState(9, 1) && KeyState.isPressed(327680)) {
                    ++this.lineIndex;
                    this.scrollOffsets[1] = this.scrollOffsets[0] = 0;
                    if (this.lineIndex >= this.lines.length) {
                        if (allowReload) {
                            ScreenManager.getInstance().reload();
                        } else {
                            return true;
                        }
                    }
                }
                break;
            case 1:
                if (UiLayout.getInstance().checkState(17, 1) && KeyState.isPressed(327680)) {
                    ++this.lineIndex;
                    this.scrollOffsets[1] = this.scrollOffsets[0] = 0;
                    // A new line starts with skipped false, so it is drawn unskipped until it is
                    // tapped.
                    this.skipped = false;
                    if (this.lineIndex >= this.lines.length) {
                        if (allowReload) {
                            ScreenManager.getInstance().reload();
                        } else {
                            return true;
                        }
                    }
                }
                break;
            case 2:
                if (UiLayout.getInstance().checkState(12, 1)) {
                    this.menuList.handleInput();
                }
        }

        return false;
    }

    @Override
    public final void onTap(int x, int y) {
        switch (this.mode) {
            case 0:
                KeyState.addKeys(262144);
                break;
            // While the last drawTypedText call returned true, a tap only sets skipped, which
            // drawContent passes to the next drawTypedText call. Once that call returns false, a
            // tap injects 262144 instead.
            case 1:
                if (this.clickable) {
                    this.skipped = true;
                } else {
                    KeyState.addKeys(262144);
                }
                break;
            case 2:
                // A first tap on a row highlights it, a second one chooses it.
                this.menuList.onPointer(x, y);
        }

    }

    @Override
    protected final void postUpdate() {
        // Runs for every mode, so AttackMonster is re-enabled even after a menu that never
        // disabled it.
        this.label = null;
        this.lines = null;
        this.title = null;
        this.rows = null;
        AttackMonster.enabled = true;
    }

    /**
     * Public so that a host screen can draw this view inside its own render. Nothing inside a
     * category is drawn until checkState(category, 1) holds.
     */
    public final void drawContent(TextPainter g) {
        switch (this.mode) {
            case 0:
                UiLayout.getInstance().drawCategory(g, 9);
                if (UiLayout.getInstance().checkState(9, 1)) {
                    UiLayout.getInstance().drawTextAt(g, this.lines[this.lineIndex], 16777215, 9, this.textCell);
                    if (this.label != null) {
                        UiLayout.getInstance().drawAlignedText(g, this.label, 16777215, 9, this.labelCell, 33);
                    }

                    if (this.iconId >= 0) {
                        Rect2 iconRect = UiLayout.getInstance().getRect(9, this.iconCell);
                        GameResources.getInstance().updateSlot(g, 1, this.iconId, iconRect.getPosition(), this.scrollOffsets, this.variant == 1);
                    }
                }
                break;
            case 1:
                UiLayout.getInstance().drawCategory(g, 17);
                // The tip panel is created the first time config value 38 is 1, and is then kept.
                if (ConfigStore.getValue(38) == 1) {
                    if (this.tipPanel == null) {
                        this.tipPanel = new HudPanel();
                    }

                    this.tipPanel.render(g);
                }

                if (UiLayout.getInstance().checkState(17, 1)) {
                    // The return value decides how onTap treats the next tap.
                    this.clickable = UiLayout.getInstance().drawTypedText(g, this.lines[this.lineIndex], this.skipped);
                }
                break;
            case 2:
                UiLayout.getInstance().drawCategory(g, 12);
                if (UiLayout.getInstance().checkState(12, 1)) {
                    UiLayout.getInstance().drawAlignedText(g, this.title, 16777215, 12, 2, 3);
                    this.menuList.draw(g);
                }
        }

    }

    @Override
    protected final void updateTimers() {
        // Used standalone, the screen reloads the screen manager after its last line.
        this.advance(true);
    }
}
