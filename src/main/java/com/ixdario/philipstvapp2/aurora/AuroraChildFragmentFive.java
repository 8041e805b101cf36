/*
 * Supplies AuroraParentFragment with the translated option names of one saved Aurora setting node,
 * plus its follow mode and icon; the names are reread from JeevesPreferences on each call.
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
 * This fragment shows the selectable options of the fifth Aurora setting node in a list.
 */
public class AuroraChildFragmentFive extends AuroraParentFragment {


    @Override
    protected AmbilightHelper.AMBILIGHT_FOLLOW_MODES getModeType() {
        return AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_AUDIO;
    }

    @Override
    public List<String> getTextListData() {
        AuroraData jeevesObject = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, AuroraData.class);
        // Index 4 selects the fifth node, so the saved structure must hold at least five nodes or
        // List.get throws IndexOutOfBoundsException.
        List<Enums> enumsList = jeevesObject.getNodes().get(4).getData().getEnums();
        List<String> nameList = new ArrayList<>();
        for (Enums item : enumsList) {
            // Names keep the enum order, so a position in the returned list matches the same
            // position among the node's enums.
            nameList.add(item.getString_translate());
        }
        return nameList;
    }

    @Override
    public int getImageResource() {
        return R.mipmap.gallery;
    }

}
