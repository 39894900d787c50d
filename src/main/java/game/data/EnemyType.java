/*
 * Holds one enemy definition read from a stream in a fixed order: an int id, then shorts, with
 * stateAnims prefixed by a short count. Frame and animation indexes are stored 1-based in the
 * stream and shifted down by one, so a stored 0 becomes -1. The constants are ids built from
 * names.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class EnemyType {
    /**
     * String.hashCode is defined by the Java specification, so these values are the same on every
     * run.
     */
    public static final int DA_DAO_BING = "daDaoBing".hashCode();
    public static final int CHANG_MAO_BING = "changMaoBing".hashCode();
    public static final int YE_REN_BING = "yeRenBing".hashCode();
    public static final int CAO_JING = "caoJing".hashCode();
    public static final int SHU_GUAI = "shuGuai".hashCode();
    public static final int MAN_TENG = "manTeng".hashCode();
    public static final int DA_JIAN = "daJian".hashCode();
    public static final int QI_NU = "qiNu".hashCode();
    public static final int FAN_TIAN = "fanTian".hashCode();

    public int id;
    public short aiKind;
    public short imageId;
    public short spriteId;
    public short boxFrame;
    public short[] stateAnims;
    public short attackHitFrame;
    public short knockBackSpeed;
    public short stepFrame;
    public short offsetX;
    public short offsetY;
    public short flags;
    public short scaleX;
    public short scaleY;
    public short alpha;

    public void load(DataInputStream in) throws IOException {
        this.id = in.readInt();
        this.aiKind = in.readShort();
        this.imageId = in.readShort();
        this.spriteId = in.readShort();
        // A stored 1 becomes frame 0, and a stored 0 becomes -1.
        this.boxFrame = (short)(in.readShort() - 1);
        // The count is a signed short, so a negative value makes the array allocation throw
        // NegativeArraySizeException.
        int count = in.readShort();
        stateAnims = new short[count];
        for (int i = 0; i < count; i++) {
            stateAnims[i] = (short)(in.readShort() - 1);
        }
        // attackHitFrame and stepFrame are shifted like boxFrame, while knockBackSpeed and the
        // fields after it are kept as read.
        this.attackHitFrame = (short)(in.readShort() - 1);
        this.knockBackSpeed = in.readShort();
        this.stepFrame = (short)(in.readShort() - 1);
        this.offsetX = in.readShort();
        this.offsetY = in.readShort();
        this.flags = in.readShort();
        this.scaleX = in.readShort();
        this.scaleY = in.readShort();
        this.alpha = in.readShort();
    }
}
