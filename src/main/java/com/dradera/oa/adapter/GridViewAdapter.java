/*
 * Fills a grid with menu entries from a list of MainFunctionBean.SubMenu, each cell showing a name
 * and an icon with rounded corners loaded through Universal Image Loader. The constructor is
 * package-private, so only code in this package can create the adapter. Cells are recycled through
 * a holder stored on the view's tag, and every bind resets both text and image from the entry at
 * that position.
 */
package com.dradera.oa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dradera.oa.MyApplication;
import com.dradera.oa.R;
import com.dradera.oa.entity.MainFunctionBean;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.SharedPrefsUtil;

import java.util.List;

/**
 * 菜单GridView的适配器
 */
public class GridViewAdapter extends BaseAdapter {
    private List<MainFunctionBean.SubMenu> submenuList;
    private LayoutInflater layoutInflater;
    /**
     * Built once and shared by every cell. The rounding radius is MethodUtil.dip2px(30) pixels,
     * six times the value the backlog category adapter passes.
     */
    private DisplayImageOptions optionsPic;

    GridViewAdapter(List<MainFunctionBean.SubMenu> submenuList) {
        this.submenuList = submenuList;
        layoutInflater = LayoutInflater.from(MyApplication.getContext());
        optionsPic = MethodUtil.setOptions(R.drawable.icon_loading, R.drawable.icon_loading_error).displayer(new
                RoundedBitmapDisplayer(MethodUtil.dip2px(30))).build();
    }

    @Override
    public int getCount() {
        return submenuList.size();
    }

    @Override
    public MainFunctionBean.SubMenu getItem(int position) {
        return submenuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A cell is inflated only when no recycled view is supplied. Otherwise the cached holder
        // is reused, which avoids calling findViewById again.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_gv_menu, parent, false);
            vh.img = convertView.findViewById(R.id.img_menu_icon);
            vh.tv = convertView.findViewById(R.id.txt_menu_icon);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // getItem reads the same list as getCount, so a position must be below submenuList.size().
        MainFunctionBean.SubMenu subMenu = getItem(position);
        vh.tv.setText(subMenu.getSubmenuname());

        // The icon path is appended to the stored login "domain" value by plain string
        // concatenation, so a prefix P and a path "/img/a.png" give "P/img/a.png". No separator is
        // added or removed.
        String iconUrl = SharedPrefsUtil.getLoginInfo("domain") + subMenu.getMenuimage();
        ImageLoader.getInstance().displayImage(iconUrl, vh.img, optionsPic);
        return convertView;
    }

    private static class ViewHolder {
        ImageView img;
        TextView tv;
    }

}
