/*
 * Shows a series of guide pages in a ViewFlipper once: creation clears the isNeedGuid flag, each
 * tap on the flipper or any page advances one page, and a tap on the last page opens the home
 * screen.
 */
package com.bravolix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.velriro.bravolix.R;
import com.bravolix.utils.UIHelper;

/**
 * 引导页：显示过一次后不再显示；点击翻到下一页，最后一页点击后进入主页
 */
public class GuideViewActivity extends BaseActivity implements View.OnClickListener {

	private ViewFlipper splash_pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_view);
		// The flag is cleared as soon as the screen opens, so it is cleared even if the user
		// leaves before the last page.
		editor.putBoolean("isNeedGuid", false);
		editor.commit();
		splash_pager = (ViewFlipper) findViewById(R.id.splash_pager);
		splash_pager.setOnClickListener(this);
		// Each page gets the listener too, so a tap on a page still advances the flipper.
		for (int i = 0; i < splash_pager.getChildCount(); i++) {
			splash_pager.getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// With 3 pages, taps on pages 0 and 1 advance and a tap on page 2 goes home.
		if (splash_pager.getDisplayedChild() < splash_pager.getChildCount() - 1) {
			splash_pager.showNext();
		} else {
			UIHelper.showHome(this);
		}
	}
}
