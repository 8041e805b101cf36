/*
 * Feeds AuroraParentFragment the follow mode, icon and translated option labels of one Aurora
 * setting node, rereading the saved setting structure from JeevesPreferences on every call.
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
 * This fragment shows the selectable options of the third Aurora setting node in a list.
 */
public class AuroraChildFragmentThree extends AuroraParentFragment {


    @Override
    protected AmbilightHelper.AMBILIGHT_FOLLOW_MODES getModeType() {
        return AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_AUDIO;
    }


    @Override
    public List<String> getTextListData() {
        AuroraData jeevesObject = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, AuroraData.class);
        // Index 2 picks the third node, so at least three nodes must be stored or get throws
        // IndexOutOfBoundsException.
        List<Enums> enumsList = jeevesObject.getNodes().get(2).getData().getEnums();
        List<String> nameList = new ArrayList<>();
        for (Enums item : enumsList) {
            // Null entries are skipped, so the returned list can be shorter than the enum list and
            // its positions need not line up with enum indices.
            if (item != null) {
                nameList.add(item.getString_translate());
            }
        }
        return nameList;
    }

    @Override
    public int getImageResource() {
        return R.mipmap.gallery;
    }
}
