/*
 * Keeps one hero's map view in static fields, so the loaded data does not depend on any instance.
 * load reads /data/o.dat for the chosen type into new arrays of 5 hero specs and 20 atoms and
 * builds a MapView from them. drawMap, render and updateTimers all use that view, and release
 * frees every loaded spec and atom. load must come before drawing or ticking, because camera is
 * null until load runs and again after postUpdate.
 */
package engine.ui.scene;

import app.core.TextPainter;
import engine.data.GameResources;
import engine.data.anim.Atom;
import engine.data.anim.HeroSpec;
import engine.data.sprite.MapView;
import engine.screen.BaseScreen;

public final class MapScene extends BaseScreen {

    public static MapView camera;
    private static short heroType;
    private static short heroId;
    private static HeroSpec[] heroSets;
    private static Atom[] spriteSets;

    public static void load(short heroType, short heroId) {
        MapScene.heroType = heroType;
        MapScene.heroId = heroId;
        MapScene.heroSets = new HeroSpec[5];
        MapScene.spriteSets = new Atom[20];
        GameResources.loadPack("/data/o.dat", new int[]{MapScene.heroType}, heroSets, spriteSets);
        // heroSets is indexed by the hero type, so the type has to be between 0 and 4 to fit the
        // array of 5.
        camera = new MapView(heroSets[MapScene.heroType], 256, 160, MapScene.heroId);
    }

    public static void drawMap(TextPainter g) {
        // Swap in this scene's animations only for the duration of the draw.
        Atom[] animations = HeroSpec.atoms;
        HeroSpec.atoms = spriteSets;
        camera.render(g);
        HeroSpec.atoms = animations;
    }

    public static void release() {
        if (MapScene.heroSets != null) {
            for (int i = 0; i < MapScene.heroSets.length; i++) {
                if (MapScene.heroSets[i] != null) {
                    MapScene.heroSets[i].release();
                    MapScene.heroSets[i] = null;
                }
            }

            MapScene.heroSets = null;
        }
        if (MapScene.spriteSets != null) {
            for (int i = 0; i < MapScene.spriteSets.length; i++) {
                if (MapScene.spriteSets[i] != null) {
                    MapScene.spriteSets[i].release();
                    MapScene.spriteSets[i] = null;
                }
            }

            MapScene.spriteSets = null;
        }
        MapScene.camera = null;
    }

    @Override
    protected final void update() {
    }

    @Override
    protected final void render(TextPainter g) {
        MapScene.drawMap(g);
    }

    @Override
    protected final void postUpdate() {
        MapScene.release();
    }

    @Override
    protected final void updateTimers() {
        camera.update();
    }
}
