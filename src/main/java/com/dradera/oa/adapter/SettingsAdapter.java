/*
 * Shows one row per setting, with its entry name and an on/off switch image, and flips the bean's
 * push flag between "1" and "0" when the switch is tapped. Changes stay in the in-memory beans;
 * the adapter only redraws through notifyDataSetChanged.
 */
package com.dradera.oa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradera.oa.MyApplication;
import com.dradera.oa.R;
import com.dradera.oa.entity.SettingsBean;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {
    private final List<SettingsBean> settingsBeanList;
    private final LayoutInflater layoutInflater;

    public SettingsAdapter(List<SettingsBean> list) {
        this.settingsBeanList = list;
        layoutInflater = LayoutInflater.from(MyApplication.getContext());
    }

    @Override
    public int getCount() {
        return settingsBeanList.size();
    }

    @Override
    public SettingsBean getItem(int position) {
        return settingsBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_settings, parent, false);
            holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.ibtn_state = (ImageButton) convertView.findViewById(R.id.ibtn_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SettingsBean settingsBean = getItem(position);
        holder.tv_msg.setText(settingsBean.getTask_entryName());
        // Only the exact string "1" shows the on image; any other value, such as "2", shows off.
        holder.ibtn_state.setBackgroundResource(settingsBean.getTask_isPush().equals("1")?
                R.drawable.icon_switch_on_ : R.drawable.icon_switch_off_);
        // A new listener is set on each bind so a recycled button toggles the bean for its current
        // position. A tap turns "1" into "0" and anything else into "1", then redraws every row so
        // the image follows the new value.
        holder.ibtn_state.setOnClickListener(v -> {
            settingsBean.setTask_isPush(settingsBean.getTask_isPush().equals("1")? "0" : "1");
            notifyDataSetChanged();
        });
        return convertView;
    }

    /**
     * Holds the row's name text and switch button, found once when the row is inflated.
     */
    private static class ViewHolder {
        TextView tv_msg;
        ImageButton ibtn_state;
    }
}
