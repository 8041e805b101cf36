/*
 * Lists the voice languages from ApplicationSettings.LANGUAGE_MAPS, showing each entry's name
 * string resource as a row. The row's text comes through the stored context. getCount and getItem
 * both read that array rather than the adapter's own item list. getDropDownView puts a tick beside
 * the row whose position equals the saved voice-language preference.
 */
package com.ixdario.philipstvapp2.appsettings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;

/**
 * ArrayAdapter to display Languages and tick mark over selected language in list
 *
 */
public class VoiceLanguageAdapter extends ArrayAdapter<String> {

    private Context mContext = null;

    public VoiceLanguageAdapter(final Context context, final int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
    }

    /**
     * @return the number of voice languages
     */
    @Override
    public int getCount() {
        return ApplicationSettings.LANGUAGE_MAPS.length;
    }

    @Override
    public String getItem(int position) {
        // position indexes LANGUAGE_MAPS directly, so it must stay below getCount().
        return mContext.getResources().getString(ApplicationSettings.LANGUAGE_MAPS[position].getLanguageMapName());
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is; only a missing one is inflated.
        if (view == null) {
            // This cast requires the constructor's context to be an Activity.
            final LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(R.layout.item_language, parent, false);
        }
        final TextView textView = (TextView) view.findViewById(R.id.language);
        textView.setText(getItem(position) + "");
        ImageView imageView = (ImageView) view.findViewById(R.id.tick_mark);
        // The preference stores a list position, so a stored 2 ticks only the third row;
        // reordering LANGUAGE_MAPS changes which language appears selected.
        int language = JeevesPreferences.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_VOICE_LANGUAGE);
        if (language == position) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        return view;
    }
}
