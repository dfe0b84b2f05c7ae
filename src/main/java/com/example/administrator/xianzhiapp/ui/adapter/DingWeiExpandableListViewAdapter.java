/*
 * Shows cities in an expandable list, with a hot-city group at position 0 followed by one group
 * for each letter entry of CityBean2. Group positions from 1 up map to the letter entry at
 * position minus one, and getChildrenCount, getGroupView and getChildView all apply that shift.
 * getPosition turns a letter into the index of its letter entry.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.model.CityBean2;

public class DingWeiExpandableListViewAdapter extends BaseExpandableListAdapter {
    private CityBean2 cityBean2;
    private Context context;

    public void setCityBean2(CityBean2 cityBean2) {
        this.cityBean2 = cityBean2;
        notifyDataSetChanged();
    }

    public DingWeiExpandableListViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // Counts the letter groups plus the hot-city group, so 3 letter entries give 4 groups. A
        // null bean gives 0, so the list view asks for no groups and the other callbacks do not
        // run.
        return cityBean2 == null ? 0 : cityBean2.getCharCityBeanList().size() + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count;
        if (groupPosition == 0) {
            count = cityBean2.getHotCityBeanList().size();
        } else {
            // Shifts by one past the hot-city group; for example, group 2 reads letter entry 1.
            count = cityBean2.getCharCityBeanList().get(groupPosition - 1).
                    getCityBeanList().size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CharViewHolder charViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_char, null);
            charViewHolder = new CharViewHolder(convertView);
            convertView.setTag(charViewHolder);
        } else {
            charViewHolder = (CharViewHolder) convertView.getTag();
        }
        if (groupPosition == 0) {
            charViewHolder.charTv.setText("热门城市");
        } else {
            // Letter groups are titled with their entry's chr string.
            charViewHolder.charTv.setText(cityBean2.getCharCityBeanList().get(groupPosition - 1).getChr());
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        BrandViewHolder brandViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_brand, null);
            brandViewHolder = new BrandViewHolder(convertView);
            convertView.setTag(brandViewHolder);
        } else {
            brandViewHolder = (BrandViewHolder) convertView.getTag();
        }
        if (groupPosition == 0) {  // 热门城市：最后一项隐藏分割线
            brandViewHolder.brandTv.setText(cityBean2.getHotCityBeanList().get(childPosition).getName());
            // Only the hot-city group touches the divider, hiding it on its last row, for example
            // row 4 of 5.
            if (childPosition == cityBean2.getHotCityBeanList().size() - 1) {
                brandViewHolder.view.setVisibility(View.GONE);
            } else {
                brandViewHolder.view.setVisibility(View.VISIBLE);
            }
        } else {
            brandViewHolder.brandTv.setText(cityBean2.getCharCityBeanList().get(groupPosition - 1).
                    getCityBeanList().get(childPosition).getName());
        }
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public int getPosition(int sectionIndex) {
        // the first group is the hot-city group, so only the letter groups are searched
        for (int i = 0; i < getGroupCount() - 1; i++) {
            // The loop bound getGroupCount() - 1 equals the letter count; it is -1 when the bean
            // is null, so the method returns -1 without reading the bean.
            String sortStr = cityBean2.getCharCityBeanList().get(i).getChr();
            char firstCar = sortStr.toUpperCase().charAt(0);
            // sectionIndex is compared as a character code with the upper-cased first character of
            // chr, so 67 matches an entry starting with C or c.
            if (firstCar == sectionIndex) {
                // The result indexes the letter list, so the matching group position is this value
                // plus one.
                return i;
            }
        }
        // -1 means that no letter entry starts with that character.
        return -1;
    }

    class BrandViewHolder {
        ImageView imageView;
        TextView brandTv;
        View view;

        public BrandViewHolder(View itemView) {
            brandTv = (TextView) itemView.findViewById(R.id.item_brand_tv);
            // The divider between city rows, which getChildView toggles.
            view = itemView.findViewById(R.id.brand_devider);
        }
    }

    class CharViewHolder {
        TextView charTv;

        public CharViewHolder(View itemView) {
            charTv = (TextView) itemView.findViewById(R.id.item_char_tv);
        }
    }
}
