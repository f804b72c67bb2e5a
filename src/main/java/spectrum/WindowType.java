/*
 * Lists the five window shapes that Window2 can build coefficients for.
 */
package spectrum;

public enum WindowType {
	RECTANGULAR, BARTLETT, HANN, HAMMING, BLACKMAN
}
