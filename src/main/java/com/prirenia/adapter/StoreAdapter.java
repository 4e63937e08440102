/*
 * Shows a list of stores, one row per Store inflated from jsonholdadapt with only the store name
 * filled in. Callers fill and empty the list through add and clear, and getView binds each row by
 * its position.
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
import com.prirenia.model.Store;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseAdapter {
	private Context context;
	private List<Store> productsearchmaterial = new ArrayList<Store>();
	int pos;

	public StoreAdapter(Context contexts) {

		context = contexts;

	}

	public void add(Store pro) {
		productsearchmaterial.add(pro);
	}

	public void add(ArrayList<Store> pro) {
		productsearchmaterial.addAll(pro);
	}

	public void clear() {
		productsearchmaterial.clear();
	}

	@Override
	public int getCount() {
		return productsearchmaterial.size();
	}

	public Store getItem(int position) {
		return productsearchmaterial.get(position);
	}

	public long getItemId(int position) {
		// The id is the index of the first element equal to this store, so for distinct stores it
		// matches the position.
		return productsearchmaterial.indexOf(getItem(position));
	}

	public class ViewHolder {
		TextView org_name;
		ImageButton up_add;
		ImageButton down_minus;

	}

	String x;

	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		// The view's tag keeps the holder so a recycled row skips the lookup; org_name is the only
		// view looked up and set.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.jsonholdadapt, null);

			holder = new ViewHolder();
			holder.org_name =(TextView) convertView.findViewById(R.id.textone);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
			
			holder.org_name.setText(productsearchmaterial.get(position).getStore_name());
		
		return convertView;
	}
}
