/*
 * Binds a list of backlog categories to list rows, each showing a name, a count badge and an icon
 * loaded with Universal Image Loader. The adapter keeps a reference to the caller's list and reads
 * it on every getCount and getView call. Changes to that list appear only once the hosting list
 * view redraws. Each row's icon URL is the stored login "domain" value with the bean's relative
 * icon path appended.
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
import com.dradera.oa.entity.BacklogCategoryBean;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.SharedPrefsUtil;

import java.util.List;

public class BacklogCategoryAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final DisplayImageOptions optionsPic;
    private List<BacklogCategoryBean> backlogCategoryBeanList;

    public BacklogCategoryAdapter(List<BacklogCategoryBean> backlogCategoryBeanList) {
        this.backlogCategoryBeanList = backlogCategoryBeanList;
        this.mInflater = LayoutInflater.from(MyApplication.getContext());
        // One options object is built here and shared by every row. RoundedBitmapDisplayer rounds
        // the loaded bitmap's corners by a radius of MethodUtil.dip2px(5) pixels, and the two
        // drawables are passed for the loading and error states.
        optionsPic = MethodUtil.setOptions(R.drawable.icon_loading, R.drawable.icon_loading_error).displayer(new
                RoundedBitmapDisplayer(MethodUtil.dip2px(5))).build();
    }

    @Override
    public int getCount() {
        return backlogCategoryBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return backlogCategoryBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the index, not the category, if the
        // list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TodoTaskViewHolder holder;
        // A row is inflated, and its child views cached in a holder on the view's tag, only when
        // no recycled view is supplied.
        if (view == null) {
            holder = new TodoTaskViewHolder();
            view = mInflater.inflate(R.layout.adapter_backlog_category, viewGroup, false);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_count = view.findViewById(R.id.tv_count);
            holder.iv_icon = view.findViewById(R.id.iv_icon);
            view.setTag(holder);
        } else {
            holder = (TodoTaskViewHolder) view.getTag();
        }

        BacklogCategoryBean backlogCategoryBean = backlogCategoryBeanList.get(i);
        holder.tv_name.setText(backlogCategoryBean.getList_name());
        // Visibility is set in both branches because a recycled row may still carry the last row's
        // state. A count of 0 hides the badge, while a count of 3 shows "3".
        if (backlogCategoryBean.getCount() == 0) {
            holder.tv_count.setVisibility(View.GONE);
        } else {
            holder.tv_count.setVisibility(View.VISIBLE);
        }
        holder.tv_count.setText(backlogCategoryBean.getCount() + "");

        String iconUrl = SharedPrefsUtil.getLoginInfo("domain") + backlogCategoryBean.getList_srcHref();
        ImageLoader.getInstance().displayImage(iconUrl, holder.iv_icon, optionsPic);
        return view;
    }

    static class TodoTaskViewHolder {
        TextView tv_name;
        TextView tv_count;
        ImageView iv_icon;
    }
}
