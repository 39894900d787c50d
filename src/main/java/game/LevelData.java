/*
 * Holds one level's map objects, triggers, zones, spawn points and tile graphics, loaded from one
 * archive entry into typed lists on a lazily created singleton. load reads the sections in a fixed
 * order, building each map object from a leading type code and placing it in the list for its
 * section. initImages then loads the tile images named by the tile ids, and updateAll binds each
 * object to its image slot and calls enter. Each frame, tickObjects advances the lists and the
 * render methods paint them in layers, while the find methods look records up by linear scan.
 */
package game;

import app.core.GameUtils;
import app.core.MediaResource;
import app.core.XdfArchive;
import app.geom.Rect;
import app.gfx.ImageSet;
import app.gfx.SpriteData;
import app.graphics.ScreenMetrics;

import game.actor.ClipActor;
import game.actor.CrumblingStep;
import game.actor.EnemySpawner;
import game.actor.StageExit;
import game.actor.EventChain;
import game.actor.ActionReader;
import game.actor.LaneScene;
import game.actor.Lever;
import game.actor.MapObject;
import game.actor.Checkpoint;
import game.actor.PathActor;
import game.actor.ProximityActor;
import game.actor.SpawnPoint;
import game.actor.ResultScene;
import game.actor.ScriptedActor;
import game.actor.ScrollArea;
import game.actor.Npc;
import game.actor.SwitchActor;
import game.actor.Gate;
import game.actor.ZoneTrigger;
import game.actor.Trigger;
import game.actor.ZoneBounds;
import game.actor2.Actor;
import game.ui.SpriteManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LevelData {
   private static LevelData instance;
   /**
    * Indexed by tile id - 1, so ids 1 to 100 fit; opaque objects draw from bgImages and the others
    * from fgImages, and both share sprites.
    */
   public ImageSet[] bgImages = new ImageSet[100];
   public ImageSet[] fgImages = new ImageSet[100];
   public SpriteData[] sprites = new SpriteData[100];
   private short[] tileIds;
   /**
    * Parallel to tileIds: true loads that tile into bgImages, false into fgImages, and only in
    * high detail.
    */
   private boolean[] useBgImage;
   public Vector triggers = new Vector();
   public Vector zones = new Vector();
   public Vector spawnPoints = new Vector();
   public Vector crumblingSteps = new Vector();
   public Vector lanes = new Vector();
   public Vector gates = new Vector();
   public Vector eventsD = new Vector();
   public Vector zoneTriggers = new Vector();
   public Vector stageExits = new Vector();
   public Vector checkpoints = new Vector();
   public Vector ropes = new Vector();
   public Vector ropeTails = new Vector();
   public Vector ropeTypes = new Vector();
   public Vector steps = new Vector();
   public Vector scrollAreas = new Vector();
   public Vector npcs = new Vector();
   public Vector switches = new Vector();
   public Vector proximityActors = new Vector();
   public Vector pathActors = new Vector();
   public Vector fgActors = new Vector();
   public Vector bgActors = new Vector();
   public Vector levers = new Vector();
   public Vector spawners = new Vector();
   public Vector chains = new Vector();
   private short loadState;

   private LevelData() {
   }

   public static LevelData getInstance() {
      if(instance == null) {
         instance = new LevelData();
      }

      return instance;
   }

   /**
    * The call order must match the entry's layout, since every reader consumes its own part of the
    * same stream. Lists are appended to rather than reset, so clearAll should run before another
    * level is loaded. Any failure is only printed, leaving the sections read before it in place.
    */
   public void load(String name) {
      try {
         MediaResource resource = null;
         XdfArchive archive = new XdfArchive("/r5");
         resource = archive.loadEntry(name);
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(resource.getData()));
         this.readTriggers(stream);
         this.readZones(stream);
         this.readSpawnPoints(stream);
         this.readTileIds(stream);
         this.readAllObjects(stream);
         this.loadState = 0;
         stream.close();
         resource = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Not called by load; the caller supplies a stream positioned at a short count followed by that
    * many chain records.
    */
   public void readChains(DataInputStream stream) throws IOException {
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         EventChain chain = new EventChain();
         chain.load(stream);
         this.chains.addElement(chain);
      }

   }

   /**
    * Like readChains, this is fed by the caller rather than by load, and appends the readers that
    * findStepById later searches.
    */
   public void readSteps(DataInputStream stream) throws IOException {
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         ActionReader reader = new ActionReader();
         reader.read(stream);
         this.steps.addElement(reader);
      }

   }

   private void readTriggers(DataInputStream stream) throws IOException {
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         Trigger trigger = new Trigger();
         trigger.load(stream);
         this.triggers.addElement(trigger);
      }

   }

   private void readZones(DataInputStream stream) throws IOException {
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         ZoneBounds zone = new ZoneBounds();
         zone.read(stream);
         this.zones.addElement(zone);
      }

   }

   private void readSpawnPoints(DataInputStream stream) throws IOException {
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         SpawnPoint record = new SpawnPoint();
         record.readFrom(stream);
         this.spawnPoints.addElement(record);
      }

   }

   private void readTileIds(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      // Example: count 2 reads two ids, the ignored short, then two booleans.
      this.tileIds = new short[count];

      int i;
      for(i = 0; i < count; ++i) {
         this.tileIds[i] = stream.readShort();
      }

      // second count is read but the first one is used for the flags
      stream.readShort();
      this.useBgImage = new boolean[count];

      for(i = 0; i < count; ++i) {
         this.useBgImage[i] = stream.readBoolean();
      }

   }

   /**
    * Each record is a short type code followed by the object's own data. The object is always
    * loaded, even when it is then dropped, so the stream stays aligned; non-opaque objects are
    * kept only in high-detail mode.
    */
   private void readObjects(DataInputStream stream, Vector target) throws Exception {
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         MapObject object = createObject(stream.readShort());
         object.load(stream);
         if(object.opaque || ScreenMetrics.highDetail) {
            target.addElement(object);
         }
      }

   }

   private void clear(boolean releaseImages) {
      // Releasing also drops every tile image and the tile data, so initImages needs a new load
      // first; the lists are emptied either way.
      if(releaseImages) {
         GameUtils.fillObjects(this.bgImages, null);
         GameUtils.fillObjects(this.fgImages, null);
         GameUtils.fillObjects(this.sprites, null);
         this.tileIds = null;
         this.useBgImage = null;
      }

      this.triggers.removeAllElements();
      this.zones.removeAllElements();
      this.spawnPoints.removeAllElements();
      this.crumblingSteps.removeAllElements();
      this.lanes.removeAllElements();
      this.gates.removeAllElements();
      this.zoneTriggers.removeAllElements();
      this.stageExits.removeAllElements();
      this.checkpoints.removeAllElements();
      this.ropes.removeAllElements();
      this.ropeTails.removeAllElements();
      this.ropeTypes.removeAllElements();
      this.steps.removeAllElements();
      this.chains.removeAllElements();
      this.scrollAreas.removeAllElements();
      this.npcs.removeAllElements();
      this.switches.removeAllElements();
      this.proximityActors.removeAllElements();
      this.pathActors.removeAllElements();
      this.fgActors.removeAllElements();
      this.bgActors.removeAllElements();
      this.levers.removeAllElements();
      this.spawners.removeAllElements();
   }

   /**
    * Codes without a case fall back to a plain MapObject, which still reads its data.
    */
   private static MapObject createObject(short type) {
      MapObject object;
      switch(type) {
      case 1:
         object = new CrumblingStep();
         break;
      case 6:
         object = new LaneScene();
         break;
      case 8:
         object = new ScriptedActor();
         break;
      case 9:
         object = new Gate();
         break;
      case 12:
         object = new ZoneTrigger();
         break;
      case 14:
         object = new StageExit();
         break;
      case 16:
         object = new Checkpoint();
         break;
      case 17:
         object = new ResultScene();
         break;
      case 22:
         object = new ScrollArea();
         break;
      case 23:
         object = new Npc();
         break;
      case 24:
         object = new SwitchActor();
         break;
      case 29:
         object = new ProximityActor();
         break;
      case 43:
         object = new PathActor();
         break;
      case 45:
         object = new ClipActor();
         break;
      case 49:
         object = new Lever();
         break;
      case 50:
         object = new EnemySpawner();
         break;
      default:
         object = new MapObject();
      }

      return object;
   }

   /**
    * Needs tileIds and useBgImage from load. Example: ids {3, 7} request t3.png, t3.sprite,
    * t7.png, t7.sprite, and resources 2 and 3 go to slot 6. A tile that does not use the
    * background image gets neither image nor sprite in low detail, so its slot keeps whatever it
    * held.
    */
   private void loadImages() {
      String archivePath = "/r9";
      String prefix = "t";
      short[] ids = this.tileIds;
      ImageSet[] bg = this.bgImages;
      ImageSet[] fg = this.fgImages;
      SpriteData[] spriteData = this.sprites;
      int count = ids.length;
      if(count > 0) {
         XdfArchive archive = new XdfArchive(archivePath);
         // every tile has an image entry followed by its sprite entry
         String[] names = new String[count * 2];

         for(int i = 0; i < count; ++i) {
            names[i * 2] = prefix + ids[i] + ".png";
            names[i * 2 + 1] = prefix + ids[i] + ".sprite";
         }

         // All entries are fetched in one call, and the results are read back by the same even and
         // odd positions.
         MediaResource[] resources = archive.loadEntries(names);

         for(int i = 0; i < count; ++i) {
            int slot = ids[i] - 1;
            if(this.useBgImage[i]) {
               bg[slot] = resources[i * 2].decodeImages();
               spriteData[slot] = new SpriteData(resources[i * 2 + 1]);
            } else if(ScreenMetrics.highDetail) {
               fg[slot] = resources[i * 2].decodeFrames(true);
               spriteData[slot] = new SpriteData(resources[i * 2 + 1]);
            }
         }
      }

   }

   /**
    * Sections are read in this fixed order; moving any call shifts every section after it.
    */
   private void readAllObjects(DataInputStream stream) throws Exception {
      this.readObjects(stream, this.crumblingSteps);
      this.readObjects(stream, this.lanes);
      this.readObjects(stream, this.gates);
      this.readObjects(stream, this.zoneTriggers);
      this.readObjects(stream, this.stageExits);
      this.readObjects(stream, this.checkpoints);
      // The rope group reads its second section into ropeTypes and its third into ropeTails.
      this.readObjectGroups(stream, this.ropes, this.ropeTypes, this.ropeTails);
      this.readObjects(stream, this.scrollAreas);
      this.readObjects(stream, this.npcs);
      this.readObjects(stream, this.switches);
      this.readObjects(stream, this.proximityActors);
      this.readObjects(stream, this.pathActors);
      // The third section of this group goes into a throwaway list, so its objects are read past
      // and then discarded.
      this.readObjectGroups(stream, this.fgActors, this.bgActors, new Vector());
      this.readObjects(stream, this.levers);
      this.readObjects(stream, this.spawners);
   }

   private void readObjectGroups(DataInputStream stream, Vector first, Vector second, Vector third) throws Exception {
      this.readObjects(stream, first);
      this.readObjects(stream, second);
      this.readObjects(stream, third);
   }

   public void updateAll() {
      this.updateList(this.crumblingSteps);
      this.updateList(this.lanes);
      this.updateList(this.gates);
      this.updateList(this.zoneTriggers);
      this.updateList(this.stageExits);
      this.updateList(this.checkpoints);
      this.updateList(this.ropes);
      this.updateList(this.ropeTails);
      this.updateList(this.ropeTypes);
      this.updateList(this.scrollAreas);
      this.updateList(this.npcs);
      this.updateList(this.switches);
      this.updateList(this.proximityActors);
      this.updateList(this.pathActors);
      this.updateList(this.fgActors);
      this.updateList(this.bgActors);
      this.updateList(this.levers);
      this.updateList(this.spawners);
   }

   private void updateList(Vector list) {
      int size = list.size();

      for(int i = 0; i < size; ++i) {
         MapObject object = (MapObject)list.elementAt(i);
         // Requires initImages to have filled the slots; an image slot of 0 or less skips binding,
         // but enter still runs.
         int slot = object.getImageSlot() - 1;
         if(slot >= 0) {
            if(object.opaque) {
               object.attachView(this.bgImages[slot], this.sprites[slot]);
            } else {
               // Non-opaque objects use the foreground image set and show the frame given by their
               // alpha.
               object.attachView(this.fgImages[slot], this.sprites[slot]);
               object.view.setIndex(object.alpha);
            }
         }

         object.enter();
      }

   }

   public void render(Graphics g) {
      this.renderList(g, this.fgActors);
   }

   /**
    * Every element is cast to ClipActor, so only lists holding those objects may be passed;
    * screen-fixed actors paint even when not visible.
    */
   private void renderList(Graphics g, Vector list) {
      int size = list.size();

      for(int i = 0; i < size; ++i) {
         ClipActor actor = (ClipActor)getObject(list, i);
         if(actor.isScreenFixed() || actor.isVisible()) {
            actor.paint(g);
         }
      }

   }

   public void renderLayers(Graphics g) {
      // Lists are painted in this order, so later ones draw over earlier ones; switches use
      // paintAll, unlike the rest.
      this.renderList(g, this.bgActors);
      Actor.paintVisible(g, this.ropes);
      Actor.paintVisible(g, this.proximityActors);
      Actor.paintVisible(g, this.crumblingSteps);
      Actor.paintVisible(g, this.lanes);
      Actor.paintVisible(g, this.gates);
      Actor.paintVisible(g, this.levers);
      Actor.paintVisible(g, this.spawners);
      Actor.paintVisible(g, this.checkpoints);
      Actor.paintAll(g, this.switches);
      Actor.paintVisible(g, this.npcs);
   }

   public void renderOverlay(Graphics g) {
      Actor.paintVisible(g, this.ropeTypes);
   }

   /**
    * Like the other id lookups here, returns the first record with the id, or null.
    */
   public SpawnPoint findSpawnPoint(int id) {
      int size = this.spawnPoints.size();

      for(int i = 0; i < size; ++i) {
         SpawnPoint record = (SpawnPoint)this.spawnPoints.elementAt(i);
         if(record.id == id) {
            return record;
         }
      }

      return null;
   }

   public ZoneBounds findZoneById(int id) {
      int size = this.zones.size();

      for(int i = 0; i < size; ++i) {
         ZoneBounds zone = (ZoneBounds)this.zones.elementAt(i);
         if(zone.id == id) {
            return zone;
         }
      }

      return null;
   }

   /**
    * Id 0 yields a new zone that is not stored in the list; any other id returns the stored zone
    * or null.
    */
   public ZoneBounds getOrCreateZone(int id) {
      ZoneBounds zone;
      if(id == 0) {
         zone = new ZoneBounds();
      } else {
         zone = this.findZoneById(id);
      }

      return zone;
   }

   public Trigger findTriggerById(int id) {
      int size = this.triggers.size();

      for(int i = 0; i < size; ++i) {
         Trigger trigger = (Trigger)this.triggers.elementAt(i);
         if(trigger.id == id) {
            return trigger;
         }
      }

      return null;
   }

   /**
    * The scan does not stop at a match, so with duplicate ids the last chain wins; null when none
    * matches.
    */
   public EventChain findChainById(int id) {
      if(this.chains == null) {
         return null;
      } else {
         EventChain found = null;

         for(int i = 0; i < getInstance().chains.size(); ++i) {
            EventChain chain = (EventChain)getInstance().chains.elementAt(i);
            if(chain.getId() == id) {
               found = chain;
            }
         }

         return found;
      }
   }

   public ActionReader findStepById(int id) {
      int size = this.steps.size();

      for(int i = 0; i < size; ++i) {
         ActionReader reader = (ActionReader)this.steps.elementAt(i);
         if(reader.getId() == id) {
            return reader;
         }
      }

      return null;
   }

   /**
    * Types 6 and 8 are both searched in lanes, and codes without a case, such as 17 or 45, give
    * null. A match needs both type and slot to agree.
    */
   public MapObject findObjectByType(int type, int instanceId) {
      MapObject object = null;
      switch(type) {
      case 1:
         object = this.findObjectIn(this.crumblingSteps, type, instanceId);
         break;
      case 6:
      case 8:
         object = this.findObjectIn(this.lanes, type, instanceId);
         break;
      case 9:
         object = this.findObjectIn(this.gates, type, instanceId);
         break;
      case 12:
         object = this.findObjectIn(this.zoneTriggers, type, instanceId);
         break;
      case 14:
         object = this.findObjectIn(this.stageExits, type, instanceId);
         break;
      case 16:
         object = this.findObjectIn(this.checkpoints, type, instanceId);
         break;
      case 22:
         object = this.findObjectIn(this.scrollAreas, type, instanceId);
         break;
      case 23:
         object = this.findObjectIn(this.npcs, type, instanceId);
         break;
      case 24:
         object = this.findObjectIn(this.switches, type, instanceId);
         break;
      case 29:
         object = this.findObjectIn(this.proximityActors, type, instanceId);
         break;
      case 43:
         object = this.findObjectIn(this.pathActors, type, instanceId);
         break;
      case 49:
         object = this.findObjectIn(this.levers, type, instanceId);
         break;
      case 50:
         object = this.findObjectIn(this.spawners, type, instanceId);
      }

      return object;
   }

   private MapObject findObjectIn(Vector list, int type, int instanceId) {
      int size = list.size();

      for(int i = 0; i < size; ++i) {
         MapObject object = (MapObject)list.elementAt(i);
         if(object.getTypeId() == type && object.getSlot() == instanceId) {
            return object;
         }
      }

      return null;
   }

   /**
    * Some lists tick with removal and others without it. While the state manager reports exiting,
    * checkpoints, switches, both actor layers, spawners and the player's footing update are all
    * skipped.
    */
   public void tickObjects() {
      Actor.tickAndRemove(this.ropes);
      Actor.tickAndRemove(this.ropeTypes);
      Actor.tickAndRemove(this.ropeTails);
      Actor.tickAll(this.crumblingSteps);
      Actor.tickAndRemove(this.lanes);
      Actor.tickAndRemove(this.gates);
      Actor.tickAll(this.zoneTriggers);
      Actor.tickAll(this.stageExits);
      Actor.tickAndRemove(this.proximityActors);
      Actor.tickAndRemove(this.levers);
      if(!GameStateManager.getInstance().isExiting()) {
         Actor.tickAndRemove(this.checkpoints);
         Actor.tickAll(this.switches);
         Actor.tickAll(this.fgActors);
         Actor.tickAll(this.bgActors);
         Actor.tickAll(this.spawners);
         GameManager.getInstance().player.followFooting();
      }

   }

   /**
    * Ids of 0 or less and unknown ids count as unset; otherwise the trigger's own evaluation
    * decides.
    */
   public boolean isFlagSet(int id) {
      if(id > 0) {
         Trigger trigger = this.findTriggerById(id);
         if(trigger != null) {
            return trigger.evaluate();
         }
      }

      return false;
   }

   public void initImages() {
      this.loadImages();
   }

   public void clearAll(boolean releaseImages) {
      this.clear(releaseImages);
   }

   private static MapObject getObject(Vector list, int index) {
      return (MapObject)list.elementAt(index);
   }

   public void playHitEffect(MapObject object) {
      switch(object.getTypeId()) {
      case 6:
         Rect bounds = object.getBoundsA();
         // Places the effect at the top edge, centred horizontally: x 40 and width 30 give 55.
         // Only type 6 produces an effect.
         int centerX = bounds.x + bounds.width / 2;
         SpriteManager.getInstance().addSprite((byte)10, (byte)3, centerX, bounds.y);
      default:
      }
   }

   public void playSound(MapObject object, byte action) {
      switch(object.getTypeId()) {
      case 8:
         // Only type 8 objects play sounds, with actions 1 and 2 each choosing a clip; other
         // actions are silent.
         switch(action) {
         case 1:
            GameStateManager.playSound("kaimen.wav", 1);
            break;
         case 2:
            GameStateManager.playSound("guanmen.wav", 1);
         }
      default:
      }
   }

   public void renderMid(Graphics g) {
      Actor.paintVisible(g, this.ropeTails);
   }
}
