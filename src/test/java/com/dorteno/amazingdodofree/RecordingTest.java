/*
 * Records from a made-up microphone through the game's recording calls and checks the MP3 it
 * writes. TONE feeds the shadow AudioRecord a sine wave at the pace of real time, so the file's
 * size follows the wall-clock length of a recording. record calls start and stop twice each, so
 * repeated calls must do no harm, then checks the MPEG sync and returns the file's length.
 */
package com.dorteno.amazingdodofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	/** The microphone: a 440 Hz tone at 8000 samples a second, given in real time. */
	private static final ShadowAudioRecord.AudioRecordSource TONE = new ShadowAudioRecord.AudioRecordSource() {
		private long sample;

		@Override
		public int readInByteArray(byte[] data, int offset, int size,
				boolean isBlocking) {
			try {
				// size/16 ms: 8000 two-byte samples a second make 16 bytes a millisecond, so a
				// 1600-byte read sleeps 100 ms.
				Thread.sleep(size / 16);
			} catch (InterruptedException e) {
				return 0;
			}
			// Each sample is written low byte first, as 16-bit little-endian PCM; an odd last byte
			// is left as it was.
			for (int i = 0; i + 1 < size; i += 2, sample++) {
				short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000));
				data[offset + i] = (byte) s;
				data[offset + i + 1] = (byte) (s >> 8);
			}
			return size;
		}
	};

	private long record(DodoPuzzle game, File mp3, long millis) throws Exception {
		game.dodoStartAudioRecording();
		game.dodoStartAudioRecording();
		Thread.sleep(millis);
		game.dodoStopAudioRecording();
		game.dodoStopAudioRecording();
		byte[] head = new byte[2];
		FileInputStream in = new FileInputStream(mp3);
		assertEquals(2, in.read(head));
		in.close();
		// an MPEG audio frame header starts with 11 sync bits
		assertEquals(0xff, head[0] & 0xff);
		assertEquals(0xe0, head[1] & 0xe0);
		return mp3.length();
	}

	@Test
	public void recordingMakesAnMp3ThatGrowsWithItsLength() throws Exception {
		ShadowAudioRecord.setSource(TONE);
		DodoPuzzle game = DodoPuzzleTest.launch().get();
		File mp3 = new File(game.getFilesDir().getParent(), "dodo.mp3");
		long shortOne = record(game, mp3, 300);
		long longOne = record(game, mp3, 1500);
		// 1500 ms is five times 300 ms, so requiring more than double leaves room for any fixed
		// overhead in the file.
		assertTrue(longOne > 2 * shortOne);
	}
}
