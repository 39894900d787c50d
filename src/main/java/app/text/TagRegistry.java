package app.text;

import app.gfx.Ring;

import java.util.Hashtable;

/**
 * Stores and manages all the available text tags.
 */
public class TagRegistry {
  /**
   * Hashtable containing the registered text tags
   */
  private Hashtable tags;
  
  /**
   * Creates a new TagRegistry object.
   */
  public TagRegistry() {
    tags = new Hashtable();
  }
  
  /**
   * Registers a new text tag.
   * @param tag Tag to register.
   */
  private void register(Tag tag) {
    // A tag whose key is already present replaces the earlier one.
    tags.put(tag.getKey(),tag);
  }
  
  /**
   * Finds a text tag.
   * @param string String to search in.
   * @param start Index to start search at.
   * @return A registered Tag, or null
    * if a tag was not found.
   */
  Tag findTag(String string,int start) {
    // Fewer than escapeLength characters left means no tag, so a backslash near the end is treated
    // as a plain character and substring cannot overrun.
    if(start + Tag.getEscapeLength() > string.length()) {
      return null;
    }
    String s = string.substring(start,start + Tag.getEscapeLength());
    return (Tag)tags.get(s);
  }
  
  /**
   * Sets the length of text tag. This should encompass the
   * tag, including any escape characters used.
   * @param value length of tags.
   */
  public static void setTagLength(int value) {
    // Static: affects every registry and every layout at once.
    Tag.setEscapeLength(value);
  }
  
  /**
   * Registers a text tag that sets the colour.
   * @param key String pattern to use as key.
   * @param color Value passed to the tag.
   */
  public void addColorTag(String key,int color) {
    register(new ColorLabel(key,color));
  }
  
  /**
   * Registers a Ring as a text tag that can
   * be displayed within text strings.
   * @param key String pattern to use as key.
   * @param source Ring to use for the tag.
   * @param index Ring index (tile) the tag will use.
   */
  public void addRingTag(String key,Ring source,int index) {
    register(new RingTag(key,source,index));
  }
}
