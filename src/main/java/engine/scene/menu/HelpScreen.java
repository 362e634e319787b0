/*
 * A help screen driven by a four-value state. In state 0, taps on layout 4's buttons leave the
 * screen or pick a mode. State 1 shows wrapped text from TextTable, state 2 pages through three
 * preloaded images, and state 3 hands input and drawing to a HelpPanel. onPointer is the only
 * place the state changes, and render draws the layer for the current state after the base widget
 * has painted.
 */
package engine.scene.menu;

import app.core.Rect2;
import app.core.TextPainter;
import engine.data.TextTable;
import engine.data.UiLayout;
import engine.screen.ScreenManager;
import engine.ui.scene.IntroScene;
import engine.ui.scene.ShopScreen;
import engine.ui.widget.Widget;
import engine.util.GameUtils;
import engine.util.SoundManager;

import javax.microedition.lcdui.Image;

/**
 * 帮助界面
 */
public final class HelpScreen extends Widget {

	private HelpPanel helpPanel = null;
	private boolean turningPage = false;
	// 帮助图片的页码
	private int pageStep = 0;
	// 文本Y偏移
	int offsetY = 0;
	// 左右间距
	int marginX = 60;
	// 文本X偏移
	int offsetX = 20;
	// 帮助第一页
	private Image helpImage;
	// 帮助第二页
	private Image helpImage1;
	// 帮助第三页
	private Image helpImage2;

	//0:主界面 1:文字说明 2:帮助图片 3:选项面板
	private int state;

	/**
	 * All three page images are loaded here, so paging in state 2 never loads anything; the state
	 * starts at 0, the button menu.
	 */
	public HelpScreen() {
		super(4);
		helpPanel = new HelpPanel();
		helpImage = GameUtils.loadImage("help");
		helpImage1 = GameUtils.loadImage("help1");
		helpImage2 = GameUtils.loadImage("help2");
		state = 0;
		SoundManager.getInstance().playMusic(55);
	}

	/**
	 * 判断点击是否在指定区域
	 */
	private static boolean isInArea(int x, int y, int layoutId, int buttonId) {
		return Rect2.contains(UiLayout.getInstance().getRect(layoutId, buttonId), x, y);
	}

	/**
	 * 处理指针事件
	 */
	@Override
	public final void onPointer(int x, int y) {
		super.onPointer(x, y);
		// In state 0 the area checks run in order and each match breaks, so a tap lying in two
		// areas acts only on the first one listed.
		switch (state) {
			case 0: // 帮助主界面
				if (isInArea(x, y, 4, 6)) {
					ShopScreen.onHidden();
					break;
				}

				if (isInArea(x, y, 4, 2)) {
					SoundManager.getInstance().playEffect(74);
					ScreenManager.getInstance().setScreen(new IntroScene());
					break;
				}

				if (isInArea(x, y, 4, 3)) { // 帮助图片
					state = 2;
					break;
				}

				if (isInArea(x, y, 4, 4)) { // 文字说明
					state = 1;
					break;
				}

				if (isInArea(x, y, 4, 5)) { // 选项面板
					state = 3;
					SoundManager.getInstance().playEffect(77);
					break;
				}

				if (isInArea(x, y, 4, 7)) {
					ShopScreen.onShown();
				}
				break;
			case 1: // 文字说明
				// Any tap, wherever it lands, leaves the text view.
				state = 0;
				break;
			case 2: // 帮助图片, 点击翻页
				// Taps move pageStep from 0 to 1 to 2; the third tap returns to state 0 and resets
				// pageStep, so the next visit starts again at the first image.
				if (pageStep == 0) {
					pageStep++;
					break;
				}

				if (1 == pageStep) {
					pageStep++;
					break;
				}

				state = 0;
				pageStep = 0;
				break;
			case 3: // 选项面板
				if (isInArea(x, y, 5, 3)) { // 返回
					state = 0;
					SoundManager.getInstance().playEffect(76);
					break;
				}
				// Only the return area is handled here; every other tap goes to the panel.
				helpPanel.onPointer(x, y);
				break;
			default:
				return;
		}
	}

	/**
	 * 渲染界面
	 */
	@Override
	public final void render(TextPainter g) {
		super.render(g);
		switch (state) {
			case 0:
				break;
			case 1:
				g.fillBackground(0);
				g.getGraphics().setColor(16777215);
				String[] names = TextTable.getNames();
				// With marginX 60, offsetX 20 and offsetY 0, the text starts at x 80, y 60 and
				// wraps at 512 - 120 = 392 pixels.
				g.wrapAndDraw(names, marginX + offsetX, marginX + offsetY, 
					512 - marginX * 2, 
					20);
				break;
			case 2:
				g.fillBackground(0);
				g.getGraphics().setColor(16777215);
				if (pageStep == 0) {
					g.drawImageAt(helpImage, 0, 0, 20);
					break;
				}

				if (1 == pageStep) {
					g.drawImageAt(helpImage1, 0, 0, 20);
					break;
				}
				// Any pageStep above 1 shows the third image.
				g.drawImageAt(helpImage2, 0, 0, 20);
				break;
			case 3:
				g.fillBackground(0);
				g.getGraphics().setColor(16777215);
				helpPanel.render(g);
				break;
			default:
				return;
		}
	}

	/**
	 * 渲染内容
	 */
	@Override
	protected final void paintContent(TextPainter g) {
	}

	@Override
	protected final void onUpdate() {
	}

	/**
	 * 释放图片
	 */
	@Override
	protected final void onInput() {
		// Only the image references are dropped; nothing in this class loads them again.
		helpImage = null;
		helpImage1 = null;
		helpImage2 = null;
	}

	@Override
	protected final void onLayout() {
	}
}
