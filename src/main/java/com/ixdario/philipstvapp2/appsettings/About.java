/*
 * Shows a static about screen as a full-screen fragment. The view is inflated from a fixed layout.
 * When the top bar is set up with the launcher activity as host, the title comes from the about
 * screen entry and the left button is shown only when the device is not a phone. Long clicks are
 * left unconsumed, and top-bar changes are only logged.
 */
package com.ixdario.philipstvapp2.appsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class About extends BaseMainFragment implements View.OnLongClickListener {
    private static final String TAG = "About";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about, container, false);
        return rootView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false reports the long click as not consumed, so the view's other long-click
        // handling still runs.
        return false;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        getView();
    }



    @Override
    public void handleTopBarChanges(TopBar tb) {
        TLog.d(TAG, "handleTopBarChanges()");
    }

    @Override
    public void handleTopBar() {
        super.handleTopBar();

        FragmentActivity activity = getActivity();

        // instanceof is also false for a null activity, so when the fragment is detached the top
        // bar is simply left alone.
        if (activity instanceof JeevesLauncherActivity) {
            TopBar tb = ((JeevesLauncherActivity) activity).getTopBar();
            tb.setTitle(getResources().getString(JeevesLauncherActivity.SCREEN.SETTINGS_ABOUT.getTitle()));
            tb.setupLeftButton(!SingletonProxy.isPhone());
        }
    }

    @Override
    public boolean isFullScreenView() {
        return true;
    }

}
