package spectrum;

public class FrequencyPeak {
	/**
	 * Neither argument is stored; the class has no fields.
	 */
	public FrequencyPeak(double frequency, double magnitude) {
	}
}
