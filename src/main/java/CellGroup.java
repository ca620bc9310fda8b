/**
 * Keeps up to four tile indices that share one image and a type id, plus a Data built from value.
 * In placeCells a zero index is skipped, and any other index must lie inside world.tileInfos or
 * the array store throws. getTypeId widens typeId to int.
 */
public class CellGroup {
    public TileMap world;
    public CachedImage image;
    public short typeId;
    public short[] cells;
    public Data data;

    public CellGroup(TileMap world, CachedImage image, short type, short cell1, short cell2, short cell3, short cell4, short value) {
        this.world = world;
        this.image = image;
        this.typeId = type;
        this.cells = new short[4];
        this.cells[0] = cell1;
        this.cells[1] = cell2;
        this.cells[2] = cell3;
        this.cells[3] = cell4;
        this.data = new Data(value);
    }

    /**
     * Each non-zero index becomes both the slot in world.tileInfos and the new Cell's type.
     */
    public void placeCells() {
        for (int i = 0; i < 4; ++i) {
            if (this.cells[i] != 0) {
                this.world.tileInfos[this.cells[i]] = new Cell(this.world, this.image, this.cells[i]);
            }
        }
    }

    public int getTypeId() {
        return this.typeId;
    }
}
