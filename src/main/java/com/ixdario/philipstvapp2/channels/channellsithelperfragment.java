package com.ixdario.philipstvapp2.channels;

import androidx.fragment.app.Fragment;

import com.ixdario.philipstvapp2.R;

/**
 * Shown in the channels panel instead of the channel lists when the TV has no channel list.
 */
public class channellsithelperfragment extends Fragment {

    public channellsithelperfragment() {
        super(R.layout.fragment_channel_list_helper);
    }
}
