/*
 * Loads named media resources, either from one packed archive opened through
 * BaseCanvas.openResource or as separate classpath files under a base path. Archive mode is chosen
 * only when setForceXdf(true) was called before construction, because the public constructor
 * always passes false; the base path then gets an .xdf suffix. In archive mode each load reopens
 * the file, parses or reuses a table of name hashes, offsets and types, skips forward to the
 * wanted entries and rebuilds full WAV, MIDI or PNG bytes from their stripped stored forms. Errors
 * are printed and the load returns null.
 */
package app.core;

import app.graphics.BaseCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XdfArchive {
	private short entryCount;
	private boolean convertNames;
	/**
	 * Parallel arrays indexed by table position; hashes must be ascending for the binary search in
	 * indexOf, and offsets[i] - offsets[0] is the distance from the first entry's data to entry i.
	 */
	private int[] hashes;
	private int[] offsets;
	private byte[] types;
	/**
	 * Set after the first successful header read; later opens skip the table by offsets[0] bytes
	 * instead of parsing it again.
	 */
	private boolean headerRead;
	private DataInputStream stream;
	private boolean xdfSuffix;
	private String basePath;
	/**
	 * Read only in the constructor, so it affects only archives built after it is set.
	 */
	private static boolean forceXdf;
	private static final byte[] PNG_SIGNATURE = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
	private static final byte[] IEND_CHUNK = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
	private static final byte[] IHDR_TYPE = "IHDR".getBytes();
	private static final byte[] PLTE_TYPE = "PLTE".getBytes();
	private static final byte[] TRNS_TYPE = "tRNS".getBytes();
	private static final byte[] IDAT_TYPE = "IDAT".getBytes();
	private static final byte[] IEND_TYPE = "IEND".getBytes();
	private static final byte[] RIFF_TAG = new byte[]{82, 73, 70, 70};
	private static final byte[] WAVE_TAG = new byte[]{87, 65, 86, 69};
	private static final byte[] FMT_TAG = new byte[]{102, 109, 116, 32};
	private static final byte[] MTHD_TAG = new byte[]{77, 84, 104, 100};
	private static final byte[] MTHD_LENGTH = new byte[]{0, 0, 0, 6};

	public XdfArchive(String filename) {
		this(filename, false);
	}

	/**
	 * Example: with forceXdf set, new XdfArchive("data") reads from "data.xdf"; otherwise basePath
	 * stays "data" and serves as a directory prefix.
	 */
	private XdfArchive(String filename, boolean xdf) {
		if(forceXdf) {
			xdf = true;
		}

		String ext = "";
		if(xdf) {
			ext = ".xdf";
		}

		this.basePath = filename + ext;
		this.xdfSuffix = xdf;
	}

	/**
	 * Returns null if the name's hash is absent, the header is invalid or a read fails; the
	 * exception is printed, not rethrown. When the header asks for it, names are mapped to .mpf
	 * before hashing, so callers can keep asking for .png names.
	 */
	public MediaResource loadEntry(String entryName) {
		MediaResource data = null;

		try {
			if(this.isXdfFormat()) {
				if(this.openStream()) {
					if(this.convertNames) {
						entryName = toMpfName(entryName);
					}

					data = this.readEntry(entryName);
				}

				this.closeStream();
			} else {
				entryName = this.resolvePath(entryName);
				data = this.loadResource(entryName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Result slots follow the order of entryNames; in archive mode a name missing from the table
	 * leaves its slot null, while in file mode one failing resource makes the whole call return
	 * null.
	 */
	public MediaResource[] loadEntries(String[] entryNames) {
		MediaResource[] data = null;

		try {
			if(this.isXdfFormat()) {
				if(this.openStream()) {
					if(this.convertNames) {
						entryNames = toMpfNames(entryNames);
					}

					data = this.readEntries(entryNames);
				}

				this.closeStream();
			} else {
				int count = entryNames.length;
				String[] resNames = new String[count];

				for(int i = 0; i < count; ++i) {
					resNames[i] = this.resolvePath(entryNames[i]);
				}

				data = this.loadResources(resNames);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Walks chunks from just past the 8-byte signature and returns the offset of the PLTE length
	 * field, or -1 once IEND is reached. Each step adds 4 length bytes, 4 type bytes, the data and
	 * 4 CRC bytes: an IHDR at 8 with length 13 puts the next chunk at 33. Data without an IEND
	 * chunk runs the walk off the array, which throws.
	 */
	static int findPaletteOffset(byte[] pngData) {
		byte[] chunkType = new byte[4];
		int offset = 8;

		while(true) {
			System.arraycopy(pngData, offset + 4, chunkType, 0, chunkType.length);
			if(GameUtils.bytesEqual(chunkType, PLTE_TYPE)) {
				return offset;
			}

			if(GameUtils.bytesEqual(chunkType, IEND_TYPE)) {
				break;
			}

			int length = readInt(pngData, offset);
			offset += 8 + length + 4;
		}

		return -1;
	}

	/**
	 * The replacement is copied from the chunk's length field onward, so it must be a whole chunk
	 * with length, type, data and CRC; an image without PLTE is left unchanged.
	 */
	static void replacePalette(byte[] pngData, byte[] modifiedPalette) {
		int offset = findPaletteOffset(pngData);
		if(offset != -1) {
			System.arraycopy(modifiedPalette, 0, pngData, offset, modifiedPalette.length);
		}

	}

	/**
	 * Stored form: total size, IDAT count, a flag byte (bit 0 palette, bit 1 tRNS), the IHDR data
	 * plus CRC, then each present chunk as length, data and CRC; signature, chunk types and IEND
	 * are written back here. The size must equal the rebuilt total: with no palette or tRNS and
	 * one 100-byte IDAT it is 8 + 25 + 112 + 12 = 157.
	 */
	static byte[] readPng(DataInputStream dis, byte[] modifiedPalette) throws IOException {
		byte[] imageData = new byte[dis.readInt()];
		short nIdats = dis.readShort();
		byte pngFlags = dis.readByte();
		boolean hasPaletteFlag = (pngFlags & 1) != 0;
		boolean hasTrnsFlag = (pngFlags & 2) != 0;
		int offset = 0;
		byte[] signature = PNG_SIGNATURE;
		writeBytes(imageData, offset, signature);
		offset += signature.length;
		int ihdrLen = 13;
		writeInt(imageData, offset, ihdrLen);
		offset += 4;
		writeBytes(imageData, offset, IHDR_TYPE);
		offset += 4;
		dis.readFully(imageData, offset, ihdrLen + 4);
		offset += ihdrLen + 4;
		int chunkLen;
		if(hasPaletteFlag) {
			int paletteStart = offset;
			chunkLen = dis.readInt();
			writeInt(imageData, offset, chunkLen);
			offset += 4;
			writeBytes(imageData, offset, PLTE_TYPE);
			offset += 4;
			dis.readFully(imageData, offset, chunkLen + 4);
			offset += chunkLen + 4;
			// Overwrites the chunk just read starting at its length field, so the replacement must
			// be a full chunk no longer than the space it is copied into.
			if(modifiedPalette != null) {
				System.arraycopy(modifiedPalette, 0, imageData, paletteStart, modifiedPalette.length);
			}
		}

		if(hasTrnsFlag) {
			chunkLen = dis.readInt();
			writeInt(imageData, offset, chunkLen);
			offset += 4;
			writeBytes(imageData, offset, TRNS_TYPE);
			offset += 4;
			dis.readFully(imageData, offset, chunkLen + 4);
			offset += chunkLen + 4;
		}

		for(int i = 0; i < nIdats; ++i) {
			chunkLen = dis.readInt();
			writeInt(imageData, offset, chunkLen);
			offset += 4;
			writeBytes(imageData, offset, IDAT_TYPE);
			offset += 4;
			dis.readFully(imageData, offset, chunkLen + 4);
			offset += chunkLen + 4;
		}

		writeBytes(imageData, offset, IEND_CHUNK);
		return imageData;
	}

	/**
	 * Reads PNG frames that share one header: the IHDR fields after width and height, the flag
	 * byte and any PLTE and tRNS chunks are stored once, then readFrame supplies each frame's
	 * size, CRC and IDAT data. With zero frames nothing more is read and an empty array is
	 * returned.
	 */
	static byte[][] readFrames(DataInputStream dis, byte[] modifiedPalette) throws IOException {
		short nFrames = dis.readShort();
		byte[][] frameBuffers = new byte[nFrames][];
		byte[] iHDRChunk = null;
		byte[] pLTEChunk = null;
		byte[] tRNSChunk = null;
		byte[] chunk;
		int chunkLen;
		byte pngFlags;
		boolean hasPaletteFlag;
		boolean hasTrnsFlag;
		if(nFrames > 0) {
			if(iHDRChunk == null) {
				chunkLen = 13;
				chunk = new byte[8 + chunkLen + 4];
				writeInt(chunk, 0, chunkLen);
				writeBytes(chunk, 4, IHDR_TYPE);
				// Bytes 16 to 20 hold the IHDR fields that follow width and height; width, height
				// and CRC are filled per frame in readFrame.
				dis.read(chunk, 16, 5);
				iHDRChunk = chunk;
			}

			pngFlags = dis.readByte();
			hasPaletteFlag = (pngFlags & 1) != 0;
			hasTrnsFlag = (pngFlags & 2) != 0;
			if(hasPaletteFlag) {
				chunkLen = dis.readInt();
				chunk = new byte[4 + chunkLen + 4 + 4];
				writeInt(chunk, 0, chunkLen);
				writeBytes(chunk, 4, PLTE_TYPE);
				dis.read(chunk, 8, chunkLen + 4);
				// The stored palette is still read even when a replacement is used, which keeps
				// the stream aligned for the next fields.
				pLTEChunk = modifiedPalette != null?modifiedPalette:chunk;
			}

			if(hasTrnsFlag) {
				chunkLen = dis.readInt();
				chunk = new byte[4 + chunkLen + 4 + 4];
				writeInt(chunk, 0, chunkLen);
				writeBytes(chunk, 4, TRNS_TYPE);
				dis.read(chunk, 8, chunkLen + 4);
				tRNSChunk = chunk;
			}
		}

		int frame = 0;

		while(frame < nFrames) {
			frameBuffers[frame] = readFrame(dis, iHDRChunk, pLTEChunk, tRNSChunk);
			++frame;
		}

		return frameBuffers;
	}

	/**
	 * The shared iHDRChunk is rewritten with this frame's size and CRC and then copied, so each
	 * frame keeps its own values although the array is reused. Unlike readPng, the IDAT count
	 * comes after the header fields.
	 */
	private static byte[] readFrame(DataInputStream dis, byte[] iHDRChunk, byte[] pLTEChunk, byte[] tRNSChunk) throws IOException {
		int offset = 0;
		byte[] imageData = new byte[dis.readInt()];
		byte[] signature = PNG_SIGNATURE;
		writeBytes(imageData, offset, signature);
		offset += signature.length;
		int chunkLen;
		if(iHDRChunk != null) {
			// width and height are packed into one int as two 16-bit values
			int packedSize = dis.readInt();
			// For example 0x00400020 gives width 64 and height 32.
			int width = packedSize >>> 16;
			int height = packedSize & 0xffff;
			writeInt(iHDRChunk, 8, width);
			writeInt(iHDRChunk, 12, height);
			// The last 4 bytes of the 25-byte chunk are its CRC, which is stored per frame because
			// it covers width and height.
			dis.readFully(iHDRChunk, iHDRChunk.length - 4, 4);
			writeBytes(imageData, offset, iHDRChunk);
			offset += iHDRChunk.length;
		}

		if(pLTEChunk != null) {
			writeBytes(imageData, offset, pLTEChunk);
			offset += pLTEChunk.length;
		}

		if(tRNSChunk != null) {
			writeBytes(imageData, offset, tRNSChunk);
			offset += tRNSChunk.length;
		}

		short nIdats = dis.readShort();

		for(int i = 0; i < nIdats; ++i) {
			chunkLen = dis.readInt();
			writeInt(imageData, offset, chunkLen);
			offset += 4;
			writeBytes(imageData, offset, IDAT_TYPE);
			offset += 4;
			dis.readFully(imageData, offset, chunkLen + 4);
			offset += chunkLen + 4;
		}

		writeBytes(imageData, offset, IEND_CHUNK);
		return imageData;
	}

	/**
	 * The stored entry omits the first 16 bytes; dataLen is the rebuilt length, so 1000 gives a
	 * RIFF size field of 992 and 984 bytes read into offset 16.
	 */
	private static byte[] readWav(DataInputStream dis) throws IOException {
		int dataLen = dis.readInt();
		byte[] waveData = new byte[dataLen];
		writeBytes(waveData, 0, RIFF_TAG);
		writeInt(waveData, 4, dataLen - 8);
		writeBytes(waveData, 8, WAVE_TAG);
		writeBytes(waveData, 12, FMT_TAG);
		dis.readFully(waveData, 16, dataLen - 16);
		return waveData;
	}

	/**
	 * Only the 8-byte header tag and length are omitted; dataLen counts them, so dataLen - 8 bytes
	 * follow in the stream.
	 */
	private static byte[] readMidi(DataInputStream dis) throws IOException {
		int dataLen = dis.readInt();
		byte[] midiData = new byte[dataLen];
		writeBytes(midiData, 0, MTHD_TAG);
		writeBytes(midiData, 4, MTHD_LENGTH);
		dis.readFully(midiData, 8, dataLen - 8);
		return midiData;
	}

	private static byte[] readRaw(DataInputStream dis) throws IOException {
		byte[] byteBuffer = new byte[dis.readInt()];
		dis.readFully(byteBuffer);
		return byteBuffer;
	}

	/**
	 * Big-endian, matching DataInputStream.readInt and the PNG chunk layout.
	 */
	private static void writeInt(byte[] buffer, int offset, int i32) {
		buffer[offset] = (byte)(i32 >>> 24 & 255);
		buffer[offset + 1] = (byte)(i32 >>> 16 & 255);
		buffer[offset + 2] = (byte)(i32 >>> 8 & 255);
		buffer[offset + 3] = (byte)(i32 & 255);
	}

	/**
	 * Masks each byte with 255 so negative bytes don't sign-extend; bytes 0, 0, 1, 0 give 256.
	 */
	private static int readInt(byte[] buffer, int offset) {
		return (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8 | buffer[offset + 3] & 255;
	}

	private static void writeBytes(byte[] buffer, int offset, byte[] bytes) {
		System.arraycopy(bytes, 0, buffer, offset, bytes.length);
	}

	private boolean isXdfFormat() {
		return this.xdfSuffix;
	}

	/**
	 * The first call parses the table and leaves the stream just after it; later calls skip
	 * offsets[0] bytes from the file start, which reaches the same place only when the first
	 * entry's data begins where the table ends, as skipBytes measures from offsets[0].
	 */
	private boolean openStream() throws Exception {
		InputStream is = BaseCanvas.openResource(this.basePath);
		this.stream = new DataInputStream(is);
		if(!this.headerRead) {
			this.headerRead = this.readHeader();
			return this.headerRead;
		} else {
			this.stream.skip(this.offsets[0]);
			return true;
		}
	}

	private void closeStream() throws Exception {
		if(this.stream != null) {
			this.stream.close();
			this.stream = null;
		}

	}

	/**
	 * A tag other than XDF or a version other than 336 throws, leaving headerRead false so the
	 * next load parses again.
	 */
	private boolean readHeader() throws Exception {
		DataInputStream dis = this.stream;
		String tag = dis.readUTF();
		if(!tag.equals("XDF")) {
			throw new Exception("Invalid XDF format: " + tag);
		} else {
			int version = dis.readShort();
			if(version != 336) {
				throw new Exception("Invalid XDF version: " + version);
			} else {
				this.entryCount = dis.readShort();
				this.convertNames = dis.readBoolean();
				// Four header bytes are read and not kept, only to reach the entry table.
				dis.readInt();
				this.hashes = new int[this.entryCount];
				this.offsets = new int[this.entryCount];
				this.types = new byte[this.entryCount];

				// entry table: name hash, data offset and type for each entry
				for(int i = 0; i < this.entryCount; ++i) {
					this.hashes[i] = dis.readInt();
					this.offsets[i] = dis.readInt();
					this.types[i] = dis.readByte();
				}

				return true;
			}
		}
	}

	/**
	 * The stream starts at the first entry's data, so skipping from table index 0 reaches the
	 * wanted entry.
	 */
	private MediaResource readEntry(String entryName) throws Exception {
		MediaResource resource = null;
		int entryHash = hashOf(entryName);
		int entryIndex = this.indexOf(entryHash);
		if(entryIndex != -1) {
			this.skipBytes(0, entryIndex);
			byte[] data = this.readEntryData(entryIndex);
			resource = new MediaResource(data, this.types[entryIndex]);
		}

		return resource;
	}

	private MediaResource[] readEntries(String[] entryNames) throws Exception {
		int nEntries = entryNames.length;
		MediaResource[] resources = new MediaResource[nEntries];
		// Each row pairs the caller's position (column 0) with the table index (column 1, -1 when
		// absent).
		int[][] entries = new int[nEntries][2];

		for(int entryIndex = 0; entryIndex < nEntries; ++entryIndex) {
			int filenameHash = hashOf(entryNames[entryIndex]);
			entries[entryIndex][1] = this.indexOf(filenameHash);
			entries[entryIndex][0] = entryIndex;
		}

		// Rows are ordered on the table index so entries are visited in file order, since the
		// stream is only ever skipped forward.
		GameUtils.sortRowsByColumn(entries, 1, true);

		for(int i = 0; i < nEntries; ++i) {
			if(entries[i][1] != -1) {
				// After entry k is read the stream sits at entry k + 1, so the skip starts there:
				// for indices 2 then 5 it skips offsets[2] - offsets[0], reads, then skips
				// offsets[5] - offsets[3]. A preceding absent row has index -1, giving 0 like the
				// first row.
				int previousIndex = i == 0?0:entries[i - 1][1] + 1;
				int entryIndex = entries[i][1];
				this.skipBytes(previousIndex, entryIndex);
				byte[] data = this.readEntryData(entryIndex);
				MediaResource resource = new MediaResource(data, this.types[entryIndex]);
				resources[entries[i][0]] = resource;
			}
		}

		return resources;
	}

	private static int hashOf(String text) {
		return text.hashCode();
	}

	/**
	 * Callers treat -1 as not found.
	 */
	private int indexOf(int hash) {
		return GameUtils.binarySearch(this.hashes, hash);
	}

	/**
	 * Negative indices count as 0, and nothing is skipped unless lastIndex comes after firstIndex.
	 */
	private void skipBytes(int firstIndex, int lastIndex) throws IOException {
		if(firstIndex < 0) {
			firstIndex = 0;
		}

		if(lastIndex < 0) {
			lastIndex = 0;
		}

		if(lastIndex > firstIndex) {
			int nBytes = this.offsets[lastIndex] - this.offsets[firstIndex];
			this.stream.skip(nBytes);
		}

	}

	/**
	 * Codes 1, 2 and 3 match the WAV, MIDI and PNG codes of typeFromExtension; every other code
	 * returns the stored bytes. PNG entries are rebuilt without a palette replacement.
	 */
	private byte[] readEntryData(int entryIndex) throws IOException {
		byte[] data = null;
		if(entryIndex >= 0) {
			DataInputStream stream = this.stream;
			switch(this.types[entryIndex]) {
			case 1:
				data = readWav(stream);
				break;
			case 2:
				data = readMidi(stream);
				break;
			case 3:
				data = readPng(stream, null);
				break;
			default:
				data = readRaw(stream);
			}
		}

		return data;
	}

	/**
	 * Class.getResourceAsStream resolves a path starting with '/' from the classpath root and any
	 * other path relative to the java.lang package; the bytes are returned unchanged and tagged
	 * with the extension's type.
	 */
	private MediaResource loadResource(String resName) throws Exception {
		Object obj = new Object();
		InputStream is = obj.getClass().getResourceAsStream(resName);
		DataInputStream dis = new DataInputStream(is);
		byte resType = typeFromExtension(resName);
		byte[] resData = this.readAll(dis, resType);
		dis.close();
		return new MediaResource(resData, resType);
	}

	private byte[] readAll(DataInputStream dis, byte resType) throws IOException {
		ByteArrayOutputStream resData = new ByteArrayOutputStream();
		for (int b = dis.read(); b >= 0; b = dis.read()) {
			resData.write(b);
		}
		return resData.toByteArray();
	}

	private MediaResource[] loadResources(String[] resNames) throws Exception {
		int nResources = resNames.length;
		MediaResource[] resources = new MediaResource[nResources];

		for(int i = 0; i < nResources; ++i) {
			resources[i] = this.loadResource(resNames[i]);
		}

		return resources;
	}

	/**
	 * With basePath "res", both "a.png" and "/a.png" become "res/a.png"; an empty name throws on
	 * charAt.
	 */
	private String resolvePath(String resName) {
		StringBuffer sb = new StringBuffer(this.basePath);
		if(resName.charAt(0) != '/') {
			sb.append('/');
		}

		sb.append(resName);
		return sb.toString();
	}

	/**
	 * Cuts at the first ".png" anywhere in the name, not only at its end: "hero.png" becomes
	 * "hero.mpf" and "a.png.bak" becomes "a.mpf"; other names are unchanged.
	 */
	private static String toMpfName(String entryName) {
		String mpfName = entryName;
		int dotPos = entryName.indexOf(".png");
		if(dotPos != -1) {
			entryName = entryName.substring(0, dotPos);
			mpfName = entryName + ".mpf";
		}

		return mpfName;
	}

	private static String[] toMpfNames(String[] entryNames) {
		int nEntries = entryNames.length;
		String[] mpfNames = new String[nEntries];

		for(int i = 0; i < nEntries; ++i) {
			mpfNames[i] = toMpfName(entryNames[i]);
		}

		return mpfNames;
	}

	/**
	 * Unknown extensions give 0; in archive mode readEntryData treats 0, like any code above 3, as
	 * raw bytes.
	 */
	private static byte typeFromExtension(String resName) {
		byte resType = 0;
		if(resName.endsWith(".wav")) {
			resType = 1;
		} else if(resName.endsWith(".mid")) {
			resType = 2;
		} else if(resName.endsWith(".png")) {
			resType = 3;
		} else if(resName.endsWith(".xdf")) {
			resType = 80;
		} else if(resName.endsWith(".lst")) {
			resType = 81;
		} else if(resName.endsWith(".mpf")) {
			resType = 5;
		}

		return resType;
	}

	/**
	 * Must be called before construction; existing instances keep their mode.
	 */
	public static void setForceXdf(boolean force) {
		forceXdf = force;
	}

}
