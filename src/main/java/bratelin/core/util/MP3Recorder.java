/*
 * Records the microphone to an MP3 file. start opens AudioRecord and the output file, then a
 * background thread reads 16-bit mono PCM, updates the volume level and encodes each chunk with
 * LameEncoder. stop clears isRecording, joins that thread and releases the recorder, while
 * getAmplitude can be polled from other threads.
 */
package bratelin.core.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * MP3录音：用AudioRecord录制麦克风的16位单声道PCM，
 * 在录音线程中用jump3r（纯Java的LAME编码器）编码为MP3写入文件。
 */
public class MP3Recorder {

	/**
	 * 采样率
	 */
	private static final int SAMPLE_RATE = 16000;

	/**
	 * MP3码率（kbps）
	 */
	private static final int BIT_RATE = 32;

	private AudioRecord audioRecord;

	private Thread recordThread;

	/**
	 * This is volatile because the caller's thread writes it and the record thread reads it as its
	 * loop condition.
	 */
	private volatile boolean isRecording = false;

	/**
	 * 最近一段录音的音量等级 0-15
	 */
	private volatile int volume = 0;

	/**
	 * 开始录音
	 * 
	 * @param path
	 *            MP3文件路径
	 */
	public void start(String path) {
		if (isRecording) {
			return;
		}
		volume = 0;
		// The buffer is at least 3200 bytes: 16000 samples/s × 2 bytes / 10 is 100 ms of 16-bit
		// mono audio.
		final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE * 2 / 10);
		FileOutputStream stream = null;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			stream = new FileOutputStream(path);
			audioRecord.startRecording();
		} catch (Exception e) {
			// No microphone, no permission or the file cannot be written: nothing is recorded.
			e.printStackTrace();
			// isRecording is still false here, so a later stop returns at once.
			release();
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return;
		}
		final FileOutputStream output = stream;
		final LameEncoder encoder = new LameEncoder(
				new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false), BIT_RATE,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		isRecording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// This sizing keeps a single read from exceeding either the AudioRecord buffer or
				// the encoder's PCM buffer size.
				byte[] pcm = new byte[Math.min(bufferSize, encoder.getPCMBufferSize())];
				byte[] mp3 = new byte[encoder.getMP3BufferSize()];
				try {
					while (isRecording) {
						int read = audioRecord.read(pcm, 0, pcm.length);
						if (read > 0) {
							volume = calculateVolume(pcm, read);
							int encoded = encoder.encodeBuffer(pcm, 0, read, mp3);
							output.write(mp3, 0, encoded);
						}
					}
					// Once the loop ends, encodeFinish flushes the encoder's remaining output into
					// the file.
					int encoded = encoder.encodeFinish(mp3);
					output.write(mp3, 0, encoded);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					encoder.close();
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, "MP3Recorder");
		recordThread.start();
	}

	/**
	 * 停止录音，等编码线程写完文件后返回
	 */
	public void stop() {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		try {
			audioRecord.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		try {
			// Release comes only after join, because the record thread reads audioRecord, which
			// release sets to null.
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		release();
		volume = 0;
	}

	/**
	 * 获取当前音量等级
	 * 
	 * @return 0-15，0为安静
	 */
	public int getRealVolume() {
		return volume;
	}

	/**
	 * 获取当前音量等级，同 getRealVolume
	 * 
	 * @return 0-15，0为安静
	 */
	public int getAmplitude() {
		return getRealVolume();
	}

	private void release() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * 由一段16位小端PCM计算音量等级：均方根的分贝值，30dB以下为0，每4dB升一级，最高15（90dB）
	 */
	private static int calculateVolume(byte[] pcm, int length) {
		long sum = 0;
		int samples = length / 2;
		for (int i = 0; i < samples; i++) {
			// The low byte is masked to 0-255 and the high byte shifted with its sign, giving a
			// little-endian signed sample.
			short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
			sum += sample * sample;
		}
		// This guards the division by samples and log10 of zero. An odd trailing byte is dropped
		// by length / 2.
		if (samples == 0 || sum == 0) {
			return 0;
		}
		double db = 20 * Math.log10(Math.sqrt((double) sum / samples));
		// Worked example: RMS 1000 gives 60 dB, and (60 - 30) / 4 = 7.5 truncates to level 7.
		// Anything under 30 dB clamps to 0.
		return (int) Math.max(0, Math.min(15, (db - 30) / 4));
	}
}
