package app.text;

import app.geom.Size;

import javax.microedition.lcdui.Font;

/**
 * Holds the information about a single, laid-out block of text.
 */
public class TextBlock {
  /**
   * Layout this block is based on.
   */
  private TextLayout layout;
  
  /**
   * Array of individual lines the text is broken into.
   */
  private String lines[];
  
  /**
   * Widths of each line. Used to draw text.
   */
  private int lineWidths[];
  
  /**
   * Height of each line. Used to draw text.
   */
  private int lineHeights[];
  
  /**
   * Number of counted characters in each line.
   */
  private int lineCounts[];
  
  /**
   * Width of the widest line. Used to find
   * bounding box of the text.
   */
  private int maxWidth;
  
  /**
   * Combined height of all lines.
   */
  private int totalHeight;
  
  /**
   * Total number of counted characters in the block.
   */
  private int totalCount;
  
  /**
   * Number of lines the block has.
   */
  private int lineTotal;
  
  /**
   * Creates a new TextBlock object.
   * @param layout TextLayout the text will use.
   */
  public TextBlock(TextLayout layout) {
    this.layout = layout;
  }
  
  /**
   * Lays out a block of text.
   * @param lines Array of strings representing the text.
   */
  public void setLines(String lines[]) {
    // The caller's array is kept as is; later changes to it show in getLine but not in the
    // measured widths.
    lineTotal = lines.length;
    this.lines = lines;
    lineWidths = new int[lineTotal];
    lineHeights = new int[lineTotal];
    lineCounts = new int[lineTotal];
    maxWidth = 0;
    totalHeight = 0;
    totalCount = 0;
    TagRegistry tags = layout.getTags();
    Font font = layout.getFont();
    int trackingOffset = layout.getLetterSpacing();
  
    for(int i = 0;i < lineTotal;i++) {
      int[] bounds = measureLine(lines[i],font,trackingOffset,tags);
      int lineWidth = bounds[0];
      int lineHeight = bounds[1];
      int lineCount = bounds[2];
      lineWidths[i] = lineWidth;
      lineHeights[i] = lineHeight;
      lineCounts[i] = lineCount;
      if(lineWidth > maxWidth) {
        maxWidth = lineWidth;
      }
      totalHeight += lineHeight;
      totalCount += lineCount;
    }
    int lineSpacing = layout.getLineSpacing();
    // Spacing falls only between lines: three lines of 12 with spacing 2 give 36 + 4 = 40. With no
    // lines the height stays 0.
    if(lineTotal > 0) {
      totalHeight += (lineTotal - 1) * lineSpacing;
    }
  }
  
  /**
   * Measures a span of text to find the bounds encompassing it.
   * @param line String representing the text.
   * @param font Font to use for calculation.
   * @param trackingOffset Distance between individual characters.
   * @param tags TagRegistry containing tags the text may contain.
   * @return array containing line metrics where [0] is the width,
    * [1] is the height, and [2] is the number of counted characters in
    * the string.
   */
  public static int[] measureLine(String line,Font font,
                                  int trackingOffset,TagRegistry tags) {
    char c;
    // Height starts at the font height, so no line, not even an empty one, is shorter than the
    // font.
    int stringWidth = 0,rowHeight = font.getHeight(),size = 0;
    int length = line.length();
    
    for(int i = 0,advance = 0,escape = 0;i < length;i++,advance = 0,escape = 0) {
      c = line.charAt(i);
      Tag t = null;
      // Without a registry a backslash is measured as an ordinary character.
      if(tags != null && c == '\\') {
        t = tags.findTag(line,i + 1);
      }
      if(t != null) {
        advance = t.getWidth(font);
        int h = t.getHeight(font);
        // An uncounted tag still adds its width and height.
        if(t.isCounted()) {
          size++;
        }
        if(h > rowHeight) {
          rowHeight = h;
        }
        escape = Tag.getEscapeLength();
      }
      else {
        advance = font.charWidth(c);
        size++;
      }
      // Together with the loop's i++ this passes the backslash and the whole key: escape length 3
      // consumes 4 characters.
      i += escape;
      stringWidth += advance + trackingOffset;
    }
    // Tracking is added after every character and removed once here. An empty line therefore has
    // width -trackingOffset.
    stringWidth -= trackingOffset;
    return new int[]{stringWidth,rowHeight,size};
  }
  
  /**
   * Returns the overall size of the TextBlock.
   * Width and height is calculated from the longest
   * line and all lines combined, respectively.
   * @return size of the block.
   */
  public Size getSize() {
    return new Size(maxWidth,totalHeight);
  }
  
  /**
   * Returns the width of the longest row in the TextBlock.
   * @return Width in pixels.
   */
  public int getMaxWidth() {
    return maxWidth;
  }
  
  /**
   * Returns the combined height of all the lines
   * in the TextBlock.
   * @return total height of the block in pixels.
   */
  public int getTotalHeight() {
    return totalHeight;
  }
  
  /**
   * Returns the number of counted characters in the TextBlock.
   * The length is made by summing the counts of all lines.
   * @return Length of the block.
   */
  public int getTotalCount() {
    return totalCount;
  }
  
  /**
   * Returns the width of a specific line.
   * @param index Index of the line.
   * @return the line width in pixels.
   */
  public int getLineWidth(int index) {
    return lineWidths[index];
  }
  
  /**
   * Returns the height of a specific line.
   * This value contains the taller of the font height
   * or the height of any inline tags.
   * @param index Index of the line.
   * @return Height of the line in pixels.
   */
  public int getLineHeight(int index) {
    return lineHeights[index];
  }
  
  /**
   * Returns a line in the TextBlock.
   * @param index Index of the line.
   * @return String representing the line.
   */
  public String getLine(int index) {
    return lines[index];
  }
  
  /**
   * Returns the number of lines in the TextBlock.
   * @return the block length in lines.
   */
  public int getLineCount() {
    return lineTotal;
  }
  
  /**
   * Returns the TextLayout this block is laid upon.
   * @return the block layout.
   */
  public TextLayout getLayout() {
    return layout;
  }
}
