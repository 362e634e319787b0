package engine;

/**
 * The stage being played, as the camera sees it.
 */
public final class GameSession {
    /**
     * The current map in world pixels; the margin kept around the view is one tile.
     */
    public static final class Screen {
        public static int getWidth() {
            return GameCanvas.game.map.getPixelWidth();
        }

        public static int getHeight() {
            return GameCanvas.game.map.getPixelHeight();
        }

        public static int getMarginX() {
            return GameCanvas.game.map.getTileW();
        }

        public static int getMarginY() {
            return GameCanvas.game.map.getTileH();
        }
    }
}
