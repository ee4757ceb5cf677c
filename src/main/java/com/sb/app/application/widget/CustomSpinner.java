/*
 * Builds a drop-down from an inflated layout: a header box shows the current text and, when
 * clicked, toggles a panel holding one row per item. setItems turns each AbsEntity into a row view
 * through the inner adapter. A row click writes the item's toString into the header, collapses the
 * panel and notifies the select listener. setSelectable(false) stops the header from toggling.
 * Only the constructor taking an AttributeSet inflates the layout and finds the views the other
 * methods use.
 */
package com.sb.app.application.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.app.profile.entity.AbsEntity;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinner extends LinearLayout {

    private List<? extends AbsEntity> mData;
    private LinearLayout mSpinnerView;
    private TextView mSpinnerText;
    private RelativeLayout mSpinnerItemsView;
    private LinearLayout mSpinnerListView;
    private CustomSpinnerAdapter mAdapter;
    /**
     * Checked by the header click; false keeps the panel from opening.
     */
    private boolean isSelectable;
    private Context mContext;
    private OnSpinnerItemSelectListener mOnItemSelectListener;
    private View mSpinnerArrow;


    public CustomSpinner(Context context) {
        super(context);
        this.mContext = context;
        isSelectable = true;
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        isSelectable = true;
        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        View view = inflater.inflate(R.layout.spinner_view, this);
        mData = new ArrayList<>();
        mSpinnerView = (LinearLayout) view.findViewById(R.id.spinner_drop_down_box);
        mSpinnerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelectable) {
                    toggleSpinnerView();
                }
            }
        });
        mSpinnerText = (TextView) view.findViewById(R.id.spinner_view_text);
        String selectOptionDefaultText = context.getResources().getString(R.string.
                custom_spinner_select_option_default_text);
        // Reads the first attribute of the CustomSpinner styleable as the header's initial text;
        // the array is recycled in finally even if reading throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomSpinner, 0, 0);
        String selectText;
        try {
            selectText = typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }

        mSpinnerText.setText(selectText);
        mSpinnerArrow = view.findViewById(R.id.spinner_view_arrow);
        mSpinnerItemsView = (RelativeLayout) view.findViewById(R.id.spinner_drop_down_relative_layout);
        mSpinnerListView = (LinearLayout) view.findViewById(R.id.spinner_elements_list_view);
    }

    /**
     * Flips between collapsed and expanded based on the panel's current visibility, swapping the
     * arrow icon and header background to match. Row clicks call this too, which closes the panel
     * that was open.
     */
    private void toggleSpinnerView() {
        if (mSpinnerItemsView.getVisibility() == View.VISIBLE) {
            mSpinnerArrow.setBackground(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
            mSpinnerView.setBackground(mContext.getResources().getDrawable(R.drawable.spinner_drop_down_inactive));
            mSpinnerItemsView.setVisibility(GONE);
        } else {
            mSpinnerArrow.setBackground(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_white_24dp));
            mSpinnerView.setBackground(mContext.getResources().getDrawable(R.drawable.spinner_drop_down));
            mSpinnerItemsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only the header text; the select listener is not called.
     */
    public void setSelection(Object object) {
        mSpinnerText.setText(object.toString());
    }

    /**
     * Each row is built once here, with no recycled view and no parent, and added after any rows
     * the list already holds. removeAllItems is what clears the list.
     */
    public void setItems(List<? extends AbsEntity> data) {
        mData = data;
        mAdapter = new CustomSpinnerAdapter(mContext, mData);
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View view = mAdapter.getView(i, null, null);
                mSpinnerListView.addView(view);
            }
        }
    }

    /**
     * Does nothing until setItems has created an adapter. After that it empties the row views and
     * data, then puts back the default manufacturer/router prompt rather than the attribute text.
     */
    public void removeAllItems() {
        if (mAdapter != null) {
            mSpinnerListView.removeAllViews();
            mData = new ArrayList<>();
            mAdapter = new CustomSpinnerAdapter(mContext, mData);
            String selectOptionDefaultText =
                    mContext.getResources().getString(R.string.select_manufacturer_router_option_default_text);
            mSpinnerText.setText(selectOptionDefaultText);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the false case changes the look: white text, a hidden arrow and a grey background.
     */
    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
        if (!isSelectable) {
            mSpinnerText.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
            mSpinnerArrow.setVisibility(GONE);
            mSpinnerView.setBackgroundColor(getResources().getColor(R.color.new_profile_disable_gray));
        }

    }

    public void setItemSelectListener(OnSpinnerItemSelectListener listener) {
        mOnItemSelectListener = listener;
    }

    public interface OnSpinnerItemSelectListener {
        void onSelectItem(Object object);
    }

    /**
     * Row factory for setItems; each row's click handler updates the enclosing spinner's header,
     * panel and listener.
     */
    public class CustomSpinnerAdapter<T> extends ArrayAdapter<T> {

        public CustomSpinnerAdapter(Context context, List<T> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Object item = (Object) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_spinner_list_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.custom_spinner_item_name);

            // The last row hides its divider, so with three items only rows 0 and 1 show one.
            if (position == getCount() - 1) {
                View view = convertView.findViewById(R.id.list_view_divider);
                view.setVisibility(GONE);
            }

            textView.setText(item.toString());
            // A row click sets the header to the item and closes the panel through
            // toggleSpinnerView, since the panel is open whenever rows can be clicked. The
            // listener then receives the item object itself.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSpinnerText.setText(item.toString());
                    toggleSpinnerView();
                    if (mOnItemSelectListener != null) {
                        mOnItemSelectListener.onSelectItem(item);
                    }
                }
            });
            return convertView;
        }
    }
}
