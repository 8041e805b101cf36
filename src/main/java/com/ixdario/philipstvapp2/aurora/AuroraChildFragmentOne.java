package com.ixdario.philipstvapp2.aurora;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.AuroraData;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.Enums;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment shows the selectable options of the first Aurora setting node in a list.
 */
public class AuroraChildFragmentOne extends AuroraParentFragment {

    @Override
    protected AmbilightHelper.AMBILIGHT_FOLLOW_MODES getModeType() {
        return AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_AUDIO;
    }

    @Override
    public List<String> getTextListData() {
        // If getObjectParam returns null, the next line throws NullPointerException, so the stored
        // structure must exist before this list is built.
        AuroraData jeevesObject = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, AuroraData.class);
        // Node index 0 is fixed for this fragment. An empty node list throws
        // IndexOutOfBoundsException.
        List<Enums> enumsList = jeevesObject.getNodes().get(0).getData().getEnums();
        List<String> nameList = new ArrayList<>();
        // Names keep the enum order, so a list position matches an enum position.
        for (Enums item : enumsList) {
            nameList.add(item.getString_translate());

        }
        return nameList;
    }

    /**
     * This method will get the image resource id
     * @return the image resource id
     */
    @Override
    public int getImageResource() {
        return R.mipmap.ambience;
    }
}
