package engine.data.anim;

import app.core.ResourceReader;
import app.core.TextPainter;

import engine.util.GameUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image and its modules, each module a rectangle of the image given as x, y, width and height.
 */
public final class Atom {
    private Image image;
    private short[] modules;

    public static Atom read(ResourceReader reader) {
        // The image is named without ".png" and loaded through GameUtils.loadImage. A read failure
        // is only printed.
        Atom atom = new Atom();

        try {
            atom.image = GameUtils.loadImage(reader.readUTF());
            atom.modules = new short[reader.readShort() * 4];

            for(int i = 0; i < atom.modules.length; ++i) {
                atom.modules[i] = reader.readShort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return atom;
    }

    public final void draw(TextPainter painter, int module, int x, int y, int transform) {
        int base = module * 4;
        painter.getGraphics().drawRegion(this.image, this.modules[base], this.modules[base + 1], this.modules[base + 2], this.modules[base + 3], transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int getWidth(int module) {
        return this.modules[module * 4 + 2];
    }

    public final void release() {
        this.image = null;
        this.modules = null;
    }
}
