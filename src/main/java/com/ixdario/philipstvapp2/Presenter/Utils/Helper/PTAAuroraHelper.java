/*
 * Forwards Aurora requests from the presenter to the engine's Aurora helper. getAurora asks for
 * the settings structure, and switchAurora passes a node, a value and the caller's callback to
 * updateTVData, so the reply goes straight to the caller. Both do nothing when
 * AppEngine.getInstance() returns null.
 */
package com.ixdario.philipstvapp2.Presenter.Utils.Helper;

import com.ixdario.philipstvapp2.Presenter.PTAPresenter;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;

/**
 * Handle the Aurora Settings and Help the Presenter perform these Operation with TV
 */
public class PTAAuroraHelper {

    private static final String TAG = "PTAAuroraHelper";

    private PTAPresenter ptaPresenter;

    public PTAAuroraHelper(PTAPresenter presenter) {
        ptaPresenter = presenter;
    }

    public void getAurora(String deviceID) {
        AppEngine appEngine = AppEngine.getInstance();
        if (appEngine != null){
            appEngine.getmAuroraHelper().getSettingsStructure();
        }
    }

    public void switchAurora(int node, int value, final ResultCallback callback) {
        AppEngine appEngine = AppEngine.getInstance();
        if (appEngine != null){
            appEngine.getmAuroraHelper().updateTVData(node,value,callback);
        }
    }
}
