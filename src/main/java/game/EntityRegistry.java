package game;

import app.gfx.ImageSet;
import app.gfx.SpriteData;

import game.actor2.Pickup;
import game.data.ConfigRecord;
import game.data.SoundTable;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class EntityRegistry {
   private static EntityRegistry instance;
   public ImageSet[] images = new ImageSet[15];
   public SpriteData[] sprites = new SpriteData[15];
   private short[] imageIds;
   private SoundTable[] soundTables;
   private ConfigRecord[] configRecords;
   public Vector entities = new Vector();

   private EntityRegistry() {
   }

   public static EntityRegistry getInstance() {
      if(instance == null) {
         instance = new EntityRegistry();
      }

      return instance;
   }

   public void loadTables() {
      this.imageIds = new short[]{(short)1, (short)2, (short)3, (short)4, (short)5, (short)6, (short)7, (short)8, (short)9};
      GameStateManager.loadSpriteSet("/r11", "p", this.imageIds, this.images, this.sprites);
   }

   public void clear(boolean releaseImages) {
      this.entities.removeAllElements();
   }

   public void readEntities(DataInputStream stream) throws IOException {
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         Pickup pickup = new Pickup();
         pickup.readFrom(stream);
         this.entities.addElement(pickup);
      }

   }

   private int count() {
      return this.entities.size();
   }

   private Pickup getEntity(int index) {
      return (Pickup)this.entities.elementAt(index);
   }

   public void updateAll() {
      int size = this.entities.size();

      for(int i = 0; i < size; ++i) {
         Pickup pickup = (Pickup)this.entities.elementAt(i);
         int slot = pickup.itemInfo.iconIndex - 1;
         if(slot >= 0) {
            pickup.attachView(this.images[slot], this.sprites[slot]);
         }

         pickup.activate();
      }

   }

   public Pickup spawnEntity(int type, int x, int y, byte direction, boolean flagA, boolean flagB) {
      Pickup pickup = new Pickup(type);
      int slot = pickup.itemInfo.iconIndex - 1;
      if(slot >= 0) {
         pickup.attachView(this.images[slot], this.sprites[slot]);
      }

      pickup.initAt(x, y, direction, flagA, flagB);
      pickup.leap(0, 12);
      this.entities.addElement(pickup);
      return pickup;
   }

   public Pickup createEntity(int type) {
      Pickup pickup = new Pickup(type);
      int slot = pickup.itemInfo.iconIndex - 1;
      if(slot >= 0) {
         pickup.attachView(this.images[slot], this.sprites[slot]);
      }

      return pickup;
   }

   public Pickup spawnByType(int tableId, int x, int y, byte direction, boolean flagA, boolean flagB) {
      Pickup pickup = null;
      SoundTable table = this.findDefById(tableId);
      if(table != null) {
         int index = table.pickIndex();
         if(table.isValidIndex(index)) {
            int type = table.getValue(index);
            pickup = this.spawnEntity(type, x, y, direction, flagA, flagB);
         }
      }

      return pickup;
   }

   public Pickup findEntityById(int slot) {
      int size = this.entities.size();

      for(int i = 0; i < size; ++i) {
         Pickup pickup = (Pickup)this.entities.elementAt(i);
         if(pickup.getSlot() == slot) {
            return pickup;
         }
      }

      return null;
   }

   public SoundTable findDefById(int id) {
      SoundTable found = null;

      for(int i = 0; i < this.soundTables.length; ++i) {
         if(this.soundTables[i].id == id) {
            found = this.soundTables[i];
            break;
         }
      }

      return found;
   }

   public ConfigRecord findItemDefById(int id) {
      ConfigRecord found = null;

      for(int i = 0; i < this.configRecords.length; ++i) {
         if(this.configRecords[i].id == id) {
            found = this.configRecords[i];
            break;
         }
      }

      return found;
   }

   public void readItemDefs(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      this.configRecords = new ConfigRecord[count];

      for(int i = 0; i < count; ++i) {
         this.configRecords[i] = new ConfigRecord();
         this.configRecords[i].readData(stream);
      }

   }

   public void readDefs(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      this.soundTables = new SoundTable[count];

      for(int i = 0; i < count; ++i) {
         this.soundTables[i] = new SoundTable();
         this.soundTables[i].readData(stream);
      }

   }

   public void tick() {
      Object unusedRef = null;
      int size = this.count();

      for(int i = 0; i < size; ++i) {
         Pickup pickup = this.getEntity(i);
         if(!pickup.isRemoved() && pickup.itemInfo.kind == 2) {
            pickup.getSubState();
            pickup.getPosX();
            pickup.getPosY();
         }
      }

   }

   public int getSpriteIndex(int id) {
      return this.findItemDefById(id).iconIndex;
   }

   public String getName(int id) {
      return this.findItemDefById(id).title;
   }

   public String getDescription(int id) {
      return this.findItemDefById(id).hint;
   }
}
