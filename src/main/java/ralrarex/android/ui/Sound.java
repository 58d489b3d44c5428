package ralrarex.android.ui;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 声音。
 * <p>
 * Two channels: 0 music, 1 sound effects, each with a volume (0 to 255) and a mute switch;
 * {@link #apply()} brings the settings to what is playing. Sound n is the packaged file
 * {@code sound/n.ogg}; numbers from 100 up are music (played in a loop on channel 0), the others
 * sound effects (channel 1); {@link #playEffect(int)} plays any number as a sound effect. A sound
 * without its file is silent.
 * </p>
 */
public final class Sound {

	private static final Sound instance = new Sound();

	private final int[] volumes = {255, 255};
	private final boolean[] muted = new boolean[2];

	/** 正在播放的音乐与效果音。 */
	private MediaPlayer music;
	private MediaPlayer effect;

	private Sound() {
	}

	public static Sound getInstance() {
		return instance;
	}

	public synchronized void setVolume(int channel, int volume) {
		volumes[channel] = Math.max(0, Math.min(255, volume));
	}

	public synchronized void setMuted(int channel, boolean mute) {
		muted[channel] = mute;
	}

	/** 音量与静音生效。 */
	public synchronized void apply() {
		apply(music, 0);
		apply(effect, 1);
	}

	private void apply(MediaPlayer player, int channel) {
		if (player != null) {
			float v = muted[channel] ? 0 : volumes[channel] / 255f;
			player.setVolume(v, v);
		}
	}

	/** 播放声音 id。 */
	public synchronized void play(int id) {
		play(id, id >= 100 ? 0 : 1);
	}

	/** 播放效果音 id: 不论号码, 都在频道 1。 */
	public synchronized void playEffect(int id) {
		play(id, 1);
	}

	private void play(int id, int channel) {
		if (channel == 0) {
			stop();
		} else if (effect != null) {
			effect.release();
			effect = null;
		}
		if (muted[channel] || volumes[channel] == 0) {
			return;
		}
		IApplication app = IApplication.getInstance();
		if (app == null) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor fd = app.getAssets().openFd("sound/" + id + ".ogg");
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			player.setLooping(channel == 0);
			player.prepare();
		} catch (IOException e) {
			player.release();
			return;
		}
		if (channel == 0) {
			music = player;
		} else {
			effect = player;
		}
		apply(player, channel);
		player.start();
	}

	/** 停止音乐。 */
	public synchronized void stop() {
		if (music != null) {
			music.release();
			music = null;
		}
	}
}
