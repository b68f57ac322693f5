/*
 * Feeds a RecyclerView with found chargers, one row per entry showing name and serial plus a
 * connect area. setItem copies the given list into the adapter's own list, and deleteAll empties
 * it; both redraw every row. Tapping a row's connect area passes that row's position to the
 * listener set through setOnDeviceSelectListener, which it calls with no null check.
 */
package com.lge.lgevcharger.connect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgevcharger.R;
import com.lge.lgevcharger.data.BleData;

import java.util.ArrayList;

public class ChargerListAdapter extends RecyclerView.Adapter<ChargerListAdapter.ViewHolder> {
    private final Context context;

    private final ArrayList<BleData> mItem = new ArrayList<>();
    private OnDeviceSelectListener mSelectListener;

    public ChargerListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument keeps the current items but still redraws. A non-null list is copied, so
     * later changes to the caller's list show only after another setItem call.
     */
    public void setItem(ArrayList<BleData> item){
        if (item != null) {
            mItem.clear();
            mItem.addAll(item);
        }
        notifyDataSetChanged();
    }

    public void setOnDeviceSelectListener(OnDeviceSelectListener selectListener){
        this.mSelectListener = selectListener;
    }

    public void deleteAll(){
        mItem.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)  {
        View view = View.inflate(parent.getContext(), R.layout.list_ble_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String chargerName = mItem.get(position).name;
        String chargerSerial = mItem.get(position).serial;

        holder.mTvChargerName.setText(chargerName);
        // The descriptions append fixed Korean text for screen readers to the model name, the
        // serial and the button.
        holder.mTvChargerName.setContentDescription(chargerName + ", 1열, 모델명");
        holder.mTvChargerSerial.setText(chargerSerial);
        holder.mTvChargerSerial.setContentDescription(chargerSerial + ", 2열, 시리얼 넘버");
        holder.mConnectBtn.setOnClickListener(v -> {
            // The position is captured at bind time; the full redraw after setItem or deleteAll
            // rebinds every row, so it stays current.
            mSelectListener.onDeviceSelect(position);
        });
        holder.mConnectBtn.setContentDescription("연결하기 "+ chargerName + ", 연결 버튼");
    }

    @Override
    public int getItemCount() {
        return mItem.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvChargerName;
        TextView mTvChargerSerial;
        RelativeLayout mConnectBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvChargerName = itemView.findViewById(R.id.bt_name);
            mTvChargerSerial = itemView.findViewById(R.id.bt_serial);
            mConnectBtn = itemView.findViewById(R.id.connect_area);
        }
    }

    public interface OnDeviceSelectListener {
        /**
         * The position indexes the list last given to setItem.
         */
        void onDeviceSelect(final int position);
    }
}
