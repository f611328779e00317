package com.fenvotor.android.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meltavia.ads.mediation.admob.Banner;

/**
 * An AdMob ad of one unit, laid over the AdLayer with a close button. Closing takes the dialog out
 * of its parent and sends the handler message 0.
 */
public class AdDialog extends RelativeLayout {

	/**
	 * The dimmed cover and its close button; the ad views go below the button.
	 */
	AdDialog(Activity activity, final Handler handler) {
		super(activity);
		setBackgroundColor(0xC0000000);
		Button close = new Button(activity);
		close.setText("X");
		close.setTextColor(Color.WHITE);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				((ViewGroup) getParent()).removeView(AdDialog.this);
				handler.sendEmptyMessage(0);
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_TOP);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(close, lp);
	}

	public AdDialog(Activity activity, Handler handler, String admobId) {
		this(activity, handler);
		Banner banner = new Banner(activity);
		banner.addAdUnit(admobId);
		banner.load();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(banner, 0, lp);
	}
}
