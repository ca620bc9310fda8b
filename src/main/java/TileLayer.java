/**
 * The battle board's tile map.
 */
public class TileLayer extends TileMap {
    /**
     * Passes every argument unchanged to TileMap and adds no state of its own.
     */
    public TileLayer(String tileLayers[], String mapFile, String imageFile, int tileSize, int spacing, boolean mirrored) {
        super(tileLayers, mapFile, imageFile, tileSize, spacing, mirrored);
    }
}
