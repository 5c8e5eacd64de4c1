/*
 * Replacement for the RecMicToMp3 library, which is not in this repository: it records the
 * microphone through AudioRecord (mono, 16 bit) on its own thread and encodes it to MP3 with
 * jump3r as it goes. The handler gets 0 when recording starts, 1 when the file is finished and
 * 2 on an error.
 */
package com.uraroji.garage.android.mp3recvoice;

import java.io.FileOutputStream;
import java.io.IOException;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class RecMicToMp3 {
	private static final int MSG_REC_STARTED = 0, MSG_REC_STOPPED = 1,
			MSG_ERROR = 2;

	private final String mFilePath;
	private final int mSampleRate;
	private Handler mHandler;
	private volatile boolean mIsRecording = false;
	private Thread mThread;

	public RecMicToMp3(String filePath, int sampleRate) {
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	public void start() {
		if (mIsRecording) {
			return;
		}
		mIsRecording = true;
		mThread = new Thread() {
			@Override
			public void run() {
				record();
			}
		};
		mThread.start();
	}

	/**
	 * Ends the recording and returns once the file is finished.
	 */
	public void stop() {
		if (!mIsRecording) {
			return;
		}
		mIsRecording = false;
		try {
			mThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void record() {
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
				mSampleRate);
		AudioRecord audioRecord = new AudioRecord(
				MediaRecorder.AudioSource.MIC, mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize);
		LameEncoder encoder = new LameEncoder(
				new javax.sound.sampled.AudioFormat(mSampleRate, 16, 1, true,
						false), 32, LameEncoder.CHANNEL_MODE_MONO,
				LameEncoder.QUALITY_MIDDLE, false);
		// 100 ms of 16 bit samples a read
		byte[] pcm = new byte[mSampleRate / 5];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try {
			FileOutputStream out = new FileOutputStream(mFilePath);
			try {
				audioRecord.startRecording();
				sendMessage(MSG_REC_STARTED);
				while (mIsRecording) {
					int read = audioRecord.read(pcm, 0, pcm.length);
					if (read < 0) {
						throw new IOException("AudioRecord read error " + read);
					}
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
				}
				out.write(mp3, 0, encoder.encodeFinish(mp3));
			} finally {
				out.close();
			}
			sendMessage(MSG_REC_STOPPED);
		} catch (IOException e) {
			mIsRecording = false;
			// Every failure sends 2 here; the library sends a separate code for each kind, such as
			// failing to create the file or to read audio.
			sendMessage(MSG_ERROR);
		} finally {
			audioRecord.stop();
			audioRecord.release();
			encoder.close();
		}
	}

	private void sendMessage(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}
}
