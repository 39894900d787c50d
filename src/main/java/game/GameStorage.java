/*
 * Saves and loads game data as named records through GameUtils: options, player data, two boolean
 * flags, the bag and the map state. Each loader reads the bytes stored under its name. When none
 * exist it applies defaults or asks the owning object to reset; otherwise it reads fields in the
 * exact order the matching saver writes them. Each load and save method prints and swallows
 * exceptions, so a failed load can leave fields partly updated. deleteAllRecords clears every
 * record except the options and then reruns the loaders so memory follows storage.
 */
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
	public static byte volume;
	/**
	 * Defaults to true when no option record exists, alongside a volume of 60.
	 */
	public static boolean vibrationOn;
	
	/**
	 * Persisted together with recordFlag2 in the booleanRecord record; false when that record is
	 * missing.
	 */
	private static boolean saveExists;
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
				volume = 60;
				vibrationOn = true;
			} else {
				ByteArrayInputStream byteIn = 
						new ByteArrayInputStream(b);
				DataInputStream in = 
						new DataInputStream(byteIn);
				// Record layout is one volume byte followed by one vibration boolean, matching
				// saveOptions.
				volume = in.readByte();
				vibrationOn = in.readBoolean();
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
			// DataOutputStream writes straight through to the byte buffer, so toByteArray already
			// holds both fields before the stream is closed.
			out.writeByte(volume);
			out.writeBoolean(vibrationOn);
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
				// Builds a default record when none is stored. If reading throws, the caller gets
				// null or a partly filled record.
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
	
	public static void setSaveExists(boolean val) {
		saveExists = val;
	}
	
	public static boolean hasSave() {
		return saveExists;
	}
	
	public static void setRecordFlag2(boolean val) {
		recordFlag2 = val;
	}
	
	public static void loadBooleanRecord() {
		try {
			byte[] b = GameUtils.loadRecord("booleanRecord");
			if (b == null) {
				saveExists = false;
				recordFlag2 = false;
			} else {
				ByteArrayInputStream byteIn =
						new ByteArrayInputStream(b);
				DataInputStream in = 
						new DataInputStream(byteIn);
				saveExists = in.readBoolean();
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
			// The order must match loadBooleanRecord: saveExists first, then recordFlag2.
			out.writeBoolean(saveExists);
			out.writeBoolean(recordFlag2);
			GameUtils.saveRecord("booleanRecord", buf.toByteArray());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteAllRecords() {
		try {
			// The option record is not deleted, so settings survive. A store error other than
			// not-found jumps to the catch and skips the remaining deletes.
			deleteRecord("playerData");
			deleteRecord("bag");
			deleteRecord("link");
			deleteRecord("booleanRecord");
			// Rerunning the loaders refreshes the flags, the bag and the map state from storage
			// after the deletes.
			loadBooleanRecord();
			getInstance().loadBag();
			getInstance().loadLink();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void deleteRecord(String recordName) throws RecordStoreException {
		try {
			// A missing store is ignored, so deleting twice or before any save raises nothing;
			// other RecordStoreExceptions reach the caller.
			RecordStore.deleteRecordStore(recordName);
		} catch (RecordStoreNotFoundException e) {
			// never saved: nothing to delete
		}
	}
	
	public void loadBag() {
		try {
			byte[] b = GameUtils.loadRecord("bag");
			if (b == null) {
				// With no bag record, the bag screen sets up its starting grids.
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
				// With no link record, the map state is reset.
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
			MapState mapState = 
					MapState.getInstance();
			mapState.writeState(out);
			GameUtils.saveRecord("link", buf.toByteArray());
			out.close();
			buf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
