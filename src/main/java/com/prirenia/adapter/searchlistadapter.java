/*
 * Shows search results as rows of product name and image, filled from an internal list through add
 * and clear. The constructor sets up the shared ImageLoader once and builds the image options, and
 * getView hands each row's image URL to that loader, which fills the row's image view
 * asynchronously. Neither add nor clear notifies the view, so the owner must call
 * notifyDataSetChanged afterwards.
 */
package com.prirenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

public class searchlistadapter extends BaseAdapter {
	private List<Product> productsearchmaterial = new ArrayList<Product>();
	int pos;
	String x;
	private Context context;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new ImageSlideFragment.AnimateFirstDisplayListener();

	public searchlistadapter(Context context) {
		this.context = context;
		// The ImageLoader is a process-wide singleton, so it is initialised with default settings
		// only if no other code has done so yet.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Placeholder while loading and on failure, corners rounded with radius 10, power-of-two
		// downsampling, memory and disc caching, and EXIF orientation applied.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.miscellaneous).
				showImageOnFail(R.drawable.miscellaneous)
				.displayer(new RoundedBitmapDisplayer(10))
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.build();

	}

	public void add(Product pro) {
		productsearchmaterial.add(pro);
	}

	public void add(ArrayList<Product> pro) {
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
	public Product getItem(int position) {
		return productsearchmaterial.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Index of the first equal product, so a duplicate row gets the index of the earlier equal
		// product.
		return productsearchmaterial.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.jsonholdadapt, null);

			holder = new ViewHolder();

			holder.org_name = (TextView) convertView.findViewById(R.id.textone);
			holder.product_img = (ImageView) convertView
					.findViewById(R.id.product_img);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		Product prod_item = getItem(position);
		holder.org_name.setText(prod_item.getProduct_name());

		// Called on every bind, recycled rows included, so the loader shows the placeholder and
		// replaces any image left from the previous product.
		imageLoader.displayImage(prod_item.getProduct_image(),
				holder.product_img, options, animateFirstListener);
		return convertView;
	}

	public class ViewHolder {
		TextView org_name;
		ImageButton up_add, down_minus;
		ImageView product_img;

	}

}
