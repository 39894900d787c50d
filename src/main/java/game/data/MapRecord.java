package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class MapRecord {

	public byte type;
	public short mapId;
	public short spawnRate;
	public short spawnMax;
	public short weather;
	public short music;
	public short lightLevel;
	public short areaX;
	public short areaY;
	public short areaW;
	public short areaH;
	public short startLevel;
	public short bossId;
	public int eventCount;
	public short[] eventTrigger;
	public short[] eventArg;
	public short[] eventFlag;
	public short gateId;
	public short gateX;
	public short gateY;
	public short[] npcIds;
	public short[] npcX;
	public short[] npcY;
	public short tileSetId;
	public short tileSetW;
	public short tileSetH;
	public int flags;
	public short fogColor;
	public short fogStart;
	public short fogEnd;
	public short zoneX;
	public short zoneY;
	public short zoneW;
	public short zoneH;
	public short entranceX;
	public short entranceY;
	public short exitId;
	public short bgmVolume;
	public short shadowLevel;
	public short delay;

	public MapRecord() {
	}

	public void readData(DataInputStream stream) throws IOException {
		this.type = stream.readByte();
		this.mapId = (short) (stream.readShort() - 1);
		this.areaX = stream.readShort();
		this.areaY = stream.readShort();
		this.areaW = stream.readShort();
		this.areaH = stream.readShort();
		this.startLevel = stream.readShort();

		this.eventCount = stream.readShort();
		this.eventTrigger = new short[this.eventCount];
		this.eventArg = new short[this.eventCount];
		this.eventFlag = new short[this.eventCount];

		for (int i = 0; i < this.eventCount; i++) {
			this.eventTrigger[i] = (short) (stream.readShort() - 1);
			this.eventArg[i] = stream.readShort();
			this.eventFlag[i] = stream.readShort();
		}

		short npcCount = stream.readShort();
		this.npcIds = new short[npcCount];
		this.npcX = new short[npcCount];
		this.npcY = new short[npcCount];

		for (int i2 = 0; i2 < npcCount; i2++) {
			this.npcIds[i2] = (short) (stream.readShort() - 1);
			this.npcX[i2] = stream.readShort();
			this.npcY[i2] = stream.readShort();
		}

		this.tileSetId = stream.readShort();
		this.tileSetW = stream.readShort();
		this.tileSetH = stream.readShort();
		this.flags = stream.readShort();
		this.fogColor = stream.readShort();
		this.fogStart = stream.readShort();
		this.fogEnd = stream.readShort();
		this.zoneX = stream.readShort();
		this.zoneY = stream.readShort();
		this.zoneW = stream.readShort();
		this.zoneH = stream.readShort();
		this.entranceX = stream.readShort();
		this.entranceY = stream.readShort();
		this.exitId = stream.readShort();
		this.bgmVolume = stream.readShort();
		this.shadowLevel = stream.readShort();
		this.delay = 60;
	}

	public MapRecord copy() {
		MapRecord other = new MapRecord();
		other.type = this.type;
		other.mapId = this.mapId;
		other.areaX = this.areaX;
		other.areaY = this.areaY;
		other.areaW = this.areaW;
		other.areaH = this.areaH;
		other.startLevel = this.startLevel;
		other.eventCount = this.eventCount;
		other.eventTrigger = new short[this.eventCount];
		other.eventArg = new short[this.eventCount];
		other.eventFlag = new short[this.eventCount];

		for (int i = 0; i < this.eventCount; i++) {
			other.eventTrigger[i] = this.eventTrigger[i];
			other.eventArg[i] = this.eventArg[i];
			other.eventFlag[i] = this.eventFlag[i];
		}

		int npcCount = this.npcIds.length;
		other.npcIds = new short[npcCount];
		other.npcX = new short[npcCount];
		other.npcY = new short[npcCount];

		for (int i2 = 0; i2 < npcCount; i2++) {
			other.npcIds[i2] = this.npcIds[i2];
			other.npcX[i2] = this.npcX[i2];
			other.npcY[i2] = this.npcY[i2];
		}

		other.tileSetId = this.tileSetId;
		other.tileSetW = this.tileSetW;
		other.tileSetH = this.tileSetH;
		other.flags = this.flags;
		other.fogColor = this.fogColor;
		other.fogStart = this.fogStart;
		other.fogEnd = this.fogEnd;
		other.zoneX = this.zoneX;
		other.zoneY = this.zoneY;
		other.zoneW = this.zoneW;
		other.zoneH = this.zoneH;
		other.entranceX = this.entranceX;
		other.entranceY = this.entranceY;
		other.exitId = this.exitId;
		other.bgmVolume = this.bgmVolume;
		other.shadowLevel = this.shadowLevel;
		other.delay = this.delay;
		return other;
	}
}
