/*
 * Specializes AlPresetFragment for follow-video ambilight by reporting FOLLOW_VIDEO as the mode
 * type and the video mipmap as the image, and adds no other behavior.
 */
package com.ixdario.philipstvapp2.ambilight;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;

/**
 * This class for showing the ambilight follow video fragment.
 *
 */

public class ASFollowVideoFragmentMk2 extends AlPresetFragment {

    @Override
    protected AmbilightHelper.AMBILIGHT_FOLLOW_MODES getModeType() {
        return AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_VIDEO;
    }

    @Override
    public int getImageResource() {
        return R.mipmap.ambilight_video;
    }
}
