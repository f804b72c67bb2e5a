package spectrum;

/**
 * Windows allow for a continuous transition back to zero at the ends of the
 * mathematical window.
 */
public class Window2 {

	// Coefficients to apply to the buffer
	public double[] coefficients;

	// Number of data points expected
	public int size;

	public WindowType type;

	public Window2(int size, WindowType windowType) {
		// The type must be known before the coefficients are built
		this.type = windowType;
		this.coefficients = buildCoefficients(size);
		this.size = size;

	}

	/**
	 * Scales the given array in place and returns that same array.
	 */
	public double[] applyTo(double[] buffer) {
		if (buffer.length != size) {
			throw new IllegalArgumentException("Window is not applicable to this number of samples");
		}

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = buffer[i] * coefficients[i];
		}

		return buffer;
	}

	public final double[] buildCoefficients(int size) {
		// The index that is the "center" of the window, so if one begins indexing
		// from 0 down, there will be as many values as when the index increases
		// from 0 upward. Also, this is the index where the window function is
		// maximum
		int center = size / 2;

		// Output coefficients
		double[] coeffs = new double[size];

		switch (type) {
		// Any other type falls through to rectangular and leaves samples unchanged.
		default:
		case RECTANGULAR:
			for (int i = 0; i < size; i++) {
				coeffs[i] = 1.0;
			}
			break;

		case BARTLETT:
			for (int i = 0; i < coeffs.length; i++) {
				coeffs[i] = 1.0f - Math.abs(i - center) / (double) center;
			}
			break;

		case HANN:
			// For size 256, center is 128: index 128 gets 1.0, index 0 gets about 0.0001.
			double scaleFactor = Math.PI / (center + 1);
			// Writes indices 0 to 2 * center - 1, so with an odd size the last coefficient stays
			// 0.0.
			for (int i = -center; i < center; i++) {
				coeffs[center + i] =  0.5 +  0.5 * Math.cos(i*scaleFactor); // 0 centered values
			}			
			break;

		case HAMMING:
			// This equals PI / center, so the end at i = -center gets 0.54 - 0.46 = 0.08.
			scaleFactor = 2 * (Math.PI/2) / center;/* fraction of twoPi */
			for (int i = -center; i < center; i++) {
				coeffs[center + i] = 0.54f + 0.46f * Math.cos(i*scaleFactor);
			}
			break;

		case BLACKMAN:
			scaleFactor = 2 * (Math.PI/2) / center;/* fraction of twoPi */
			for (int i = -center; i < center; i++) {
				coeffs[center + i] = 0.42f + (0.5 * Math.cos(i*scaleFactor)) + (0.08f * Math.cos(2*i*scaleFactor));
			}
			break;
		}



		return coeffs;
	}


}
