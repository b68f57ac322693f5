/*
 * Shows one row per entry string of the form "id,role,flag,load" passed to setItem. Each row gets
 * a 1-based index, the id, the load truncated to an integer and a role label, which is
 * Master/Slave, or Maître/Esclave when the locale setting is 2. The adapter keeps its own list,
 * replaced wholesale on each setItem call.
 */
package com.lge.lgevcharger.load;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgevcharger.R;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.KeyString;

import java.util.ArrayList;

public class ChargerLoadInfoAdapter extends RecyclerView.Adapter<ChargerLoadInfoAdapter.ViewHolder>{

    private final ArrayList<String> mItem = new ArrayList<>();
    private final Context context;

    public ChargerLoadInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument keeps the current rows but still triggers a full redraw.
     */
    public void setItem(ArrayList<String> item) {
        if (null != item)
        {
            mItem.clear();
            mItem.addAll(item);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.list_load_info_item, null);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String item = mItem.get(position);
        String[] loadInfos =item.split(",");
        // Strings without exactly four fields are skipped, leaving a recycled row showing whatever
        // it held before.
        if(loadInfos.length == 4){
            holder.tvIdx.setText(String.valueOf(position+1));
            holder.tvID.setText(loadInfos[0]);
            // The load may be a decimal; the cast drops the fraction, so "32.7" shows as 32. A
            // non-numeric field throws NumberFormatException.
            double curValue = Double.parseDouble(loadInfos[3]);
            holder.tvLoad.setText(String.valueOf((int)curValue));
            if(Config.getInt(KeyString.KEY_APP_SETTINGS_LOC,context) == 2) {
                // Only "m" counts as master; any other role value is shown as slave.
                holder.tvEtc.setText(loadInfos[1].equals("m")? "Maître" : "Esclave");
            } else {
                holder.tvEtc.setText(loadInfos[1].equals("m")? "Master" : "Slave");
            }
        }

    }

    @Override
    public int getItemCount() {
        return mItem.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvIdx, tvID, tvLoad, tvEtc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvIdx = itemView.findViewById(R.id.idx);
            tvID = itemView.findViewById(R.id.id);
            tvLoad =  itemView.findViewById(R.id.load);
            tvEtc = itemView.findViewById(R.id.etc);

        }
    }

}
