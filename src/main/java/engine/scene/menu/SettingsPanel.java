/*
 * Runs a settings widget with a main mode and a stage-select sub-screen mode, chosen by
 * inSubScreen. In main mode, rects 5..8 switch music and sound on or off through SoundManager.
 * Rects 9 and 10 use two taps: the first highlights, the second opens StageSelectScreen or
 * switches to BattleScreen. In sub-screen mode, pointer, layout, paint and visibility go to
 * subScreen, except the return rect (6, 3). onLayout copies musicOn and soundOn into the toggle
 * states.
 */
package engine.scene.menu;

import app.core.Rect2;
import app.core.TextPainter;
import engine.data.UiLayout;
import engine.data.config.ConfigStore;
import engine.screen.ScreenManager;
import engine.support.KeyState;
import engine.ui.MessageOverlay;
import engine.ui.scene.BattleScreen;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.ToggleButton;
import engine.ui.widget.Widget;
import engine.util.SoundManager;

/**
 * Settings menu: music and sound toggles, plus two entries that open the stage selection and another screen.
 */
public final class SettingsPanel extends Widget {
  private boolean soundOn;

  private boolean musicOn;

  ToggleButton musicToggle;

  ToggleButton soundToggle;

  /**
   * Created on the second tap of rect 9 and kept after returning; onInput calls enter() on it
   * whenever it is non-null.
   */
  StageSelectScreen subScreen;

  boolean inSubScreen;

  /**
   * -1 when no entry is highlighted, otherwise 9 or 10.
   */
  int focusIndex;

  public SettingsPanel() {
    super(19);
    soundOn = true;
    musicOn = true;
    inSubScreen = false;
    focusIndex = -1;
    // Called here so both toggles exist before the first onPointer or onLayout.
    onUpdate();
  }

  @Override
  protected final void onUpdate() {
    // The toggles are rebuilt on each update; their on/off state is restored from the flags in
    // onLayout.
    musicToggle = new ToggleButton((short) 19, (short) 5);
    soundToggle = new ToggleButton((short) 19, (short) 7);
    SoundManager.getInstance();
    // Rects 5 and 6 and musicToggle follow musicOn; rects 7 and 8 and soundToggle follow soundOn.
    musicOn = SoundManager.isMusicEnabled();
    SoundManager.getInstance();
    soundOn = SoundManager.isSoundEnabled();
  }

  @Override
  protected final void onInput() {
    if (subScreen != null) {
      subScreen.enter();
    }

  }

  @Override
  public final void onPointer(int x, int y) {
    super.onPointer(x, y);
    if (inSubScreen) {
      // Category 6 matches getId(); leaving also resets HudRenderer, as SkillPanel does on its
      // back rect.
      if (Rect2.contains(UiLayout.getInstance().getRect(6, 3), x, y)) {
        inSubScreen = false;
        HudRenderer.reset();
      } else {
        subScreen.onPointer(x, y);
      }
    } else {
      if (Rect2.contains(UiLayout.getInstance().getRect(19, 3), x, y)) {
        SoundManager.getInstance().playEffect(76);
        KeyState.addKeys(131072);
      }

      // The else-if chain applies at most one of the four music/sound rects per tap.
      if (Rect2.contains(UiLayout.getInstance().getRect(19, 5), x, y)) {
        musicOn = true;
        focusIndex = -1;
        SoundManager.getInstance().enableMusic();
      } else if (Rect2.contains(UiLayout.getInstance().getRect(19, 6), x, y)) {
        musicOn = false;
        focusIndex = -1;
        SoundManager.getInstance().disableMusic();
      } else if (Rect2.contains(UiLayout.getInstance().getRect(19, 7), x, y)) {
        soundOn = true;
        focusIndex = -1;
        SoundManager.getInstance().enableSound();
      } else if (Rect2.contains(UiLayout.getInstance().getRect(19, 8), x, y)) {
        soundOn = false;
        SoundManager.getInstance().disableSound();
      }

      // Both toggles still get the tap, but the next onLayout overwrites their state from the
      // flags.
      soundToggle.onPointer(x, y);
      musicToggle.onPointer(x, y);

      // For rects 9 and 10, a tap outside the rect hides its highlight, so only a tapped entry
      // stays lit.
      for (int i = 0; i < 2; i++) {
        if (Rect2.contains(
                UiLayout.getInstance().getRect(19, i + 9), x, y)) {
          if (focusIndex != i + 9) {
            focusIndex = i + 9;
            UiLayout.getInstance().setVisible(19, focusIndex, true);
          } else {
            if (focusIndex == 9) {
              // A ConfigStore value 12 of 0 blocks the stage-select screen.
              if (ConfigStore.getValue(12) == 0) {
                MessageOverlay.show("\u6559\u5b66\u5173\u5361\u6b64\u529f\u80fd\u5173\u95ed");
              } else {
                subScreen = new StageSelectScreen();
                inSubScreen = true;
              }
            } else if (focusIndex == 10) {
              ScreenManager.getInstance().setScreen(new BattleScreen());
            }

            // After activation the highlight is hidden and focus reset, so the next tap starts the
            // two-tap cycle again.
            UiLayout.getInstance().setVisible(19, focusIndex, false);
            focusIndex = -1;
          }
        } else {
          UiLayout.getInstance().setVisible(19, i + 9, false);
        }
      }
    }

  }

  @Override
  protected final void onLayout() {
    if (subScreen != null && inSubScreen) {
      subScreen.onLayout();
    }

    // State 0 means on and 1 means off, for both toggles.
    if (musicOn) {
      musicToggle.setState(0);
    } else {
      musicToggle.setState(1);
    }

    if (soundOn) {
      soundToggle.setState(0);
    } else {
      soundToggle.setState(1);
    }

  }

  @Override
  protected final void paintContent(TextPainter g) {
    if (subScreen != null && inSubScreen) {
      subScreen.render(g);
    }

  }

  @Override
  public final int getId() {
    return 6;
  }

  @Override
  public final boolean isVisible() {
    // While the sub-screen is open, visibility follows it instead of this widget.
    return inSubScreen ? subScreen.isVisible() : super.isVisible();
  }
}
