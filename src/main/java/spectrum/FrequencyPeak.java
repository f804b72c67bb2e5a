package spectrum;

public class FrequencyPeak {

	// Dominant frequency of the frame, in Hz
	public double frequency;

	// Magnitude of the spectrum at that frequency
	public double magnitude;

	public FrequencyPeak(double frequency, double magnitude) {
		this.frequency = frequency;
		this.magnitude = magnitude;
	}
}
