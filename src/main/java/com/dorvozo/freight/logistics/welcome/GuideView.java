/*
 * Builds one intro page by inflating a layout into itself and setting the given drawable as the
 * picture's background. Only the page showing bootpager3 reveals a button that marks the intro as
 * seen, opens the main screen and finishes the host, so the host context must be a GuideActivity.
 */
package com.dorvozo.freight.logistics.welcome;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.main.MainActivity;

public class GuideView extends LinearLayout {
	private int imageId;
	private Context context;

	public GuideView(Context context, int imageId) {
		super(context);
		this.context = context;
		this.imageId = imageId;
		initView();
	}
	private void initView() {
		// Passing this as root attaches the inflated layout directly to this LinearLayout.
		View currentView = View.inflate(context, R.layout.activity_guide_view, this);
		ImageView guide_iv = (ImageView) currentView .findViewById(R.id.guide_iv);
		guide_iv.setBackgroundResource(imageId);
		
		if(imageId == R.drawable.bootpager3){
			((ImageView)(currentView .findViewById(R.id.experience_iv))).setVisibility(View.VISIBLE);
			((ImageView)(currentView .findViewById(R.id.experience_iv))).setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing IS_FIRST makes the splash screen route past the intro on later
					// launches.
					SpUtil.putBoolean("IS_FIRST", false);
					Intent i = new Intent(context, MainActivity.class);
					context.startActivity(i);
					((GuideActivity)context).finish();
				}
			});
		}
	}
}
