package app.text;

import app.core.IntKeyMap;

/**
 * Preprocesses multiple frames of text for animations.
 * Line breaks within a cell can be written as newlines or slashes ('/').
 */
public class FrameSequence {
    private IntKeyMap strings = new IntKeyMap(); // Stores raw animation rows as string arrays.
    private TextLayout layout;             // Layouts frames into text blocks.
    private int cellWidth;                       // Max width of each cell.
    private int cellHeight;                      // Max height of each cell.

    private TextBlock[][] frameGrid;             // [cell][frame] grid of prebuilt frames.
    private int cellIndex;                        // Current cell.
    private int frameIndex;                        // Current frame within the cell.

    /**
     * Sets a frame row (array of cells) for the given key.
     */
    public void setStrings(int key, String[] rowData) {
        strings.put(key, rowData);
    }

    /**
     * Gets the number of cells in a row.
     */
    public int getRowLength(int key) {
        return ((String[])strings.get(key)).length;
    }

    /**
     * Gets one row of string cells.
     */
    public String[] getRow(int key) {
        return (String[])strings.get(key);
    }

    /**
     * Gets a specific string cell from a row.
     */
    public String getCell(int row, int col) {
        return (getRow(row))[col];
    }

    /**
     * Sets layout factory and cell size.
     */
    public void configure(TextLayout layout, int width, int height) {
        this.layout = layout;
        this.cellWidth = width;
        this.cellHeight = height;
    }

    /**
     * Prepares all frames in a row. Parses every cell into its frames.
     */
    public void loadFrames(int rowKey) {
        int cols = getRowLength(rowKey);
        // One slot per cell of the row. Each slot gets its own frame array, so cells can hold
        // different numbers of frames.
        frameGrid = new TextBlock[cols][];

        // Process and store frames in each cell of the row.
        for (int i = 0; i < cols; i++) {
            String cellText = getCell(rowKey, i);
            cellText = normalizeSeparators(cellText);
            TextBlock[] frameCell = parseFrames(cellText); // collect frames in each cell

            frameGrid[i] = frameCell; // record into the frame grid
        }

        // Every load restarts at the first frame of the first cell.
        cellIndex = 0;
        frameIndex = 0;
    }

    /**
     * Converts '/' to newline characters so that we can parse "manual" line breaks.
     */
    public static String normalizeSeparators(String text) {
        // NOTE: This makes it so that newlines and '/' are interchangeable!!
        return text.replace('/','\n');
    }

    /**
     * Lays out one string and splits it into frames that fit the cell height.
     */
    protected TextBlock[] parseFrames(String input) {
        TextBlock frames = layout.layoutText(input, this.cellWidth);
        return layout.wrapBlock(frames, this.cellHeight);
    }

    /**
     * Returns true if there is another frame to show.
     */
    public boolean hasNext() {
        int rows = frameGrid.length;
        // Frames must be loaded and the row must have at least one cell. After clearFrames the
        // grid is null, and with zero cells rows - 1 is -1; both throw.
        int lastCols = frameGrid[rows - 1].length;

        // False only on the last frame of the last cell. Example: cells with 2 and 3 frames give
        // five positions, and at cell 1, frame 2 there is no next.
        return cellIndex != rows - 1 || frameIndex != lastCols - 1;
    }

    /**
     * Advances to the next frame, moving on to the next cell after the last frame of a cell.
     */
    public void next() {
        // There is no end check here. Calling next on the last frame moves cellIndex past the
        // grid, and current() then throws, so check hasNext first.
        int cols = frameGrid[cellIndex].length;

        frameIndex += 1;

        if (frameIndex >= cols) {
            frameIndex = 0;
            cellIndex += 1;
        }
    }

    /**
     * Clears all loaded frames.
     */
    public void clearFrames() {
        frameGrid = null;
    }

    /**
     * Gets the current active frame.
     */
    public TextBlock current() {
        return frameGrid[cellIndex][frameIndex];
    }
}
