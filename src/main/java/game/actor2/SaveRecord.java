package game.actor2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 存档数据
 */
public class SaveRecord {
    public int startTick;

    public int duration;

    public int hitCount;

    public int score;

    public int level;

    public int lives;

    public int money;

    public byte flags;

    public int[] values;

    public byte[] kinds;

    public int stageId;

    public int checkpoint;

    public int maxHealth;

    public int health;

    public int attack;

    public int defense;

    public int speed;

    public int experience;

    public int nextLevelExp;

    public short posX;
    public short posY;

    public SaveRecord() {
    }

    public SaveRecord(SaveRecord other) {
        copyFrom(other);
    }

    // 复制数据
    public void copyFrom(SaveRecord other) {
        this.startTick = other.startTick;
        this.hitCount = other.hitCount;
        this.score = other.score;
        this.lives = other.lives;
        this.duration = other.duration;
        this.level = other.level;
        this.money = other.money;
        this.flags = other.flags;

        // 两个数组长度相同
        int len = other.values.length;
        this.values = new int[len];
        System.arraycopy(other.values, 0, this.values, 0, len);
        this.kinds = new byte[len];
        System.arraycopy(other.kinds, 0, this.kinds, 0, len);

        this.stageId = other.stageId;
        this.checkpoint = other.checkpoint;
        this.maxHealth = other.maxHealth;
        this.health = other.health;
        this.attack = other.attack;
        this.defense = other.defense;
        this.speed = other.speed;
        this.experience = other.experience;
        this.nextLevelExp = other.nextLevelExp;
        this.posX = other.posX;
        this.posY = other.posY;
    }

    // 输出存档数据
    public void writeTo(DataOutputStream stream) throws IOException {
        stream.writeInt(startTick);
        stream.writeInt(duration);
        stream.writeInt(hitCount);
        stream.writeInt(score);
        stream.writeInt(level);
        stream.writeInt(lives);
        stream.writeInt(money);
        stream.writeByte(flags);
        int len = values.length;
        stream.writeInt(len);
        for (int i = 0; i < len; i++) {
            stream.writeInt(values[i]);
            stream.writeByte(kinds[i]);
        }
        stream.writeInt(stageId);
        stream.writeInt(checkpoint);
    }

    // 读取
    public void readFrom(DataInputStream stream) throws IOException {
        startTick = stream.readInt();
        duration = stream.readInt();
        hitCount = stream.readInt();
        score = stream.readInt();
        level = stream.readInt();
        lives = stream.readInt();
        money = stream.readInt();
        flags = stream.readByte();

        int len = stream.readInt();
        values = new int[len];
        kinds = new byte[len];
        for (int i = 0; i < len; i++) {
            values[i] = stream.readInt();
            kinds[i] = stream.readByte();
        }
        stageId = stream.readInt();
        checkpoint = stream.readInt();
    }
}
