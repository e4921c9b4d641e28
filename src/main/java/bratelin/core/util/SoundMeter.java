/*
 * Plays one audio file at a time through a single shared MediaPlayer, and reads file durations
 * with a separate throwaway player. playAudioFile first releases any previous player through
 * stopPlayAudio, so mPlayer is either null or the one current player. The path field remembers the
 * last file started. The completion callback clears path to an empty string and then forwards to
 * the listener set with setOnCompletionListener, while an explicit stop leaves path as it was.
 */
package bratelin.core.util;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import java.io.IOException;

/**
 * 语音播放（单例，同一时间只播放一个文件）
 */
public class SoundMeter {

	private static SoundMeter instance;

	private MediaPlayer mPlayer;

	/**
	 * 正在播放或最后停止的文件路径；播放自然结束后为空字符串
	 */
	private String path = "";

	private OnCompletionListener onCompletionListener;

	private SoundMeter() {
	}

	public static synchronized SoundMeter getInstance() {
		if (instance == null) {
			instance = new SoundMeter();
		}
		return instance;
	}

	/**
	 * 播放语音文件，正在播放的先停止
	 * 
	 * @param path
	 *            文件路径
	 */
	public void playAudioFile(String path) {
		stopPlayAudio();
		// path is set before the data source is tried, so it stays set even when opening or
		// preparing the file fails.
		this.path = path;
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player is released and path cleared before the outer listener runs, so
					// inside that listener isAudioPlaying is false and getPath returns an empty
					// string.
					stopPlayAudio();
					SoundMeter.this.path = "";
					if (onCompletionListener != null) {
						onCompletionListener.onCompletion(mp);
					}
				}
			});
			// prepare is synchronous, so this call blocks until the file is opened and ready.
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			stopPlayAudio();
		} catch (RuntimeException e) {
			e.printStackTrace();
			stopPlayAudio();
		}
	}

	/**
	 * 停止播放（路径保留，可用 getPath 判断刚才播放的是哪个文件）
	 */
	public void stopPlayAudio() {
		if (mPlayer != null) {
			try {
				// isPlaying and stop can throw IllegalStateException when the player is in an
				// error state; release still runs after the catch.
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * 是否正在播放
	 */
	public boolean isAudioPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	/**
	 * 正在播放或最后停止的文件路径，从未播放时为空字符串
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 设置播放结束的监听
	 */
	public void setOnCompletionListener(OnCompletionListener listener) {
		this.onCompletionListener = listener;
	}

	/**
	 * 获取语音文件的时长
	 * 
	 * @param path
	 *            文件路径
	 * @return 时长（秒，不足一秒的部分舍去），读取失败时为0
	 */
	public int getAudioDuration(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			// getDuration is in milliseconds, so a 2999 ms file gives 2.
			return player.getDuration() / 1000;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return 0;
		} finally {
			// Runs on success and failure alike, after the return value has been computed.
			player.release();
		}
	}
}
