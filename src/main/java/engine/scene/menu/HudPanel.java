/*
 * A battle HUD on layout 8 whose state is static and shared: a queue of messages with up to three
 * on screen, a frame timer, cached bar images and the id of the highlighted button. update() runs
 * onUpdate, which resets the message slots, clears the queue and loads the images once. Each paint
 * first runs onLayout, which ages messages, mirrors pressed direction keys into highlight elements
 * and clears skill highlights, then draws bars, counters, messages, minimap and cooldowns. Pointer
 * taps toggle the skill-bar page, add keys to KeyState or release skills on the focused
 * controller.
 */
package engine.scene.menu;

import app.core.Rect2;
import app.core.TextPainter;
import engine.GameCanvas;
import engine.data.UiLayout;
import engine.fight.auto.AutoBattleController;
import engine.data.skill.SkillBar;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.Widget;
import engine.support.KeyState;
import engine.ui.RenderPass;
import engine.ui.RenderQueue;
import engine.ui.TouchPad;
import engine.util.GameUtils;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 游戏内HUD面板
 * 显示血条、怒气条、技能按钮、摇杆等战斗信息
 */
public final class HudPanel extends Widget {
	// 消息队列(最多显示3条)
	private static Vector messages;
	// 消息显示计时器
	private static int messageTimer;
	// HUD面板精灵区域
	private static Rect2 panelSprite;
	// HP条图片
	private static Image hpBarBottom;
	private static Image hpBarMiddle;
	// SP条图片
	private static Image spBarMiddle;
	private static Image spBarBottom;
	private static Image spBarCover;
	private static Image spBarCoverPre;
	// 当前激活的按钮ID
	public static int activeButton = -1;

	public HudPanel() {
		super(8);
	}

	/**
	 * 添加消息到消息队列
	 * @param message 消息内容
	 */
	public static void addMessage(String message) {
		// Requires onUpdate to have created the vector. Slots are claimed from the bottom up: the
		// first message disables element 14, the second 13 and the third 12; later messages only
		// queue.
		HudPanel.messages.insertElementAt(message, HudPanel.messages.size());
		if (HudPanel.messages.size() <= 3) {
			UiLayout.getInstance().setEnabled(8, 14 - HudPanel.messages.size() + 1, false);
			UiLayout.getInstance().makeStateful(8, 14 - HudPanel.messages.size() + 1);
		}
	}

	/**
	 * 更新面板
	 */
	@Override
	public final void update() {
		onUpdate();
	}

	/**
	 * 选择按钮
	 */
	@Override
	public final void onSelect(int index) {
		// Hides the highlight left by a tap or key before the base selection runs; onKey and
		// onExit do the same.
		if (HudPanel.activeButton > 0) UiLayout.getInstance().setVisible(this.id, HudPanel.activeButton, false);
		super.onSelect(index);
	}

	/**
	 * 处理指针事件
	 */
	@Override
	public final void onPointer(int x, int y) {
		// 技能条状态切换按钮
		if (Rect2.contains(UiLayout.getInstance().getRect(8, 30), x, y)) {
			SkillBar skillbar = GameCanvas.game.focus.skillBar;
			// The page flips from 0 to 1, and any other value goes to 0.
			skillbar.setPage((short) (skillbar.getPage() == 0 ? 1 : 0));
			HudPanel.activeButton = 30;
			UiLayout.getInstance().setVisible(this.id, HudPanel.activeButton, true);
		}
		// 模拟按键的按钮
		if (Rect2.contains(UiLayout.getInstance().getRect(8, 23), x, y)) {
			// Only one of the two key buttons acts per tap, but this test is independent of the
			// page toggle above and the skill loop below.
			HudPanel.activeButton = 23;
			UiLayout.getInstance().setVisible(this.id, HudPanel.activeButton, true);
			KeyState.addKeys(65536);
		} else if (Rect2.contains(UiLayout.getInstance().getRect(8, 22), x, y)) {
			HudPanel.activeButton = 22;
			UiLayout.getInstance().setVisible(this.id, HudPanel.activeButton, true);
			KeyState.addKeys(131072);
		}
		// 技能按钮(按1-5)
		for (int i = 25; i <= 29; i++) {
			if (Rect2.contains(UiLayout.getInstance().getRect(8, i), x, y)) {
				HudPanel.activeButton = i;
				// Elements 25 to 29 release skills 0 to 4; the highlight itself is shown later by
				// onLayout.
				GameCanvas.game.focus.tryRelease(i - 25);
			}
		}
	}

	/**
	 * 关闭触控板
	 */
	@Override
	public final void enter() {
		TouchPad.getInstance().disable();
	}

	/**
	 * 处理按键
	 */
	@Override
	public final void onKey(int code) {
		super.onKey(code);
		if (HudPanel.activeButton > 0) UiLayout.getInstance().setVisible(this.id, HudPanel.activeButton, false);
	}

	/**
	 * 绘制面板内容
	 */
	@Override
	protected final void paintContent(TextPainter g) {
		// The per-frame logic runs as part of drawing, so messages age and highlights change only
		// while the panel is painted.
		onLayout();
		AutoBattleController controller = GameCanvas.game.focus;
		// SP条段数
		int nDefend = controller.getDefenseLevel();
		int spWidth = HudPanel.spBarMiddle.getWidth();

		// The shared render pass draws before the bars, so everything below paints over it.
		RenderQueue.reset();
		RenderPass.begin();
		RenderPass.draw(g);
		// HP条段数
		int nAttack = controller.getAttackLevel();
		int hpWidth = HudPanel.hpBarMiddle.getWidth();

		// 绘制HP条
		for (int i = 0; i < nAttack; i++) g.drawImageAt(HudPanel.hpBarMiddle, hpWidth * i + 113, 6, 20);
		// Each bar is a row of middle images plus an end cap: a width of 8 and a level of 3 put
		// the HP middles at 113, 121 and 129 and the cap at 137. The SP bar does the same from x
		// 102 using the defense level.
		g.drawImageAt(HudPanel.hpBarBottom, hpWidth * nAttack + 113, 6, 20);
		// 绘制SP条
		for (int i = 0; i < nDefend; i++) g.drawImageAt(HudPanel.spBarMiddle, spWidth * i + 102, 26, 20);
		g.drawImageAt(HudPanel.spBarBottom, spWidth * nDefend + 102, 26, 20);

		// 紧接SP条之后的区域
		Rect2 rect = UiLayout.getInstance().getRect(this.id, 3);
		// Moves the gauge's left edge past the SP bar plus 5 pixels so it follows the bar's
		// length; the HP gauge below shifts by the HP bar's width with no gap.
		rect.setLeft(nDefend * spWidth + rect.getLeft() + 5);
		HudRenderer.drawGaugeBottom(g, rect);
		HudRenderer.drawCount(g, this.id, 38, 1, true);

		// 紧接HP条之后的区域
		Rect2 hpRect = UiLayout.getInstance().getRect(this.id, 2);
		hpRect.setLeft(hpRect.getLeft() + hpWidth * nAttack);
		HudRenderer.drawGaugeTop(g, hpRect);
		HudRenderer.drawCount(g, this.id, 37, 0, true);
		HudRenderer.drawLevel(g, this.id, 10, true);

		// 渲染自动战斗控制器
		GameCanvas.game.focus.drawOverlay(g);

		// 渲染消息队列
		if (HudPanel.messages.size() > 0) {
			// Text goes in elements 15 to 17, each gated by the slot three below it: one message
			// checks 14 and draws at 17, while three messages check 12, 13 and 14 and draw at 15,
			// 16 and 17.
			int startId = 3 - Math.min(HudPanel.messages.size(), 3) + 15;
			for (int i = 0; i < HudPanel.messages.size() && i < 3; i++) {
				if (UiLayout.getInstance().checkState(8, startId + i - 3)) {
					UiLayout.getInstance().drawTextAt(g, (String) HudPanel.messages.elementAt(i), 16777215, 8, startId + i);
				}
			}
		}

		// 渲染游戏覆盖层
		GameCanvas.game.renderMinimap(g, HudPanel.panelSprite);
		HudRenderer.drawSkillCooldowns(g, this.id);
	}

	/**
	 * 初始化面板
	 */
	@Override
	protected final void onUpdate() {
		// Re-enables all three message slots, so a fresh queue starts with none claimed.
		for (int i = 0; i < 3; i++) {
			UiLayout.getInstance().setEnabled(8, i + 12, true);
			UiLayout.getInstance().setStateful(8, i + 12);
		}
		if (HudPanel.messages == null) {
			HudPanel.messages = new Vector(8);
		}
		if (HudPanel.messages.size() > 0) {
			HudPanel.messages.removeAllElements();
		}
		// Images and the panel rectangle are static and loaded only while null, so later HudPanel
		// instances reuse them.
		if (HudPanel.panelSprite == null) HudPanel.panelSprite = UiLayout.getInstance().getRect(8, 5);
		UiLayout.getInstance().setStateful(8, 18);
		if (HudPanel.hpBarBottom == null) HudPanel.hpBarBottom = GameUtils.loadImage("hp_bar_bottom");
		if (HudPanel.spBarBottom == null) HudPanel.spBarBottom = GameUtils.loadImage("sp_bar_bottom");
		if (HudPanel.spBarCover == null) HudPanel.spBarCover = GameUtils.loadImage("sp_bar_cover");
		TouchPad.getInstance().enable();
		if (HudPanel.spBarMiddle == null) HudPanel.spBarMiddle = GameUtils.loadImage("sp_bar_middle");
		if (HudPanel.spBarCoverPre == null) HudPanel.spBarCoverPre = GameUtils.loadImage("sp_bar_cover_pre");
		if (HudPanel.hpBarMiddle == null) HudPanel.hpBarMiddle = GameUtils.loadImage("hp_bar_middle");
	}

	@Override
	protected final void onInput() {
	}

	/**
	 * 每帧更新
	 */
	@Override
	protected final void onLayout() {
		// Element 18 is enabled only while attributePoints is zero or below.
		UiLayout.getInstance().setEnabled(8, 18, GameCanvas.game.focus.attributePoints <= 0);
		// 更新消息显示
		if (HudPanel.messages.size() > 0 && ++HudPanel.messageTimer >= GameCanvas.frameRate * 2) {
			// The timer counts only while messages wait, because the increment sits after the size
			// test. At frameRate * 2 frames the oldest message is removed and slot 3 - size + 12
			// is re-enabled, so with three queued, slot 12 frees first.
			HudPanel.messageTimer = 0;
			int msgId = 3 - HudPanel.messages.size() + 12;
			UiLayout.getInstance().setEnabled(8, msgId, true);
			HudPanel.messages.removeElementAt(0);
			// With three or more still queued after removal, slot 14 is made stateful again, as
			// addMessage does for a first message.
			if (HudPanel.messages.size() >= 3) UiLayout.getInstance().makeStateful(8, 14);
		}
		// 摇杆方向显示
		if (KeyState.isPressed(1)) {
			// The first pressed bit in this chain wins; each branch shows one highlight and
			// records it in activeButton. When no branch matches, the highlights stay as they
			// were.
			UiLayout.getInstance().setVisible(8, 33, true);
			UiLayout.getInstance().setVisible(8, 34, false);
			UiLayout.getInstance().setVisible(8, 35, false);
			UiLayout.getInstance().setVisible(8, 11, false);
			HudPanel.activeButton = 33;
		} else if (KeyState.isPressed(2)) {
			UiLayout.getInstance().setVisible(8, 33, false);
			UiLayout.getInstance().setVisible(8, 34, false);
			UiLayout.getInstance().setVisible(8, 35, true);
			UiLayout.getInstance().setVisible(8, 11, false);
			HudPanel.activeButton = 35;
		} else if (KeyState.isPressed(4)) {
			UiLayout.getInstance().setVisible(8, 33, false);
			UiLayout.getInstance().setVisible(8, 34, true);
			UiLayout.getInstance().setVisible(8, 35, false);
			UiLayout.getInstance().setVisible(8, 11, false);
			HudPanel.activeButton = 34;
		} else if (KeyState.isPressed(8)) {
			UiLayout.getInstance().setVisible(8, 33, false);
			UiLayout.getInstance().setVisible(8, 34, false);
			UiLayout.getInstance().setVisible(8, 35, false);
			UiLayout.getInstance().setVisible(8, 11, true);
			HudPanel.activeButton = 11;
		} else if (KeyState.isPressed(262144)) {
			UiLayout.getInstance().setVisible(8, 33, false);
			UiLayout.getInstance().setVisible(8, 34, false);
			UiLayout.getInstance().setVisible(8, 35, false);
			UiLayout.getInstance().setVisible(8, 11, false);
			// Element 31 is hidden only by the last branch, not by the four before it.
			UiLayout.getInstance().setVisible(8, 31, true);
			HudPanel.activeButton = 31;
		} else if (KeyState.isPressed(0)) {
			UiLayout.getInstance().setVisible(8, 33, false);
			UiLayout.getInstance().setVisible(8, 34, false);
			UiLayout.getInstance().setVisible(8, 35, false);
			UiLayout.getInstance().setVisible(8, 11, false);
			UiLayout.getInstance().setVisible(8, 31, false);
			HudPanel.activeButton = -1;
		}
		// 更新技能按钮可见性
		UiLayout.getInstance().setVisible(8, 30, false);
		for (int i = 25; i <= 29; i++) {
			// A skill id left by onPointer is shown once and then cleared, so on the next pass its
			// highlight is hidden with the rest.
			if (HudPanel.activeButton == i) {
				UiLayout.getInstance().setVisible(this.id, HudPanel.activeButton, true);
				HudPanel.activeButton = -1;
			} else {
				UiLayout.getInstance().setVisible(this.id, i, false);
			}
		}
	}

	/**
	 * 退出面板
	 */
	@Override
	public final void onExit() {
		if (HudPanel.activeButton > 0) UiLayout.getInstance().setVisible(this.id, HudPanel.activeButton, false);
	}
}
