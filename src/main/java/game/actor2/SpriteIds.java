/*
 * Loads and caches enemy sprite resources from the archive "/r10". For each id it decodes an image
 * set from e<id>.png and sprite data from e<id>.sprite, and stores both in a shared table under
 * keys derived from the id. The getters read only that table, so they return null for any id not
 * loaded since the last clearCache.
 */
package game.actor2;

import app.core.MediaResource;
import app.core.XdfArchive;
import app.gfx.ImageSet;
import app.gfx.SpriteData;
import app.graphics.ScreenMetrics;

import java.util.Hashtable;

public class SpriteIds {

    public static int spriteId7 = 7;
    public static int spriteId10 = 10;
    public static int spriteId12 = 12;
    public static int spriteId20 = 20;
    public static int spriteId49 = 49;
    public static int spriteId50 = 50;
    public static int spriteId51 = 51;
    public static int spriteId52 = 52;
    public static int spriteId53 = 53;
    public static int spriteId54 = 54;
    public static int spriteId55 = 55;
    public static int spriteId56 = 56;
    public static int spriteId57 = 57;
    public static int spriteId58 = 58;
    public static int spriteId59 = 59;
    public static int spriteId60 = 60;
    public static int spriteId61 = 61;
    public static int spriteId62 = 62;
    public static int spriteId63 = 63;

    // Keys: id * 3 = image set, id * 3 + 1 = sprite data, id * 3 + 2 = extra frames.
    public static Hashtable cache = new Hashtable();

    /**
     * Loads the nineteen ids listed here in a single archive pass.
     */
    public static void preloadAll() {
        loadSprites(new int[] {
            7, 10, 12, 20,
            49, 50, 51, 52,
            53, 54, 55, 56,
            57, 58, 59, 60,
            61, 62, 63
        });
    }

    public static ImageSet getSpriteSet(int id) {
        Integer imageKey = new Integer(id * 3);
        return (ImageSet) cache.get(imageKey);
    }

    public static SpriteData getSpriteData(int id) {
        Integer spriteKey = new Integer(id * 3 + 1);
        return (SpriteData) cache.get(spriteKey);
    }

    /**
     * Names are laid out as all images first, then all sprites. For example, ids {7, 10} give
     * e7.png, e10.png, e7.sprite, e10.sprite, so entry i is the image and entry i + length is the
     * sprite of ids[i].
     */
    public static void loadSprites(int[] ids) {
        XdfArchive archive = new XdfArchive("/r10");
        int length = ids.length;
        String[] names = new String[length << 1];
        for (int i = 0; i < length; i++) {
            names[i] = new StringBuffer().append("e").append(ids[i]).append(".png").toString();
            names[i + length] = new StringBuffer().append("e").append(ids[i]).append(".sprite").toString();
        }
        MediaResource[] entries = archive.loadEntries(names);
        for (int i = 0; i < length; i++) {
            ImageSet imageSet = entries[i].decodeImages();
            Integer imageKey = new Integer(ids[i] * 3);
            cache.put(imageKey, imageSet);
            // Extra frames are decoded only for ids 9 and 11, and only in high-detail mode.
            if (ScreenMetrics.highDetail && (ids[i] == 11 || ids[i] == 9)) {
                ImageSet frames = entries[i].decodeFrames(true);
                Integer framesKey = new Integer(ids[i] * 3 + 2);
                cache.put(framesKey, frames);
            }
            SpriteData sprite = new SpriteData(entries[i + length]);
            Integer spriteKey = new Integer(ids[i] * 3 + 1);
            cache.put(spriteKey, sprite);
        }
    }

    public static void clearCache() {
        cache.clear();
    }
}
