package game;

import app.core.GameUtils;
import game.actor2.Combatant;
import game.actor2.SaveRecord;
import game.bag.BagScreen;
import app.map.MapState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameStorage {
	private static GameStorage instance;
	
	/* Options */
	public static byte optionLevel;
	public static boolean optionSound;
	
	private static boolean recordFlag;
	public static boolean recordFlag2;
	
	private GameStorage() {}
	
	public static GameStorage getInstance() {
		if (instance == null) {
			instance = new GameStorage();
		}
		return instance;
	}
	
	public static void loadOptions() {
		try {
			byte[] b = GameUtils.loadRecord("option");
			if (b == null) {
				optionLevel = 60;
				optionSound = true;
			} else {
				ByteArrayInputStream byteIn = 
						new ByteArrayInputStream(b);
				DataInputStream in = 
						new DataInputStream(byteIn);
				optionLevel = in.readByte();
				optionSound = in.readBoolean();
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void saveOptions() {
		try {
			ByteArrayOutputStream buf = 
					new ByteArrayOutputStream();
			DataOutputStream out = 
					new DataOutputStream(buf);
			out.writeByte(optionLevel);
			out.writeBoolean(optionSound);
			GameUtils.saveRecord("option", buf.toByteArray());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public SaveRecord loadPlayerData() {
		SaveRecord rec = null;
		try {
			byte[] b = GameUtils.loadRecord("playerData");
			if (b == null) {
				rec = Combatant.createDefaultRecord();
			} else {
				ByteArrayInputStream byteIn = 
						new ByteArrayInputStream(b);
				DataInputStream in = 
						new DataInputStream(byteIn);
				rec = new SaveRecord();
				rec.readFrom(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rec;
	}
	
	public void savePlayerData(SaveRecord rec) {
		try {
			ByteArrayOutputStream buf = 
					new ByteArrayOutputStream();
			DataOutputStream out = 
					new DataOutputStream(buf);
			rec.writeTo(out);
			GameUtils.saveRecord("playerData", buf.toByteArray());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setRecordFlag(boolean val) {
		recordFlag = val;
	}
	
	public static boolean getRecordFlag() {
		return recordFlag;
	}
	
	public static void setRecordFlag2(boolean val) {
		recordFlag2 = val;
	}
	
	public static void loadBooleanRecord() {
		try {
			byte[] b = GameUtils.loadRecord("booleanRecord");
			if (b == null) {
				recordFlag = false;
				recordFlag2 = false;
			} else {
				ByteArrayInputStream byteIn =
						new ByteArrayInputStream(b);
				DataInputStream in = 
						new DataInputStream(byteIn);
				recordFlag = in.readBoolean();
				recordFlag2 = in.readBoolean();
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveBooleanRecord() {
		try {
			ByteArrayOutputStream buf = 
					new ByteArrayOutputStream();
			DataOutputStream out = 
					new DataOutputStream(buf);
			out.writeBoolean(recordFlag);
			out.writeBoolean(recordFlag2);
			GameUtils.saveRecord("booleanRecord", buf.toByteArray());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteAllRecords() {
		try {
			deleteRecord("playerData");
			deleteRecord("bag");
			deleteRecord("link");
			deleteRecord("booleanRecord");
			loadBooleanRecord();
			getInstance().loadBag();
			getInstance().loadLink();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void deleteRecord(String recordName) throws RecordStoreException {
		try {
			RecordStore.deleteRecordStore(recordName);
		} catch (RecordStoreNotFoundException e) {
			// never saved: nothing to delete
		}
	}
	
	public void loadBag() {
		try {
			byte[] b = GameUtils.loadRecord("bag");
			if (b == null) {
				BagScreen.getInstance().initGrids();
			} else {
				ByteArrayInputStream byteIn = 
						new ByteArrayInputStream(b);
				DataInputStream in = 
						new DataInputStream(byteIn);
				BagScreen.getInstance().load(in);
				in.close();
				byteIn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveBag() {
		try {
			ByteArrayOutputStream buf = 
					new ByteArrayOutputStream();
			DataOutputStream out = 
					new DataOutputStream(buf);
			BagScreen.getInstance().save(out);
			GameUtils.saveRecord("bag", buf.toByteArray());
			out.close();
			buf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadLink() {
		try {
			byte[] b = GameUtils.loadRecord("link");
			if (b == null) {
				MapState mapState = 
						MapState.getInstance();
				mapState.reset();
			} else {
				ByteArrayInputStream byteIn = 
						new ByteArrayInputStream(b);
				DataInputStream in = 
						new DataInputStream(byteIn);
				MapState mapState = 
						MapState.getInstance();
				mapState.readState(in);
				in.close();
				byteIn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveLink() {
		try {
			ByteArrayOutputStream buf = 
					new ByteArrayOutputStream();
			DataOutputStream out = 
					new DataOutputStream(buf);
			MapState slot = 
					MapState.getInstance();
			slot.writeState(out);
			GameUtils.saveRecord("link", buf.toByteArray());
			out.close();
			buf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
