/*
 * Main-thread task that reports whether the loaded shown-ad list contains the requested bean,
 * using List.contains and so the bean's equals.
 */
package app.floatball;

import com.lenovo.game.bean.AdShowInfo;

import java.util.List;

public class AdShownNotifier implements Runnable {
	public final AdShowLoader loader;
	public final List datas;
	public final AdShowInfo.AdShowBean bean;

	public AdShownNotifier(AdShowLoader loader, List datas, AdShowInfo.AdShowBean bean) {
		this.loader = loader;
		this.datas = datas;
		this.bean = bean;
	}

	@Override
	public void run() {
		loader.listener.isAdShowed(datas.contains(bean));
	}
}
