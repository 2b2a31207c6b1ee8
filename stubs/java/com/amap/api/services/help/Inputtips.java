// Stand-in for AMap's Inputtips (search SDK): tips from the small place list in
// com.amap.api.services.core.Places whose name or address holds the keyword, within the city
// (empty for the whole country). The answer comes to the listener on the main looper; rCode 0 is
// success.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	private static final int MAX_TIPS = 10;

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		if (keyword == null || keyword.trim().length() == 0) {
			throw new AMapException("invalid parameter: empty keyword");
		}
		final List<Tip> tips = new ArrayList<Tip>();
		for (Places.Place p : Places.search(keyword, city)) {
			if (tips.size() == MAX_TIPS) {
				break;
			}
			tips.add(new Tip(p.name, p.region()));
		}
		if (listener == null) {
			return;
		}
		Places.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetInputtips(tips, 0);
			}
		});
	}
}
