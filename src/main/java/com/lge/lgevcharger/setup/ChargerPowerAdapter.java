/*
 * Lists power values as plain strings and reports the position of a tapped row to
 * OnSelectListener. setItem replaces the list and redraws every row.
 */
package com.lge.lgevcharger.setup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgevcharger.R;

import java.util.ArrayList;

public class ChargerPowerAdapter extends RecyclerView.Adapter<ChargerPowerAdapter.ViewHolder> {

    /**
     * Filled by copying from the caller's list, so later changes to that list do not reach the
     * adapter until setItem is called again.
     */
    private final ArrayList<String> mItem = new ArrayList<>();
    private OnSelectListener mSelectListener;

    private final Context context;

    public ChargerPowerAdapter(Context context) {
        this.context = context;
    }

    // 목록 데이터를 전달받아 교체하는 메소드
    public void setItem(ArrayList<String> items) {
        // A null argument keeps the current rows but still triggers the redraw below.
        if (items != null) {
            mItem.clear();
            mItem.addAll(items);
        }
        // 새롭게 갱신해야 한다는 신호를 어댑터에게 전달한다.
        notifyDataSetChanged();
    }

    public interface OnSelectListener {
        void onSelected(int position);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mSelectListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 가장먼저 호출 > XML> 객체생성후
        View view = View.inflate(parent.getContext(), R.layout.list_power_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Item의 개수 만큼 호출, View를 연결
        holder.tvPowerValue.setText(mItem.get(position));
        // Each bind sets a new listener on the recycled row, replacing the one from the position
        // it showed before.
        holder.valueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position given at bind time. mSelectListener has no null check, so
                // setOnSelectListener must be called before any tap.
                mSelectListener.onSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItem.size();
    }

    // RecyclerView의 ViewHolder를 만듦.
    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout valueLayout;
        TextView tvPowerValue;

        public ViewHolder(View itemView) {
            super(itemView);
            // 위치 값을 찾아서 view에서 ---> item에 있던거로 다시 id 찾아와
            valueLayout = itemView.findViewById(R.id.valueArea);
            tvPowerValue = itemView.findViewById(R.id.powerValue);
        }
    }
}
