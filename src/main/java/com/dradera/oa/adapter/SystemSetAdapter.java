/*
 * Shows an array of setting labels as single-text rows from item_systemset. There is one row per
 * array element, and each item id equals its position. Three exact labels are drawn at text size
 * 30 and every other label at 15. Holders stored in row tags reuse the TextView lookup.
 */
package com.dradera.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradera.oa.R;

/***
 * 系统设置加载适配器
 */
public class SystemSetAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] mList;

	public SystemSetAdapter() {
	}

	public SystemSetAdapter(Context context, String[] mList) {
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SetViewHolder holder;
		if (null == convertView) {
			holder = new SetViewHolder();
			convertView = mInflater.inflate(R.layout.item_systemset, parent, false);
			holder.txt = (TextView) convertView.findViewById(R.id.txt_set);
			convertView.setTag(holder);
		} else {
			holder = (SetViewHolder) convertView.getTag();
		}

		holder.txt.setText(mList[position]);
		// Labels are matched by exact string equality, so any other wording falls through to size
		// 15. Both sizes use setTextSize(float), which takes scaled pixels by default.
		if ("关于系统".equals(mList[position]) || "个人资料".equals(mList[position]) || "更新升级".equals(mList[position])) {
			holder.txt.setTextSize(30);
		} else {
			// a recycled row takes the layout's size back
			holder.txt.setTextSize(15);
		}

		return convertView;
	}

	private static class SetViewHolder {
		public TextView txt;
	}
}
