/*
 * Shows the products of an order as rows, each with name, packaging, manufacturer, list price,
 * computed total, quantity and an image loaded through Universal Image Loader. The constructor
 * makes sure the shared loader is initialised and builds the display options once. getView then
 * fills a cached holder for each row from the Product at that position. The item list is filled by
 * add and emptied by clear, and rows read it by position.
 */
package com.prirenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenia.gnc.ImageSlideFragment;
import com.prirenia.gnc.R;
import com.prirenia.model.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderDetailsadapter extends BaseAdapter {

	public interface DataChangeListener {
		public void onChange();
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();
	ArrayList<Product> viewcrt = new ArrayList<Product>();
	private Context context;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new ImageSlideFragment.AnimateFirstDisplayListener();
	private ListView listview;

	private class Viewholder {
		private TextView txtnameofmed;
		private TextView txtofquant;
		private TextView compname;
		TextView mrptag;
		TextView pricevalue;
		TextView quantavail;

		ImageView medimg;
	}

	public OrderDetailsadapter(Context context) {
		this.context = context;
		// The ImageLoader instance is shared, so it is given a default configuration only if
		// nothing has initialised it yet.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		// DisplayImageOptions for loaded images

		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(10))
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.build();
	}

	public void add(Product product) {
		viewcrt.add(product);
	}

	public void add(ArrayList<Product> product) {
		viewcrt.addAll(product);
	}

	public void clear() {
		viewcrt.clear();
	}

	public ListView getListview() {
		return listview;
	}

	public void setListview(ListView listview) {
		this.listview = listview;
	}

	@Override
	public int getCount() {
		return viewcrt.size();
	}

	@Override
	public Product getItem(int position) {
		return viewcrt.get(position);
	}

	@Override
	public long getItemId(int position) {
		return viewcrt.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewholder holder = null;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Child views are looked up once per inflated row and kept in the holder set as the tag,
		// so recycled rows reuse them.
		if (convertView == null) {
			holder = new Viewholder();
			convertView = mInflater.inflate(R.layout.orderdetailsitem, null);
			holder = new Viewholder();
			holder.txtnameofmed = (TextView) convertView
					.findViewById(R.id.txtdescr);
			holder.txtofquant = (TextView) convertView
					.findViewById(R.id.txtdetail);

			holder.compname = (TextView) convertView
					.findViewById(R.id.textCompName);
			holder.mrptag = (TextView) convertView.findViewById(R.id.cost);
			holder.pricevalue = (TextView) convertView.findViewById(R.id.price);
			holder.quantavail = (TextView) convertView
					.findViewById(R.id.quants);

			holder.medimg = (ImageView) convertView.findViewById(R.id.medimg);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		Product itemsofviews = getItem(position);
		holder.txtnameofmed.setText(itemsofviews.getProduct_name());
		// Packaging text needs both lists to be non-empty, giving "10 in a strip" from quantity
		// "10" and type "strip"; otherwise the field is cleared so a recycled row keeps no old
		// text.
		if (itemsofviews.getPackagingquantity().size() > 0
				&& itemsofviews.getPackagingtypes().size() > 0)
			holder.txtofquant.setText(itemsofviews.getPackagingquantity()
					.get(0)
					+ " in a "
					+ itemsofviews.getPackagingtypes().get(0));
		else
			holder.txtofquant.setText("");
		if ( itemsofviews.getmanufacturer().size() >0)
			holder.compname.setText( itemsofviews.getmanufacturer().get(0));
		else
			holder.compname.setText("");
		holder.mrptag.setText("MRP. Rs. "+itemsofviews.getProdut_price());
		String type = "";
		// Only the first product type counts, trimmed, and the checks below ignore case; an empty
		// type list leaves "", which matches none of them.
		if (itemsofviews.getProduct_types().size() > 0)
			type = itemsofviews.getProduct_types().get(0).trim();
		// qytinpack is the number of units in one pack. It stays 1 unless the type is tablet, capsule or
		// injection and the first packaging quantity parses as an integer.
		int qytinpack = 1;
		if (type.equalsIgnoreCase("Tablet")) {
			if (itemsofviews.getPackagingquantity().size() > 0)
				try {
					qytinpack = Integer.parseInt(itemsofviews.getPackagingquantity()
							.get(0));
				} catch (Exception e) {

				}
		} else if (type.equalsIgnoreCase("CAPSULE")) {
			if (itemsofviews.getPackagingquantity().size() > 0)
				try {
					qytinpack = Integer.parseInt(itemsofviews.getPackagingquantity()
							.get(0));
				} catch (Exception e) {

				}

		} else if (type.equalsIgnoreCase("INJECTION")) {
			if (itemsofviews.getPackagingquantity().size() > 0)
				try {
					qytinpack = Integer.parseInt(itemsofviews.getPackagingquantity()
							.get(0));
				} catch (Exception e) {

				}
		}
		double price = 0.0;
		try {
			// The list price is treated as the price of a whole pack, divided by the units per
			// pack and multiplied by the ordered quantity: price "45", tablet pack "10", quantity
			// 3 gives 45 / 10 * 3 = 13.5. A price that does not parse leaves the total at 0.0.
			price = Double.parseDouble(itemsofviews.getProdut_price()) / qytinpack
					* itemsofviews.getQuantity();
		} catch (Exception e) {

		}
		// The pattern prints at most two decimal places and no trailing zeros, so 13.5 shows as
		// "Total Rs. 13.5".
		holder.pricevalue.setText("Total Rs. "
				+ new DecimalFormat("##.##").format(price));
		// Types counted in single units show the quantity as "3 x 1"; other types put the first
		// packaging quantity after the count, or show just "3 x " when none is listed.
		if (type.equalsIgnoreCase("Tablet") || type.equalsIgnoreCase("INJECTION")
				|| type.equalsIgnoreCase("CAPSULE"))
			holder.quantavail.setText(itemsofviews.getQuantity() + " x 1");
		else {
			if (itemsofviews.getPackagingquantity().size() > 0)
				holder.quantavail.setText(itemsofviews.getQuantity()
						+ " x "
						+ itemsofviews.getPackagingquantity()
								.get(0));
			else
				holder.quantavail.setText(itemsofviews.getQuantity() + " x ");
		}
// An image is requested only when the product has at least one type; otherwise resource 0 clears
// the view so a recycled row does not keep an earlier image.
if(itemsofviews.getProduct_types().size()>0)
		imageLoader.displayImage(itemsofviews.getProduct_image(),
				holder.medimg, options, animateFirstListener);
else
	holder.medimg.setImageResource( 0);

		return convertView;
	}
}
