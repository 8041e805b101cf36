/*
 * Shows one help topic as a scrolling list of rows, each with text and an image. newInstance
 * stores the topic index in the arguments, and onCreateView sets up the RecyclerView and reads
 * that index back. onActivityCreated then pulls the topic's items from the engine's help helper
 * and attaches the adapter. Each row's text is rendered from HTML, and its image is looked up by
 * drawable name.
 */
package com.ixdario.philipstvapp2.Help;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HelpConnectionFragment extends BaseFragment {

    HelpConnectionAdapter helpConnectionAdapter;
    RecyclerView recyclerView;
    /**
     * Index into the help helper's topic list; it stays 0 when no arguments are set.
     */
    private int mCurrentModelIndex = 0;

    public static HelpConnectionFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        HelpConnectionFragment f = new HelpConnectionFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_connection_layout, container, false);
        recyclerView = view.findViewById(R.id.help_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        if (getArguments() != null) {
            mCurrentModelIndex = getArguments().getInt("position");
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an engine no adapter is attached, so the list stays empty.
        if (getEngine() != null) {
            // Needs the help helper to have parsed its data already; an index beyond its topic
            // count throws.
            ArrayList<HelpItemModel> helpItemModel = getEngine().getHelpHelper().getHelpModel(mCurrentModelIndex).getHelpItemModel();
            helpConnectionAdapter = new HelpConnectionAdapter(helpItemModel);
            recyclerView.setAdapter(helpConnectionAdapter);
        }
    }

    /**
     * Binds each HelpItemModel to a help_item row, reading from the list it was given.
     */
    public class HelpConnectionAdapter extends RecyclerView.Adapter<HelpConnectionAdapter.HelpViewHolder> {
        private List<HelpItemModel> list;

        HelpConnectionAdapter(List<HelpItemModel> list) {
            this.list = list;
        }

        @Override
        public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_item, parent, false);

            return new HelpViewHolder(v);
        }

        @Override
        public void onBindViewHolder(HelpViewHolder holder, int position) {
            HelpItemModel model = list.get(position);
            // Help text may contain HTML markup, so it is parsed rather than set as plain text.
            holder.helpText.setText(Html.fromHtml(model.getHelptext()));
            // The item id doubles as the name of the drawable shown in the row.
            holder.helpImage.setImageResource(getImageDrabale(model.getItemid()));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class HelpViewHolder extends RecyclerView.ViewHolder {
            public TextView helpText;
            private ImageView helpImage;

            public HelpViewHolder(View view) {
                super(view);
                helpText = view.findViewById(R.id.help_text);
                helpImage = view.findViewById(R.id.container_cell);
            }
        }
    }

    /**
     * Resolves a drawable name to its resource id in this app's package; getIdentifier returns 0
     * when no drawable has that name.
     */
    private int getImageDrabale(String name) {
        return getResources().getIdentifier(name, "drawable", getContext().getPackageName());
    }
}
