/*
 * Binds a list of SubMenu items to rows inflated from the submenu_icon layout. Each row shows the
 * item's name and an icon that the image loader fetches asynchronously and draws with rounded
 * corners. The icon address is built at bind time from the stored login "domain" value followed by
 * the item's image path. One position at a time can show the overlay image; setSelectItem records
 * it, and rows change only when they are bound again, for example after notifyDataSetChanged. View
 * holders kept in row tags let recycled rows skip repeated findViewById lookups.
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
import com.dradera.oa.entity.MainFunctionBean.SubMenu;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.SharedPrefsUtil;

import java.util.List;

/**
 * 子菜单适配器
 */
public class SubMenuListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<SubMenu> subMenuList;
	private DisplayImageOptions optionsPic;
	/**
	 * -1 matches no position, so no row shows the overlay until setSelectItem is called.
	 */
	private int selectItem = -1;

	public SubMenuListAdapter(List<SubMenu> subMenuList) {
		this.subMenuList = subMenuList;
		mInflater = LayoutInflater.from(MyApplication.getContext());
		// One options object is shared by every row: the loading and error placeholders, and a
		// corner radius taken from MethodUtil.dip2px(30).
		optionsPic = MethodUtil.setOptions(R.drawable.icon_loading, R.drawable.icon_loading_error)
				.displayer(new RoundedBitmapDisplayer(MethodUtil.dip2px(30))).build();
	}

	@Override
	public int getCount() {
		// The list is read on every call, so it must be non-null, and changes to the shared list
		// appear after a refresh.
		return subMenuList.size();
	}

	@Override
	public SubMenu getItem(int position) {
		return subMenuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		SubMenuViewHolder holder = null;
		if (convertView == null) {

			holder = new SubMenuViewHolder();
			convertView = mInflater.inflate(R.layout.submenu_icon, parent, false);
			holder.tvSubMenu = (TextView) convertView.findViewById(R.id.text_icon);
			holder.imgSubMenu = (ImageView) convertView.findViewById(R.id.image_icon);
			holder.imgWhite = (ImageView) convertView.findViewById(R.id.image_white);
			convertView.setTag(holder);
		} else {
			holder = (SubMenuViewHolder) convertView.getTag();
		}

		SubMenu subMenu = getItem(position);

		holder.tvSubMenu.setText(subMenu.getSubmenuname());
		// The address is rebuilt on every bind. A changed domain therefore affects rows bound
		// later, not rows already on screen.
		String iconUrl = SharedPrefsUtil.getLoginInfo("domain") + subMenu.getMenuimage();
		ImageLoader.getInstance().displayImage(iconUrl, holder.imgSubMenu, optionsPic);
		// Both branches are needed because a recycled row may still show the overlay from another
		// position. INVISIBLE hides the overlay but keeps its layout space, so rows keep the same
		// size.
		if (position == selectItem) {
			holder.imgWhite.setVisibility(View.VISIBLE);
		} else {
			holder.imgWhite.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class SubMenuViewHolder {
		public TextView tvSubMenu;
		public ImageView imgSubMenu;
		public ImageView imgWhite;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
}
