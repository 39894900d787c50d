package game;

import app.core.GameUtils;
import app.core.MediaResource;
import app.core.XdfArchive;
import app.geom.Rect;
import app.gfx.ImageSet;
import app.gfx.SpriteData;
import app.graphics.ScreenMetrics;

import game.actor.ClipActor;
import game.actor.Door;
import game.actor.Enemy;
import game.actor.EventActor;
import game.actor.EventChain;
import game.actor.ActionReader;
import game.actor.LaneScene;
import game.actor.Lever;
import game.actor.MapObject;
import game.actor.PatrolActor;
import game.actor.PathActor;
import game.actor.ProximityActor;
import game.actor.RecordData;
import game.actor.ResultScene;
import game.actor.ScriptedActor;
import game.actor.ScrollArea;
import game.actor.SoundTrigger;
import game.actor.SwitchActor;
import game.actor.TimerScene;
import game.actor.Teleporter;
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
   public ImageSet[] bgImages = new ImageSet[100];
   public ImageSet[] fgImages = new ImageSet[100];
   public SpriteData[] sprites = new SpriteData[100];
   private short[] tileIds;
   private boolean[] useBgImage;
   public Vector shapeDefs = new Vector();
   public Vector groupDefs = new Vector();
   public Vector textDefs = new Vector();
   public Vector eventsA = new Vector();
   public Vector eventsB = new Vector();
   public Vector eventsC = new Vector();
   public Vector eventsD = new Vector();
   public Vector eventsE = new Vector();
   public Vector eventsF = new Vector();
   public Vector jointDefs = new Vector();
   public Vector ropes = new Vector();
   public Vector ropeTails = new Vector();
   public Vector ropeTypes = new Vector();
   public Vector pulleys = new Vector();
   public Vector gates = new Vector();
   public Vector rotators = new Vector();
   public Vector springs = new Vector();
   public Vector walls = new Vector();
   public Vector triggers = new Vector();
   public Vector fgActors = new Vector();
   public Vector bgActors = new Vector();
   public Vector boxes = new Vector();
   public Vector doors = new Vector();
   public Vector items = new Vector();
   private short loadState;

   private LevelData() {
   }

   public static LevelData getInstance() {
      if(instance == null) {
         instance = new LevelData();
      }

      return instance;
   }

   public void load(String name) {
      try {
         MediaResource resource = null;
         XdfArchive archive = new XdfArchive("/r5");
         resource = archive.loadEntry(name);
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(resource.getData()));
         this.readShapeDefs(stream);
         this.readGroupDefs(stream);
         this.readTextDefs(stream);
         this.readFlags(stream);
         this.readAllObjects(stream);
         this.loadState = 0;
         stream.close();
         resource = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void readItems(DataInputStream stream) throws IOException {
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         EventChain chain = new EventChain();
         chain.load(stream);
         this.items.addElement(chain);
      }

   }

   public void readPulleys(DataInputStream stream) throws IOException {
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         ActionReader reader = new ActionReader();
         reader.read(stream);
         this.pulleys.addElement(reader);
      }

   }

   private void readShapeDefs(DataInputStream stream) throws IOException {
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         Trigger trigger = new Trigger();
         trigger.load(stream);
         this.shapeDefs.addElement(trigger);
      }

   }

   private void readGroupDefs(DataInputStream stream) throws IOException {
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         ZoneBounds zone = new ZoneBounds();
         zone.read(stream);
         this.groupDefs.addElement(zone);
      }

   }

   private void readTextDefs(DataInputStream stream) throws IOException {
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         RecordData record = new RecordData();
         record.readFrom(stream);
         this.textDefs.addElement(record);
      }

   }

   private void readFlags(DataInputStream stream) throws IOException {
      short count = stream.readShort();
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

   private void readObjects(DataInputStream stream, Vector target) throws Exception {
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         MapObject object = createObject(stream.readShort());
         object.load(stream);
         if(object.opaque || ScreenMetrics.longSupported) {
            target.addElement(object);
         }
      }

   }

   private void clear(boolean releaseImages) {
      if(releaseImages) {
         GameUtils.fillObjects(this.bgImages, (Object)null);
         GameUtils.fillObjects(this.fgImages, (Object)null);
         GameUtils.fillObjects(this.sprites, (Object)null);
         this.tileIds = null;
         this.useBgImage = null;
      }

      this.shapeDefs.removeAllElements();
      this.groupDefs.removeAllElements();
      this.textDefs.removeAllElements();
      this.eventsA.removeAllElements();
      this.eventsB.removeAllElements();
      this.eventsC.removeAllElements();
      this.eventsE.removeAllElements();
      this.eventsF.removeAllElements();
      this.jointDefs.removeAllElements();
      this.ropes.removeAllElements();
      this.ropeTails.removeAllElements();
      this.ropeTypes.removeAllElements();
      this.pulleys.removeAllElements();
      this.items.removeAllElements();
      this.gates.removeAllElements();
      this.rotators.removeAllElements();
      this.springs.removeAllElements();
      this.walls.removeAllElements();
      this.triggers.removeAllElements();
      this.fgActors.removeAllElements();
      this.bgActors.removeAllElements();
      this.boxes.removeAllElements();
      this.doors.removeAllElements();
   }

   private static MapObject createObject(short type) {
      Object unusedRef = null;
      MapObject object;
      switch(type) {
      case 1:
         object = new Door();
         break;
      case 6:
         object = new LaneScene();
         break;
      case 8:
         object = new ScriptedActor();
         break;
      case 9:
         object = new TimerScene();
         break;
      case 12:
         object = new Teleporter();
         break;
      case 14:
         object = new EventActor();
         break;
      case 16:
         object = new PatrolActor();
         break;
      case 17:
         object = new ResultScene();
         break;
      case 22:
         object = new ScrollArea();
         break;
      case 23:
         object = new SoundTrigger();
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
         object = new Enemy();
         break;
      default:
         object = new MapObject();
      }

      return object;
   }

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

         MediaResource[] resources = archive.loadEntries(names);

         for(int i = 0; i < count; ++i) {
            int slot = ids[i] - 1;
            if(this.useBgImage[i]) {
               bg[slot] = resources[i * 2].decodeImages();
               spriteData[slot] = new SpriteData(resources[i * 2 + 1]);
            } else if(ScreenMetrics.longSupported) {
               fg[slot] = resources[i * 2].decodeFrames(true);
               spriteData[slot] = new SpriteData(resources[i * 2 + 1]);
            }
         }
      }

   }

   private void readAllObjects(DataInputStream stream) throws Exception {
      this.readObjects(stream, this.eventsA);
      this.readObjects(stream, this.eventsB);
      this.readObjects(stream, this.eventsC);
      this.readObjects(stream, this.eventsE);
      this.readObjects(stream, this.eventsF);
      this.readObjects(stream, this.jointDefs);
      this.readObjectGroups(stream, this.ropes, this.ropeTypes, this.ropeTails);
      this.readObjects(stream, this.gates);
      this.readObjects(stream, this.rotators);
      this.readObjects(stream, this.springs);
      this.readObjects(stream, this.walls);
      this.readObjects(stream, this.triggers);
      this.readObjectGroups(stream, this.fgActors, this.bgActors, new Vector());
      this.readObjects(stream, this.boxes);
      this.readObjects(stream, this.doors);
   }

   private void readObjectGroups(DataInputStream stream, Vector first, Vector second, Vector third) throws Exception {
      this.readObjects(stream, first);
      this.readObjects(stream, second);
      this.readObjects(stream, third);
   }

   public void updateAll() {
      this.updateList(this.eventsA);
      this.updateList(this.eventsB);
      this.updateList(this.eventsC);
      this.updateList(this.eventsE);
      this.updateList(this.eventsF);
      this.updateList(this.jointDefs);
      this.updateList(this.ropes);
      this.updateList(this.ropeTails);
      this.updateList(this.ropeTypes);
      this.updateList(this.gates);
      this.updateList(this.rotators);
      this.updateList(this.springs);
      this.updateList(this.walls);
      this.updateList(this.triggers);
      this.updateList(this.fgActors);
      this.updateList(this.bgActors);
      this.updateList(this.boxes);
      this.updateList(this.doors);
   }

   private void updateList(Vector list) {
      int size = list.size();

      for(int i = 0; i < size; ++i) {
         MapObject object = (MapObject)list.elementAt(i);
         int slot = object.getNextIndex() - 1;
         if(slot >= 0) {
            if(object.opaque) {
               object.attachView(this.bgImages[slot], this.sprites[slot]);
            } else {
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

   private void renderList(Graphics g, Vector list) {
      int size = list.size();

      for(int i = 0; i < size; ++i) {
         ClipActor actor = (ClipActor)getObject(list, i);
         if(actor.isHidden() || actor.isVisible()) {
            actor.paint(g);
         }
      }

   }

   public void renderLayers(Graphics g) {
      this.renderList(g, this.bgActors);
      Actor.paintVisible(g, this.ropes);
      Actor.paintVisible(g, this.walls);
      Actor.paintVisible(g, this.eventsA);
      Actor.paintVisible(g, this.eventsB);
      Actor.paintVisible(g, this.eventsC);
      Actor.paintVisible(g, this.boxes);
      Actor.paintVisible(g, this.doors);
      Actor.paintVisible(g, this.jointDefs);
      Actor.paintAll(g, this.springs);
      Actor.paintVisible(g, this.rotators);
   }

   public void renderOverlay(Graphics g) {
      Actor.paintVisible(g, this.ropeTypes);
   }

   public RecordData findTextDefById(int id) {
      int size = this.textDefs.size();

      for(int i = 0; i < size; ++i) {
         RecordData record = (RecordData)this.textDefs.elementAt(i);
         if(record.id == id) {
            return record;
         }
      }

      return null;
   }

   public ZoneBounds findGroupDefById(int id) {
      int size = this.groupDefs.size();

      for(int i = 0; i < size; ++i) {
         ZoneBounds zone = (ZoneBounds)this.groupDefs.elementAt(i);
         if(zone.id == id) {
            return zone;
         }
      }

      return null;
   }

   public ZoneBounds getOrCreateGroupDef(int id) {
      Object unusedRef = null;
      ZoneBounds zone;
      if(id == 0) {
         zone = new ZoneBounds();
      } else {
         zone = this.findGroupDefById(id);
      }

      return zone;
   }

   public Trigger findShapeDefById(int id) {
      int size = this.shapeDefs.size();

      for(int i = 0; i < size; ++i) {
         Trigger trigger = (Trigger)this.shapeDefs.elementAt(i);
         if(trigger.id == id) {
            return trigger;
         }
      }

      return null;
   }

   public EventChain findItemById(int id) {
      if(this.items == null) {
         return null;
      } else {
         EventChain found = null;

         for(int i = 0; i < getInstance().items.size(); ++i) {
            EventChain chain = (EventChain)getInstance().items.elementAt(i);
            if(chain.getId() == id) {
               found = chain;
            }
         }

         return found;
      }
   }

   public ActionReader findPulleyById(int id) {
      int size = this.pulleys.size();

      for(int i = 0; i < size; ++i) {
         ActionReader reader = (ActionReader)this.pulleys.elementAt(i);
         if(reader.getId() == id) {
            return reader;
         }
      }

      return null;
   }

   public MapObject findObjectByType(int type, int instanceId) {
      MapObject object = null;
      switch(type) {
      case 1:
         object = this.findObjectIn(this.eventsA, type, instanceId);
         break;
      case 6:
      case 8:
         object = this.findObjectIn(this.eventsB, type, instanceId);
         break;
      case 9:
         object = this.findObjectIn(this.eventsC, type, instanceId);
         break;
      case 12:
         object = this.findObjectIn(this.eventsE, type, instanceId);
         break;
      case 14:
         object = this.findObjectIn(this.eventsF, type, instanceId);
         break;
      case 16:
         object = this.findObjectIn(this.jointDefs, type, instanceId);
         break;
      case 22:
         object = this.findObjectIn(this.gates, type, instanceId);
         break;
      case 23:
         object = this.findObjectIn(this.rotators, type, instanceId);
         break;
      case 24:
         object = this.findObjectIn(this.springs, type, instanceId);
         break;
      case 29:
         object = this.findObjectIn(this.walls, type, instanceId);
         break;
      case 43:
         object = this.findObjectIn(this.triggers, type, instanceId);
         break;
      case 49:
         object = this.findObjectIn(this.boxes, type, instanceId);
         break;
      case 50:
         object = this.findObjectIn(this.doors, type, instanceId);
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

   public void flushToRenderer() {
      Actor.tickAndRemove(this.ropes);
      Actor.tickAndRemove(this.ropeTypes);
      Actor.tickAndRemove(this.ropeTails);
      Actor.tickAll(this.eventsA);
      Actor.tickAndRemove(this.eventsB);
      Actor.tickAndRemove(this.eventsC);
      Actor.tickAll(this.eventsE);
      Actor.tickAll(this.eventsF);
      Actor.tickAndRemove(this.walls);
      Actor.tickAndRemove(this.boxes);
      if(!GameStateManager.getInstance().isBusy()) {
         Actor.tickAndRemove(this.jointDefs);
         Actor.tickAll(this.springs);
         Actor.tickAll(this.fgActors);
         Actor.tickAll(this.bgActors);
         Actor.tickAll(this.doors);
         GameManager.getInstance().player.moveTowardTarget();
      }

   }

   public boolean isFlagSet(int id) {
      if(id > 0) {
         Trigger trigger = this.findShapeDefById(id);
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
         int centerX = bounds.x + bounds.width / 2;
         SpriteManager.getInstance().addSprite((byte)10, (byte)3, centerX, bounds.y);
      default:
      }
   }

   public void playSound(MapObject object, byte action) {
      switch(object.getTypeId()) {
      case 8:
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
