/*
 * Animates black bars over the top and bottom edges, with the dialogCover image drawn just below
 * the top bar. Their height, offset, moves toward a target picked through the public phase field.
 * update advances offset one step per call and sets phase back to 0 on arrival; renderOverlay
 * draws nothing while offset is 0.
 */
package engine.effect.kind;

import app.core.TextPainter;
import engine.util.GameUtils;
import engine.effect.EffectBase;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CoverFade extends EffectBase {
    public int phase;
    private int offset;
    private Image image;

    @Override
    public final void update() {
        switch (phase) {
            case 1:
                // Each step removes half of what is left and snaps to 0 once the next step would
                // be zero. From 160 the sequence is 80, 40, 20, 10, 5, 3, 2, 0.
                offset -= offset / 2;
                if (offset > 0 && (offset / 2) != 0) {
                    break;
                }
                offset = 0;
                phase = 0;
                break;
            case 2:
                offset -= offset / 4;
                if (offset > 0 && (offset / 4) != 0) {
                    break;
                }
                offset = 0;
                phase = 0;
                break;
            case 3:
                // Closes half the gap to 16 per step. From 0 the sequence is 8, 12, 14, then 15
                // snaps straight to 16.
                offset += (16 - offset) / 2;
                if (offset < 16 && (16 - offset) / 2 != 0) {
                    break;
                }
                offset = 16;
                phase = 0;
                break;
            case 4:
                offset += (160 - offset) / 4;
                if (offset < 160 && (160 - offset) / 4 != 0) {
                    break;
                }
                offset = 160;
                phase = 0;
                break;
            default:
                break;
        }
    }

    @Override
    public final void renderOverlay(TextPainter painter) {
        Graphics graphics = painter.getGraphics();
        if (offset <= 0) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 512, offset);
        // Loaded on first draw; reset drops it, so it is loaded again afterwards.
        if (image == null) {
            image = GameUtils.loadImage("dialogCover");
        }
        Image gradImage = image;
        graphics.drawImage(gradImage, 0, offset, 0);
        painter.drawCorner(gradImage, 320 - offset);
        graphics.fillRect(0, 320 - offset, 512, offset);
    }

    @Override
    public final void lateUpdate() {

    }

    @Override
    public final void reset() {
        phase = 0;
        offset = 0;
        image = null;
    }

}
