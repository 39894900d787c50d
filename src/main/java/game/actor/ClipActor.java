package game.actor;

import app.gfx.Ring;
import app.geom.Rect;
import app.graphics.Draw;
import app.tilemap.Layout;
import app.tilemap.TileMap;
import game.actor2.Actor;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class ClipActor extends MapObject {
	private short gridRows;
	private short gridCols;
	private short animSpeed;
	private short animFrame;
	private short layerDepth;
	private short alphaLevel;
	private boolean flipX;
	private boolean flipY;
	private boolean hidden;
	private short width;
	private short height;
	private Layout clipView;
	private TileMap tilemap;
	private Rect bounds2 = new Rect();

	public ClipActor() {
		typeId = 45;
		updateMode = 0;
	}

	public void load(DataInputStream stream) throws Exception {
		super.load(stream);
		gridRows = stream.readShort();
		gridCols = stream.readShort();
		animSpeed = stream.readShort();
		animFrame = stream.readShort();
		layerDepth = stream.readShort();
		alphaLevel = stream.readShort();
		flipX = stream.readBoolean();
		flipY = stream.readBoolean();
		hidden = stream.readBoolean();
		width = stream.readShort();
		height = stream.readShort();
	}

	public void enter() {
		initBounds();
		alignPoints(36);
		alignBottom();
		moveToCurrentPoint();
		registerBounds();
		buildTilemap();
	}

	// Negative sizes fall back to the sprite's own bounds.
	private void initBounds() {
		view.loadPlacementAt(bounds2, 0);
		if (width < 0) {
			width = (short) bounds2.width;
		} else if (!absolute) {
			width = (short) Actor.world.tileToX(width);
		}
		if (height < 0) {
			height = (short) bounds2.height;
		} else if (!absolute) {
			height = (short) Actor.world.tileToY(height);
		}
	}

	private void alignBottom() {
		points[0][1] -= height;
	}

	private void registerBounds() {
		Rect clipRect = new Rect(0, 0, width, height);
		collider.setRectFrom(clipRect);
	}

	private void buildTilemap() {
		clipView = new Layout(0, 0, width, height);
		clipView.setScaleX(layerDepth);
		clipView.setScaleY(alphaLevel);
		clipView.setSyncX(flipX);
		clipView.setSyncY(flipY);
		tilemap = new TileMap();
		view.loadPlacementAt(bounds2, 0);
		tilemap.setDefaultColumnWidth(bounds2.width);
		tilemap.setDefaultRowHeight(bounds2.height);
		short[][] grid = new short[gridRows][gridCols];
		for (int i = 0; i < gridRows; i++) {
			for (int j = 0; j < gridCols; j++) {
				grid[i][j] = 1;
			}
		}
		Ring[] rings = new Ring[1];
		rings[0] = view;
		tilemap.setTiles(rings, grid);
		tilemap.setViewport(clipView);
		if (flipX || flipY) {
			Actor.world.getViewport().addListener(clipView);
		}
	}

	protected void tick() {
		if (animSpeed != 0) {
			clipView.moveX(animSpeed);
		}
		if (animFrame != 0) {
			clipView.moveY(animFrame);
		}
	}

	public void paint(Graphics g) {
		if (!isActive()) {
			return;
		}
		tilemap.wrap();
		int drawX = points[0][0];
		int drawY = points[0][1];
		if (!hidden) {
			Layout viewport = Actor.world.getViewport();
			drawX = viewport.toScreenX(points[0][0]);
			drawY = viewport.toScreenY(points[0][1]);
		}
		Draw.pushClip(g);
		g.clipRect(drawX, drawY, width, height);
		tilemap.drawView(g, drawX, drawY);
		g.setClip(drawX, drawY, width, height);
		Draw.popClip(g);
	}

	protected void applyState(byte state, byte previous) {
		view.setIndex(toFrame(0));
	}

	public boolean isHidden() {
		return hidden;
	}
}
