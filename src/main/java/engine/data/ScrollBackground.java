/*
 * Draws a horizontally repeating mid-layer image as four copies whose x positions wrap around
 * while TileMap.backgroundScroll shifts them. The constructor chooses the image and its bottom
 * line from the level number; draw does nothing unless TileMap.scrollMode is 2 or 4, and in mode 4
 * it also moves the copies up by the camera's y.
 */
package engine.data;

import app.core.TextPainter;

import engine.util.GameUtils;
import engine.view.Camera;

import javax.microedition.lcdui.Graphics;

final class ScrollBackground {

    final TileMap map;
    /**
     * The y that each copy's bottom edge is drawn at.
     */
    public short tileY;
    public int tileWidth;

    /**
     * They start at 0, w, 2w and -w; with w = 200 that covers -200 to 600.
     */
    public int tileX0, tileX1, tileX2, tileX3;

    public ScrollBackground(TileMap map, int levelNumber) {
        this.map = map;
        this.tileY = 120;
        // Levels outside 2..46 load no image here. tileY stays 120 and TileMap.backgroundImage
        // keeps whatever image it already holds.
        if (levelNumber >= 2 && levelNumber <= 16) {
            TileMap.backgroundImage = GameUtils.loadImage("jietou_mid_bg");
            this.tileY = 200;
        } else if (levelNumber >= 17 && levelNumber <= 31) {
            TileMap.backgroundImage = GameUtils.loadImage("laji_mid_bg");
            this.tileY = 200;
        } else if (levelNumber >= 32 && levelNumber <= 46) {
            TileMap.backgroundImage = GameUtils.loadImage("gongchang_mid_bg");
            this.tileY = 220;
        }

        // TileMap.backgroundImage must be non-null at this point.
        this.tileWidth = TileMap.backgroundImage.getWidth();
        this.tileX0 = 0;
        this.tileX1 = this.tileWidth;
        this.tileX2 = this.tileWidth + this.tileX1;
        this.tileX3 = -this.tileWidth;
    }

    public final void draw(TextPainter painter) {
        if (TileMap.scrollMode == 2 || TileMap.scrollMode == 4) {
            int offsetY = 0;
            // Only mode 4 follows the camera vertically.
            if (TileMap.scrollMode != 2 && TileMap.scrollMode == 4) {
                offsetY = Camera.getInstance().position.y;
            }

            // Wrap the four tiles around depending on the scroll direction
            int direction = TileMap.backgroundScroll < 0 ? -1 : 1;
            if (direction == 1) {
                // A copy a full width past the left edge moves to just after its ring predecessor
                // (3, 0, 1, 2); with w = 200, tileX0 at -200 becomes tileX3 + 200.
                if (this.tileX0 <= -this.tileWidth) {
                    this.tileX0 = this.tileX3 + this.tileWidth;
                }

                if (this.tileX1 <= -this.tileWidth) {
                    this.tileX1 = this.tileX0 + this.tileWidth;
                }

                if (this.tileX2 <= -this.tileWidth) {
                    this.tileX2 = this.tileX1 + this.tileWidth;
                }

                if (this.tileX3 <= -this.tileWidth) {
                    this.tileX3 = this.tileX2 + this.tileWidth;
                }
            } else {
                // A copy at or past x 512 moves to just before its ring successor (1, 2, 3, 0).
                if (this.tileX0 >= 512) {
                    this.tileX0 = this.tileX1 - this.tileWidth;
                }

                if (this.tileX1 >= 512) {
                    this.tileX1 = this.tileX2 - this.tileWidth;
                }

                if (this.tileX2 >= 512) {
                    this.tileX2 = this.tileX3 - this.tileWidth;
                }

                if (this.tileX3 >= 512) {
                    this.tileX3 = this.tileX0 - this.tileWidth;
                }
            }

            // Copies are anchored bottom-left at tileY. All are shifted left by
            // TileMap.backgroundScroll, so the stored x values only change when a copy wraps.
            painter.drawImageAt(TileMap.backgroundImage, this.tileX0 - TileMap.backgroundScroll, this.tileY - offsetY, Graphics.LEFT | Graphics.BOTTOM);
            painter.drawImageAt(TileMap.backgroundImage, this.tileX1 - TileMap.backgroundScroll, this.tileY - offsetY, Graphics.LEFT | Graphics.BOTTOM);
            painter.drawImageAt(TileMap.backgroundImage, this.tileX2 - TileMap.backgroundScroll, this.tileY - offsetY, Graphics.LEFT | Graphics.BOTTOM);
            painter.drawImageAt(TileMap.backgroundImage, this.tileX3 - TileMap.backgroundScroll, this.tileY - offsetY, Graphics.LEFT | Graphics.BOTTOM);
        }
    }
}
