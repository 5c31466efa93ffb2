/*
 * Shows contacts under department headers and wires each row's buttons to ContactsTools actions
 * for calling, texting, company mail and two messaging apps. getView shows a header only on the
 * first index whose department equals the row's own. The list should therefore keep each
 * department's contacts together, because a department that reappears later gets no second header.
 * The SectionIndexer methods work instead on the first character of each contact's sort letters.
 * updateListView swaps the whole list, and getView and every click read the list field as it
 * stands at that moment.
 */
package com.dradera.oa.adapter;

import android.content.ActivityNotFoundException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.dradera.oa.MyApplication;
import com.dradera.oa.R;
import com.dradera.oa.entity.ContactEntity;
import com.dradera.oa.util.ContactsTools;

import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
    private final LayoutInflater mInflater;
    private List<ContactEntity> contactEntityList = null;

    public ContactsAdapter(List<ContactEntity> contactEntityList) {
        this.contactEntityList = contactEntityList;
        mInflater = LayoutInflater.from(MyApplication.getContext());
    }

    @Override
    public int getCount() {
        return this.contactEntityList.size();
    }

    @Override
    public ContactEntity getItem(int position) {
        return contactEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final ContactEntity contact = contactEntityList.get(position);
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_contacts, parent, false);
            viewHolder.tvLetter = convertView.findViewById(R.id.txt_catalog);
            viewHolder.txtName = convertView.findViewById(R.id.tVName);
            viewHolder.txtPhoneNum = convertView.findViewById(R.id.tVPhone);
            viewHolder.tvPosition = convertView.findViewById(R.id.tVPosition);
            viewHolder.wechat = convertView.findViewById(R.id.wechat);
            viewHolder.imgMessage = convertView.findViewById(R.id.message);
            viewHolder.imgQQ = convertView.findViewById(R.id.qq);
            viewHolder.imgCompanyEmail = convertView.findViewById(R.id.imgCompanyMail);
            viewHolder.tv_tel_number = convertView.findViewById(R.id.tv_tel_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //根据position获取该位置的部门名称
        String section = getDepartForPosition(position);
        //如果当前位置等于该部门第一次出现的位置 则显示分组标题
        if (position == this.getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(contact.getSortLetters() + "-" + contact.getDepartment());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.txtName.setText(this.contactEntityList.get(position).getName());
        viewHolder.txtPhoneNum.setText(this.contactEntityList.get(position).getPhone());
        viewHolder.tvPosition.setText(this.contactEntityList.get(position).getPosition());
        viewHolder.tv_tel_number.setText(this.contactEntityList.get(position).getTelNumber());
        // The landline view hides when the number is null or empty. This is set on every bind so a
        // recycled row does not keep the last row's visibility.
        viewHolder.tv_tel_number.setVisibility(TextUtils.isEmpty(contactEntityList.get(position).getTelNumber()) ? View.GONE : View.VISIBLE);
        // The same message shows whether the package check fails or the launch throws
        // ActivityNotFoundException, so an app that is installed but can't be launched is reported
        // like a missing one.
        viewHolder.wechat.setOnClickListener(view -> {
            if (ContactsTools.checkAppExist("com.tencent.mm")) {
                try {
                    ContactsTools.jumpToWeiXin();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(mInflater.getContext(), "设备未安装微信，请安装后再试", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mInflater.getContext(), "设备未安装微信，请安装后再试", Toast.LENGTH_SHORT).show();
            }
        });

        // These listeners capture the position, not the contact, and look the contact up in the
        // current list field when tapped. After updateListView, a tap on a row that has not been
        // rebound yet reads whichever contact now sits at that index.
        viewHolder.imgMessage.setOnClickListener(view -> ContactsTools.jumpToMessage(contactEntityList.get(position).getPhone()));
        viewHolder.imgQQ.setOnClickListener(view -> {
            if (ContactsTools.checkAppExist("com.tencent.mobileqq")) {
                try {
                    ContactsTools.jumpToQQ(contactEntityList.get(position).getQq());
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(mInflater.getContext(), "设备未安装QQ，请安装后再试", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mInflater.getContext(), "设备未安装QQ，请安装后再试", Toast.LENGTH_SHORT).show();
            }
        });

        viewHolder.imgCompanyEmail.setOnClickListener(v -> ContactsTools.jumpToCompanyMail(contactEntityList.get(position).getCompanyMail()));
        viewHolder.txtPhoneNum.setOnClickListener(view -> ContactsTools.jumpToCall(contactEntityList.get(position).getPhone()));
        viewHolder.tv_tel_number.setOnClickListener(view -> ContactsTools.jumpToCall(contactEntityList.get(position).getTelNumber()));

        return convertView;
    }


    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int i) {
        // A linear scan returns the first index whose upper-cased sort letters start with char
        // code i, so i = 65 ('A') matches "abc". It returns -1 when nothing matches. Every
        // sort-letter string must be non-empty, or charAt(0) throws.
        for (int index = 0; index < getCount(); index++) {
            String sortStr = contactEntityList.get(index).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == i) {
                return index;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the code of the first sort character as stored, without upper-casing it.
        return contactEntityList.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据部门名称获取该部门第一次出现的位置
     */
    private int getPositionForSection(String section) {
        // The section comes from this same list, so when called from getView the scan always stops
        // at or before the row's own position. equals is called on each row's department, so
        // departments before the match must be non-null.
        for (int i = 0; i < getCount(); i++) {
            String department = contactEntityList.get(i).getDepartment();
            if (department.equals(section)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据position获取该位置部门的名字
     */
    private String getDepartForPosition(int position) {
        return contactEntityList.get(position).getDepartment();
    }

    public void updateListView(List<ContactEntity> list) {
        this.contactEntityList = list;
        // notifyDataSetChanged makes the attached list view call getCount and getView again, this
        // time against the new list.
        notifyDataSetChanged();
    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView txtName;
        TextView txtPhoneNum;
        TextView tvPosition;
        ImageView wechat;
        ImageView imgMessage;
        ImageView imgQQ;
        ImageView imgCompanyEmail;
        TextView tv_tel_number;
    }
}
