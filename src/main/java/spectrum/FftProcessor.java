package spectrum;

import org.jtransforms.fft.DoubleFFT_1D;

public class FftProcessor {

	// Full size of the buffer to analyze
	public int size;

	// Sample rate of the input sound
	public int sampleRate;

	// FFT object to compute transform
	public DoubleFFT_1D fft;

	// Window used for input sound buffer
	public Window2 window;

	// Buffer of sound to analyze
	public double[] input;

	// Magnitudes computed from output spectrum
	public double[] magnitudes;

	// Flag to indicate if input has been transformed
	public boolean transformed;

	/**
	 * magnitudes holds size / 2 entries because the transformed input is read as real/imaginary
	 * pairs.
	 */
	public FftProcessor(int size, int sampleRate, WindowType windowType) {
		this.size = size;
		this.sampleRate = sampleRate;
		this.fft= new DoubleFFT_1D(size);
		this.window = new Window2(size, windowType);
		this.input = new double[size];
		this.magnitudes = new double[size / 2];
		this.transformed = false;
	}

	public final void computeMagnitudes() {
		if (!transformed) {
			transform();
		}

		// Each bin i reads input[2i] as real and input[2i+1] as imaginary, so 256 values give 128
		// magnitudes.
		for (int i = 0; i < (input.length / 2); i++) {
			double re = input[2*i];
			double im = input[2*i+1];
			magnitudes[i] = Math.sqrt(re*re + im*im);
		}
	}

	public FrequencyPeak analyze(double[] buffer) {
		if (buffer.length != size) {
			throw new IllegalArgumentException("Size of sound data buffer is not equal to FFT size");
		}

		// The caller's buffer is scaled in place and then becomes input.
		window.applyTo(buffer);

		input = buffer;
		transform();
		computeMagnitudes();

		// Magnitudes are never negative, so the first bin always replaces this start value.
		double maxMagnitude = -1.0;
		int indexOfMax = -1;
		for (int i = 0; i < magnitudes.length; i++) {
			if (magnitudes[i] > maxMagnitude) {
				maxMagnitude = magnitudes[i];
				indexOfMax = i;
			}
		}

		// At 8000 Hz and size 256, bin 3 gives 24000 / 256 = 93.75 Hz.
		double frequency = (double) this.sampleRate * indexOfMax / this.size;

		return new FrequencyPeak(frequency, magnitudes[indexOfMax]);
	}

	/**
	 * Perform the FFT algorithm
	 */
	public final void transform() {
		// Set first so computeMagnitudes does not transform the same input again.
		transformed = true;
		fft.realForward(input);
	}
}
