package com.belnevik.danjuan.ui.dialog;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionSheetDialog extends BaseDialog {

    private TextView titleView;
    private View dividerView;
    private ListView listView;
    private Button cancelButton;

    private CaptureSelectListener listener;

    private String title;
    private List<String> items;
    private ItemAdapter adapter;

    public static ActionSheetDialog create(String title, String[] items, CaptureSelectListener listener) {
        ActionSheetDialog dialog = null;
        if (items != null) {
            List<String> temp = new ArrayList<String>();
            Collections.addAll(temp, items);
            dialog = create(title, temp, listener);
        }
        return dialog;
    }

    public static ActionSheetDialog create(String title, List<String> items, CaptureSelectListener listener) {
        ActionSheetDialog dialog = new ActionSheetDialog();
        dialog.setTitle(title);
        dialog.setItems(items);
        dialog.setListener(listener);
        return dialog;
    }

    public ActionSheetDialog() {
        setWidthRatio(1.0f);
        setGravity(Gravity.BOTTOM);
        items = new ArrayList<>();
        adapter = new ItemAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_action_sheet, container);

        titleView = (TextView) rootView.findViewById(R.id.tv_action_title);
        dividerView = rootView.findViewById(R.id.action_sheet_title_divider);
        updateTitleView();

        listView = (ListView) rootView.findViewById(R.id.lv_action_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position,
                    long id) {
                if (listener != null) {
                    listener.onItemSelected(position, items.get(position));
                }
                dismiss();
            }

        });

        cancelButton = (Button) rootView.findViewById(R.id.btn_action_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        return rootView;
    }

    private void updateTitleView() {
        if (titleView != null) {
            if (title != null && title.trim().length() > 0) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                if (dividerView != null) {
                    dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                titleView.setVisibility(View.GONE);
                if (dividerView != null) {
                    dividerView.setVisibility(View.GONE);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setTitle(String title) {
        this.title = title;
        updateTitleView();
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public void setListener(CaptureSelectListener listener) {
        this.listener = listener;
    }

    public interface CaptureSelectListener {

        public void onCancel();

        public void onItemSelected(int position, String text);
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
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
            if (convertView == null || !(convertView instanceof TextView)) {
                itemView = new TextView(new ContextThemeWrapper(parent.getContext(), R.style.action_sheet_item),
                        null, 0);
            } else {
                itemView = (TextView) convertView;
            }

            if (getContext() != null) {
                itemView.setHeight(getContext().getResources().getDimensionPixelSize(
                        R.dimen.action_sheet_item_height));
            }
            itemView.setText(getItemText(position));

            setItemBackground(position, itemView);
            return itemView;
        }

        private void setItemBackground(int position, View convertView) {
            int count = getCount();
            if (count == 1) {
                convertView.setBackgroundResource(R.drawable.action_sheet_single_item_bg);
            } else {
                if (position == 0) {
                    // With a visible title the first item is not the top edge of the sheet
                    if (title != null && title.trim().length() > 0) {
                        convertView.setBackgroundResource(R.drawable.action_sheet_middle_item_bg);
                    } else {
                        convertView.setBackgroundResource(R.drawable.action_sheet_top_item_bg);
                    }
                } else if (position == count - 1) {
                    convertView.setBackgroundResource(R.drawable.action_sheet_bottom_item_bg);
                } else {
                    convertView.setBackgroundResource(R.drawable.action_sheet_middle_item_bg);
                }
            }
        }
    }

}
