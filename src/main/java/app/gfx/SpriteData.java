/*
 * Parses a binary sprite description from a MediaResource into three jagged tables of shorts:
 * boxes, frames and sprites, read in that order. Every value is read as a big-endian 4-byte int
 * and narrowed to short. A frame row has an 8-slot header (row length, part, rect and cell counts,
 * then the y, bottom, x and right bounds) followed by 4-short parts, 4-short rects and 2-short
 * cells, and the getters compute offsets into that layout. A sprite row has a 4-slot header
 * followed by one or two shorts per frame entry, depending on its size flag.
 */
package app.gfx;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.core.MediaResource;
import app.geom.Point;
import app.geom.Rect;

public final class SpriteData {
	/**
	 * Per sprite: [0] row length, [1] frame count, [2] size flag, [3] transform, then the frame
	 * entries.
	 */
	private short sprites[][];
	private int spriteCount;

	private short frames[][];
	private int frameCount;

	/**
	 * Per box: x, y, width, height, in the order getBoxX through getBoxHeight read them.
	 */
	private short boxes[][];
	private int boxCount;

	public SpriteData(MediaResource resource) {
		try {
			byte[] data = resource.getData();
			DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
			readData(reader);
			reader.close();
			reader = null;
			
		} catch (Exception ex) {
			// Errors are only printed; a parse that stops early leaves later tables null and their
			// counts 0, so getters on them throw.
			ex.printStackTrace();
		}
	}
	
	void readData(DataInputStream is)
			throws Exception {
		int signature = is.readInt();
		// 'S', 'p', 'r', 'X'
		if (signature != 1397772888) {
			throw new Exception("invalid SpriteX format\n");
		}

		byte version = is.readByte();

		// Only format version 33 is read; any other byte throws.
		if (version == 33) {
			readBody(is);
		} else {
			throw new Exception("version no matching\n");
		}
	}

	private void readBody(DataInputStream is)
			throws IOException,
			Exception {
		// This byte is read and ignored; every value that follows is read as an int.
		is.readByte(); // byte size
		// Boxes
		boxCount = is.readInt();
		boxes = new short[boxCount][4];
		for (int i = 0; i < boxCount; ++i) {
			boxes[i][0] = (short) is.readInt();
			boxes[i][1] = (short) is.readInt();
			boxes[i][2] = (short) is.readInt();
			boxes[i][3] = (short) is.readInt();
		}
		// Frames
		frameCount = is.readInt();
		frames = new short[frameCount][];

		for (int i = 0; i < frameCount; ++i) {
			int partCount = is.readInt();
			int rectCount = is.readInt();
			int cellCount = is.readInt();

			// Example: 2 parts, 1 rect and 3 cells give 8 + 8 + 4 + 6 = 26 shorts.
			int frameSize =
					8 +
					4 * partCount +
					4 * rectCount +
					2 * cellCount;
			// Part: 4, SubPart: 4, Cell: 2
			frames[i] = new short[frameSize];
			frames[i][0] = (short) frameSize;
			frames[i][1] = (short) partCount;
			frames[i][2] = (short) rectCount;
			frames[i][3] = (short) cellCount;

			frames[i][4] = (short) is.readInt();
			frames[i][5] = (short) is.readInt();
			frames[i][6] = (short) is.readInt();
			frames[i][7] = (short) is.readInt();

			int idx = 8;

			for (int j = 0; j < partCount; ++j) {
				frames[i][0 + idx] = (short) is.readInt();
				frames[i][1 + idx] = (short) is.readInt();
				frames[i][2 + idx] = (short) is.readInt();
				frames[i][3 + idx] = (short) is.readInt();
				idx += 4;
			}

			for (int j = 0; j < rectCount; ++j) {
				frames[i][0 + idx] = (short) is.readInt();
				frames[i][1 + idx] = (short) is.readInt();
				frames[i][2 + idx] = (short) is.readInt();
				frames[i][3 + idx] = (short) is.readInt();
				idx += 4;
			}

			for (int j = 0; j < cellCount; ++j) {
				frames[i][0 + idx] = (short) is.readInt();
				frames[i][1 + idx] = (short) is.readInt();
				idx += 2;
			}
		}

		// Sprites
		spriteCount = is.readInt();
		sprites = new short[spriteCount][];

		for (int i = 0; i < spriteCount; ++i) {
			int frameCount = is.readInt();
			byte sizeFlag = is.readByte();
			int frameSize = 4; // header: size, frame count, size flag, transform


			// Flag 1 stores two shorts per frame entry; any other flag stores one. Example: flag 1
			// with 3 frames gives 4 + 6 = 10 slots.
			if (sizeFlag == 1) {
				frameSize += frameCount * 2;
			} else {
				frameSize += frameCount;
			}

			sprites[i] = new short[frameSize];
			sprites[i][0] = (short) frameSize;
			sprites[i][1] = (short) frameCount;
			// The flag is stored as read, and isWide later tests for exactly 1.
			sprites[i][2] = sizeFlag;
			sprites[i][3] = (short) is.readInt();

			int idx = 4;

			if (sizeFlag == 1) {
				for (int j = 0; j < frameCount; ++j) {
					sprites[i][idx] = (short) is.readInt();
					sprites[i][idx + 1] = (short) is.readInt();
					idx += 2;
				}
			} else {
				for (int j = 0; j < frameCount; ++j) {
					sprites[i][idx] = (short) is.readInt();
					idx += 1;
				}
			}
		}
	}

	public int[] getSpriteTransforms() {
		int count = getSpriteCount();
		int[] transforms = new int[count];
		for (int i = 0; i < count; ++i) {
			transforms[i] = getSpriteTransform(i);
		}
		return transforms;
	}
	
	int getSpriteCount() {
		return spriteCount;
	}

	int getSpriteLength(int sprite) {
		return sprites[sprite][1];
	}

	int getSpriteTransform(int sprite) {
		return sprites[sprite][3];
	}

	boolean isWide(int sprite) {
		if (sprites[sprite][2] == 1) {
			return true;
		} else {
			return false;
		}
	}

	public int getSpriteFrame(int sprite, int index) {
		if (isWide(sprite) == true) {
			// Wide entries are pairs, so index 2 reads slot 4 + 4 = 8, the first short of the
			// third pair.
			return sprites[sprite][4 + index * 2];
		} else {
			return sprites[sprite][4 + index];
		}
	}

	public int getBoxX(int pos) {
		return boxes[pos][0];
	}

	public int getBoxY(int pos) {
		return boxes[pos][1];
	}

	public int getBoxWidth(int pos) {
		return boxes[pos][2];
	}

	public int getBoxHeight(int pos) {
		return boxes[pos][3];
	}

	int getPartCount(int frame) {
		return frames[frame][1];
	}

	int getPartBox(int frame, int part) {
		// Parts start at slot 8, and part << 2 is part * 4, so part 1's box index sits at 12,
		// followed by x offset, y offset and transform.
		return frames[frame][8 + (part << 2)];
	}

	int getPartOffsetX(int frame, int part) {
		return frames[frame][8 + (part << 2) + 1];
	}

	int getPartOffsetY(int frame, int part) {
		return frames[frame][8 + (part << 2) + 2];
	}

	int getPartTransform(int frame, int part) {
		return frames[frame][8 + (part << 2) + 3];
	}

	public Point getCell(int frame, int cell) {
		// Cells follow all parts and rects. Example: 2 parts, 1 rect, cell 1 gives 8 + 8 + 4 + 2 =
		// 22; an index past the row end returns null.
		int idx = 8 + (getPartCount(frame) << 2) + (getRectCount(frame) << 2) + (cell << 1);
		if (idx >= frames[frame].length) {
			return null;
		}
		return new Point(frames[frame][idx], frames[frame][idx + 1]);
	}

	int getRectCount(int frame) {
		return frames[frame][2];
	}

	/**
	 * Returns new Rect with the part boundaries.
	 */
	public Rect getRect(int frame, int part) {
		// Here part indexes the rect list that follows the parts; an index at or past the rect
		// count returns null before anything is read.
		int idx = 8 + (getPartCount(frame) << 2) + (part << 2);
		if (part >= getRectCount(frame)) {
			return null;
		}
		short x = frames[frame][idx];
		short y = frames[frame][idx + 1];
		short w = frames[frame][idx + 2];
		short h = frames[frame][idx + 3];
		return new Rect(x, y, w, h);
	}
	
	public void loadRect(Rect rect, int frame, int part) {
		rect.copyBoundsFrom(getRect(frame, part));
	}

	public int getY(int frame) {
		return frames[frame][4];
	}

	public int getBottom(int frame) {
		return frames[frame][5];
	}

	public int getX(int frame) {
		return frames[frame][6];
	}

	public int getRight(int frame) {
		return frames[frame][7];
	}

	public int getWidth(int frame) {
		// Example: x -10 and right 22 give a width of 32.
		return getRight(frame) - getX(frame);
	}

	public int getHeight(int frame) {
		return getBottom(frame) - getY(frame);
	}
	
	public Rect getBounds(int frame) {
		int x = getX(frame);
		int y = getY(frame);
		int width = getWidth(frame);
		int height = getHeight(frame);
		return new Rect(x, y, width, height);
	}
	
	public void loadBounds(Rect rect, int frame) {
		rect.copyBoundsFrom(getBounds(frame));
	}
	
}
