/*
 * Records fixed-size audio frames on a background task and reduces each one to a timestamped
 * dominant-frequency peak. start() clears the results, sets running and launches a RecordingTask
 * that calls captureFrame for as long as running stays true. Each frame is read, scaled, windowed
 * and transformed through the shared FftProcessor, then appended to results.
 */
package spectrum;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Records short audio frames and finds the dominant frequency of each.
 */
public class PitchDetector {

	/* The audio recorder to get audio data */
	public AudioRecord recorder;
	/* The FFT processor */
	public FftProcessor fft;
	/* The size of the computed data (sample, FFT) */
	public int fftSize;
	/* True if the processor should continue running */
	public boolean running;
	/* The instance of this class */
	public static PitchDetector instance;

	/**
	 * One analysed recording, with start and end times in wall-clock milliseconds taken around the
	 * read and the analysis.
	 */
	public class Frame {
		public double startTime;
		public double endTime;
		public FrequencyPeak peak;

		public void setStartTime(double v) {
			startTime = v;
		}
		public void setEndTime(double v) {
			endTime = v;
		}
		public void setPeak(FrequencyPeak peak) {
			this.peak = peak;
		}
	}

	/**
	 * On the first call, builds the shared detector with the default 8000 Hz rate and 256-sample
	 * size.
	 */
	public static PitchDetector getInstance() {
		if (instance == null) {
			instance = new PitchDetector();
		}

		return instance;
	}
	public ArrayList<Frame> results = null;

	public PitchDetector() {
		this(8000, 256);
	}

	public PitchDetector(int sampleRate, int size) {
		fftSize = size;
		running = false;

		fft = new FftProcessor(size, sampleRate, WindowType.HANN);

		// Sized to the recorder's minimum buffer for mono 16-bit input at this rate.
		int bufferSize = AudioRecord.getMinBufferSize(sampleRate, 
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 
				sampleRate, 
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				bufferSize);
	}

	public void start() {
		running = true;
		// Each start gets a new list, so frames from earlier runs are dropped.
		results = new ArrayList<Frame>();
		task = new RecordingTask();
		task.execute(null, null, null);

	}
	public RecordingTask task;

	public class RecordingTask extends AsyncTask<Void, Void, Void> {

		@Override
		public Void doInBackground(Void... params) {
			while (isRunning(PitchDetector.this)) {
				processOnce(PitchDetector.this);
			}
			return null;
		}

	}

	public final void captureFrame() {
		short[] buffer = new short[fftSize];
		double[] data = new double[fftSize];


		Frame frame = new Frame();

		frame.setStartTime(System.currentTimeMillis());

		recorder.startRecording();
		int shortsRead = recorder.read(buffer, 0, fftSize);
		recorder.stop();

		// Only the samples actually read are copied, so the rest of data stays 0.0. Dividing by
		// 32768 maps -32768 to -1.0 and 16384 to 0.5.
		for (int i = 0; i < fftSize && i < shortsRead; i++) {
			data[i] = buffer[i] / 32768.0; // Signed 16 bit
		}

		// analyze windows data in place and needs exactly fftSize values. At 8000 Hz and 256
		// points, each bin spans 31.25 Hz.
		FrequencyPeak peak = fft.analyze(data);			
		frame.setEndTime(System.currentTimeMillis());
		frame.setPeak(peak);
		results.add(frame);
	}

	public static boolean isRunning(PitchDetector pitchDetector) {
		return pitchDetector.running;
	}
	public static void processOnce(PitchDetector pitchDetector) {
		pitchDetector.captureFrame();
	}
}
