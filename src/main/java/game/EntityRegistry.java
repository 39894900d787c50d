/*
 * Keeps one shared list of pickups, the image and sprite slots they draw from, and the prop-type
 * and drop-package tables read from data streams. Pickups join the list by being read from a
 * stream or spawned, and each one is given the image and sprite at slot iconIndex - 1 when that is
 * non-negative. Drop packages choose a prop id for spawnDrop, and prop types back the icon, name
 * and description lookups. loadImages must fill the slots, and readPropTypes and readDropPackages
 * must run, before the methods that read them.
 */
package game;

import app.gfx.ImageSet;
import app.gfx.SpriteData;

import game.actor2.Pickup;
import game.data.PropType;
import game.data.DropPackage;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class EntityRegistry {
   private static EntityRegistry instance;
   /**
    * Fifteen slots indexed by iconIndex - 1; loadImages requests ids 1 to 9 into them.
    */
   public ImageSet[] images = new ImageSet[15];
   public SpriteData[] sprites = new SpriteData[15];
   private short[] imageIds;
   private DropPackage[] dropPackages;
   private PropType[] propTypes;
   public Vector entities = new Vector();

   private EntityRegistry() {
   }

   public static EntityRegistry getInstance() {
      if(instance == null) {
         instance = new EntityRegistry();
      }

      return instance;
   }

   public void loadImages() {
      this.imageIds = new short[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
      GameStateManager.loadSpriteSet("/r11", "p", this.imageIds, this.images, this.sprites);
   }

   public void clear(boolean releaseImages) {
      this.entities.removeAllElements();
   }

   public void readEntities(DataInputStream stream) throws IOException {
      // A zero or negative count reads no records.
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
         // An iconIndex of 0 or less gives a negative slot, so the pickup gets no view; iconIndex
         // 3 uses slot 2.
         int slot = pickup.itemInfo.iconIndex - 1;
         if(slot >= 0) {
            pickup.attachView(this.images[slot], this.sprites[slot]);
         }

         // activate runs for every pickup, with or without a view.
         pickup.activate();
      }

   }

   public Pickup spawnEntity(int type, int x, int y, byte direction, boolean carried, boolean landed) {
      Pickup pickup = new Pickup(type);
      int slot = pickup.itemInfo.iconIndex - 1;
      if(slot >= 0) {
         pickup.attachView(this.images[slot], this.sprites[slot]);
      }

      pickup.initAt(x, y, direction, carried, landed);
      // Unlike createEntity, a spawned pickup is also launched with leap(0, 12) and added to the
      // list.
      pickup.leap(0, 12);
      this.entities.addElement(pickup);
      return pickup;
   }

   /**
    * Returns a pickup with its view attached but not added to the list; the caller decides where
    * it goes.
    */
   public Pickup createEntity(int type) {
      Pickup pickup = new Pickup(type);
      int slot = pickup.itemInfo.iconIndex - 1;
      if(slot >= 0) {
         pickup.attachView(this.images[slot], this.sprites[slot]);
      }

      return pickup;
   }

   public Pickup spawnDrop(int packageId, int x, int y, byte direction, boolean carried, boolean landed) {
      Pickup pickup = null;
      DropPackage dropPackage = this.findDropPackage(packageId);
      if(dropPackage != null) {
         // The result stays null when no package has the id or the picked index is not valid for
         // that package.
         int index = dropPackage.pickIndex();
         if(dropPackage.isValidIndex(index)) {
            int type = dropPackage.getPropId(index);
            pickup = this.spawnEntity(type, x, y, direction, carried, landed);
         }
      }

      return pickup;
   }

   public Pickup findEntityById(int slot) {
      int size = this.entities.size();

      for(int i = 0; i < size; ++i) {
         Pickup pickup = (Pickup)this.entities.elementAt(i);
         // Returns the first pickup whose slot matches, or null when none does.
         if(pickup.getSlot() == slot) {
            return pickup;
         }
      }

      return null;
   }

   public DropPackage findDropPackage(int id) {
      DropPackage found = null;

      // Linear scan for the first match; dropPackages stays null until readDropPackages runs.
      for(int i = 0; i < this.dropPackages.length; ++i) {
         if(this.dropPackages[i].id == id) {
            found = this.dropPackages[i];
            break;
         }
      }

      return found;
   }

   public PropType findPropType(int id) {
      PropType found = null;

      for(int i = 0; i < this.propTypes.length; ++i) {
         if(this.propTypes[i].id == id) {
            found = this.propTypes[i];
            break;
         }
      }

      return found;
   }

   public void readPropTypes(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      // Replaces the whole table, so a second call drops the types read earlier.
      this.propTypes = new PropType[count];

      for(int i = 0; i < count; ++i) {
         this.propTypes[i] = new PropType();
         this.propTypes[i].readData(stream);
      }

   }

   public void readDropPackages(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      // Replaces the whole table, like readPropTypes.
      this.dropPackages = new DropPackage[count];

      for(int i = 0; i < count; ++i) {
         this.dropPackages[i] = new DropPackage();
         this.dropPackages[i].readData(stream);
      }

   }

   public void tick() {
      int size = this.count();

      for(int i = 0; i < size; ++i) {
         Pickup pickup = this.getEntity(i);
         if(!pickup.isRemoved() && pickup.itemInfo.kind == 2) {
            pickup.getDirection();
            pickup.getPosX();
            pickup.getPosY();
         }
      }

   }

   public int getSpriteIndex(int id) {
      // The id must match a loaded prop type, since findPropType returns null otherwise; the same
      // holds for getName and getDescription.
      return this.findPropType(id).iconIndex;
   }

   public String getName(int id) {
      return this.findPropType(id).title;
   }

   public String getDescription(int id) {
      return this.findPropType(id).hint;
   }
}
