/*
 * Shows each itemsofrow object from the caller's list as one line of text, taken from its getText,
 * in the adapterholder layout. The list is held by reference, not copied, so changes the caller
 * makes appear once the list is redrawn.
 */
package com.prirenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirenia.gnc.R;
import com.prirenia.gnc.itemsofrow;

import java.util.List;

public class homeadapter extends BaseAdapter{

	List<itemsofrow> itemcollection;

	private Context context;
	  
	public homeadapter(Context context, List<itemsofrow> items) {

	    	this.context = context;

	        itemcollection=items;

	    }
	 
    @Override

	public int getCount() {



    	return itemcollection.size();

    }

 

	@Override

	public Object getItem(int position) {

		return itemcollection.get(position);

	}

	

	@Override

	public long getItemId(int position) {



		// Index of the first element equal to the item at this position, which is the position
		// itself unless an equal element comes earlier.
		return itemcollection.indexOf(getItem(position));

	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		// Inflation runs only for new rows; recycled rows reuse the text view stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapterholder, null);
			holder = new ViewHolder();
			holder.text1 = (TextView) convertView.findViewById(R.id.texthold);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		itemsofrow rowItem = (itemsofrow) getItem(position);

		holder.text1.setText(rowItem.getText());
		return convertView;

	}

	private class ViewHolder {
		TextView text1;
	}
	
}
