/*
 * Builds a tile map from resources: the tile definition file gives one CellGroup per tile ID, and
 * each layer file gives a grid of tile IDs. Subclasses supply the game-specific parts. loadMap
 * loads the tileset, then the tile definitions, then the layers, and then calls placeCells once
 * for each grid cell whose tile has a non-zero type. isBlocked maps a pixel position onto layer 0
 * to decide passability.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public abstract class TileMap {
	public int layerCount;

	public int rows;

	public int columns;

	public int mapHeight;

	public int mapWidth;

	private int tileSize;

	private int spacing;

	public String mapName;
	public String mapPath;

	public CachedImage tileset;

	public CellGroup[] tiles;

	public Cell[] tileInfos;

	/**
	 * Indexed [layer][y][x]. The first grid index runs to `columns` and the second to `rows`;
	 * since mapHeight is columns * tileSize, the first index is the vertical axis.
	 */
	public short layers[][][];

	public boolean mirrored;

	public static final int[] FLAG_VALUES = { 0, 1 };

	public TileMap(String tileLayers[], String mapFile, String imageFile, int tileSize, int spacing, boolean mirrored) {
		loadMap(tileLayers, mapFile, imageFile, tileSize, spacing, mirrored);
	}

	public void loadMap(String tileLayers[], String mapFile, String imageFile, int tileSize, int spacing,
			boolean mirrored) {
		this.tileSize = tileSize;
		this.mirrored = mirrored;
		this.spacing = spacing;

		// The tileset has to be loaded before loadTiles, because every CellGroup receives it.
		tileset = CachedImage.load(imageFile, true);

		this.mapPath = mapFile;
		if (this.mapPath.startsWith("/")) {
			// Drops the leading characters and a 4-character extension, so "/map/a01.dat" becomes
			// "a01".
			this.mapName = this.mapPath.substring(5, this.mapPath.length() - 4);
		} else {
			this.mapName = this.mapPath.substring(4, this.mapPath.length() - 4);
		}
		loadTiles(mapFile);
		// Each readMapLayer call overwrites columns, rows, mapWidth and mapHeight, so after this
		// loop they describe the last layer read.
		layerCount = tileLayers.length;
		layers = new short[layerCount][][];
		for (int index = 0; index < layerCount; index++) {
			layers[index] = readMapLayer(new StringBuffer("/").append(tileLayers[index]).toString());
		}
		if (tileInfos == null) {
			// Allocated only when absent, so a second loadMap call keeps the existing array.
			tileInfos = new Cell[1024];
		}
		for (int i = 0; i < layerCount; i++) {
			for (int j = 0; j < columns; j++) {
				for (int k = 0; k < rows; k++) {
					// getTile(i, k, j) reads layers[i][j][k], which keeps j below columns and k
					// below rows, inside each grid.
					if (tiles[getTile(i, k, j)].getTypeId() != 0) {
						tiles[getTile(i, k, j)].placeCells();
					}
				}
			}
		}
	}

	private void loadTiles(String mapTiles) {
		short[][] tmpTiles = readTileData(mapTiles);
		tiles = new CellGroup[tmpTiles.length];
		for (short i = 0; i < tmpTiles.length; i++) {
			tiles[i] = new CellGroup(this, tileset, i, tmpTiles[i][0], tmpTiles[i][1], tmpTiles[i][2], tmpTiles[i][3],
					tmpTiles[i][11]);
		}
	}

	private short[][] readTileData(String mapTiles) {
		short[][] tiles = null;
		InputStream is = getClass().getResourceAsStream(mapTiles.startsWith("/") ? mapTiles : new StringBuffer("/").append(mapTiles).toString());
		DataInputStream dio = new DataInputStream(is);
		try {
			int tileCount = dio.readInt();
			// Each tile record is 12 big-endian shorts; loadTiles uses fields 0 to 3 and 11.
			int tileData = 12;
			tiles = new short[tileCount][tileData];
			for (int i = 0; i < tileCount; i++) {
				for (int j = 0; j < tileData; j++) {
					tiles[i][j] = dio.readShort();
				}
			}
			return tiles;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dio.close();
			} catch (Exception e) {
			}
		}
		return tiles;
	}

	private short[][] readMapLayer(String layerFile) {
		short[][] layer = null;
		InputStream is = getClass().getResourceAsStream(layerFile);
		DataInputStream dio = new DataInputStream(is);
		try {
			// Both dimensions are single signed bytes, so a layer can be at most 127 cells on a
			// side.
			columns = dio.readByte();
			rows = dio.readByte();
			mapHeight = columns * tileSize;
			mapWidth = rows * tileSize;
			layer = new short[columns][rows];
			for (byte i = 0; i < columns; i++) {
				for (byte j = 0; j < rows; j++) {
					layer[i][j] = dio.readShort();
				}
			}
			return layer;
		} catch (Exception e) {
			System.out.println(new StringBuffer("mapArray load error: ").append(layerFile).toString());
			e.printStackTrace();
		} finally {
			try {
				dio.close();
			} catch (Exception e) {
			}
		}
		// If a read fails after the grid was allocated, the partly filled grid is returned; if it
		// fails before that, null is returned.
		return layer;
	}

	public int getTile(int layer, int x, int y) {
		return layers[layer][y][x];
	}

	public boolean isBlocked(int x, int y) {
		// Pixels outside the map count as open, not blocked.
		if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight) {
			return false;
		}
		int tileX = x / tileSize;
		int tileY = y / tileSize;
		// Only layer 0 is consulted. Example with tileSize 16: pixel (40, 10) maps to tile column
		// 2, row 0. A tile ID of zero or less is open.
		if (layers[0][tileY][tileX] <= 0) {
			return false;
		}
		// A set bit 0 in the tile's data marks it as passable.
		if (tiles[getTile(0, tileX, tileY)].data.isBitSet(0))
			return false;
		return true;
	}

}
