/**
 * Position and size of one row of a ListView.
 */
final class ItemRect {

    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * No checks: a zero or negative size is kept as given.
     */
    ItemRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
