package com.belnevik.danjuan.ui.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.ToastUtils;

import java.util.ArrayList;

public class CustomClassDialog extends BaseDialog implements View.OnClickListener {

    private GridView gridView;
    private EditText inputView;

    private ClassGridAdapter adapter;
    private String inputText;
    private String selectedValue;

    public CustomClassDialog() {
        setWidthRatio(1.0f);
        setGravity(Gravity.BOTTOM);
    }

    public void setValue(String value) {
        if (value != null) {
            // Values "1".."10" select a grid cell; anything else goes into the text input
            Boolean isHardConstants = false;
            for (int i = 0; i < 10; i++) {
                if (value.equals((i + 1) + "")) {
                    isHardConstants = true;
                }
            }
            if (isHardConstants) {
                selectedValue = value;
            } else {
                inputText = value;
            }
        }
    }

    private void refreshGrid() {
        adapter.notifyDataSetChanged();
    }

    private void restoreInputText() {
        inputView.setText(inputText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_custom_class, container);
        ((TextView) rootView.findViewById(R.id.tv_cancel)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_confirm)).setOnClickListener(this);

        inputView = (EditText) rootView.findViewById(R.id.et_input);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    inputText = s.toString();
                    if (selectedValue != null) {
                        selectedValue = null;
                        refreshGrid();
                    }
                } else {
                    inputText = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (inputText != null) {
            inputView.setText(inputText);
        }

        gridView = (GridView) rootView.findViewById(R.id.gridview);
        adapter = new ClassGridAdapter(getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (inputText != null) {
                    inputText = null;
                    restoreInputText();
                }
                selectedValue = (String) view.getTag();
                refreshGrid();
            }

        });

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                sendButtonResult(BUTTON_NEGATIVE);
                break;
            case R.id.tv_confirm:
                if (getValue() == null) {
                    ToastUtils.showText(getContext(), "");
                } else {
                    if (UserRequests.isValidShortCode(getValue())) {
                        sendButtonResult(BUTTON_POSITIVE);
                    } else {
                        ToastUtils.showText(getContext(), "\u8f93\u5165\u5b57\u7b26\u4e0d\u7b26\u5408\u8981\u6c42\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
                    }
                }
                break;
        }
    }

    public String getValue() {
        return inputText != null ? inputText : selectedValue;
    }

    private class ClassGridAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> items;

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        public ClassGridAdapter(Context context) {
            this.context = context;
            items = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                items.add(i + 1 + "");
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public String getItemText(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemView;
            if (convertView == null) {
                itemView = (TextView) LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_hardcode_class, null);
            } else {
                itemView = (TextView) convertView;
            }
            itemView.setText(getItemText(position));
            itemView.setTag((position + 1) + "");
            if (selectedValue != null && selectedValue.equals((position + 1) + "")) {
                itemView.setSelected(true);
                itemView.setTypeface(null, Typeface.BOLD);
                itemView.setTextColor(CompatUtils.getColorCompat(getContext(), R.color.btn_yellow_bg_color));
                itemView.setBackgroundResource(R.drawable.tvbar_selected);
            } else {
                itemView.setSelected(false);
                itemView.setTypeface(null, Typeface.NORMAL);
                itemView.setTextColor(CompatUtils.getColorCompat(getContext(), R.color.gray));
                itemView.setBackgroundResource(R.drawable.tvbar_normal);
            }
            return itemView;
        }

    }

}
