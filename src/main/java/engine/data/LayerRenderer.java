package engine.data;

import app.core.ResourceReader;
import app.core.TextPainter;

import java.io.IOException;

/**
 * Draws one tile layer. A tile value picks an atom and a module from the style's table; atom -1
 * draws nothing.
 */
final class LayerRenderer {

    final TileMap map;
    private byte[] layer;
    // Two shorts per tile value: atom, module.
    private short[] tiles;

    public LayerRenderer(TileMap map, byte[] layer) {
        this.map = map;
        this.layer = layer;
    }

    public final void load(ResourceReader reader, byte style) throws IOException {
        // The styles follow one another, so every style up to the wanted one is read.
        for(int i = 0; i <= style; ++i) {
            this.tiles = new short[reader.readShort() * 2];

            for(int k = 0; k < this.tiles.length; ++k) {
                this.tiles[k] = reader.readShort();
            }
        }

        // Marks the atom of every tile the layer shows, so TileMap.load reads it from config.atoms.
        for(int i = 0; i < this.layer.length; ++i) {
            short atom = this.tiles[(this.layer[i] & 255) * 2];
            if(atom >= 0) {
                this.map.newFlags[atom / 64] |= 1L << atom % 64;
            }
        }
    }

    public final void setTile(int index, byte value) {
        this.layer[index] = value;
    }

    public final void draw(TextPainter painter, int x, int y, int index) {
        int tile = (this.layer[index] & 255) * 2;
        if(this.tiles[tile] >= 0) {
            TileMap.tileDefs[this.tiles[tile]].draw(painter, this.tiles[tile + 1], x, y, 0);
        }
    }

    public final void release() {
        this.layer = null;
        this.tiles = null;
    }
}
