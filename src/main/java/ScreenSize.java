/**
 * Static display metrics; sizeTable is fixed at a single two-value row.
 */
public class ScreenSize {
    public static final int[][] sizeTable;
    public static int width;
    public static int height;
    public static int unit;
    public static int fontHeight;

    static {
        sizeTable = new int[][]{{182, 102}};
    }
}
