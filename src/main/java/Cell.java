/**
 * Holds one tile's map, its shared image and its type narrowed to a short.
 */
public class Cell {
    public TileMap world;
    public short type;
    public CachedImage image;

    public Cell(TileMap world, CachedImage image, int type) {
        this.world = world;
        this.type = (short)type;
        this.image = image;
    }
}
