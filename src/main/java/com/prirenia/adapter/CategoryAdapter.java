/*
 * Backs a list or dropdown of Category items held in memory: callers fill it with add and empty it
 * with clear, and getView shows each category's name in the single text view of the
 * dropdownadapter layout, reusing recycled rows.
 */
package com.prirenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prirenia.gnc.R;
import com.prirenia.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	/**
	 * Backing list in display order; add and clear do not notify observers, so callers refresh the
	 * view themselves.
	 */
	private List<Category> productsearchmaterial = new ArrayList<Category>();
	private Context context;
	String x;
	int pos;

	public CategoryAdapter(Context context) {
		this.context = context;
	}

	public void add(Category pro) {
		productsearchmaterial.add(pro);
	}

	public void add(ArrayList<Category> pro) {

		productsearchmaterial.addAll(pro);

	}

	public void clear() {
		productsearchmaterial.clear();
	}

	@Override
	public int getCount() {

		return productsearchmaterial.size();
	}

	@Override
	public Category getItem(int position) {
		return productsearchmaterial.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the first index of an equal item, so it matches position unless the list holds
		// duplicates.
		return productsearchmaterial.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		final LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only a freshly inflated row looks up its text view; the holder kept as the tag lets
		// recycled rows skip that search.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dropdownadapter, null);

			holder = new ViewHolder();
			holder.org_name = (TextView) convertView
					.findViewById(R.id.textone);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.org_name.setText(productsearchmaterial.get(position).getName());

		return convertView;
	}

	public class ViewHolder {
		TextView org_name;
		ImageButton up_add, down_minus;

	}

}
