/*
 * Plain snapshot of player progress. copyFrom takes every field, giving this record its own weapon
 * arrays. writeTo and readFrom handle only the fields from maxHp through reviveItemId, in one
 * fixed order. maxHealth, health, mapId, stageId, speed, goldCollected, nextLevelExp, entryId and
 * checkpointId are carried by copyFrom only.
 */
package game.actor2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 存档数据
 */
public class SaveRecord {
    public int maxHp;

    public int hp;

    public int maxMana;

    public int killCount;

    public int mana;

    public int lives;

    public int money;

    public byte flags;

    public int[] weaponIds;

    public byte[] weaponKinds;

    public int weaponId;

    public int reviveItemId;

    public int maxHealth;

    public int health;

    public int mapId;

    public int stageId;

    public int speed;

    public int goldCollected;

    public int nextLevelExp;

    public short entryId;
    public short checkpointId;

    public SaveRecord() {
    }

    public SaveRecord(SaveRecord other) {
        copyFrom(other);
    }

    // 复制数据
    public void copyFrom(SaveRecord other) {
        // Requires other's weapon arrays to be non-null, with weaponKinds at least as long as
        // weaponIds.
        this.maxHp = other.maxHp;
        this.maxMana = other.maxMana;
        this.killCount = other.killCount;
        this.lives = other.lives;
        this.hp = other.hp;
        this.mana = other.mana;
        this.money = other.money;
        this.flags = other.flags;

        // 两个数组长度相同
        int len = other.weaponIds.length;
        // New arrays are made here, so changes to this record's weapon lists do not reach other.
        this.weaponIds = new int[len];
        System.arraycopy(other.weaponIds, 0, this.weaponIds, 0, len);
        this.weaponKinds = new byte[len];
        System.arraycopy(other.weaponKinds, 0, this.weaponKinds, 0, len);

        this.weaponId = other.weaponId;
        this.reviveItemId = other.reviveItemId;
        this.maxHealth = other.maxHealth;
        this.health = other.health;
        this.mapId = other.mapId;
        this.stageId = other.stageId;
        this.speed = other.speed;
        this.goldCollected = other.goldCollected;
        this.nextLevelExp = other.nextLevelExp;
        this.entryId = other.entryId;
        this.checkpointId = other.checkpointId;
    }

    // 输出存档数据
    public void writeTo(DataOutputStream stream) throws IOException {
        stream.writeInt(maxHp);
        stream.writeInt(hp);
        stream.writeInt(maxMana);
        stream.writeInt(killCount);
        stream.writeInt(mana);
        stream.writeInt(lives);
        stream.writeInt(money);
        stream.writeByte(flags);
        // The count is written once, followed by interleaved pairs of an int id and a byte kind.
        // Example: two weapons take 4 + 2×5 = 14 bytes.
        int len = weaponIds.length;
        stream.writeInt(len);
        for (int i = 0; i < len; i++) {
            stream.writeInt(weaponIds[i]);
            stream.writeByte(weaponKinds[i]);
        }
        stream.writeInt(weaponId);
        stream.writeInt(reviveItemId);
    }

    // 读取
    public void readFrom(DataInputStream stream) throws IOException {
        // Must read in exactly writeTo's order; any mismatch shifts every later field.
        maxHp = stream.readInt();
        hp = stream.readInt();
        maxMana = stream.readInt();
        killCount = stream.readInt();
        mana = stream.readInt();
        lives = stream.readInt();
        money = stream.readInt();
        flags = stream.readByte();

        // A negative count makes the array allocation throw NegativeArraySizeException.
        int len = stream.readInt();
        weaponIds = new int[len];
        weaponKinds = new byte[len];
        for (int i = 0; i < len; i++) {
            weaponIds[i] = stream.readInt();
            weaponKinds[i] = stream.readByte();
        }
        weaponId = stream.readInt();
        reviveItemId = stream.readInt();
    }
}
