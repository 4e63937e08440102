/*
 * Shows one product's details, found by the id in the launching intent, and lets the user pick a
 * piece count and add it to a cart stored as a serialized product list in shared preferences.
 * onCreate loads the product, reads the stored cart to show its size and whether this product is
 * already in it, and wires the arrow, strip, add, back and cart buttons. Each count button rereads
 * the product price, divides it by the pack quantity for tablet, capsule and injection types, and
 * rewrites the count, total and quantity labels. Each count button also writes the count into the
 * product through setQuantity, and addTask stores that quantity. A receiver is registered for the
 * finish-all action in onCreate and unregistered in onDestroy, and analytics reporting is paired
 * across onStart and onStop.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirenia.db.DataHelper;
import com.prirenia.model.Product;
import com.prirenia.util.ObjectSerializer;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shared state is held in fields so that onCreate and the click listeners it installs all read and
 * update the same count, prices and product.
 */
public class DealsItemActivity extends Activity {
	private TextView med_name_fix, generic_name, comp_name_fix, price_of_med,
			med_detail, label_for_number, forother,
			total_amount_fornumber_of_capsules, strip, quants, pice, cartcount;
	private ImageView med_img_fix, thum_viewcart;
	private ImageButton uparrow, downarrow, stripadd, stripminus;
	private Button add_to_cart;

	private LinearLayout lindetofmed;
	private String price_text;
	/**
	 * piece_price holds the per-piece price and total_price holds the total for the current count.
	 * Both are recomputed from the product's price on every change.
	 */
	private double piece_price, total_price;
	private String product_id = "", producttype = "";
	private Product temp_pro;
	private ArrayList<Product> cart_arr;
	/**
	 * Current count in pieces. It starts at 1, the arrow buttons move it by one, and the strip
	 * buttons move it by a whole pack. The down arrow and strip minus never leave it below 1.
	 */
	private int tet = 1;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
/**
 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired;
 * unregistering a receiver that was never registered throws IllegalArgumentException.
 */
private BaseActivityReceiver baseActivityReceiver=new BaseActivityReceiver(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because the window rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_dealsitem);
// Obtain the shared Tracker instance.
        GNCApplication application = (GNCApplication) getApplication();
        application.getTracker(GNCApplication.TrackerName.APP_TRACKER);
IntentFilter filter1=new IntentFilter();
		filter1.addAction(BaseActivityReceiver.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		// The receiver only gets broadcasts whose action matches this filter, and only while it
		// stays registered.
		registerReceiver(baseActivityReceiver, filter1);
		
		// The image loader is a process-wide singleton, so it is initialised only on first use,
		// with the default configuration built from this context.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		animateFirstListener = new ImageSlideFragment.AnimateFirstDisplayListener();
		// Images get corners rounded with radius 10, are downsampled by powers of two, are cached
		// in memory and on disk, and follow EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(10))
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.build();

		product_id = getIntent().getStringExtra("product_id");

		DataHelper db = new DataHelper(this);
		// When no product matches the id, temp_pro is null and the details layout is hidden in the
		// else branch further down.
		temp_pro = db.getProduct(product_id);
		// The database is closed straight after the lookup; everything after this works on the
		// returned Product object only.
		db.Close();
		
		cartcount=(TextView)findViewById(R.id.cartcount);
		med_name_fix = (TextView) findViewById(R.id.txtdescr);
		generic_name = (TextView) findViewById(R.id.TextView01);
		comp_name_fix = (TextView) findViewById(R.id.textcompname);
		price_of_med = (TextView) findViewById(R.id.price);
		med_detail = (TextView) findViewById(R.id.txtdetail);
		med_img_fix = (ImageView) findViewById(R.id.tablts);
		label_for_number = (TextView) findViewById(R.id.figure);
		strip = (TextView) findViewById(R.id.TextView04);
		pice = (TextView) findViewById(R.id.textView1);
		stripadd = (ImageButton) findViewById(R.id.ImageButton02);
		stripminus = (ImageButton) findViewById(R.id.ImageButton01);
		forother = (TextView) findViewById(R.id.TextView03);

		forother.setVisibility(View.INVISIBLE);
		total_amount_fornumber_of_capsules = (TextView) findViewById(R.id.totalprice);
		quants = (TextView) findViewById(R.id.quants);
		thum_viewcart = (ImageView) findViewById(R.id.imageView1);
		thum_viewcart.setVisibility(View.GONE);

		uparrow = (ImageButton) findViewById(R.id.arrowup);
		downarrow = (ImageButton) findViewById(R.id.downarrow);
		add_to_cart = (Button) findViewById(R.id.addcartbutton);
		lindetofmed = (LinearLayout) findViewById(R.id.lindetofmed);

		// preference
		SharedPreferences prefs = getSharedPreferences("Cart", MODE_PRIVATE);
		try {

			// The default value is a serialized empty list, so a missing key yields an empty cart.
			// If deserializing throws, cart_arr stays null and the badge falls back to 0.
			cart_arr = (ArrayList<Product>) ObjectSerializer.deserialize(prefs
					.getString("Cart",
							ObjectSerializer
									.serialize(new ArrayList<Product>())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cart_arr != null) {
			cartcount.setText(""+cart_arr.size());
		}else{
			cartcount.setText("0");
		}

		if (temp_pro != null) {

			med_name_fix.setText(temp_pro.getProduct_name());
			if(temp_pro.getGeneric_name().size()>0){
			generic_name.setText(temp_pro.getGeneric_name().get(0));
			
			}
			if(temp_pro.getmanufacturer().size()>0){
			comp_name_fix.setText(temp_pro.getmanufacturer().get(0));
			}
			price_of_med.setText(temp_pro.getProdut_price());
			if (temp_pro.getPackagingquantity().size() > 0 && temp_pro.getPackagingtypes().size() > 0) {
				// Built from the first packaging quantity and the first packaging type; for
				// example "10" and "strip" give "10 in a strip". It is set only when both lists
				// are non-empty.
				med_detail.setText(temp_pro.getPackagingquantity()
						.get(0)
						+ " "
						+ "in"
						+ " "
						+ "a"
						+ " "
						+ temp_pro.getPackagingtypes().get(0));
				Log.e("Quentity type", temp_pro.getPackagingtypes().get(0));
			}
			// The count always restarts at 1 on creation; any quantity already stored on the
			// product is not shown here.
			tet = 1;
			label_for_number.setText(tet + " Pcs.");

			if (temp_pro.getProduct_types().size() > 0) {
				// Only the first product type is used. It is trimmed and then compared without
				// regard to case against Tablet, CAPSULE and INJECTION.
				producttype = temp_pro.getProduct_types().get(0).trim();
			} else {
				producttype = "";
			}

			imageLoader.displayImage(temp_pro.getProduct_image(), med_img_fix,
					options, animateFirstListener);

			price_text = temp_pro.getProdut_price();
			// The price string must parse as a double; parseDouble throws NumberFormatException
			// otherwise, and nothing here catches it.
			piece_price = Double.parseDouble(price_text);

			if (producttype.equalsIgnoreCase("Tablet")) {
				// qytinpack stays 1 when there is no packaging quantity or when the first one is
				// not an integer, because the parse exception is swallowed.
				int qytinpack=1;	if(temp_pro.getPackagingquantity().size()>0){
					try {
						qytinpack=Integer.parseInt(temp_pro
								.getPackagingquantity().get(0));
					} catch (Exception e) {
					}
					
				}
				strip.setVisibility(View.VISIBLE);
				pice.setVisibility(View.VISIBLE);
				stripadd.setVisibility(View.VISIBLE);
				stripminus.setVisibility(View.VISIBLE);

				forother.setVisibility(View.INVISIBLE);
				label_for_number.setVisibility(View.VISIBLE);
				// Turns the pack price into a per-piece price; a price of 50 with a pack quantity
				// of 10 gives 5.0 per piece.
				piece_price = piece_price / qytinpack;
			} else if (producttype.equalsIgnoreCase("CAPSULE")) {
				

				int qytinpack=1;	if(temp_pro.getPackagingquantity().size()>0){
					try {
						qytinpack=Integer.parseInt(temp_pro
								.getPackagingquantity().get(0));
					} catch (Exception e) {
					}
					
				}
				strip.setVisibility(View.VISIBLE);
				pice.setVisibility(View.VISIBLE);
				stripadd.setVisibility(View.VISIBLE);
				stripminus.setVisibility(View.VISIBLE);

				forother.setVisibility(View.INVISIBLE);
				label_for_number.setVisibility(View.VISIBLE);
				piece_price = piece_price / qytinpack;

			} else if (producttype.equalsIgnoreCase("INJECTION")) {
				int qytinpack=1;	if(temp_pro.getPackagingquantity().size()>0){
					try {
						qytinpack=Integer.parseInt( temp_pro
								.getPackagingquantity().get(0));
					} catch (Exception e) {
					} 
				}
				// Injections hide the strip controls and the piece label and show the bare count
				// in forother, but the price is still divided per piece.
				strip.setVisibility(View.GONE);
				pice.setVisibility(View.GONE);
				stripadd.setVisibility(View.GONE);
				stripminus.setVisibility(View.GONE);

				forother.setVisibility(View.VISIBLE);
				label_for_number.setVisibility(View.INVISIBLE);
				piece_price = piece_price / qytinpack;
			} else {
				// Any other type keeps the whole price per unit of count, so dividing by 1 leaves
				// it unchanged.
				strip.setVisibility(View.GONE);
				pice.setVisibility(View.GONE);
				stripadd.setVisibility(View.GONE);
				stripminus.setVisibility(View.GONE);

				forother.setVisibility(View.VISIBLE);
				label_for_number.setVisibility(View.INVISIBLE);
				piece_price = piece_price / 1;
			}

			total_price = tet * piece_price;
			label_for_number.setText(tet + " Pcs.");
			forother.setText(tet + "");
			// The "##.##" pattern keeps up to two fraction digits and drops trailing zeros,
			// without limiting integer digits: 5.0 shows as 5, 3.333 as 3.33 and 123.456 as
			// 123.46.
			total_amount_fornumber_of_capsules.setText(""
					+ new DecimalFormat("##.##").format(total_price));

			// set quantity
			if (producttype.equalsIgnoreCase("Tablet")
					|| producttype.equalsIgnoreCase("INJECTION")
					|| producttype.equalsIgnoreCase("CAPSULE")) {
				// For these types the count is already in pieces, so each counts once. Other types
				// show the count times the pack quantity, such as "2 x 10", or "2 x " when there
				// is no quantity.
				quants.setText(tet + " x 1");
			} else {
				if(temp_pro.getPackagingquantity().size()>0){
				quants.setText(tet
						+ " x "
						+ temp_pro.getPackagingquantity()
								.get(0));
				}else{
					quants.setText(tet+ " x ");
				}
			}

			// The cart is read again here. If reading fails, an empty list is used so that the
			// loop below simply finds no match.
			ArrayList<Product> itemall = null;
			try {
				itemall = (ArrayList<Product>) ObjectSerializer
						.deserialize(prefs.getString("Cart", ObjectSerializer
								.serialize(new ArrayList<Product>())));
			} catch (Exception e) {
				e.printStackTrace();
				itemall = new ArrayList<Product>();
			}

			// Ids are compared without regard to case. The break keeps the thumbnail visible once
			// a match is found, and the else only hides it while no match has been seen yet.
			for (Product from : itemall) {
				if (from.getProduct_id()
						.equalsIgnoreCase(temp_pro.getProduct_id())) {
					thum_viewcart.setVisibility(View.VISIBLE);
					break;
				} else {
					thum_viewcart.setVisibility(View.GONE);
				}
			}
		} else {
			lindetofmed.setVisibility(View.GONE);
		}

		// click change on increasing

		uparrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The up arrow has no upper limit; each click adds exactly one piece.
				tet = tet + 1;

				price_text = temp_pro.getProdut_price();
				// The price is reread before dividing because piece_price still holds the divided value
				// from the last change. Dividing that value again would shrink the price on every
				// click.
				piece_price = Double.parseDouble(price_text);

				if (temp_pro.getProduct_types().size() > 0) {
					producttype = temp_pro.getProduct_types().get(0).trim();
				} else {
					producttype = "";
				}
				// Starts at 1 on each click and is parsed again by the same rule as in onCreate,
				// so any other type keeps the undivided price.
				int qytinpack=1;
				if (producttype.equalsIgnoreCase("Tablet")) {
					if(temp_pro.getPackagingquantity().size()>0){
					
					try {
						qytinpack=Integer.parseInt( temp_pro
								.getPackagingquantity().get(0));
					} catch (Exception e) {
					}
					}
				} else if (producttype.equalsIgnoreCase("CAPSULE")) {
					if(temp_pro.getPackagingquantity().size()>0){
					try {
						qytinpack=Integer.parseInt( temp_pro
								.getPackagingquantity().get(0));
					} catch (Exception e) {
					}
					}
				} else if (producttype.equalsIgnoreCase("INJECTION")) {
					if(temp_pro.getPackagingquantity().size()>0){
					try {
						qytinpack=Integer.parseInt( temp_pro
								.getPackagingquantity().get(0));
					} catch (Exception e) {
					}
					}
				}
				// For example, with a price of 50, a pack quantity of 10 and a count of 3, the
				// piece price is 5.0 and the total is 15.
				piece_price = piece_price / qytinpack;
				total_price = tet * piece_price;
				label_for_number.setText(tet + " Pcs.");
				total_amount_fornumber_of_capsules.setText(""
						+ new DecimalFormat("##.##").format(total_price));
				// The count is written into the product object so that addTask adds this quantity
				// to the cart.
				temp_pro.setQuantity(tet);

				if (producttype.equalsIgnoreCase("Tablet")
						|| producttype.equalsIgnoreCase("INJECTION")
						|| producttype.equalsIgnoreCase("CAPSULE")) {
					quants.setText(tet + " x 1");
				} else {
					if(temp_pro.getPackagingquantity().size()>0){
					quants.setText(tet
							+ " x "
							+ temp_pro.getPackagingquantity()
									.get(0));
					}else{
						quants.setText(tet
								+ " x ");	
					}
				}

				// forother copies the label text, so after a click it reads like "3 Pcs.";
				// onCreate set it to the bare count.
				forother.setText(label_for_number.getText());
			}
		});

		// arrow down
		downarrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count never drops below 1. At 1 the click changes nothing, apart from
				// refreshing forother below.
				if (tet > 1) {
					tet = tet - 1;

					price_text = temp_pro.getProdut_price();
					piece_price = Double.parseDouble(price_text);

					if (temp_pro.getProduct_types().size() > 0) {
						producttype = temp_pro.getProduct_types().get(0).trim();
					} else {
						producttype = "";
					}
					int qytinpack=1;
					if (producttype.equalsIgnoreCase("Tablet")) {
						if(temp_pro.getPackagingquantity().size()>0){
							
							try {
								qytinpack=Integer.parseInt( temp_pro
										.getPackagingquantity().get(0));
							} catch (Exception e) {
							}
							}
					} else if (producttype.equalsIgnoreCase("CAPSULE")) {
						if(temp_pro.getPackagingquantity().size()>0){
						
							
							try {
								qytinpack=Integer.parseInt( temp_pro
										.getPackagingquantity().get(0));
							} catch (Exception e) {
							}
						}
					} else if (producttype.equalsIgnoreCase("INJECTION")) {
						if(temp_pro.getPackagingquantity().size()>0){
						
							try {
								qytinpack=Integer.parseInt( temp_pro
										.getPackagingquantity().get(0));
							} catch (Exception e) {
							}
						}
					}
					piece_price = piece_price / qytinpack;
					total_price = tet * piece_price;
					label_for_number.setText(tet + " Pcs.");
					total_amount_fornumber_of_capsules.setText(""
							+ new DecimalFormat("##.##").format(total_price));

					temp_pro.setQuantity(tet);
					if (producttype.equalsIgnoreCase("Tablet")
							|| producttype.equalsIgnoreCase("INJECTION")
							|| producttype.equalsIgnoreCase("CAPSULE")) {
						quants.setText(tet + " x 1");
					} else {
						if(temp_pro.getPackagingquantity().size()>0){
						quants.setText(tet
								+ " x "
								+ temp_pro.getPackagingquantity()
										.get(0));
						}else{
							quants.setText(tet
									+ " x ");	
						}
					}
				}
				// This runs outside the count check, so forother is refreshed even when the count
				// stays at 1.
				forother.setText("" + label_for_number.getText());
			}

		});

		// strip details
		stripadd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				price_text = temp_pro.getProdut_price();
				piece_price = Double.parseDouble(price_text);

				producttype = temp_pro.getProduct_types().get(0).trim();
				int qytinpack=1;
				if (producttype.equalsIgnoreCase("Tablet")) {
					if(temp_pro.getPackagingquantity().size()>0){
					
					try {
						qytinpack=Integer.parseInt(temp_pro
								.getPackagingquantity().get(0));
					} catch (Exception e) {
					}
					}
				} else if (producttype.equalsIgnoreCase("CAPSULE")) {
					if(temp_pro.getPackagingquantity().size()>0){
					
						try {
							qytinpack=Integer.parseInt( temp_pro
									.getPackagingquantity().get(0));
						} catch (Exception e) {
						}
					}
				} else if (producttype.equalsIgnoreCase("INJECTION")) {
					if(temp_pro.getPackagingquantity().size()>0){
					
						try {
							qytinpack=Integer.parseInt( temp_pro
									.getPackagingquantity().get(0));
						} catch (Exception e) {
						}
					}
				}
				// add a whole strip to the piece count
				if (producttype.equalsIgnoreCase("Tablet")
						|| producttype.equalsIgnoreCase("INJECTION")
						|| producttype.equalsIgnoreCase("CAPSULE")) {
					if(temp_pro.getPackagingquantity().size()>0){
					// Adds one whole pack; for example, 3 pieces plus a pack of 10 gives 13. If
					// the quantity did not parse, qytinpack is 1 and only one piece is added.
					// Other types leave the count unchanged but still refresh the labels.
					tet = tet + qytinpack;
					}
				}

				piece_price = piece_price / qytinpack;
				total_price = tet * piece_price;
				label_for_number.setText(tet + " Pcs.");
				total_amount_fornumber_of_capsules.setText(""
						+ new DecimalFormat("##.##").format(total_price));

				temp_pro.setQuantity(tet);

				if (producttype.equalsIgnoreCase("Tablet")
						|| producttype.equalsIgnoreCase("INJECTION")
						|| producttype.equalsIgnoreCase("CAPSULE")) {
					quants.setText(tet + " x 1");
				} else {
					if(temp_pro.getPackagingquantity().size()>0){
					quants.setText(tet
							+ " x "
							+ temp_pro.getPackagingquantity()
									.get(0));
					}else{
						quants.setText(tet
								+ " x ");	
					}
				}
			}
		});
		stripminus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// At a count of 1 the click does nothing. Above 1 it removes a pack, and the
				// result is then clamped back up to at least 1.
				if (tet > 1) {
					price_text = temp_pro.getProdut_price();
					piece_price = Double.parseDouble(price_text);

					producttype = temp_pro.getProduct_types().get(0).trim();
					int qytinpack=1;
					if (producttype.equalsIgnoreCase("Tablet")) {
						if(temp_pro.getPackagingquantity().size()>0){
							
							try {
								qytinpack=Integer.parseInt(temp_pro
										.getPackagingquantity().get(0));
							} catch (Exception e) {
							}
							}
					} else if (producttype.equalsIgnoreCase("CAPSULE")) {
						if(temp_pro.getPackagingquantity().size()>0){
							
								try {
									qytinpack=Integer.parseInt( temp_pro
											.getPackagingquantity().get(0));
								} catch (Exception e) {
								}
							
						}
					} else if (producttype.equalsIgnoreCase("INJECTION")) {
						if(temp_pro.getPackagingquantity().size()>0){
							
								try {
									qytinpack=Integer.parseInt( temp_pro
											.getPackagingquantity().get(0));
								} catch (Exception e) {
								}
							
						}
					}
					// remove a whole strip from the piece count
					if (producttype.equalsIgnoreCase("Tablet")
							|| producttype.equalsIgnoreCase("INJECTION")
							|| producttype.equalsIgnoreCase("CAPSULE")) {
						if(temp_pro.getPackagingquantity().size()>0){
						// Removes one whole pack from the count before the clamp below.
						tet = tet - qytinpack;
						}
					}

					// Removing a pack can overshoot, so the count is held at 1. For example, 5
					// pieces minus a pack of 10 gives 1, not -5.
					if (tet <= 0) {
						tet = 1;
					}
					piece_price = piece_price / qytinpack;
					total_price = tet * piece_price;
					label_for_number.setText(tet + " Pcs.");
					total_amount_fornumber_of_capsules.setText(""
							+ new DecimalFormat("##.##").format(total_price));

					temp_pro.setQuantity(tet);

					if (producttype.equalsIgnoreCase("Tablet")
							|| producttype.equalsIgnoreCase("INJECTION")
							|| producttype.equalsIgnoreCase("CAPSULE")) {
						quants.setText(tet + " x 1");
					} else {
						if(temp_pro.getPackagingquantity().size()>0){
						quants.setText(tet
								+ " x "
								+ temp_pro.getPackagingquantity()
										.get(0));
						}else{
							quants.setText(tet
									+ " x ");	
						}
					}

				}

			}
		});

		add_to_cart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The toast is shown before addTask runs, so it appears whatever the outcome of
				// writing the cart.
				Toast.makeText(DealsItemActivity.this,
						"Product added to the cart.", Toast.LENGTH_LONG)
						.show();
				// Passes the product object whose quantity the count buttons set. If no button was
				// pressed, it carries whatever quantity it was loaded with.
				addTask(temp_pro);

			}
		});
		ImageButton deals_back = (ImageButton) findViewById(R.id.dealsitem_back);
		deals_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// finish closes this screen and returns to whatever activity is below it in the
				// task.
				finish();

			}

		});
		ImageButton cartbuttontofdeals = (ImageButton) findViewById(R.id.cartbuttontofdealsitem);
		cartbuttontofdeals.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the cart screen on top of this one, which stays in the back stack.
				Intent hmeback = new Intent(DealsItemActivity.this, ViewCart.class);
				startActivity(hmeback);
			}
		});
	}

	// add into cart
	public void addTask(Product t) {
		// The cart is reread from preferences here, so the stored list is updated rather than the
		// copy read in onCreate. If reading fails, the list starts empty.
		SharedPreferences prefs = getSharedPreferences("Cart", MODE_PRIVATE);
		try {

			cart_arr = (ArrayList<Product>) ObjectSerializer.deserialize(prefs
					.getString("Cart",
							ObjectSerializer
									.serialize(new ArrayList<Product>())));
		} catch (Exception e1) {
			e1.printStackTrace();
			cart_arr = new ArrayList<Product>();
		}

		boolean b = false;
		// Products are merged by id without regard to case. A match adds the new quantity to the
		// stored one, for example 2 plus 3 gives 5; otherwise the product object itself is
		// appended.
		for (Product tem_pro : cart_arr) {
			if (tem_pro.getProduct_id().equalsIgnoreCase(t.getProduct_id())) {
				b = true;

				int qty = tem_pro.getQuantity();
				qty = qty + t.getQuantity();
				tem_pro.setQuantity(qty);

				break;
			}

		}
		if (!b) {
			cart_arr.add(t);
		}

		SharedPreferences.Editor editor = prefs.edit();
		// clear removes every key in the "Cart" preferences file before the list is written back,
		// so only the cart key remains.
		editor.clear();
		try {
			// If serializing throws, the commit below still applies the clear, leaving no cart key
			// stored.
			editor.putString("Cart", ObjectSerializer.serialize(cart_arr));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// commit writes to storage synchronously on the calling thread; its boolean result is not
		// checked.
		editor.commit();
		if (cart_arr != null) {
			// The badge counts distinct cart entries, not the sum of their quantities.
			cartcount.setText(""+cart_arr.size());
		}
	}

	// google analytics
		@Override
		protected void onStart() {
			super.onStart();
			// Starts activity reporting to Google Analytics. It is paired with reportActivityStop
			// in onStop.
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}

		@Override
		protected void onStop() {
			// google analytics
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
			// The analytics stop report comes before super.onStop, mirroring onStart, where the
			// start report follows super.onStart.
			super.onStop();
		}

		@Override
		protected void onDestroy() {
			// Matches the registerReceiver call in onCreate, so each created instance unregisters
			// exactly once.
			unregisterReceiver(baseActivityReceiver);
			super.onDestroy();
		}

}
