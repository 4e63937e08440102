/*
 * Lists past orders, each row showing the order id, the order date rewritten from "yyyy-MM-dd
 * HH:mm:ss" to "dd-MM-yyyy", and the order total as given. Orders are appended through either add
 * overload, and rows read them by position, with row views recycled through a holder kept in the
 * tag.
 */
package com.prirenia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirenia.gnc.R;
import com.prirenia.model.Orders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("deprecation")
public class OrderHistoryadapter extends BaseAdapter {

	ArrayList<Orders> itemcoll = new ArrayList<Orders>();
	private Context context;

	public OrderHistoryadapter(Context context) {
		this.context = context;

	}

	public void add(ArrayList<Orders> pro) {

		itemcoll.addAll(pro);
	}

	public void add(Orders pro) {

		itemcoll.add(pro);
	}

	@Override
	public int getCount() {

		return itemcoll.size();
	}

	@Override
	public Orders getItem(int position) {
		return itemcoll.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the first index of an equal order, which equals position unless the same order
		// was added twice.
		return itemcoll.indexOf(getItem(position));
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		LayoutInflater Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only a newly inflated row looks up its three text views; a recycled row takes them from
		// its tag.
		if (convertView == null) {
			convertView = Inflater.inflate(R.layout.orderhistadapter, null);
			holder = new ViewHolder();
			holder.order_id = (TextView) convertView
					.findViewById(R.id.TextView01);
			holder.datever = (TextView) convertView.findViewById(R.id.tedate);
			holder.amountver = (TextView) convertView.findViewById(R.id.teamnt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Orders ordern = itemcoll.get(position);
		holder.order_id.setText(ordern.getOrder_id());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = null;
		// A date that does not match the pattern leaves dt null, and the date field is then
		// cleared.
		try {
			dt = df.parse(ordern.getOrder_date());
		} catch (ParseException e) {

			e.printStackTrace();
		}
		// The display format drops the time of day and keeps only day, month and year.
		SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy");
		if (dt != null) {
			holder.datever.setText(df1.format(dt));
		} else {
			holder.datever.setText("");
		}
		// The total string is shown as received, with no currency or number formatting.
		holder.amountver.setText(ordern.getOrder_total());
		return convertView;
	}

	private class ViewHolder {
		private TextView order_id;
		private TextView datever;
		private TextView amountver;
	}
}
