// Stand-in for Android-PickerView 4.x (not served): up to three linked option lists in a dialog;
// submit reports the chosen index of each level.
package com.bigkoo.pickerview.view;

import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> mOptions1Items;
    private List<List<T>> mOptions2Items;
    private List<List<List<T>>> mOptions3Items;
    private final List<Column> mColumns = new ArrayList<Column>();

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        for (int i = 0; i < 3; i++) {
            Column column = new Column();
            mColumns.add(column);
            mWheelsLayout.addView(column.listView, new LinearLayout.LayoutParams(0, dp(200), 1f));
        }
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
        for (Column column : mColumns) {
            column.selected = 0;
        }
        refresh();
    }

    @Override
    protected void onSubmit(View v) {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(
                    mColumns.get(0).selected, mColumns.get(1).selected, mColumns.get(2).selected, v);
        }
    }

    // Lower levels follow the selection of the level above.
    private void refresh() {
        int s1 = mColumns.get(0).selected;
        int s2;
        mColumns.get(0).setItems(mOptions1Items, mOptions1Items != null);
        mColumns.get(1).setItems(mOptions2Items != null && s1 < mOptions2Items.size() ? mOptions2Items.get(s1) : null,
                mOptions2Items != null);
        s2 = mColumns.get(1).selected;
        List<List<T>> level3 = mOptions3Items != null && s1 < mOptions3Items.size() ? mOptions3Items.get(s1) : null;
        mColumns.get(2).setItems(level3 != null && s2 < level3.size() ? level3.get(s2) : null, mOptions3Items != null);
    }

    private static String textOf(Object item) {
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }

    private class Column extends BaseAdapter implements AdapterView.OnItemClickListener {
        final ListView listView;
        List<T> items;
        int selected;

        Column() {
            listView = new ListView(context);
            listView.setDivider(new ColorDrawable(mPickerOptions.dividerColor));
            listView.setDividerHeight(1);
            listView.setAdapter(this);
            listView.setOnItemClickListener(this);
        }

        void setItems(List<T> newItems, boolean levelUsed) {
            items = newItems;
            int size = getCount();
            if (selected >= size) {
                selected = Math.max(0, size - 1);
            }
            listView.setVisibility(levelUsed ? View.VISIBLE : View.GONE);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, dp(8), 0, dp(8));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeContent);
            textView.setText(textOf(items.get(position)));
            // Rows here are picked by tapping them, and the picked row is drawn in textColorCenter
            // while the others use textColorOut; the library instead selects whichever item is
            // scrolled to the centre of a wheel.
            textView.setTextColor(position == selected ? mPickerOptions.textColorCenter : mPickerOptions.textColorOut);
            return textView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selected = position;
            if (this == mColumns.get(0)) {
                // Choosing a new upper level here always sends the lower levels back to their
                // first entry; by default the library keeps the lower wheels' positions, pulled
                // back to the new list's last entry when out of range, and resets them only when
                // isRestoreItem is set.
                mColumns.get(1).selected = 0;
                mColumns.get(2).selected = 0;
            } else if (this == mColumns.get(1)) {
                mColumns.get(2).selected = 0;
            }
            refresh();
        }
    }
}
