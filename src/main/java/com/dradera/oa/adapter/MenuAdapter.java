/*
 * Adapts a list of submenus into rows that show only each submenu's name, reusing recycled row
 * views through a ViewHolder kept in the view tag.
 */
package com.dradera.oa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradera.oa.MyApplication;
import com.dradera.oa.R;
import com.dradera.oa.entity.MainFunctionBean;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so later changes by the caller show only after the caller
     * notifies the adapter.
     */
    private final List<MainFunctionBean.SubMenu> subMenuList;
    private final LayoutInflater inflater;

    public MenuAdapter(List<MainFunctionBean.SubMenu> list) {
        subMenuList = list;
        inflater = LayoutInflater.from(MyApplication.getContext());
    }

    @Override
    public int getCount() {
        return subMenuList.size();
    }

    @Override
    public MainFunctionBean.SubMenu getItem(int position) {
        return subMenuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are stable only while the list order is.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created with its view, so the TextView lookup runs once per inflated row
        // and recycled rows read it back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_menu, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MainFunctionBean.SubMenu subMenu = getItem(position);
        holder.tv_menu.setText(subMenu.getSubmenuname());   // item内的子菜单名
        return convertView;
    }

    public static class ViewHolder {
        TextView tv_menu;

        ViewHolder(View view) {
            tv_menu = (TextView) view.findViewById(R.id.tv_menu);
        }
    }
}
