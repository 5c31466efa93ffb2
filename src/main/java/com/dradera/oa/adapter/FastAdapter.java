/*
 * RecyclerView adapter for quick-start entries, each bound to an icon and a label, with taps
 * forwarded to a single listener as a position. The list is given once at construction and kept by
 * reference. Icons load through Universal Image Loader from the stored login "domain" value with
 * each bean's relative start-icon path appended. A caller is expected to register the listener
 * with setOnItemClickListener before rows can be tapped.
 */
package com.dradera.oa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dradera.oa.R;
import com.dradera.oa.entity.FastBean;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.SharedPrefsUtil;

import java.util.List;

public class FastAdapter extends RecyclerView.Adapter<FastAdapter.ViewHolder> {
    private final List<FastBean> fastBeanList;
    private final DisplayImageOptions optionsPic;
    /**
     * This must be set before any row is tapped, because the bound click handler calls it without
     * a null check.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public FastAdapter(List<FastBean> fastBeanList) {
        super();
        this.fastBeanList = fastBeanList;
        // The display options are built once and shared by every bound row, and the corner radius
        // comes from MethodUtil.dip2px(0).
        optionsPic = MethodUtil.setOptions(R.drawable.icon_loading, R.drawable.icon_loading_error).displayer(new
                RoundedBitmapDisplayer(MethodUtil.dip2px(0))).build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_backlog_top, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FastBean fastBean = fastBeanList.get(position);
        String iconUrl = SharedPrefsUtil.getLoginInfo("domain") + fastBean.getList_start_srcHref();
        ImageLoader.getInstance().displayImage(iconUrl, holder.iv_top, optionsPic);

        holder.tv_backlog.setText(fastBean.getList_start_name());
        // The lambda captures the position at bind time. If items are inserted or removed without
        // the adapter being notified, a tap can report an index that no longer matches the bean.
        holder.ll_backlog.setOnClickListener(v -> onItemClickListener.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        return fastBeanList.size();
    }

    /**
     * The three child views are looked up once per created holder, so each later bind only sets
     * content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_top;
        TextView tv_backlog;
        LinearLayout ll_backlog;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_top = itemView.findViewById(R.id.iv_img);
            tv_backlog = itemView.findViewById(R.id.tv_backlog);
            ll_backlog = itemView.findViewById(R.id.ll_backlog);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
