/*
 * Shows a list of strings, one per row, in the text view of the dropdownadapter layout. Items
 * change only through add and clear, which do not notify the view, so the owner must call
 * notifyDataSetChanged afterwards for the list to update.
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

import java.util.ArrayList;
import java.util.List;

public class ZoneAdapter extends BaseAdapter {
	private List<String> productsearchmaterial = new ArrayList<String>();
	int pos;
	String x;
	private Context context;

	public ZoneAdapter(Context context) {
		this.context = context;

	}

	public void add(String pro) {
		productsearchmaterial.add(pro);
	}
	
	public void add(ArrayList<String> pro){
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
	public String getItem(int position) {
		return productsearchmaterial.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Index of the first equal string, so duplicate strings share the id of their first
		// occurrence.
		return productsearchmaterial.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;
		// A new row is inflated only when no recycled view is given; reused rows get their holder
		// back from the tag and only the text is reset.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.dropdownadapter, null);

			holder = new ViewHolder();

			holder.org_name = (TextView) convertView
					.findViewById(R.id.textone);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		holder.org_name.setText(productsearchmaterial.get(position));

		return convertView;
	}

	public class ViewHolder {
		TextView org_name;
		ImageButton up_add, down_minus;

	}

}
