/*
 * Static helpers for a MIDP game: digit splitting, random integers from one shared Random,
 * rectangle overlap, anchor alignment with lcdui Graphics flags, single-record RecordStore
 * persistence, row sorting, binary search and Vector boxing. Apart from the Random, the helpers
 * keep no state. toDigits sizes its array with countDigits, and writeDigits and toDigitsPadded
 * build on toDigits.
 */
package app.core;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public abstract class GameUtils {
	private static Random random = new Random();

	private GameUtils() {
	};

	/**
	 * Converts a number to an array of digits. The digit with the index 0 is
	 * the least significant digit (i.e., the last digit of the number).
	 * 
	 * @param value
	 *            the value to convert to an array of digits
	 * @return an array of digits
	 */
	public static int[] toDigits(int value) {
		if (value < 0) {
			value = -value;
		}

		// Sizing from countDigits matches the loop below, which always writes at least one digit,
		// so zero yields {0}.
		final int[] digits = new int[countDigits(value)];
		int i = 0;
		digits[i++] = value % 10;
		while ((value = value / 10) > 0) {
			digits[i++] = value % 10;
		}

		return digits;
	}

	public static int[] toDigitsPadded(int value, int length) {
		final int[] digits = new int[length];
		writeDigits(value, digits);
		return digits;
	}

	/**
	 * Copies the least significant digits first and zero-fills the high end; a number longer than
	 * the array loses its top digits, so 12345 into 3 slots gives {5, 4, 3}.
	 */
	public static void writeDigits(int value, int[] digits) {
		final int[] sourceDigits = toDigits(value);
		final int length = digits.length;
		for (int i = 0; i < length; i++) {
			if (i < sourceDigits.length) {
				digits[i] = sourceDigits[i];
			} else {
				digits[i] = 0;
			}
		}
	}

	public static int countDigits(int value) {
		if (value < 0) {
			value = -value;
		}

		int digitCount = 1;
		while ((value /= 10) > 0) {
			digitCount++;
		}

		return digitCount;
	}

	public static int randomPositive() {
		// Shifting left and then unsigned right clears the sign bit, giving 0 to
		// Integer.MAX_VALUE; for -1 this yields 0x7FFFFFFF.
		return (random.nextInt() << 1) >>> 1;
	}

	/**
	 * upperBound must be positive; zero makes the modulo throw ArithmeticException.
	 */
	public static int randomBelow(int upperBound) {
		return randomPositive() % upperBound;
	}

	public static int randomRange(int lowerBound, int upperBound) {
		// The result lies from lowerBound inclusive to upperBound exclusive, so randomRange(5, 8)
		// yields 5, 6 or 7.
		return (randomPositive() % (upperBound - lowerBound)) + lowerBound;
	}

	public static boolean rectsIntersect(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		// The comparisons are inclusive, so rectangles that only share an edge count as
		// intersecting, e.g. x1=0, w1=10 and x2=10.
		return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
	}

	public static void fillInts(int[] array, int value) {
		for (int i = array.length - 1; i >= 0; i--) {
			array[i] = value;
		}
	}

	public static void fillObjects(Object[] array, Object value) {
		for (int i = array.length - 1; i >= 0; i--) {
			array[i] = value;
		}
	}

	/**
	 * Uses only record ID 1 and creates the store if absent; returns null when the store is empty
	 * or any exception is caught.
	 */
	public static byte[] loadRecord(String recordName) {
		byte[] data = null;
		try {
			RecordStore recordStore = RecordStore.openRecordStore(
					recordName, true);
			if (recordStore.getNumRecords() > 0) {
				data = recordStore.getRecord(1);
			}

			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	public static void saveRecord(String recordName, byte[] data) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(
					recordName, true);
			// Overwrites record 1 when present, otherwise adds the first record, keeping one
			// record per store name.
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, data, 0, data.length);
			} else {
				recordStore.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static int span(int size, int gap, int count) {
		// Length of count items separated by gaps, with no trailing gap: size 10, gap 2 and count
		// 3 give 34.
		return (size + gap) * count - gap;
	}

	public static int alignX(int x, int width, int anchor) {
		int newX = x;
		// Returns the left edge for an anchor point; LEFT or no horizontal flag leaves x, and
		// HCENTER with width 40 at x 100 gives 80.
		if ((anchor & Graphics.LEFT) == 0) {
			if ((anchor & Graphics.HCENTER) != 0) {
				newX = x - (width >> 1);
			} else if ((anchor & Graphics.RIGHT) != 0) {
				newX = x - width;
			}
		}

		return newX;
	}

	public static int alignY(int y, int height, int anchor, Font font) {
		int newY = y;
		if ((anchor & Graphics.TOP) == 0) {
			if ((anchor & Graphics.VCENTER) != 0) {
				newY = y - (height >> 1);
			} else if ((anchor & Graphics.BOTTOM) != 0) {
				newY = y - height;
			} else if ((anchor & Graphics.BASELINE) != 0) {
				// Moves up by the height minus the font's descent so the baseline lands on y; font
				// is read only in this case.
				newY = y - (height - (font.getHeight() - font
						.getBaselinePosition()));
			}
		}

		return newY;
	}

	public static boolean sortRowsByColumn(int[][] rows, int colNumber,
			boolean ascending) {
		if (rows == null) {
			return false;
		}

		// The row length comes from rows[0], so at least one row is required and every row must be
		// at least that long.
		final int rowLength = rows[0].length;
		if (colNumber < 0 || colNumber > rowLength - 1) {
			return false;
		}

		// selection sort
		final int[] buffer = new int[rowLength];
		for (int i = 0; i < rows.length - 1; i++) {
			int index = i;

			for (int j = i + 1; j < rows.length; j++) {
				if (ascending) {
					if (rows[index][colNumber] > rows[j][colNumber]) {
						index = j;
					}
				} else {
					if (rows[index][colNumber] < rows[j][colNumber]) {
						index = j;
					}
				}
			}

			// Swaps contents element by element, so the row arrays stay in place while their
			// values move.
			for (int k = 0; k < rowLength; k++) {
				buffer[k] = rows[i][k];
				rows[i][k] = rows[index][k];
				rows[index][k] = buffer[k];
			}
		}

		return true;
	}

	/**
	 * Expects arr sorted ascending; returns -1 when key is absent, and any one matching index
	 * among duplicates.
	 */
	public static int binarySearch(int[] arr, int key) {
		int current = 0;
		int bottom = 0;
		int top = arr.length - 1;

		int index = -1;
		while (bottom <= top) {
			current = (top + bottom) >> 1; // middle

			if (arr[current] == key) {
				index = current;
				break;
			} else if (arr[current] < key) {
				bottom = current + 1;
			} else {
				top = current - 1;
			}
		}

		return index;
	}

	/**
	 * Linear scan; the vector must hold only Integer objects, or intAt throws ClassCastException.
	 */
	public static boolean addUniqueInt(Vector vector, int value) {
		final int size = vector.size();
		for (int i = 0; i < size; i++) {
			if (value == intAt(vector, i)) {
				return false;
			}
		}

		vector.addElement(new Integer(value));
		return true;
	}

	public static int intAt(Vector vector, int index) {
		return ((Integer) vector.elementAt(index)).intValue();
	}

	public static boolean addUniqueShort(Vector vector, short value) {
		final int size = vector.size();
		for (int i = 0; i < size; i++) {
			if (value == shortAt(vector, i)) {
				return false;
			}
		}

		vector.addElement(new Short(value));
		return true;
	}

	public static short[] toShortArray(Vector vector) {
		final int size = vector.size();
		final short[] array = new short[size];
		for (int i = 0; i < size; i++) {
			array[i] = shortAt(vector, i);
		}

		return array;
	}

	public static short shortAt(Vector vector, int index) {
		return ((Short) vector.elementAt(index)).shortValue();
	}

	public static boolean bytesEqual(byte[] array1, byte[] array2) {
		if (array1 == array2) {
			return true;
		}

		if (array1 == null || array2 == null) {
			return false;
		}

		final int length = array1.length;
		if (array2.length != length) {
			return false;
		}

		for (int i = 0; i < length; i++) {
			if (array1[i] != array2[i]) {
				return false;
			}
		}

		return true;
	}
}
