/*
 * Wraps raw resource bytes with a type code and turns them into images or sound players. Image
 * decoding reads a type 5 resource as an XdfArchive container of one or several frames and treats
 * any other type as a single image, optionally applying palette bytes from a second resource.
 * Frames become AlphaImage or lcdui Image objects in an ImageSet. Each method prints a caught
 * exception and returns null instead of throwing.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import app.gfx.AlphaImage;
import app.gfx.ImageSet;

public class MediaResource {
	private byte[] data;
	private byte type;

	MediaResource(final byte[] rData, final byte type)
			throws Exception {
		data = rData;
		this.type = type;
	}

	public ImageSet decodeImages() {
		return decodeFramesWith(null, false);
	}

	public ImageSet decodeFrames(boolean optimized) {
		return decodeFramesWith(null, optimized);
	}

	public ImageSet decodeFramesWith(MediaResource paletteRes, boolean optimized) {
		ImageSet imageSet = null;

		try {
			final boolean multiImage;
			final byte[][] frames;

			// Type 5 data starts with a header: a string and a short that are skipped here, then a
			// flag choosing a frame list or a single image.
			if (type == 5) {
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(data));

				dis.readUTF();
				dis.readShort();
				multiImage = dis.readBoolean();

				byte[] sharedPaletteData = null;
				if (paletteRes != null) {
					sharedPaletteData = paletteRes.getData();
				}

				if (multiImage) {
					frames = XdfArchive.readFrames(dis,
							sharedPaletteData);
				} else {
					frames = new byte[1][];
					frames[0] = XdfArchive.readPng(dis, sharedPaletteData);
				}

				dis.close();
				dis = null;
			} else {
				multiImage = false;
				if (paletteRes != null) {
					XdfArchive.replacePalette(data, paletteRes.getData());
				}
				frames = new byte[1][];
				frames[0] = data;
			}

			final int frameCount = frames.length;
			// optimized selects AlphaImage decoding; otherwise lcdui creates each image, and both
			// paths keep the multi-image flag in the ImageSet.
			if (optimized) {
				final AlphaImage[] images = new AlphaImage[frameCount];
				for (int i = 0; i < frameCount; i++) {
					images[i] = AlphaImage.fromBytes(frames[i], 0,
							frames[i].length);
				}

				imageSet = new ImageSet(images, multiImage);
			} else {
				final Image[] images = new Image[frameCount];
				for (int i = 0; i < frameCount; i++) {
					images[i] = Image.createImage(frames[i], 0,
							frames[i].length);
				}

				imageSet = new ImageSet(images, multiImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imageSet;
	}

	public Player createWavPlayer() {
		Player sound = null;

		try {
			DataInputStream dis = new DataInputStream(
					new ByteArrayInputStream(data));

			// The whole byte array is handed to the player with a fixed WAV content type.
			sound = Manager.createPlayer(dis, "audio/x-wav");

			dis.close();
			dis = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sound;
	}

	public Player createMidiPlayer() {
		Player sound = null;

		try {
			DataInputStream dis = new DataInputStream(
					new ByteArrayInputStream(data));

			sound = Manager.createPlayer(dis, "audio/midi");

			dis.close();
			dis = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sound;
	}

	public InputStream openStream() {
		InputStream stream = null;
		try {
			stream = new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stream;
	}

	public byte[] getData() {
		return data;
	}
}
