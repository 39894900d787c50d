package app.gfx;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.core.MediaResource;
import app.geom.Point;
import app.geom.Rect;

public final class SpriteData {
	private short sprites[][];
	private int SpriteCount;

	private short frames[][];
	private int FrameCount;

	private short boxes[][];
	private int BoxCount;

	public SpriteData(MediaResource resource) {
		try {
			byte[] data = resource.getData();
			DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
			readData(reader);
			reader.close();
			reader = null;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	void readData(DataInputStream is)
			throws Exception {
		int Signature = is.readInt();
		// 'S', 'p', 'r', 'X'
		if (Signature != 1397772888) {
			throw new Exception("invalid SpriteX format\n");
		}

		byte Version = is.readByte();

		if (Version == 33) {
			readBody(is);
		} else {
			throw new Exception("version no matching\n");
		}
	}

	private void readBody(DataInputStream is)
			throws IOException,
			Exception {
		is.readByte(); // byte size
		// Boxes
		BoxCount = is.readInt();
		boxes = new short[BoxCount][4];
		for (int i = 0; i < BoxCount; ++i) {
			boxes[i][0] = (short) is.readInt();
			boxes[i][1] = (short) is.readInt();
			boxes[i][2] = (short) is.readInt();
			boxes[i][3] = (short) is.readInt();
		}
		// Frames
		FrameCount = is.readInt();
		frames = new short[FrameCount][];

		for (int i = 0; i < FrameCount; ++i) {
			int PartCount = is.readInt();
			int SubPartCount = is.readInt();
			int CellCount = is.readInt();

			int iFrameSize =
					8 +
					4 * PartCount +
					4 * SubPartCount +
					2 * CellCount;
			// Part: 4, SubPart: 4, Cell: 2
			frames[i] = new short[iFrameSize];
			frames[i][0] = (short) iFrameSize;
			frames[i][1] = (short) PartCount;
			frames[i][2] = (short) SubPartCount;
			frames[i][3] = (short) CellCount;

			frames[i][4] = (short) is.readInt();
			frames[i][5] = (short) is.readInt();
			frames[i][6] = (short) is.readInt();
			frames[i][7] = (short) is.readInt();

			int idx = 8;

			for (int j = 0; j < PartCount; ++j) {
				frames[i][0 + idx] = (short) is.readInt();
				frames[i][1 + idx] = (short) is.readInt();
				frames[i][2 + idx] = (short) is.readInt();
				frames[i][3 + idx] = (short) is.readInt();
				idx += 4;
			}

			for (int j = 0; j < SubPartCount; ++j) {
				frames[i][0 + idx] = (short) is.readInt();
				frames[i][1 + idx] = (short) is.readInt();
				frames[i][2 + idx] = (short) is.readInt();
				frames[i][3 + idx] = (short) is.readInt();
				idx += 4;
			}

			for (int j = 0; j < CellCount; ++j) {
				frames[i][0 + idx] = (short) is.readInt();
				frames[i][1 + idx] = (short) is.readInt();
				idx += 2;
			}
		}

		// Sprites
		SpriteCount = is.readInt();
		sprites = new short[SpriteCount][];

		for (int i = 0; i < SpriteCount; ++i) {
			int FrameCount = is.readInt();
			byte cSizeFlag = is.readByte();
			int iFrameSize = 4; // header: size, frame count, size flag, id


			if (cSizeFlag == 1) {
				iFrameSize += FrameCount * 2;
			} else {
				iFrameSize += FrameCount;
			}

			sprites[i] = new short[iFrameSize];
			sprites[i][0] = (short) iFrameSize;
			sprites[i][1] = (short) FrameCount;
			sprites[i][2] = cSizeFlag;
			sprites[i][3] = (short) is.readInt();

			int idx = 4;

			if (cSizeFlag == 1) {
				for (int j = 0; j < FrameCount; ++j) {
					sprites[i][idx] = (short) is.readInt();
					sprites[i][idx + 1] = (short) is.readInt();
					idx += 2;
				}
			} else {
				for (int j = 0; j < FrameCount; ++j) {
					sprites[i][idx] = (short) is.readInt();
					idx += 1;
				}
			}
		}
	}

	public int[] getSpriteIds() {
		int count = getSpriteCount();
		int[] ids = new int[count];
		for (int i = 0; i < count; ++i) {
			ids[i] = getSpriteId(i);
		}
		return ids;
	}
	
	int getSpriteCount() {
		return SpriteCount;
	}

	int getSpriteWidth(int sprite) {
		return sprites[sprite][1];
	}

	int getSpriteId(int sprite) {
		return sprites[sprite][3];
	}

	boolean isWide(int sprite) {
		if (sprites[sprite][2] == 1) {
			return true;
		} else {
			return false;
		}
	}

	public int getSpriteValue(int sprite, int index) {
		if (isWide(sprite) == true) {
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

	int getPartX(int frame, int part) {
		return frames[frame][8 + (part << 2)];
	}

	int getPartY(int frame, int part) {
		return frames[frame][8 + (part << 2) + 1];
	}

	int getPartWidth(int frame, int part) {
		return frames[frame][8 + (part << 2) + 2];
	}

	int getPartHeight(int frame, int part) {
		return frames[frame][8 + (part << 2) + 3];
	}

	public Point getCell(int frame, int cell) {
		int idx = 8 + (getPartCount(frame) << 2) + (getPartKind(frame) << 2) + (cell << 1);
		if (idx >= frames[frame].length) {
			return null;
		}
		return new Point(frames[frame][idx], frames[frame][idx + 1]);
	}

	int getPartKind(int frame) {
		return frames[frame][2];
	}

	/**
	 * Returns new Rect with the part boundaries.
	 */
	public Rect getRect(int frame, int part) {
		int idx = 8 + (getPartCount(frame) << 2) + (part << 2);
		if (part >= getPartKind(frame)) {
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
