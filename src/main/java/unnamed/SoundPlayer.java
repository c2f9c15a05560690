/*
 * Loads a sound resource and plays it through a media player. The constructor reads "/" + name +
 * ".b": the first byte picks the audio format and the remaining bytes are kept as the sound data.
 * createPlayer wraps those bytes in a player for the matching content type, realizes and
 * prefetches it, then applies the volume. startPlayback plays that player once. The player is
 * static, so each createPlayer call with a known format replaces the player that every instance
 * and startPlayback use.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {

	/**
	 * Shared by all instances; it stays null until createPlayer meets one of formats 0 to 3.
	 */
	public static Player player;
	VolumeControl volumeControl;
	byte[] data;
	private int audioFormat;

	public SoundPlayer(String name) throws IOException {
		audioFormat = 1;
		InputStream stream = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(name).append(".b").toString());
		// This first byte is the format code that createPlayer switches on.
		audioFormat = stream.read();
		// The rest of the stream is read to its end, however few bytes each read returns.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		for (int n; (n = stream.read(chunk)) != -1; ) {
			bytes.write(chunk, 0, n);
		}
		data = bytes.toByteArray();
		stream.close();
	}

	public final boolean createPlayer() throws IOException, MediaException {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		// Only formats 0 to 3 set a player. Any other format leaves the previous static player, or
		// null, in place.
		switch (audioFormat) {
			case 0:
				player = Manager.createPlayer(bis, "audio/x-wav");
				break;
			case 1:
				player = Manager.createPlayer(bis, "audio/midi");
				break;
			case 2:
				player = Manager.createPlayer(bis, "audio/amr");
				break;
			case 3:
				player = Manager.createPlayer(bis, "audio/mpeg");
				break;
		}
		player.realize();
		player.prefetch();
		applyVolume();
		return true;
	}

	public static boolean startPlayback() throws MediaException {
		player.setLoopCount(1);
		player.start();
		return true;
	}

	/**
	 * The control is looked up once per instance and cached. Later calls only push
	 * MainCanvas.soundLevel to it.
	 */
	public final void applyVolume() {
		try {
			if (volumeControl == null) {
				volumeControl = (VolumeControl)player.getControl("VolumeControl");
			}

			if (volumeControl != null) {
				volumeControl.setLevel(MainCanvas.soundLevel);
			}

			return;

		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
	}

	public SoundPlayer() {
	}
}
