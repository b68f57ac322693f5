/*
 * Shows a list of LangData rows, each with its id as text, its name and a check icon chosen from
 * its isSel flag. setItem copies the given entries into the adapter's own list and redraws every
 * row. onBindViewHolder fills a row and wires its tap area. Tapping a checked row clears isSel on
 * the shared LangData object, swaps the icon and passes the row position to the
 * OnLangSelectListener.
 */
package com.lge.lgevcharger.setup;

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
import com.lge.lgevcharger.data.LangData;
import com.lge.lgevcharger.dialog.ConfirmDialog;

import java.util.ArrayList;

public class ChargerLangAdapter extends RecyclerView.Adapter<ChargerLangAdapter.ViewHolder> {

    /**
     * Owned by the adapter: setItem copies references into it, so later changes to the caller's
     * list are not seen here, while isSel changes made on tap show on the same LangData objects
     * the caller holds.
     */
    private final ArrayList<LangData> mItem = new ArrayList<>();
    private OnLangSelectListener mSelectListener;
    private ConfirmDialog mCfDialog;

    private final Context context;

    public ChargerLangAdapter(Context context, int size) {
        this.context = context;
    }

    public void setItem(ArrayList<LangData> items) {
        if (items != null) {
            mItem.clear();
            mItem.addAll(items);
        }
        // Runs even when items is null, so a null call keeps the old rows and only redraws them.
        notifyDataSetChanged();
    }

    public interface OnLangSelectListener {
        void onLangSelect(int position);
    }

    public void setOnLangSelectListener(OnLangSelectListener listener) {
        mSelectListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.list_lang_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.mTvLangIdx.setText(String.valueOf(mItem.get(position).langId));
        holder.mTvLangName.setText(mItem.get(position).langName);
        // The icon follows isSel on every bind, so a recycled row never keeps the check state of
        // its previous item.
        if (mItem.get(position).isSel) {
            holder.mIvSelBox.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_sel));
        } else {
            holder.mIvSelBox.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_nor));
        }

        holder.mSelArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked row is unchecked and its icon is redrawn in place without
                // notifyDataSetChanged. The listener then receives the position captured when the
                // row was bound. mSelectListener is called without a null check, so
                // setOnLangSelectListener must be called before such a tap.
                if(mItem.get(position).isSel) {
                    mItem.get(position).isSel = false;
                    holder.mIvSelBox.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_nor));
                    mSelectListener.onLangSelect(position);
                } else {
                    int selCnt = 0;
                    for (int i=0; i<mItem.size(); i++) {
                        if (mItem.get(i).isSel) {
                            selCnt += 1;
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItem.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mSelArea;
        ImageView mIvSelBox;
        TextView mTvLangIdx;
        TextView mTvLangName;

        public ViewHolder(View itemView) {
            super(itemView);
            // The tap area is looked up under R.id.model_area, which must exist in list_lang_item
            // or mSelArea is null when the click listener is set.
            mSelArea = itemView.findViewById(R.id.model_area);
            mIvSelBox = itemView.findViewById(R.id.btn_sel);
            mTvLangIdx = itemView.findViewById(R.id.idx);
            mTvLangName = itemView.findViewById(R.id.lang);
        }
    }
}
