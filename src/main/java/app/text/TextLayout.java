package app.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Stores common configuration options for laying out text.
 * This includes the appearance as well as the state (the TagRegistry).
 */
public class TextLayout {
  /**
   * TagRegistry containing text tags that can be used with this layout.
   */
  private TagRegistry tags;
  
  /**
   * Font the text will be drawn in.
   */
  private Font font;
  
  /**
   * Distance between individual characters.
   */
  private int letterSpacing;
  
  /**
   * Distance between lines of text.
   * This value is added to
   * the individual line height values.
   */
  private int lineSpacing;
  
  /**
   * Creates a new TextLayout object.
   * @param tags TagRegistry containing text tags available to the text.
   * Pass null if you're not using or don't want tags.
   * @param font Font the text will be rendered in
   * @param letterSpacing Distance between individual characters.
   * @param lineSpacing Distance between text lines.
   */
  public TextLayout(TagRegistry tags,Font font,
                    int letterSpacing,int lineSpacing) {
    this.tags = tags;
    this.font = font;
    this.letterSpacing = letterSpacing;
    this.lineSpacing = lineSpacing;
  }
  
  
  public TagRegistry getTags() {
    return tags;
  }
  
  public Font getFont() {
    return font;
  }
  
  public int getLetterSpacing() {
    return letterSpacing;
  }
  
  public int getLineSpacing() {
    return lineSpacing;
  }

  /**
   * wrapText looks tags up on every backslash, so a layout without a registry must use the plain
   * wrapper.
   */
  public TextBlock layoutText(String string,int width) {
    TextBlock block = new TextBlock(this);
    String lines[] = null;
    if(tags == null) {
      lines = wrapTextPlain(string,width,font,letterSpacing);
    }
    else {
      lines = wrapText(string,width,font,letterSpacing,tags);
    }
    block.setLines(lines);
    return block;
  }
  
  /**
   * Splits a TextBlock into several TextBlocks whose
   * lines fit within a given height.
   * This code creates new vectors of strings and
   * TextBlocks, so use this sparingly.
   * @param block TextBlock to re-arrange.
   * @param height Maximum height for the 'viewport'.
   * Text that can't fit inside this height will be placed
   * in another TextBlock; a line taller than the height
   * takes a TextBlock of its own.
   * @return array (possibly only 1 element long) of re-arranged text.
   */
  public TextBlock[] wrapBlock(TextBlock block,int height) {
    Vector wrappedBlocks = new Vector();
    Vector holder = null;
    int total = 0;
    int ilev = 0, length = 0;
    String line = null;
  
    TextLayout layout = block.getLayout();
    int lineSpacing = layout.getLineSpacing();
    length = block.getLineCount();
    while(ilev < length) {
      holder = new Vector();
      for(;ilev < length; ilev++) {
        int h = block.getLineHeight(ilev);
        // A line always goes into an empty block, even one taller than height, so every pass takes
        // at least one line and the loop ends.
        if(total + h > height && holder.size() > 0) {
          break;
        }
        line = block.getLine(ilev);
        holder.addElement(line);
        // Spacing is added after each line: with height 30, lines of 12 and spacing 2, the third
        // line needs 28 + 12 = 40 > 30, so blocks hold two lines.
        total += h + lineSpacing;
      }
      wrappedBlocks.addElement(holder);
      total = 0;
    }
    length = wrappedBlocks.size();
    TextBlock[] result = new TextBlock[length];
    for(ilev = 0;ilev < length;ilev++) {
      holder = (Vector)wrappedBlocks.elementAt(ilev);
      int size = holder.size();
      String[] lines = new String[size];
      for(int jlev = 0;jlev < size;jlev++) {
        line = (String)holder.elementAt(jlev);
        lines[jlev] = line;
      }
      // New blocks are measured again with the source block's layout, not this one.
      result[ilev] = new TextBlock(layout);
      result[ilev].setLines(lines);
    }
    return result;
  }
  
  /**
   * Wraps text within a given width.
   * A line ends at a '\n' or at the last character that
   * still fits in the width, and holds at least one character.
   * The newline itself is not kept.
   * @param text String containing the text to wrap.
   * @param width Width of the space being wrapped to
   * @param font The Font the text will display with
   * @param letterSpacing Distancing between letters
   * @return array of Strings each containing a single line
   * of the wrapped text.
   */
  public static String[] wrapTextPlain(String text, int width,
                                       Font font, int letterSpacing) {
    int line_width = 0;
    int start = 0;
    int index = 0;
    int length = text.length();
    char ch = 0;
    // The capacity is only an estimate; width 0 makes the division throw.
    Vector lines = new Vector(font.stringWidth(text) / width, 4);
    boolean stop_at_break = false;
  
    while (index < length) {
      for(; index < length; index++) {
        ch = text.charAt(index);
        if (ch == '\n') {
          break;
        }
        int advance = font.charWidth(ch);
        // The index > start test keeps at least one character on a line, even one wider than
        // width, so wrapping always progresses.
        if (line_width + advance > width && index > start) {
          break;
        }
        line_width += advance + letterSpacing;
      }
      stop_at_break = false;
      // A newline is consumed. A width break leaves its character to start the next line.
      if (index < length) {
        switch (text.charAt(index)) {
        case '\n':
          break;
        default:
          stop_at_break = true;
          ch = text.charAt(index);
        }
      }
      // Consecutive newlines give empty lines; a trailing newline adds none, and empty text gives
      // no lines.
      lines.addElement(index > start ? text.substring(start, index) : "");
      index++;
      start = index;
      if (stop_at_break) {
        // Undoes the index++ above, so the character that did not fit is read again for the next
        // line.
        start--;
        index--;
        line_width = 0;
      }
      else {
        line_width = 0;
      }
    }
    return toArray(lines);
  }
  
  /**
   * Wraps text within a given width.
   * A line ends at a '\n' or at the last character that
   * still fits in the width, and holds at least one character
   * or tag. Embedded tags are measured
   * with their own width and are never split.
   * @param text String containing the text to wrap.
   * @param width Width of the space being wrapped to
   * @param font The Font the text will display with
   * @param letterSpacing Distancing between letters
   * @param tags TagRegistry containing embedded tags the text may contain.
   * @return array of strings each containing a single line
   * of the wrapped text.
   */
  public static String[] wrapText(String text,int width,
                                  Font font,int letterSpacing,
                                  TagRegistry tags) {
    int line_width = 0;
    int start = 0;
    int index = 0;
    int length = text.length();
    char ch = 0;
    Vector lines = new Vector(font.stringWidth(text) / width, 4);
    boolean stop_at_break = false;
  
    while (index < length) {
      for(; index < length; index++) {
        ch = text.charAt(index);
        if (ch == '\n') {
          break;
        }
        Tag tag = null;
        int advance = 0;
        int skip = 0;
        if(ch == '\\') {
          // A backslash followed by a registered key is measured as one unit of the tag's width.
          tag = tags.findTag(text,index + 1);
        }
        if(tag != null) {
          advance = tag.getWidth(font);
          skip = Tag.getEscapeLength();
        }
        else {
          advance = font.charWidth(ch);
        }
        // The width test runs before the key is skipped, so a tag that does not fit moves whole to
        // the next line.
        if (line_width + advance > width && index > start) {
          break;
        }
        line_width += advance + letterSpacing;
        // With the loop's index++, this passes the backslash and the whole key.
        index += skip;
      }
      stop_at_break = false;
      if (index < length) {
        switch (text.charAt(index)) {
        case '\n':
          break;
        default:
          stop_at_break = true;
        }
      }
      lines.addElement(index > start ? text.substring(start, index) : "");
      index++;
      start = index;
      if (stop_at_break) {
        start--;
        index--;
        line_width = 0;
      }
      else {
        line_width = 0;
      }
    }
    return toArray(lines);
  }
  
  /**
   * Converts a vector of Strings to an array.
   * @param vector Vector containing Strings
   * @return String array of the input Vector.
   */
  private static String[] toArray(Vector vector) {
    int count = vector.size();
    String[] items = new String[count];
    for(int ilev = 0;ilev < count;ilev++) {
      items[ilev] = (String)vector.elementAt(ilev);
    }
    return items;
  }
}
