package com.lge.lgevcharger.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgevcharger.R;
import com.lge.lgevcharger.data.LoadData;
import com.lge.lgevcharger.load.ChargerLoadInfoAdapter;

import java.util.ArrayList;

/**
 * Dialog showing a load list with Save and Close buttons. The Save button does not close the
 * dialog. It lists the selected entries of the given list with their count and shows the value as
 * the maximum load, as ChargerLoadCheckActivity does.
 */
public class LoadDialog extends Dialog {

    public interface OnSaveClickListener{
        void onClick();
    }

    private final Context mContext;
    private TextView mInfoTotal;

    private RecyclerView mLoadInfoList;
    private ChargerLoadInfoAdapter mLoadListAdapter = null;
    private TextView mMaxLoad;
    private RelativeLayout mSaveBtn;
    private RelativeLayout mCloseBtn;

    private final ArrayList<LoadData> mLoadData;
    private final OnSaveClickListener mSaveListener;
    private final int value;

    public LoadDialog(Context context, ArrayList<LoadData> load, int value, OnSaveClickListener saveListener) {
        super(context);
        mContext = context;
        this.mLoadData = load;
        this.value = value;
        this.mSaveListener = saveListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the window attributes with only a 20% dim behind the dialog, the same as in the
        // other dialogs.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.2f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.popup_load_info);

        mInfoTotal = findViewById(R.id.total_count);
        mLoadInfoList = findViewById(R.id.load_list);
        // The adapter is created with only the context; initData gives it the rows.
        mLoadListAdapter = new ChargerLoadInfoAdapter(mContext);
        mLoadInfoList.setAdapter(mLoadListAdapter);

        mMaxLoad = findViewById(R.id.tvMaxLoad);

        mSaveBtn = findViewById(R.id.rightBtn);
        // Save only notifies the listener, and closing the dialog is left to the caller. A null
        // listener throws NullPointerException on click.
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveListener.onClick();
            }
        });
        mCloseBtn = findViewById(R.id.leftBtn);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadDialog.this.dismiss();
            }
        });

        // initData runs last, after every view has been looked up.
        initData();
    }

    private void initData() {
        // Only selected loads are listed, as "id,m|s,y,value" rows for the adapter.
        ArrayList<String> insertItems = new ArrayList<>();
        if (mLoadData != null) {
            for (LoadData data : mLoadData) {
                if (data.isSelect())
                    insertItems.add(data.getLoadId() + "," + (data.getLoadMode().equals("Master") ? "m" : "s") + ",y," + data.getLoadValue());
            }
        }
        mLoadListAdapter.setItem(insertItems);
        mMaxLoad.setText(String.valueOf(value));
        mInfoTotal.setText(String.format(mContext.getString(R.string.label_settings_total), String.valueOf(insertItems.size())));
    }
}
