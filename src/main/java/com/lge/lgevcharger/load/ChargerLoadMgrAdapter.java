/*
 * Shows a list of load entries in a RecyclerView, one row per LoadData, and reports taps on a row
 * through a listener. The adapter keeps its own list: setItem replaces its contents and redraws
 * every row. onBindViewHolder reads that list to fill in the index, ID, load value and mode text,
 * and shows a checked or unchecked icon from each item's select flag. The adapter never changes
 * select flags itself, so a new selection only shows up once the data is pushed back through
 * setItem.
 */
package com.lge.lgevcharger.load;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgevcharger.R;
import com.lge.lgevcharger.data.LoadData;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.KeyString;

import java.util.ArrayList;

public class ChargerLoadMgrAdapter extends RecyclerView.Adapter<ChargerLoadMgrAdapter.ViewHolder> {
    private final Context context;
    /**
     * Owned list that setItem copies elements into, so later adds or removes on the caller's
     * ArrayList don't reach the adapter until setItem is called again.
     */
    private final ArrayList<LoadData> mItem = new ArrayList<>();
    private OnLoadSelectListener mSelectListener;



    public ChargerLoadMgrAdapter(Context context) {
        this.context = context;
    }


    /**
     * A null argument keeps the current rows but still triggers a full redraw.
     */
    public void setItem(ArrayList<LoadData> data) {
        if (null != data) {
            mItem.clear();
            mItem.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnLoadSelectListener(final OnLoadSelectListener listener) {
        this.mSelectListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.list_load_sel_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvIdx.setText(String.valueOf(mItem.get(position).getLoadIdx()));
        holder.tvID.setText(mItem.get(position).getLoadId());
        holder.tvLoad.setText(String.valueOf(mItem.get(position).getLoadValue()));
        // When the stored location setting is 2, the mode is shown translated: exactly "Master"
        // becomes "Maître" and any other mode becomes "Esclave". For other settings the raw mode
        // string is shown.
        if(Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, context)==2)
        { holder.tvEtc.setText((mItem.get(position).getLoadMode().equals("Master"))?"Maître":"Esclave"); }
        else
        {holder.tvEtc.setText(mItem.get(position).getLoadMode()); }

        if (mItem.get(position).isSelect()) {
            holder.ivSel.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_sel));
        } else {
            holder.ivSel.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_nor));
        }

        // Each bind installs a new click listener that captures this bind's position. The listener
        // therefore receives the adapter index, not the item's load index.
        holder.selArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectListener.onLoadSelect(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItem.size();
    }

    /**
     * Callback for row taps, given the position into the list last passed to setItem.
     */
    public interface OnLoadSelectListener {
        void onLoadSelect(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout selArea;
        ImageView ivSel;
        TextView tvIdx;
        TextView tvID;
        TextView tvLoad;
        TextView tvEtc;

        public ViewHolder(View view) {
            super(view);
            this.selArea = view.findViewById(R.id.sel_area);
            this.ivSel = view.findViewById(R.id.btn_sel);
            this.tvIdx = view.findViewById(R.id.idx);
            this.tvID = view.findViewById(R.id.id);
            this.tvLoad = view.findViewById(R.id.load);
            this.tvEtc = view.findViewById(R.id.etc);
        }
    }
}
