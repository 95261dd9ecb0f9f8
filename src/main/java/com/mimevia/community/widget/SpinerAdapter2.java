/*
 * List adapter that shows strings in a dropdown, one inflated text row per item. refreshData swaps
 * the list and clamps a selection index without notifying, while refreshAdapter swaps the list and
 * notifies the attached view.
 */
package com.mimevia.community.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevia.community.R;

import java.util.ArrayList;
import java.util.List;

public class SpinerAdapter2 extends BaseAdapter {
	private Context mContext;
	// 上下文
	private List<String> list = new ArrayList<String>(); // 数据源
	/**
	 * Kept within the list range by refreshData.
	 */
	private int mSelectItem = 0; // 选中项的下标
	public interface IOnItemSelectListener {
        public void onItemClick(int pos);
    }

    public SpinerAdapter2(Context context) {
        init(context);

    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * 刷新数据，重新初始化适配器中的list列表
     * 可以完善
     * @param infos
     * @param selIndex
     */
    public void refreshData(List<String> infos, int selIndex) {
        this.list = infos;
        if (selIndex < 0) {
            selIndex = 0;
        }
        // Clamps into range: with 3 items, 5 becomes 2 and -1 becomes 0; an empty list leaves -1.
        mSelectItem = selIndex >= list.size() ? list.size()-1 : selIndex;
    }

    public synchronized void refreshAdapter(List<String> infos) {
        this.list = infos;
        // Only this refresh path tells the attached view to redraw.
        this.notifyDataSetChanged();
    }

    public int getCount() {
    	// A null list reads as empty, so the view asks for no rows.
    	return (list == null) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return (list == null) ? null : this.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are reused: a new row is inflated and its TextView cached in a holder only when no
        // recycled view is passed in.
        if (convertView == null) {
            holder = new ViewHolder();
            // 创建每一项的时候
            convertView = LayoutInflater.from(mContext).inflate(R.layout.spiner_text_item, null);
            holder.spinerText = (TextView) convertView.findViewById(R.id.spinerText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();// 把view传入后就是为了重复使用
        }
        holder.spinerText.setText(list.get(position).toString());
        return convertView;
    }

    class ViewHolder {
        TextView spinerText;
    }
}
