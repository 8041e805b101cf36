/*
 * Provides AuroraParentFragment with one Aurora setting node's translated option names, its follow
 * mode and its icon; each request reloads the setting structure stored in JeevesPreferences.
 */
package com.ixdario.philipstvapp2.aurora;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.AuroraData;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.Enums;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment shows the selectable options of the second Aurora setting node in a list.
 */
public class AuroraChildFragmentTwo extends AuroraParentFragment {

    @Override
    protected AmbilightHelper.AMBILIGHT_FOLLOW_MODES getModeType() {
        return AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_AUDIO;
    }

    @Override
    public List<String> getTextListData() {
        AuroraData jeevesObject = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, AuroraData.class);
        // Index 1 selects the second node, so the stored structure needs at least two nodes or get
        // throws IndexOutOfBoundsException.
        List<Enums> enumsList = jeevesObject.getNodes().get(1).getData().getEnums();
        List<String> nameList = new ArrayList<>();
        // Unlike the third-node fragment, null enum entries are not skipped here, so calling
        // getString_translate on one throws NullPointerException.
        for (Enums item : enumsList) {
            nameList.add(item.getString_translate());

        }
        return nameList;
    }

    @Override
    public int getImageResource() {
        return R.mipmap.scene;
    }
}
