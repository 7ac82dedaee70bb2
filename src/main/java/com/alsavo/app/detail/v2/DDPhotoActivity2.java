/*
 * Hosts a full-screen photo viewer: it attaches a swipe-back layout, makes the window background
 * transparent, and adds a DDPhotosFragmentUrl built from the intent's URL array and start
 * position. The back key is offered first to the DDBaseFragment registered through
 * setSelectedFragment, and gets the activity's normal handling otherwise.
 */
package com.alsavo.app.detail.v2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseFragment;
import com.alsavo.ui.interfaces.BackHandledInterface;
import com.alsavo.ui.slide.SwipeBackLayout;

public class DDPhotoActivity2 extends FragmentActivity implements BackHandledInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SwipeBackLayout swipeBackLayout = new SwipeBackLayout(this, null);
		swipeBackLayout.attachToActivity(this);
		setContentView(R.layout.dd_detail_layout);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Fragment f = new DDPhotosFragmentUrl();
		Bundle bundle = new Bundle();
		bundle.putStringArray("data_url", getIntent().getStringArrayExtra("data_url"));
		bundle.putInt("data_position", getIntent().getIntExtra("data_position", 0));
		f.setArguments(bundle);
		// commitAllowingStateLoss does not throw if the activity's state was already saved; in
		// that case the added fragment may be lost on restore.
		getSupportFragmentManager().beginTransaction().add(R.id.detail_container, f).commitAllowingStateLoss();
	}

	/**
	 * Stays null until a fragment registers; while it is null every back key press gets default
	 * handling.
	 */
	private DDBaseFragment mBackHandedFragment;

	@Override
	public void setSelectedFragment(DDBaseFragment selectedFragment) {

		this.mBackHandedFragment = selectedFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mBackHandedFragment != null) {
				// A false return means the fragment did not consume the key, so the activity
				// handles it; a true return stops it here.
				if (!mBackHandedFragment.onFragmentBackHandle(keyCode, event)) {
					return super.onKeyDown(keyCode, event);
				}

				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
