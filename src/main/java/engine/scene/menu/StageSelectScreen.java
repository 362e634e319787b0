/*
 * A stage picker on layout 6 with five chapter tabs (elements 4 to 8), five stage buttons (9 to
 * 13) and three star elements per stage starting at 16. onUpdate, run by the constructor, reloads
 * saved progress into PlayerData and picks the starting chapter. paintContent rebuilds tab, stage
 * and star visibility from PlayerData on every draw. A stage is entered by tapping it twice: the
 * first tap selects and highlights it, and the second starts it if its level is allowed.
 */
package engine.scene.menu;

import app.core.Rect2;
import app.core.RecordStoreUtil;
import app.core.TextPainter;
import com.lm.kof.dx.MainActivity;
import engine.GameCanvas;
import engine.data.UiLayout;
import engine.data.anim.Atom;
import engine.data.anim.HeroSpec;
import engine.data.player.PlayerData;
import engine.screen.ScreenManager;
import engine.ui.scene.BattleScreen;
import engine.ui.scene.LoadingScene;
import engine.ui.scene.MainMenuScene;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.Widget;
import engine.support.SaveManager;
import engine.ui.MessageOverlay;
import engine.util.GameUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * 关卡选择界面
 * 显示章节、关卡列表,以及玩家星级评价
 */
public final class StageSelectScreen extends Widget {
	// 当前选中的章节索引 (0-4)
	private int selectedChapter;
	// 当前选中的关卡索引 (0-4)
	private int selectedStage = -1;
	// 问号图标,用于标识隐藏内容
	private Image questionMarkImage;

	public StageSelectScreen() {
		super(6);
		SaveManager.loadFee();
		onUpdate();
		questionMarkImage = GameUtils.loadImage("wenhao");
	}

	/**
	 * 处理指针事件
	 */
	@Override
	public final void onPointer(int x, int y) {
		super.onPointer(x, y);

		// 返回按钮
		if (Rect2.contains(UiLayout.getInstance().getRect(6, 3), x, y)) {
			HudRenderer.reset();
			ScreenManager.getInstance().setScreen(new BattleScreen());
			return;
		}

		// 章节选择
		for (int chapter = 0; chapter < 5; chapter++) {
			if (Rect2.contains(UiLayout.getInstance().getRect(6, chapter + 4), x, y)) {
				// 第5章(隐藏关卡)需要解锁
				if (chapter == 4 && !PlayerData.isUnlocked(62)) {
					MessageOverlay.show("隐藏关卡需要通关才能进入商店购买解锁");
					return;
				}
				if (selectedChapter != chapter) {
					selectedChapter = chapter;
					HudRenderer.reset();
					// 切换章节时重置关卡选择
					selectedStage = -1;
					// Clears every star element, since paintContent only ever sets them visible.
					for (int i = 16; i <= 36; i++) {
						UiLayout.getInstance().setVisible(6, i, false);
					}
				}
			}
		}

		// 关卡选择
		for (int stage = 0; stage < 5; stage++) {
			if (Rect2.contains(UiLayout.getInstance().getRect(6, stage + 9), x, y)) {
				if (selectedStage != stage) {
					selectedStage = stage;
					HudRenderer.setSelection(6, stage + 9);
				} else {
					// 再次点击,进入关卡
					HudRenderer.reset();
					// The stage opens only when its level number does not exceed
					// PlayerData.getMaxLevel().
					int stageId = PlayerData.getStageLevel(selectedChapter, selectedStage);
					if (stageId <= PlayerData.getMaxLevel()) {
						// The first stage goes to MainMenuScene while MainActivity has no first
						// flag, returning before selectedStage is reset.
						if (selectedChapter == 0 && selectedStage == 0 && !MainActivity.hasFirstFlag()) {
							ScreenManager.getInstance().setScreen(new MainMenuScene());
							return;
						}
						LoadingScene.startNewGame(stageId);
					} else {
						MessageOverlay.show("关卡尚未开启");
					}
					// Both the started and the refused case clear the selection.
					selectedStage = -1;
				}
			}
		}
	}

	/**
	 * 渲染内容
	 */
	@Override
	protected final void paintContent(TextPainter g) {
		g.setClip(TextPainter.fullScreen);
		// A single cell draws with the atoms the shared HeroSpec.atoms holds, so the layout's own are
		// put there for it, as drawPanel does.
		Atom[] savedAtoms = HeroSpec.atoms;
		HeroSpec.atoms = UiLayout.getInstance().atoms;
		UiLayout.getInstance().drawCell(g, 6, 0);
		HeroSpec.atoms = savedAtoms;
		// 绘制当前选中的章节
		for(int i = 0; i < 5; i++) {
			if(selectedChapter == i) {
				UiLayout.getInstance().setVisible(6, i + 4, true);
			}else {
				UiLayout.getInstance().setVisible(6, i + 4, false);
			}
		}
		// 绘制关卡列表
		for (int stage = 0; stage < 5; stage++) {
			boolean unlocked = PlayerData.isStageUnlocked(selectedChapter, stage);
			UiLayout.getInstance().setVisible(6, stage + 9, unlocked);
		}
		// 绘制星级评价
		for (int stage = 0; stage < 5; stage++) {
			int score = PlayerData.getStars(selectedChapter, stage);
			// The score maps to starLevel: 90 or more gives 2, 60 to 89 gives 1, 1 to 59 gives 0,
			// and anything else gives -1. The loop then shows elements 16 + stage * 3 + i for i
			// from 2 down to starLevel + 1, so a score of 75 on stage 1 shows only element 21, and
			// a score of 0 shows all three.
			int starLevel = (score >= 90 ? 2 : (60 <= score && score < 90 ? 1 : (score > 0 && score < 60 ? 0 : -1)));
			for(int i = 2; i > starLevel; i--) {
				UiLayout.getInstance().setVisible(6, i + 16 + stage * 3, true);
			}
		}
		UiLayout.getInstance().drawPanel(g);
		// 未解锁隐藏关卡
		if(!PlayerData.isUnlocked(62)) {
			Rect2 rect = UiLayout.getInstance().getRect(6, 8);
			// Drawn after drawPanel so that it lies over the locked chapter tab.
			g.drawImageAt(questionMarkImage, rect.getX(), rect.getY(), 20);
		}
	}

	/**
	 * 是否可见
	 */
	@Override
	public final boolean isVisible() {
		return false;
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected final void onUpdate() {
		for (int i = 16; i <= 36; i++) {
			UiLayout.getInstance().setVisible(6, i, false);
		}
		selectedStage = -1;
		byte[] data = RecordStoreUtil.loadRecord("DB_ZERO_LEVEL");
		// With no saved record, PlayerData is left as it was; a read failure is printed and the
		// screen carries on with whatever was loaded.
		if (data != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				PlayerData.reset();
				PlayerData.load(dis);
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 计算当前章节
		int currentMaxLevel = 0;
		// A running game's level number takes precedence over the saved maximum.
		if (GameCanvas.game != null) {
			currentMaxLevel = GameCanvas.game.levelNumber;
		} else {
			currentMaxLevel = PlayerData.getMaxLevel();
		}
		if (currentMaxLevel > 1) {
			currentMaxLevel -= 2;
			// Levels from 2 up fall into chapters of 15: level 16 gives (16 - 2) / 15 = 0 and
			// level 17 gives 1; level 1 or less gives chapter 0.
			selectedChapter = currentMaxLevel / 15;
		} else {
			selectedChapter = 0;
		}
	}

	/**
	 * 释放资源
	 */
	@Override
	protected final void onInput() {
		HudRenderer.reset();
		questionMarkImage = null;
	}

	@Override
	protected final void onLayout() {
	}
}
