/*
 * Feeds a grid or list of emoji images from an array of drawable resource ids and reports taps to
 * one listener. getView reuses row views through a holder kept in each view's tag. bindView sets
 * the image and fresh click handlers for the row's current position. A tap stores the tapped
 * resource id, readable later through getClickedItemResId, and passes the resource's entry name to
 * the listener.
 */
package com.fendetra.shaking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fendetra.shaking.R;

/**
 * <p>
 * 功能说明: EmojiAdapter适配器 
 */
public class EmojiAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Last resource id that was tapped or long-pressed; it stays 0 until then.
     */
    private int mItemResId;
    /**
     * Each entry is a drawable resource id; the array length is the item count, and the index
     * serves as the item id.
     */
    private int[] mSourceData;
    private OnItemImageViewCheckedListener mOnItemImageViewCheckedListener;

    private LayoutInflater mInflater;
    /**
     * Used only as scratch across getView calls; each call points it at the holder of the row
     * being bound.
     */
    private ViewHolder holder = null;

    public EmojiAdapter(Context context, int[] data) {
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mSourceData = data;
    }

    @Override
    public int getCount() {
        return mSourceData.length;
    }

    @Override
    public Object getItem(int position) {
        return mSourceData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getClickedItemResId() {
        return mItemResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout parameters declared on the item's root element
            // are not applied.
            convertView = mInflater.inflate(R.layout.activity_layout_emoji_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_emoji);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        bindView(position, holder);

        return convertView;
    }

    private void bindView(final int position, ViewHolder holder) {
        holder.icon.setImageResource(mSourceData[position]);
        // The image view's tag holds the resource id, while the row's tag holds the holder.
        holder.icon.setTag(mSourceData[position]);

        // Listeners are set anew on every bind because a recycled row may now show a different
        // position.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemResId = mSourceData[position];
                // The resource name has the form "package:type/entry", and the listener gets only
                // the entry. For example, "com.fendetra.shaking:drawable/e004" gives "e004". A
                // listener must be set before the first tap.
                mOnItemImageViewCheckedListener.OnItemImageViewChecked(mContext.getResources().getResourceName(mItemResId).split("/")[1]);
            }
        });

        holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mItemResId = mSourceData[position];
                //当前Emoji的名称
                if ("e10b".equals(mContext.getResources().getResourceName(mItemResId).split("/")[1])) {
                } else if ("e004".equals(mContext.getResources().getResourceName(mItemResId).split("/")[1])) {
                }
                // Returning true consumes the long press, so a normal click is not also delivered
                // for it.
                return true;
            }
        });
    }

    public void setOnItemImageViewCheckedListener(OnItemImageViewCheckedListener callback) {
        mOnItemImageViewCheckedListener = callback;
    }

    public interface OnItemImageViewCheckedListener {
        public void OnItemImageViewChecked(String str);
    }

    static class ViewHolder {
        ImageView icon;
    }
}
