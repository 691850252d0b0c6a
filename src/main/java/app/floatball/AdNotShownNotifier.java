/*
 * Main-thread task that tells the loader's listener the ad has not been shown.
 */
package app.floatball;

public class AdNotShownNotifier implements Runnable {
	public final AdShowLoader loader;

	public AdNotShownNotifier(AdShowLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		loader.listener.isAdShowed(false);
	}
}
