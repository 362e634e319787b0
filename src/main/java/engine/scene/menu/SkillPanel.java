/*
 * Runs a skill-assignment widget. Slot rects 6..15 map to the skillBar's 2x5 grid as row (node -
 * 6) / 5 and column (node - 6) % 5, and entry rects 16..25 map to skill ids 0..9. Tapping a slot
 * selects it; the first tap on a skill entry makes it pending and previews it through skillCursor.
 * A second tap assigns the skill to the selected slot if unlocked, otherwise it opens a menu or
 * shows a message. Rect 26 clears the selected slot on its second tap. onLayout advances the
 * preview and particles and enables the unlocked rects, which paintContent then draws with the
 * slot icons.
 */
package engine.scene.menu;

import app.core.Point;
import app.core.Rect2;
import app.core.TextPainter;
import com.lm.kof.dx.MainActivity;
import engine.GameCanvas;
import engine.data.GameData;
import engine.data.UiLayout;
import engine.data.anim.HeroSpec;
import engine.data.skill.SkillCursor;
import engine.data.skill.SkillBar;
import engine.particle.ParticleManager;
import engine.particle.Projectile;
import engine.screen.BaseScreen;
import engine.support.KeyState;
import engine.ui.MessageOverlay;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.Widget;
import engine.util.SoundManager;

/**
 * Skill menu: a 2x5 grid of skill slots and a list of skills that can be assigned to them.
 */
public final class SkillPanel extends Widget {
  /**
   * -1 hides the preview. Both paths set the cursor action to skill id + 8: selectNode stores the
   * id and adds 8, while onPointer stores i + 8 - 16 directly.
   */
  private int iconIndex;

  /**
   * Slot node 6..15; paintContent replaces -1 with 100.
   */
  private int selectedNode;

  /**
   * Layout index 16..25 of the entry waiting for a second tap, or -1; its highlight stays visible
   * while pending.
   */
  private int pendingSkill;

  private SkillCursor skillCursor;

  /**
   * An entry whose id (i - 16) equals this value ignores taps; it is -1 from the constructor.
   */
  private short selectedSlot;

  /**
   * Rect (2, 5), taken in onUpdate, which anchors both the cursor and spawned particles.
   */
  Rect2 skillRegion;

  /**
   * Two-tap state for the clear rect 26.
   */
  boolean inspecting;

  public SkillPanel() {
    super(2);
    iconIndex = 8;
    selectedSlot = -1;
    selectedNode = -1;
    pendingSkill = -1;
    inspecting = false;
    onUpdate();
  }

  private void selectNode(int nodeId) {
    int skillId;
    // Moving to a different slot cancels a pending skill and hides its highlight.
    if (selectedNode != -1 && selectedNode != nodeId && pendingSkill != -1) {
      UiLayout.getInstance().setVisible(2, pendingSkill, false);
      pendingSkill = -1;
    }

    selectedNode = nodeId;
    // Example: node 13 gives row (13 - 6) / 5 = 1 and column 7 % 5 = 2.
    skillId = GameCanvas.game.focus.skillBar.getSkill((selectedNode - 6) / 5, (selectedNode - 6) % 5);
    if (skillId != -1) {
      iconIndex = skillId;
      skillCursor.setAction(iconIndex + 8);
      // Rect 5 is disabled when the slot holds a skill and enabled when it is empty.
      UiLayout.getInstance().setEnabled(2, 5, false);
    } else {
      iconIndex = -1;
      UiLayout.getInstance().setEnabled(2, 5, true);
    }

    HudRenderer.setSelection(2, selectedNode);
  }

  @Override
  protected final void onUpdate() {
    if (pendingSkill != -1) {
      UiLayout.getInstance().setVisible(2, pendingSkill, false);
    }

    pendingSkill = -1;
    skillRegion = UiLayout.getInstance().getRect(2, 5);
    skillCursor = new SkillCursor(GameCanvas.game.focus.getLevelData(),
            skillRegion.getX(), skillRegion.getY(), 3);

    for (int i = 16; i <= 26; i++) {
      UiLayout.getInstance().setStateful(2, i);
    }

    // Starts on node 6, which is row 0, column 0.
    selectedNode = 6;
    selectNode(selectedNode);
  }

  @Override
  protected final void onInput() {
  }

  @Override
  public final void onPointer(int x, int y) {
    super.onPointer(x, y);
    int i;
    int playerSkillHandle;
    for (i = 16; i <= 25; i++) {
      // Each entry maps to skill id i - 16; tapping it shows its highlight before the pending
      // checks.
      if (Rect2.contains(UiLayout.getInstance().getRect(2, i), x, y)
              && selectedSlot != i - 16) {
        UiLayout.getInstance().setVisible(2, i, true);
        if (pendingSkill != -1) {
          if (pendingSkill != i) {
            UiLayout.getInstance().setVisible(2, pendingSkill, false);
          } else {
            // A second tap on the pending entry assigns it only if that skill is unlocked.
            if (GameCanvas.game.focus.skillBar.isUnlocked((short) (i - 16))) {
              playerSkillHandle = pendingSkill;
              SkillBar skillBar = GameCanvas.game.focus.skillBar;
              int row = (selectedNode - 6) / 5;
              int col = (selectedNode - 6) % 5;
              // Example: entry 19 gives skill id 3.
              short skillId = (short) (playerSkillHandle - 16);
              // Clear the target slot and any slot already holding this skill before assigning it.
              if (skillBar.getSkill(row, col) >= 0) {
                skillBar.clearSlot(row, col);
              }
              if (skillBar.isEquipped(skillId)) {
                skillBar.unequip(skillId);
              }
              skillBar.setSkill(row, col, skillId);
              UiLayout.getInstance().setVisible(2, pendingSkill, false);
              pendingSkill = -1;
              // continue skips the code below, so the entry is not made pending again after
              // assigning.
              continue;
            }

            // For a locked skill, ids above 4 set MainActivity.stage and open menu 2, and ids 0..4
            // show a message and then stay pending.
            if (i - 16 > 4) {
              MainActivity.stage = (short) (i - 16);
              BaseScreen.openMenu(2);
              continue;
            }

            MessageOverlay.show("\u6280\u80fd\u5c06\u5728\u540e\u7eed\u5173\u5361\u4e2d\u89e3\u9501");
          }
        }

        UiLayout.getInstance().setVisible(2, i, true);
        pendingSkill = i;
        iconIndex = i + 8 - 16;
        skillCursor.setAction(iconIndex);
      }
    }

    // A slot tap goes through selectNode, which drops a pending skill if the slot changes.
    for (i = 6; i <= 15; i++) {
      if (Rect2.contains(UiLayout.getInstance().getRect(2, i), x, y)) {
        selectNode(i);
      }
    }

    if (Rect2.contains(UiLayout.getInstance().getRect(2, 3), x, y)) {
      SoundManager.getInstance().playEffect(76);
      HudRenderer.reset();
      if (pendingSkill != -1) {
        UiLayout.getInstance().setVisible(2, pendingSkill, false);
      }

      KeyState.addKeys(131072);
    }

    // The first tap highlights rect 26, and the second clears the selected slot; here
    // playerSkillHandle is reused as the row and i as the column.
    if (Rect2.contains(UiLayout.getInstance().getRect(2, 26), x, y)) {
      if (selectedNode != -1) {
        if (pendingSkill != -1) {
          UiLayout.getInstance().setVisible(2, pendingSkill, false);
        }

        playerSkillHandle = (selectedNode - 6) / 5;
        i = (selectedNode - 6) % 5;
        if (!inspecting) {
          inspecting = true;
          UiLayout.getInstance().setVisible(2, 26, true);
        } else {
          UiLayout.getInstance().setVisible(2, 26, false);
          GameCanvas.game.focus.skillBar.clearSlot(playerSkillHandle, i);
          iconIndex = -1;
          inspecting = false;
        }
      }
    }

  }

  @Override
  protected final void onLayout() {
    // The preview animates only while a skill is shown.
    if (iconIndex >= 0 && skillCursor != null) {
      skillCursor.update();
      HeroSpec skillGrid = skillCursor.animation;
      int action = skillCursor.action;
      int frame = skillCursor.frame;
      // A particle is spawned only for a cursor cell of kind 9 while the cursor's tick is 0.
      if (skillGrid.getFrameEvent(action, frame) == 9
              && skillCursor.tick == 0) {
        byte variant = skillGrid.getFrameCode(action, frame);
        short kind = skillGrid.getFrameValue(action, frame);
        // The variant is packed above the low four bits of the value.
        kind = (short) (kind | variant * 16);
        ParticleManager.getInstance().addAt(
                kind,
                new Point(skillRegion.getX(), skillRegion.getY()));
      }
    }

    SkillBar skillBar = GameCanvas.game.focus.skillBar;
    // Rect 27 + i is enabled exactly when skill i is unlocked.
    short skillCount = skillBar.size();

    for (int i = 0; i < skillCount; i++) {
      if (skillBar.isUnlocked((short) i)) {
        UiLayout.getInstance().setEnabled(2, i + 27, true);
      } else {
        UiLayout.getInstance().setEnabled(2, i + 27, false);
      }
    }

    // Particles are updated here and drawn in paintContent.
    Projectile[] activeParticles = ParticleManager.getInstance().collectPending();
    if (activeParticles != null) {
      for (int i = 0; i < activeParticles.length; i++) {
        activeParticles[i].update();
      }
    }

  }

  @Override
  protected final void paintContent(TextPainter g) {
    if (iconIndex >= 0 && skillCursor != null) {
      skillCursor.render(g);
    }

    // After this paint, a later selectNode sees 100 rather than -1 in its cancel check.
    if (selectedNode == -1) {
      selectedNode = 100;
    }

    SkillBar skillBar = GameCanvas.game.focus.skillBar;
    int slotNode = 0;

    // slotNode counts 0..9 row by row, so each icon lands in rect slotNode + 6, matching the
    // node-to-grid mapping.
    for (int i = 0; i < 2; i++) {
      for (int j = 0; j < 5; j++) {
        int skillId = skillBar.getSkill(i, j);
        if (skillId != -1) {
          UiLayout.getInstance().drawIcon(
                  g,
                  GameData.skills[skillId][GameData.iconIndex],
                  2, slotNode + 6);
        }

        slotNode++;
      }
    }

    // Particles are drawn only while rect (0, 3) is visible.
    if (UiLayout.getInstance().isVisible(0, 3)) {
      Projectile[] activeParticles = ParticleManager.getInstance().collectPending();
      if (activeParticles != null) {
        for (int i = 0; i < activeParticles.length; i++) {
          activeParticles[i].render(g, activeParticles[i].getPosition(), false);
        }
      }
    }

  }
}
