/*
 * A tabbed container on layout 0: elements 2 to 5 are tab buttons, and each opens one of four
 * sub-panels built on first use and kept in a static cache. The constructor records the current
 * screen as the return target and calls onUpdate, which makes a new cache and selects panel 1.
 * Taps go to the active panel first and then to the tabs. onLayout refreshes the panel and, while
 * it is visible, returns to returnScreen on key 131072; onInput empties the cache.
 */
package engine.scene.menu;

import app.core.Rect2;
import app.core.TextPainter;
import engine.data.UiLayout;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.Widget;
import engine.support.KeyState;
import engine.ui.MessageOverlay;
import engine.util.SoundManager;

/**
 * 技能和操作设置界面
 * 包含四个可切换的子面板
 */
public final class SkillScreen extends Widget {
	// 记录从哪个页面进入, 按返回键时切回该页面
	public static BaseScreen returnScreen;
	// 四个子面板
	private static Widget[] subScreens;
	// 当前显示的子面板
	private Widget activePanel;
	// 当前选中的菜单项索引
	int selectedIndex = -1;
	int previousIndex = -1;

	public SkillScreen() {
		super(0);
		SoundManager.getInstance().playMusic(55);

		for (int i = 2; i <= 5; i++) {
			UiLayout.getInstance().setStateful(0, i);
		}

		returnScreen = ScreenManager.getInstance().getCurrent();
		onUpdate();
	}

	/**
	 * 创建指定索引的子面板
	 * @param index 面板索引 (1-4)
	 * @return 对应的子面板
	 */
	private static Widget createPanel(int index) {
		// Index 1 to 4 maps to slot index - 1, and a value outside that range throws from the
		// array access. A cached panel gets update() instead of being rebuilt.
		Widget panel = SkillScreen.subScreens[index - 1];

		if (panel == null) {
			switch (index - 1) {
				case 0:
					panel = new AttributePanel();
					break;
				case 1:
					panel = new SkillPanel();
					break;
				case 2:
					panel = new ItemShop();
					break;
				case 3:
					panel = new SettingsPanel();
					break;
			}
		} else {
			panel.update();
		}

		SkillScreen.subScreens[index - 1] = panel;
		return panel;
	}

	/**
	 * 刷新菜单按钮状态
	 */
	private void refreshSkillButtons() {
		// Hides the element selectedIndex held before, then recomputes it from the panel id: id 6
		// maps to element 5 and any other id to id + 1, so id 2 gives element 3.
		previousIndex = selectedIndex;
		// 取消上一个选中按钮
		if (previousIndex != -1) UiLayout.getInstance().setVisible(0, previousIndex, false);

		for (int i = 0; i < 4; i++) {
			// 计算当前激活按钮的ID
			if (activePanel.getId() == 6) {
				selectedIndex = activePanel.getId() - 3 + 2;
			} else {
				selectedIndex = activePanel.getId() - 1 + 2;
			}

			if (selectedIndex == i + 2) {
				// Only the computed tab is made sticky and shown; the other three are hidden.
				UiLayout.getInstance().setSticky(0, selectedIndex);
				UiLayout.getInstance().setVisible(0, selectedIndex, true);
			} else {
				UiLayout.getInstance().setVisible(0, i + 2, false);
			}
		}
	}

	/**
	 * 处理指针事件
	 */
	@Override
	public final void onPointer(int x, int y) {
		super.onPointer(x, y);
		if (activePanel != null) {
			activePanel.onPointer(x, y);
			if (activePanel.isVisible()) {
				// 子面板可见,处理菜单按钮点击
				for (int i = 2; i <= 5; i++) {
					if (Rect2.contains(UiLayout.getInstance().getRect(0, i), x, y)) {
						SoundManager.getInstance().playEffect(75);
						HudRenderer.reset();
						// Tab element i opens panel i - 1, so element 2 opens panel 1.
						activePanel = createPanel(i - 2 + 1);
						refreshSkillButtons();
					}
				}
			} else {
				// 子面板隐藏
				for (int i = 2; i <= 5; i++) {
					if (Rect2.contains(UiLayout.getInstance().getRect(0, i), x, y)) {
						// When the panel has hidden itself, the tabs do not switch; an
						// AttributePanel gets a message instead.
						if (activePanel instanceof AttributePanel) {
							MessageOverlay.show("请先确认或重置分配的技能点");
						}
					}
				}
			}
		}
	}

	/**
	 * 渲染界面
	 */
	@Override
	public final void render(TextPainter g) {
		// The background is drawn first, then the base widget, then the active panel on top.
		g.fillBackground(0);
		g.getGraphics().setColor(16777215);
		super.render(g);
		if (activePanel != null) {
			// 渲染当前激活的子面板
			activePanel.render(g);
		}
	}

	/**
	 * 渲染菜单内容
	 */
	@Override
	protected final void paintContent(TextPainter g) {
	}

	/**
	 * 选择并激活指定的面板
	 * @param index 面板索引 (1-4)
	 */
	public final void selectPanel(int index) {
		if (activePanel != null) activePanel.enter();
		// Presetting selectedIndex to this panel's tab lets refreshSkillButtons hide that element
		// before showing the computed one.
		selectedIndex = index + 1;
		activePanel = createPanel(index);
		activePanel.update();
		refreshSkillButtons();
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected final void onUpdate() {
		SkillScreen.subScreens = new Widget[4];
		selectPanel(1);
	}

	/**
	 * 释放子面板
	 */
	@Override
	protected final void onInput() {
		// 清理子面板
		for (int i = 0; i < SkillScreen.subScreens.length; i++) {
			SkillScreen.subScreens[i] = null;
		}
		SkillScreen.subScreens = null;
		if (activePanel != null) {
			// The active panel gets enter() before it is dropped, as selectPanel does when
			// switching.
			activePanel.enter();
			activePanel = null;
		}
		HudRenderer.reset();
	}

	/**
	 * 每帧更新
	 */
	@Override
	protected final void onLayout() {
		if (activePanel != null) {
			activePanel.refresh();
			if ((activePanel != null) && activePanel.isVisible()) {
				activePanel.getId();
				if (KeyState.isPressed(131072)) {
					// Hides the tab highlight before switching screens.
					UiLayout.getInstance().setVisible(0, selectedIndex, false);
					ScreenManager.getInstance().setScreen(returnScreen);
				}
			}
		}
	}
}
