package app.sound;

import app.core.MediaResource;
import app.core.XdfArchive;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A set of MMAPI players over archive entries, picked by entry name.
 * ".mid" entries get a MIDI player, the others a WAV player.
 */
public class SoundPlayer {
	private boolean exclusive;
	private String[] names;
	private Player[] players;
	/**
	 * -1 means no entry is current.
	 */
	private int current = -1;
	private int volume = 60;

	/**
	 * @param exclusive true: starting one entry stops the one that was playing.
	 */
	public SoundPlayer(boolean exclusive) {
		this.exclusive = exclusive;
	}

	/**
	 * Releases the entries held so far and prefetches the named entries of the archive.
	 */
	public void load(String path, String[] entryNames, int[] loops) {
		// Earlier players are closed first, and current is reset with them.
		close();
		XdfArchive archive = new XdfArchive(path);
		MediaResource[] entries = archive.loadEntries(entryNames);
		names = entryNames;
		players = new Player[entryNames.length];

		for (int i = 0; i < entryNames.length; i++) {
			// Entries that fail to load leave a null slot; play skips such names.
			if (entries == null || entries[i] == null) {
				continue;
			}

			Player player = null;
			try {
				if (entryNames[i].endsWith(".mid")) {
					player = entries[i].createMidiPlayer();
				} else {
					player = entries[i].createWavPlayer();
				}

				if (player != null) {
					player.realize();
					player.prefetch();
					// loops needs at least as many elements as entryNames.
					player.setLoopCount(loops[i]);
					applyLevel(player, volume);
				}
				players[i] = player;
			} catch (Exception e) {
				e.printStackTrace();
				if (player != null) {
					player.close();
				}
			}
		}
	}

	/**
	 * Loads the one entry and plays it.
	 */
	public void playFrom(String path, String name, int loops) {
		load(path, new String[] { name }, new int[] { loops });
		play(name, loops);
	}

	/**
	 * Plays the named entry from its start; loops is the MMAPI loop count (-1 = endless).
	 */
	public void play(String name, int loops) {
		int index = indexOf(name);
		if (index < 0 || players[index] == null) {
			return;
		}

		// In exclusive mode the previous entry is stopped and rewound before the new one starts.
		if (exclusive && current >= 0 && current != index) {
			stopPlayer(players[current], true);
		}

		current = index;
		Player player = players[index];

		try {
			// Replaying the same entry restarts it from the beginning.
			stopPlayer(player, true);
			player.setLoopCount(loops);
			applyLevel(player, volume);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Stops every entry and rewinds it. */
	public void stop() {
		stopAll(true);
	}

	/** Stops every entry where it is. */
	public void pause() {
		stopAll(false);
	}

	/** True while an entry is the current one (playing, or stopped and not replaced). */
	public boolean isPlaying() {
		// This stays true after stop or pause, until load replaces the set.
		return current >= 0 && players[current] != null;
	}

	public String getCurrentName() {
		if (current < 0) {
			return null;
		}

		return names[current];
	}

	/** Volume 0..100 for every entry. */
	public void setVolume(int level) {
		// The level is kept even with no players, and load applies it to later entries.
		volume = level;

		if (players == null) {
			return;
		}

		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				applyLevel(players[i], level);
			}
		}
	}

	/**
	 * Sets the level of the current entry and resumes it; a negative level keeps the set volume.
	 */
	public void setGain(int level) {
		if (!isPlaying()) {
			return;
		}

		// A negative level uses the stored volume without changing it.
		if (level < 0) {
			level = volume;
		}

		Player player = players[current];
		applyLevel(player, level);

		try {
			// After pause this continues from where the entry stopped.
			if (player.getState() != Player.STARTED) {
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int indexOf(String name) {
		if (names == null) {
			return -1;
		}

		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}

		return -1;
	}

	private void stopAll(boolean rewind) {
		if (players == null) {
			return;
		}

		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				stopPlayer(players[i], rewind);
			}
		}
	}

	private static void stopPlayer(Player player, boolean rewind) {
		try {
			// Only a started player is stopped. Rewinding also works on a stopped one.
			if (player.getState() == Player.STARTED) {
				player.stop();
			}

			if (rewind) {
				player.setMediaTime(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void applyLevel(Player player, int level) {
		try {
			VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");

			if (volumeControl != null) {
				volumeControl.setLevel(level);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void close() {
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].close();
				}
			}
		}

		players = null;
		names = null;
		current = -1;
	}
}
