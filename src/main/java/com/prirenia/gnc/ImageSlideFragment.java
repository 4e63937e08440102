/*
 * Shows one deal slide: an image loaded by Universal Image Loader and a button that opens the
 * deal's product. newInstance packs the product id and image URL into the arguments, onCreate
 * reads them back and prepares the shared loader, and onCreateView displays the image and wires
 * the button. The button looks the product up in the local database and opens DealsItemActivity
 * when it is found, or NeworderBycategory otherwise. AnimateFirstDisplayListener fades an image in
 * only the first time its URL finishes loading.
 */
package com.prirenia.gnc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.prirenia.db.DataHelper;
import com.prirenia.model.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageSlideFragment extends Fragment {

	private String product_id = "";
	private String img_url = "";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * The values travel in the arguments Bundle rather than in fields, so they survive when the
	 * framework recreates the fragment.
	 */
	public static ImageSlideFragment newInstance(String product_id, String img_url) {
		ImageSlideFragment fragment = new ImageSlideFragment();
		Bundle args = new Bundle();
		args.putString("product_id", product_id);
		args.putString("img_url", img_url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.product_id = getArguments().getString("product_id");
		this.img_url = getArguments().getString("img_url");

		imageLoader = ImageLoader.getInstance();
		// The ImageLoader is a process-wide singleton; it is initialized with defaults only if no
		// earlier caller did, so an existing configuration is kept.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// Images are downsampled by powers of two, cached in memory and on disk, and rotated
		// according to their EXIF data.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vi = inflater.inflate(R.layout.fragment_imgslide, null);
		ImageView slider_img = (ImageView) vi.findViewById(R.id.slider_img);
		Button gotit_btn = (Button) vi.findViewById(R.id.gotit_btn);
		imageLoader.displayImage(img_url, slider_img, options, animateFirstListener);

		gotit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The database is opened on each click and closed before navigating; a null
				// product means the id isn't in the local catalogue.
				DataHelper db = new DataHelper(getActivity());
				Product temp_pro = db.getProduct(product_id);
				db.Close();
				if (temp_pro != null) {
					Intent intent = new Intent(getActivity(), DealsItemActivity.class);
					intent.putExtra("product_id", product_id);
					startActivity(intent);
				} else {

					Intent intent = new Intent(getActivity(), NeworderBycategory.class);

					startActivity(intent);

				}

			}
		});

		return vi;
	}

	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the list of already-faded URLs is shared by all slides and
		 * lasts for the process; it only grows.
		 */
		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// For example, the first completed load of a URL fades in over 500 ms and is recorded,
			// while later loads of the same URL appear without animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
