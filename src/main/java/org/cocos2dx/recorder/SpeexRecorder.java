package org.cocos2dx.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.speex.encode.Speex;

/**
 * Records the microphone (8 kHz, mono, 16-bit) into a Speex file: each encoded frame is written
 * after one byte that gives its length. run() waits until setRecording(true) and records until
 * setRecording(false).
 */
public class SpeexRecorder implements Runnable {
	private static final int SAMPLE_RATE = 8000;

	private final Object mutex = new Object();
	private volatile boolean isRecording;
	private String filePath;

	public SpeexRecorder(String filePath) {
		this.filePath = filePath;
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			mutex.notifyAll();
		}
	}

	@Override
	public void run() {
		synchronized (mutex) {
			while (!isRecording) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		Speex speex = new Speex();
		speex.init();
		int frameSize = speex.getFrameSize();
		short[] frame = new short[frameSize];
		byte[] encoded = new byte[frameSize];
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), frameSize * 2);
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(filePath));
			recorder.startRecording();
			while (isRecording) {
				if (recorder.read(frame, 0, frameSize) == frameSize) {
					int length = speex.encode(frame, 0, encoded, frameSize);
					out.writeByte(length);
					out.write(encoded, 0, length);
				}
			}
		} catch (IOException e) {
			Log.e("SpeexRecorder", "recording failed", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Log.e("SpeexRecorder", "close failed", e);
			}
			if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				recorder.stop();
			}
			recorder.release();
			speex.close();
		}
	}
}
