/*
 * Stand-in for the interstitial ad service, which is not rebuilt here: there is no ad to
 * show, so show() does nothing and the app never marks an ad as ready.
 */
package ads;

public class InterstitialAd {

	public void show() {
	}
}
