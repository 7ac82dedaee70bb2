package com.alsavo.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.ui.R;
import com.alsavo.ui.interfaces.BackHandledInterface;
import com.alsavo.ui.utils.DDUri;

/**
 * The app's window: shows the screen of the app URI in the "uri" extra, or the screen class named
 * in "fragment" with the "extra" map; with neither, the app config's home module (the launcher).
 */
public class DDWindowActivity extends FragmentActivity implements BackHandledInterface {
    private DDBaseFragment backHandledFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dd_detail_layout);
        // On recreation the fragment manager restores the screen; adding it again would show it
        // twice.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment;
        String uri = getIntent().getStringExtra("uri");
        if (uri != null) {
            fragment = DDUri.getFragmentByUri(Uri.parse(uri), false);
        } else if (getIntent().getStringExtra("fragment") == null) {
            // Built as an app URI so the home module opens like any other module.
            fragment = DDUri.getFragmentByUri(Uri.parse(DDUri.SCHEME + "://module/" + DDConfig.appConfig.home), false);
            // the home module is the first screen: nothing to go back to
            fragment.getArguments().putBoolean("isByModuleProtocolOpen", false);
        } else {
            // The class is instantiated by name; "extra" may be absent, and then null is stored.
            fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment"));
            Bundle args = new Bundle();
            args.putSerializable("extra", getIntent().getSerializableExtra("extra"));
            fragment.setArguments(args);
        }
        // A uri that maps to no screen leaves the container empty.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.detail_container, fragment).commit();
        }
    }

    @Override
    public void setSelectedFragment(DDBaseFragment selectedFragment) {
        backHandledFragment = selectedFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The selected fragment sees the back key first; only when it returns false does the
        // activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && backHandledFragment != null
                && backHandledFragment.onFragmentBackHandle(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
