/*
 * Draws a rectangular window tiled with this actor's own sprite, optionally scrolling and
 * following the world viewport. load reads the grid size, scroll speeds, parallax, follow flags,
 * screen mode and window size. enter resolves width and height to pixels, moves the anchor so the
 * loaded point becomes the window's bottom edge, sizes the collider to the window and builds a
 * TileMap with its own Layout. tick moves that layout by the scroll speeds, and paint clips to the
 * window and draws the tile map there.
 */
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
	private short scrollSpeedX;
	private short scrollSpeedY;
	private short parallaxX;
	private short parallaxY;
	private boolean followX;
	private boolean followY;
	private boolean screenFixed;
	private short width;
	private short height;
	private Layout clipView;
	private TileMap tilemap;
	private Rect spriteBounds = new Rect();

	public ClipActor() {
		typeId = 45;
		updateMode = 0;
	}

	/**
	 * Stream order: six shorts, three booleans, then width and height as shorts.
	 */
	public void load(DataInputStream stream) throws Exception {
		super.load(stream);
		gridRows = stream.readShort();
		gridCols = stream.readShort();
		scrollSpeedX = stream.readShort();
		scrollSpeedY = stream.readShort();
		parallaxX = stream.readShort();
		parallaxY = stream.readShort();
		followX = stream.readBoolean();
		followY = stream.readBoolean();
		screenFixed = stream.readBoolean();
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
		// Placement 0 of the sprite supplies the fallback size. Non-negative sizes count tiles
		// unless absolute is set; for example, width 3 becomes world.tileToX(3).
		view.loadPlacementAt(spriteBounds, 0);
		if (width < 0) {
			width = (short) spriteBounds.width;
		} else if (!absolute) {
			width = (short) Actor.world.tileToX(width);
		}
		if (height < 0) {
			height = (short) spriteBounds.height;
		} else if (!absolute) {
			height = (short) Actor.world.tileToY(height);
		}
	}

	private void alignBottom() {
		// Shifts the anchor up by the window height, so the loaded point becomes the bottom edge;
		// for example, y 200 with height 48 puts the top at 152.
		points[0][1] -= height;
	}

	private void registerBounds() {
		Rect clipRect = new Rect(0, 0, width, height);
		collider.setRectFrom(clipRect);
	}

	private void buildTilemap() {
		clipView = new Layout(0, 0, width, height);
		clipView.setScaleX(parallaxX);
		clipView.setScaleY(parallaxY);
		clipView.setSyncX(followX);
		clipView.setSyncY(followY);
		tilemap = new TileMap();
		view.loadPlacementAt(spriteBounds, 0);
		tilemap.setDefaultColumnWidth(spriteBounds.width);
		tilemap.setDefaultRowHeight(spriteBounds.height);
		// Every cell gets the same value 1, paired with a one-element ring array that holds this
		// actor's sprite.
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
		// The layout listens to the world viewport only when it follows on at least one axis.
		if (followX || followY) {
			Actor.world.getViewport().addListener(clipView);
		}
	}

	protected void tick() {
		if (scrollSpeedX != 0) {
			clipView.moveX(scrollSpeedX);
		}
		if (scrollSpeedY != 0) {
			clipView.moveY(scrollSpeedY);
		}
	}

	public void paint(Graphics g) {
		if (!isActive()) {
			return;
		}
		tilemap.wrap();
		int drawX = points[0][0];
		int drawY = points[0][1];
		// When screenFixed is set, the anchor point is used directly as screen coordinates.
		if (!screenFixed) {
			Layout viewport = Actor.world.getViewport();
			drawX = viewport.toScreenX(points[0][0]);
			drawY = viewport.toScreenY(points[0][1]);
		}
		// The clip is saved and restored around drawing, so the window clip does not carry over
		// into later paints.
		Draw.pushClip(g);
		g.clipRect(drawX, drawY, width, height);
		tilemap.drawView(g, drawX, drawY);
		g.setClip(drawX, drawY, width, height);
		Draw.popClip(g);
	}

	protected void applyState(byte state, byte previous) {
		// Every state shows frame 0.
		view.setIndex(toFrame(0));
	}

	public boolean isScreenFixed() {
		return screenFixed;
	}
}
