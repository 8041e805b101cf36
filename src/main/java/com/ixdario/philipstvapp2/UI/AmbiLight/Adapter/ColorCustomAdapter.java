/*
 * Feeds a list of ambilight sides to a list view, with each row pairing a side label and a color
 * picker. When the user picks a color and UIUtils.CheckTVValid accepts the device, PTASdk sends
 * that color for the row's side, and the owning CustomiseColorDialog is told of the change. Each
 * picker is given the fixed color #ffff00 when its row is shown. Each getView call appends that
 * row's picker to colorPickerViews.
 */
package com.ixdario.philipstvapp2.UI.AmbiLight.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.APIConst;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.UI.AmbiLight.Widgets.ColorPickerView;
import com.ixdario.philipstvapp2.UI.AmbiLight.Widgets.CustomiseColorDialog;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorCustomAdapter extends BaseAdapter {
    private List<APIConst.AmbiLightPosition> list ;
    private Context context;
    private PTADeviceModel deviceModel;
    /**
     * Grows by one entry on every getView call, including calls that reuse a recycled row.
     */
    private List<ColorPickerView> colorPickerViews = new ArrayList<>();
    private CustomiseColorDialog dialog;
    public ColorCustomAdapter(List<APIConst.AmbiLightPosition> sources, Context context,
                              PTADeviceModel deviceModel, CustomiseColorDialog dialog){
        this.list = sources;
        this.context = context;
        this.deviceModel = deviceModel;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads sides straight from list, so no item object or id is exposed through these
        // methods.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when the list view has no recycled row to reuse.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.widget_color_select_item, parent, false);
        }
        ColorPickerView colorPickerView = convertView.findViewById(R.id.color_pciker);
        String positionName = null;
        // A side other than the four handled leaves positionName null, and setText shows null as
        // empty text.
        switch (list.get(position)){
            case TOP:{
                positionName = context.getString(R.string.pta_abilight_color_top);
                break;
            }
            case LEFT:{
                positionName = context.getString(R.string.pta_abilight_color_left);
                break;
            }
            case RIGHT:{
                positionName = context.getString(R.string.pta_abilight_color_right);
                break;
            }
            case BOTTOM:{
                positionName = context.getString(R.string.pta_abilight_color_bottom);
                break;
            }
            default:{
                break;
            }
        }
        TextView cusName = convertView.findViewById(R.id.position_name);
        cusName.setText(positionName);
        // Posted to the picker's message queue, so the color is applied after getView returns
        // rather than during it.
        colorPickerView.post(()->{
            colorPickerView.setSelectedColor(Color.parseColor("#ffff00"));
        });

        colorPickerViews.add(colorPickerView);
        // The listener captures position, so a recycled row's picker is rebound to its new side
        // each time getView runs.
        colorPickerView.setOnColorSelectedListener(new ColorPickerView.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {

                // If the device check fails, nothing is sent and the dialog is not notified.
                if(UIUtils.CheckTVValid(colorPickerView.getContext(), deviceModel,null)){
                    PTASdk.getInstance().sendAmbilightCustomColor(deviceModel.getDeviceID(),selectedColor, list.get(position));
                    dialog.notifyColorChange(list.get(position), selectedColor);
                }
            }
        });

        convertView.setOnLongClickListener(null);

        return convertView;
    }
}
