package org.cocos2dx.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

import org.cocos2dx.speex.encode.Speex;

/**
 * Plays a file written by SpeexRecorder through an AudioTrack (8 kHz, mono, 16-bit). isPlay is
 * true from startPlay() until the file has been played or could not be read.
 */
public class SpeexPlayer {
	private static final int SAMPLE_RATE = 8000;

	public volatile boolean isPlay = false;
	private String filePath;

	public SpeexPlayer(String filePath) {
		this.filePath = filePath;
	}

	public void startPlay() {
		isPlay = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					play();
				} catch (IOException e) {
					Log.e("SpeexPlayer", "cannot play " + filePath, e);
				} finally {
					isPlay = false;
				}
			}
		}).start();
	}

	private void play() throws IOException {
		Speex speex = new Speex();
		speex.init();
		short[] samples = new short[speex.getFrameSize()];
		byte[] encoded = new byte[256];
		int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT), samples.length * 2);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(filePath));
			track.play();
			while (true) {
				int length;
				try {
					length = in.readUnsignedByte();
				} catch (EOFException end) {
					break;
				}
				in.readFully(encoded, 0, length);
				int count = speex.decode(encoded, samples, length);
				byte[] pcm = new byte[count * 2];
				for (int i = 0; i < count; i++) {
					pcm[2 * i] = (byte) samples[i];
					pcm[2 * i + 1] = (byte) (samples[i] >> 8);
				}
				track.write(pcm, 0, pcm.length);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			track.stop();
			track.release();
			speex.close();
		}
	}
}
