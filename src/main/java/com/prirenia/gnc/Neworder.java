/*
 * Runs a product search screen: typing more than two characters queries a local database through
 * DataHelper and fills a list, and picking a row opens a detail panel for that product. In the
 * panel, the arrows change a piece count by one. For tablets and capsules, strip buttons change it
 * by the pack quantity. Each press recomputes a per-piece price and total from the product's price
 * string. Add to cart merges the chosen product into a list serialized under "Cart" in
 * SharedPreferences, and the cart badge is refreshed from that store on create, on resume and
 * after each add. The detail handlers share temp_pro, tet and the price fields, so a list row must
 * be chosen before any of them runs. An HTTP AsyncTask that parses JSON search results into the
 * same adapter is also defined.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prirenia.adapter.searchlistadapter;
import com.prirenia.db.DataHelper;
import com.prirenia.model.Product;
import com.prirenia.util.ObjectSerializer;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class Neworder extends Activity
{

	/**
	 * Shown while the search field is empty and hidden as soon as it has text; addTask shows it
	 * again.
	 */
	LinearLayout tablayout;

	/**
	 * Lists the adapter's search results; it is hidden while the detail panel is open and shown
	 * again on back or after an add.
	 */
	ListView search_products;
	/**
	 * Search text; the watcher below runs a local query only when it holds more than two
	 * characters, and Async1 also reads it for its URL.
	 */
	EditText med_name;
	/**
	 * Detail panel; onBackPressed checks its visibility to decide whether back closes the panel or
	 * leaves the activity.
	 */
	LinearLayout med_entire_detail_show;
	TextView med_name_fix, comp_name_fix, med_detail, total_amount_fornumber_of_capsules;
	private TextView generic_name;
	ImageView med_img_fix;
	private ImageView thum_viewcart;
	/**
	 * Shows "tet x 1" for tablets, capsules and injections, and "tet x <first packaging quantity>"
	 * for any other type.
	 */
	TextView price_of_med, quants;

	Button add_to_cart;
	ImageButton search_icon_all;
	ImageButton backonce;
	private TextView cartcount;
	ImageButton uparrow, downarrow;
	/**
	 * The strip controls are shown only when the chosen product's first type is Tablet or Capsule;
	 * other types hide them and show forother instead.
	 */
	private TextView strip, pice;
	private TextView forother;
	private ImageButton stripadd, stripminus;
	TextView label_for_number;

	/**
	 * piece_price ends up as the price of one piece and total_price as the total for tet pieces.
	 * Every handler recomputes both from the product, so neither carries over between clicks.
	 */
	double piece_price, total_price;
	/**
	 * Both are recomputed in each handler: price_text is the raw price string, and producttype is
	 * the trimmed first product type, or "" when the list is empty (except in the strip handlers,
	 * which read index 0 directly).
	 */
	String price_text, producttype;

	private ProgressBar progress;

	/**
	 * The product chosen in the list. It stays null until the first item click, and the info,
	 * arrow, strip and add handlers all read it, so they depend on that click having happened.
	 */
	private Product temp_pro;

	searchlistadapter adapter;
	List<Product> products;

	List<String> quantg;

	private FrameLayout searchbar;

	/**
	 * Last cart read from the "Cart" preference. When deserialization throws in onCreate or
	 * onResume it keeps its previous value, null on the first load, and the badge then shows "0";
	 * addTask instead falls back to an empty list.
	 */
	ArrayList<Product> cart_arr;
	private DisplayImageOptions options;

	String l;
	ImageButton homeret;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new ImageSlideFragment.AnimateFirstDisplayListener();
	/**
	 * Piece count in the detail panel. It is reset to 1 on each item click, the arrows step it by
	 * 1, the strip buttons step it by the pack quantity, and both down controls keep it at least
	 * 1.
	 */
	int tet = 1;
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neworder);

		// This tracker sends a screen view named after each product the user opens.
		tracker = ((GNCApplication) getApplication())
				.getTracker(GNCApplication.TrackerName.ECOMMERCE_TRACKER);


		// load init
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Images are shown with corners rounded by 10, downsampled by powers of two, honour EXIF
		// orientation and are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10))
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();

		// base receiver

		IntentFilter filter = new IntentFilter();

		// The receiver listens for the finish-all action; onDestroy unregisters it, so each create
		// must register it once.
		filter.addAction(BaseActivityReceiver.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		registerReceiver(baseActivityReceiver, filter);

		searchbar = (FrameLayout) findViewById(R.id.searchbar);
		thum_viewcart = (ImageView) findViewById(R.id.imageView1);
		// Hidden until the item click finds the chosen product already in the stored cart.
		thum_viewcart.setVisibility(View.GONE);
		tablayout = (LinearLayout) findViewById(R.id.tablayout);
		tablayout.setVisibility(View.VISIBLE);
		cartcount = (TextView) findViewById(R.id.cartcount);
		Button ib = (Button) findViewById(R.id.imageButton2);
		// Switches to browsing by category and finishes this screen, so back from there does not
		// return here.
		ib.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i1 = new Intent(Neworder.this, NeworderBycategory.class);
				startActivity(i1);
				Neworder.this.finish();

			}
		});

		TextView info = (TextView) findViewById(R.id.info);
		SpannableString spannablecontent = new SpannableString("Info");
		spannablecontent.setSpan(new StyleSpan(Typeface.NORMAL), 0, spannablecontent.length(), 0);
		spannablecontent.setSpan(new UnderlineSpan(), 0, spannablecontent.length(), 0);
		spannablecontent.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spannablecontent.length(), 0);
		info.setText(spannablecontent);

		Linkify.addLinks(info, Linkify.ALL);


		// Shows the first product_contents entry of the chosen product in a dialog, and does
		// nothing when that list is empty.
		info.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (temp_pro.getProduct_contents().size() > 0)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(Neworder.this);
					dialog.setMessage(temp_pro.getProduct_contents().get(0));
					// The empty handler is enough because AlertDialog buttons dismiss the dialog
					// themselves.
					dialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{

						}
					});

					dialog.show();
				}

			}
		});
		strip = (TextView) findViewById(R.id.TextView04);
		forother = (TextView) findViewById(R.id.TextView03);

		// Stays invisible until an item click picks a product whose type is not Tablet or Capsule.
		forother.setVisibility(View.INVISIBLE);


		pice = (TextView) findViewById(R.id.textView1);
		stripadd = (ImageButton) findViewById(R.id.ImageButton02);
		stripminus = (ImageButton) findViewById(R.id.ImageButton01);

		// Adds one pack's worth of pieces. Example: price "120", type Tablet, packaging quantity
		// "10": qytinpack 10, tet 1 becomes 11, piece_price 12, total_price 132, the label shows
		// "11 Pcs." and quants shows "11 x 1".
		stripadd.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				price_text = temp_pro.getProdut_price();

				// Defaults to 1 so the division below is safe; a packaging quantity that is not a
				// plain integer, such as "10 tabs", throws in parseInt, is swallowed, and leaves
				// 1.
				int qytinpack = 1;
				// A price string that is not a number makes parseDouble throw here, and nothing in
				// this handler catches it.
				piece_price = Double.parseDouble(price_text);
				// Reads index 0 directly, so the product's type list must not be empty when this
				// runs.
				producttype = temp_pro.getProduct_types().get(0).trim();
				if (producttype.equalsIgnoreCase("Tablet"))
				{
					if (temp_pro.getPackagingquantity().size() > 0)
					{
						try
						{
							qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch (Exception e)
						{
							// TODO: handle exception
						}
					}

				}
				else if (producttype.equalsIgnoreCase("CAPSULE"))
				{
					if (temp_pro.getPackagingquantity().size() > 0)
					{

						try
						{
							qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch (Exception e)
						{
							// TODO: handle exception
						}
					}
				}
				else if (producttype.equalsIgnoreCase("INJECTION"))
				{
					if (temp_pro.getPackagingquantity().size() > 0)
					{

						try
						{
							qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch (Exception e)
						{
							// TODO: handle exception
						}
					}
				}

				// tet grows only for the three pack types with a packaging quantity; any other
				// product just has its current count re-rendered.
				if ((producttype.equalsIgnoreCase("Tablet") || producttype.equalsIgnoreCase("INJECTION") || producttype
						.equalsIgnoreCase("CAPSULE")) && temp_pro.getPackagingquantity().size() > 0)
				{
					tet += qytinpack;
				}

				// price is per pack, so work out the price of a single piece
				piece_price = piece_price / qytinpack;
				total_price = tet * piece_price;
				label_for_number.setText(tet + " Pcs.");
				total_amount_fornumber_of_capsules.setText("" + new DecimalFormat("##.##").format(total_price));
				// Storing the count on the product is what carries it into addTask when it is
				// added to the cart.
				temp_pro.setQuantity(tet);

				if (producttype.equalsIgnoreCase("Tablet") || producttype.equalsIgnoreCase("INJECTION") || producttype.equalsIgnoreCase("CAPSULE"))
				{
					quants.setText(tet + " x 1");
				}
				else
				{
					if (temp_pro.getPackagingquantity().size() > 0)
					{
						quants.setText(tet + " x " + temp_pro.getPackagingquantity().get(0));
					}
					else
					{
						quants.setText(tet + " x ");
					}
				}
			}
		});
		// Mirror of the strip add handler: same parsing and rendering, but subtracting the pack
		// quantity.
		stripminus.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Strip removal only acts while tet is above 1. Taking off a pack can reach
				// zero or below, which is then held at 1. Example: tet 5 with a pack of 10
				// gives -5, so 1 is shown.
				if (tet > 1)
				{

					price_text = temp_pro.getProdut_price();

					piece_price = Double.parseDouble(price_text);
					producttype = temp_pro.getProduct_types().get(0).trim();
					int qytinpack = 1;
					if (producttype.equalsIgnoreCase("Tablet"))
					{
						if (temp_pro.getPackagingquantity().size() > 0)
						{
							try
							{
								qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
							}
							catch (Exception e)
							{
								// TODO: handle exception
							}
						}

					}
					else if (producttype.equalsIgnoreCase("CAPSULE"))
					{
						if (temp_pro.getPackagingquantity().size() > 0)
						{

							try
							{
								qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
							}
							catch (Exception e)
							{
								// TODO: handle exception
							}
						}
					}
					else if (producttype.equalsIgnoreCase("INJECTION"))
					{
						if (temp_pro.getPackagingquantity().size() > 0)
						{

							try
							{
								qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
							}
							catch (Exception e)
							{
								// TODO: handle exception
							}
						}
					}

					if ((producttype.equalsIgnoreCase("Tablet") || producttype.equalsIgnoreCase("INJECTION") || producttype
							.equalsIgnoreCase("CAPSULE")) && temp_pro.getPackagingquantity().size() > 0)
					{
						// The decrement is the pack quantity parsed above, 1 when it is not an int.
						tet -= qytinpack;
					}

					if (tet <= 0)
					{
						tet = 1;
					}
					// Price is worked out after the clamp, so the total never uses a zero or
					// negative count.
					piece_price = piece_price / qytinpack;
					total_price = tet * piece_price;
					label_for_number.setText(tet + " Pcs.");
					total_amount_fornumber_of_capsules.setText("" + new DecimalFormat("##.##").format(total_price));
					temp_pro.setQuantity(tet);
					if (producttype.equalsIgnoreCase("Tablet") || producttype.equalsIgnoreCase("INJECTION") || producttype.equalsIgnoreCase("CAPSULE"))
					{
						quants.setText(tet + " x 1");
					}
					else
					{
						if (temp_pro.getPackagingquantity().size() > 0)
						{
							quants.setText(tet + " x " + temp_pro.getPackagingquantity().get(0));
						}
						else
						{
							quants.setText(tet + " x ");
						}
					}
				}
			}
		});
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		progress.setVisibility(View.INVISIBLE);
		med_entire_detail_show = (LinearLayout) findViewById(R.id.lindetofmed);
		// These views are assigned after the click handlers above are attached; that works because
		// the handlers only touch them when clicked, which is after onCreate returns.
		quants = (TextView) findViewById(R.id.quants);

		add_to_cart = (Button) findViewById(R.id.addcartbutton);
		med_img_fix = (ImageView) findViewById(R.id.tablts);
		med_name_fix = (TextView) findViewById(R.id.txtdescr);
		comp_name_fix = (TextView) findViewById(R.id.textcompname);
		price_of_med = (TextView) findViewById(R.id.price);
		label_for_number = (TextView) findViewById(R.id.figure);
		med_detail = (TextView) findViewById(R.id.txtdetail);
		uparrow = (ImageButton) findViewById(R.id.arrowup);
		downarrow = (ImageButton) findViewById(R.id.downarrow);
		total_amount_fornumber_of_capsules = (TextView) findViewById(R.id.totalprice);
		generic_name = (TextView) findViewById(R.id.TextView01);

		// Hidden until a search result is picked.
		med_entire_detail_show.setVisibility(View.INVISIBLE);
		SharedPreferences prefs = getSharedPreferences("Cart", Context.MODE_PRIVATE);
		try
		{
			// A missing key falls back to a serialized empty list, so a first run shows a count of
			// 0 rather than failing.
			cart_arr = (ArrayList<Product>) ObjectSerializer.deserialize(prefs.getString("Cart",
					ObjectSerializer.serialize(new ArrayList<Product>())));
		}
		catch (Exception e)
		{
			// TODO Auto-generated catch block
			e.printStackTrace();
		}
		if (cart_arr != null)
		{
			cartcount.setText("" + cart_arr.size());
		}
		else
		{
			cartcount.setText("0");
		}

		adapter = new searchlistadapter(this);
		search_products = (ListView) findViewById(R.id.searchlistofneworder);
		search_products.setAdapter(adapter);

		// Opens the detail panel for the tapped row: it hides the search bar, the list and the
		// keyboard, loads the product, resets the count to 1, shows the controls that fit the
		// product type, prices one piece and checks whether the product is already in the cart.
		search_products.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
			{
				searchbar.setVisibility(View.GONE);
				med_entire_detail_show.setVisibility(View.VISIBLE);
				search_products.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(med_name.getWindowToken(), 0);
				temp_pro = adapter.getItem(pos);
				// Starts the product's quantity at 1 to match tet, so an immediate add stores one
				// piece.
				temp_pro.setQuantity(1);
				med_name_fix.setText(temp_pro.getProduct_name());
				if (temp_pro.getGeneric_name().size() > 0)
				{
					generic_name.setText(temp_pro.getGeneric_name().get(0));
				}
				else
				{
					generic_name.setText("");
				}
				if (temp_pro.getmanufacturer().size() > 0)
				{
					comp_name_fix.setText(temp_pro.getmanufacturer().get(0));
				}
				else
				{
					comp_name_fix.setText("");
				}
				price_of_med.setText(temp_pro.getProdut_price());
				if (temp_pro.getPackagingquantity().size() > 0 && temp_pro.getPackagingtypes().size() > 0)
				{
					// Builds a line such as "10 in a Strip" only when both the packaging quantity
					// and packaging type lists are non-empty.
					med_detail.setText(temp_pro.getPackagingquantity().get(0) + " " + "in" + " " + "a" + " "
							+ temp_pro.getPackagingtypes().get(0));
					Log.e("Quentity type", temp_pro.getPackagingtypes().get(0));
				}
				else
				{
					med_detail.setText("");
				}

				tet = 1;
				label_for_number.setText(tet + " Pcs.");
				// An empty type list becomes "", which falls through to the final else below and
				// hides the strip controls.
				if (temp_pro.getProduct_types().size() > 0)
				{
					producttype = temp_pro.getProduct_types().get(0).trim();
				}
				else
				{
					producttype = "";
				}

				imageLoader.displayImage(temp_pro.getProduct_image(), med_img_fix, options, animateFirstListener);
				price_text = temp_pro.getProdut_price();

				int qytinpack = 1;
				piece_price = Double.parseDouble(price_text);
				if (producttype.equalsIgnoreCase("Tablet"))
				{
					if (temp_pro.getPackagingquantity().size() > 0)
					{

						try
						{
							qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch (Exception e)
						{
							// TODO: handle exception
						}
					}
					strip.setVisibility(View.VISIBLE);
					pice.setVisibility(View.VISIBLE);
					stripadd.setVisibility(View.VISIBLE);
					stripminus.setVisibility(View.VISIBLE);
					forother.setVisibility(View.INVISIBLE);
					label_for_number.setVisibility(View.VISIBLE);
				}
				else if (producttype.equalsIgnoreCase("CAPSULE"))
				{
					if (temp_pro.getPackagingquantity().size() > 0)
					{

						try
						{
							qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch (Exception e)
						{
							// TODO: handle exception
						}
					}
					strip.setVisibility(View.VISIBLE);
					pice.setVisibility(View.VISIBLE);
					stripadd.setVisibility(View.VISIBLE);
					stripminus.setVisibility(View.VISIBLE);
					forother.setVisibility(View.INVISIBLE);
					label_for_number.setVisibility(View.VISIBLE);
				}
				else if (producttype.equalsIgnoreCase("INJECTION"))
				{
					if (temp_pro.getPackagingquantity().size() > 0)
					{

						try
						{
							qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch (Exception e)
						{
							// TODO: handle exception
						}
					}
					// Injections get the pack quantity for pricing but lose the strip controls;
					// forother shows the count instead of the piece label.
					strip.setVisibility(View.GONE);
					pice.setVisibility(View.GONE);
					stripadd.setVisibility(View.GONE);
					stripminus.setVisibility(View.GONE);
					forother.setVisibility(View.VISIBLE);
					label_for_number.setVisibility(View.INVISIBLE);
				}
				else
				{
					strip.setVisibility(View.GONE);
					pice.setVisibility(View.GONE);
					stripadd.setVisibility(View.GONE);
					stripminus.setVisibility(View.GONE);
					forother.setVisibility(View.VISIBLE);
					label_for_number.setVisibility(View.INVISIBLE);
				}

				// Example: price "50", type Capsule, packaging quantity "10": piece_price 5,
				// total_price 5 with tet 1, and "##.##" prints "5" because trailing zeros are
				// dropped; 12.5 prints "12.5" and 3.333 prints "3.33".
				piece_price = piece_price / qytinpack;
				total_price = tet * piece_price;
				label_for_number.setText(tet + " Pcs.");
				// On item click forother shows the bare count; the arrow handlers later copy the
				// label text, such as "2 Pcs.", into it.
				forother.setText("" + tet);
				total_amount_fornumber_of_capsules.setText("" + new DecimalFormat("##.##").format(total_price));

				if (producttype.equalsIgnoreCase("Tablet") || producttype.equalsIgnoreCase("INJECTION") || producttype.equalsIgnoreCase("CAPSULE"))
				{
					quants.setText(tet + " x 1");

				}
				else
				{
					if (temp_pro.getPackagingquantity().size() > 0)
					{
						quants.setText(tet + " x " + temp_pro.getPackagingquantity().get(0));
					}
					else
					{
						quants.setText(tet + " x ");
					}
				}

				// Reads the stored cart afresh; if deserialization throws, an empty list is used
				// and the thumbnail simply stays hidden.
				SharedPreferences prefs = getSharedPreferences("Cart", Context.MODE_PRIVATE);
				ArrayList<Product> itemall = null;
				try
				{
					itemall = (ArrayList<Product>) ObjectSerializer.deserialize(prefs.getString("Cart",
							ObjectSerializer.serialize(new ArrayList<Product>())));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					itemall = new ArrayList<Product>();
				}
				// The thumbnail is hidden first, so an empty cart hides it too. A match shows it and
				// stops. Each entry that does not match before it hides it again.
				thum_viewcart.setVisibility(View.GONE);
				for (Product p1 : itemall)
				{
					// Product ids are matched ignoring case, the same rule addTask uses to merge
					// quantities.
					if (p1.getProduct_id().equalsIgnoreCase(temp_pro.getProduct_id()))
					{
						thum_viewcart.setVisibility(View.VISIBLE);
						break;
					}
					thum_viewcart.setVisibility(View.GONE);
				}

				tracker.setScreenName("Product Screen (" + temp_pro.getProduct_name() + ")");
				tracker.send(new HitBuilders.AppViewBuilder().build());

			}
		});

		// Adds one piece, then reprices. Example: price "120", Tablet, pack "10": tet 1 becomes 2,
		// piece_price 12, total_price 24, and quants shows "2 x 1".
		uparrow.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				tet++;
				price_text = temp_pro.getProdut_price();
				piece_price = Double.parseDouble(price_text);
				// Unlike the strip handlers, the arrows guard against an empty type list and treat
				// it as "".
				if (temp_pro.getProduct_types().size() > 0)
				{
					producttype = temp_pro.getProduct_types().get(0).trim();
				}
				else
				{
					producttype = "";
				}

				int qytinpack = 1;
				if (producttype.equalsIgnoreCase("Tablet"))
				{
					if (temp_pro.getPackagingquantity().size() > 0)
					{
						try
						{
							qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch (Exception e)
						{
							// TODO: handle exception
						}
					}
				}
				else if (producttype.equalsIgnoreCase("CAPSULE"))
				{
					if (temp_pro.getPackagingquantity().size() > 0)
					{

						try
						{
							qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch (Exception e)
						{
							// TODO: handle exception
						}
					}
				}
				else if (producttype.equalsIgnoreCase("INJECTION"))
				{
					if (temp_pro.getPackagingquantity().size() > 0)
					{

						try
						{
							qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch (Exception e)
						{
							// TODO: handle exception
						}
					}
				}

				piece_price = piece_price / qytinpack;
				total_price = tet * piece_price;
				label_for_number.setText(tet + " Pcs.");
				total_amount_fornumber_of_capsules.setText("" + new DecimalFormat("##.##").format(total_price));
				temp_pro.setQuantity(tet);
				if (producttype.equalsIgnoreCase("Tablet") || producttype.equalsIgnoreCase("INJECTION") || producttype.equalsIgnoreCase("CAPSULE"))
				{
					quants.setText(tet + " x 1");

				}
				else
				{
					if (temp_pro.getPackagingquantity().size() > 0)
					{
						quants.setText(tet + " x " + temp_pro.getPackagingquantity().get(0));
					}
					else
					{
						quants.setText(tet + " x ");
					}
				}
				// forother now mirrors the label text, including " Pcs.".
				forother.setText(label_for_number.getText());
			}
		});
		// Removes one piece and reprices; at a count of 1 only the forother update below runs.
		downarrow.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The single-piece counter never goes below 1.
				if (tet > 1)
				{
					tet--;
					price_text = temp_pro.getProdut_price();
					piece_price = Double.parseDouble(price_text);
					if (temp_pro.getProduct_types().size() > 0)
					{
						producttype = temp_pro.getProduct_types().get(0).trim();
					}
					else
					{
						producttype = "";
					}

					int qytinpack = 1;
					if (producttype.equalsIgnoreCase("Tablet"))
					{
						if (temp_pro.getPackagingquantity().size() > 0)
						{
							try
							{
								qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
							}
							catch (Exception e)
							{
								// TODO: handle exception
							}
						}
					}
					else if (producttype.equalsIgnoreCase("CAPSULE"))
					{
						if (temp_pro.getPackagingquantity().size() > 0)
						{

							try
							{
								qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
							}
							catch (Exception e)
							{
								// TODO: handle exception
							}
						}
					}
					else if (producttype.equalsIgnoreCase("INJECTION"))
					{
						if (temp_pro.getPackagingquantity().size() > 0)
						{

							try
							{
								qytinpack = Integer.parseInt(temp_pro.getPackagingquantity().get(0));
							}
							catch (Exception e)
							{
								// TODO: handle exception
							}
						}
					}

					piece_price = piece_price / qytinpack;
					total_price = tet * piece_price;
					label_for_number.setText(tet + " Pcs.");
					total_amount_fornumber_of_capsules.setText("" + new DecimalFormat("##.##").format(total_price));
					temp_pro.setQuantity(tet);
					if (producttype.equalsIgnoreCase("Tablet") || producttype.equalsIgnoreCase("INJECTION")
							|| producttype.equalsIgnoreCase("CAPSULE"))
					{
						quants.setText(tet + " x 1");
					}
					else
					{
						if (temp_pro.getPackagingquantity().size() > 0)
						{
							quants.setText(tet + " x " + temp_pro.getPackagingquantity().get(0));
						}
						else
						{
							quants.setText(tet + " x ");
						}
					}
				}
				// Runs even when tet is already 1, resyncing forother with the label.
				forother.setText("" + label_for_number.getText());
			}
		});

		search_icon_all = (ImageButton) findViewById(R.id.searchiconbuttonofneworder);
		search_icon_all.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

			}
		});

		backonce = (ImageButton) findViewById(R.id.backbuttnofneworder);
		// Routes through onBackPressed, so the first press closes the detail panel rather than the
		// screen.
		backonce.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		homeret = (ImageButton) findViewById(R.id.cartbuttontofneworder);
		// Opens the cart without finishing; onResume refreshes the badge when the user comes back.
		homeret.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent hmeback = new Intent(Neworder.this, ViewCart.class);
				startActivity(hmeback);
			}
		});
		med_name = (EditText) findViewById(R.id.editofneworder);
		med_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// The toast is shown before addTask runs, so it appears even if saving the cart fails.
		add_to_cart.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Toast.makeText(Neworder.this, "Product added to the cart.", Toast.LENGTH_LONG).show();

				addTask(temp_pro);
				tablayout.setVisibility(View.VISIBLE);
			}
		});

		med_name.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_NULL)
				{
					event.getAction();
				}
				// Returning false leaves the editor action to the default handling.
				return false;
			}
		});
		med_name.addTextChangedListener(new TextWatcher()
		{

			// Runs on every edit. More than two characters starts a fresh local search:
			// cureantpage goes to 10, the adapter is cleared, result gets the total match count,
			// and getSearch is called with 0 and 10. Any exception is swallowed, which can leave
			// the list empty, and the helper is always closed.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (med_name.getText().length() <= 0)
				{
					tablayout.setVisibility(View.VISIBLE);
				}
				else
				{
					tablayout.setVisibility(View.GONE);
				}
				if (med_name.getText().length() > 2)
				{
					cureantpage = 10;
					DataHelper dh = null;
					try
					{
						dh = new DataHelper(Neworder.this);
						adapter.clear();
						result = dh.getSearchcount(med_name.getText().toString());
						Log.e("Result ", result + "");
						adapter.add(dh.getSearch(med_name.getText().toString(), 0, cureantpage));
					}
					catch (Exception e)
					{
					}
					finally
					{
						if (dh != null)
						{
							dh.Close();
						}
					}

					search_products.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				else
				{
					// One or two characters hide the list; INVISIBLE keeps its space in the
					// layout.
					search_products.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		search_products.setOnScrollListener(new OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			// Example: result 25 and 10 rows loaded. When the last row comes into view,
			// cureantpage becomes 20 and getSearch is called with 10 and 10. If that returns 10
			// rows, the next load asks for 20 and 10. Once the adapter holds 25, result is no
			// longer greater and paging stops.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				int lastInScreen = firstVisibleItem + visibleItemCount;
				Log.e("On Scroll", totalItemCount + "********" + lastInScreen + "-------" + firstVisibleItem
						+ "--------------" + visibleItemCount + "------------" + adapter.getCount() + "----------"
						+ result);
				// load the next page of local results once the end of the list is reached
				if (adapter.getCount() > 0 && lastInScreen == totalItemCount && result > adapter.getCount())
				{
					cureantpage += 10;
					DataHelper dh = null;
					try
					{
						dh = new DataHelper(Neworder.this);
						adapter.add(dh.getSearch(med_name.getText().toString(), cureantpage - 10, 10));
					}
					catch (Exception e)
					{

					}
					finally
					{
						if (dh != null)
						{
							dh.Close();
						}
					}

					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * End of the range loaded so far by the local search: set to 10 by each new search and raised
	 * by 10 for each extra page.
	 */
	int cureantpage = 1;
	/**
	 * Total match count, set by getSearchcount in the watcher or by product_found in Async1; the
	 * scroll listener stops paging once the adapter holds this many rows.
	 */
	private int result;
	/**
	 * Page number sent in Async1's URL; onPreExecute clears the adapter only when it is 1.
	 */
	private int currentpage = 0;
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver(this);

	/**
	 * Back first closes an open detail panel and restores the search bar and list; only with the
	 * panel closed does it leave the activity.
	 */
	@Override
	public void onBackPressed()
	{
		if (med_entire_detail_show.getVisibility() == View.VISIBLE)
		{
			med_entire_detail_show.setVisibility(View.GONE);
			search_products.setVisibility(View.VISIBLE);
			searchbar.setVisibility(View.VISIBLE);
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Fetches one page of remote search results for the current text, parses the JSON, and appends
	 * a Product with only a name and id for each entry. Cancellation is checked after each read
	 * and each parsed item, and any failure's message is kept in error for onPostExecute.
	 */
	class Async1 extends AsyncTask<Void, Void, Void>
	{

		String error;
		private DefaultHttpClient httpClient;

		@Override
		protected void onPreExecute()
		{
			progress.setVisibility(View.VISIBLE);
			if (currentpage == 1)
			{
				adapter.clear();
			}
			Log.e("loading", "--------------------");
			super.onPreExecute();
		}

		protected Void doInBackground(Void... params)
		{

			String se = med_name.getText().toString();
			Log.e("-------product name", se);
			httpClient = HttpClientProvider.newInstance();
			try
			{

				// The query is URL-encoded and sent with the page number and a fixed post_count of
				// 10.
				HttpResponse response = httpClient.execute(new HttpGet(
						"http://shop.example/?s="
								+ URLEncoder.encode(med_name.getText().toString()) + "&page_value=" + currentpage
								+ "&post_count=10"));
				if (!isCancelled())
				{

					InputStream is = response.getEntity().getContent();
					if (!isCancelled())
					{
						StringBuilder sb = new StringBuilder();
						// The body is read in chunks of up to 2400 bytes and appended as text
						// until read returns -1.
						byte[] buffer = new byte[2400];
						while (true)
						{
							int len = is.read(buffer);
							if (len == -1)
								break;
							sb.append(new String(buffer, 0, len));
							if (isCancelled())
								return null;
						}

						Log.e("Json tag", sb.toString());

						if (isCancelled())
							return null;

						
						// Expects an object with an integer product_found and a product array
						// whose entries hold product_name and product_id; a missing key throws a
						// JSONException, which is caught below.
						JSONObject obj = new JSONObject(sb.toString());
						result=obj.getInt("product_found");
						// A count of zero or less throws on purpose, so error becomes "No product
						// found" and page 1 can show it in the alert.
						if(result<=0){
							throw new 	RuntimeException("No product found");
						}
						
						
						
						JSONArray arr = obj.getJSONArray("product");

						for (int index = 0; index < arr.length(); index++)
						{

							JSONObject tem = arr.getJSONObject(index);
							Product temp_p = new Product();

							temp_p.setProduct_name(tem.getString("product_name"));
							temp_p.setProduct_id(tem.getString("product_id"));

							adapter.add(temp_p);

							if (isCancelled())
								break;

						}

					}
				}

			}
			catch (Exception e)
			{
				// TODO Auto-generated catch block
				e.printStackTrace();
				error = e.getMessage();
			}
			return null;
		}

		/**
		 * Shutting down the connection manager closes this task's connections, which can end a
		 * read still running in doInBackground.
		 */
		protected void onCancelled()
		{

			if (httpClient != null && httpClient.getConnectionManager() != null)
			{
				httpClient.getConnectionManager().shutdown();
			}
			super.onCancelled();
		};

		protected void onPostExecute(Void result)
		{
			adapter.notifyDataSetChanged();
			progress.setVisibility(View.INVISIBLE);

			// Results make the list visible. With none on page 1, an alert shows error, but only
			// if the task was not cancelled and the field still holds more than two characters.
			if (adapter.getCount() > 0)
			{
				search_products.setVisibility(View.VISIBLE);

			}
			else if (currentpage == 1)
				{
				if (isCancelled() == false)
				{
					if (adapter.getCount() <= 0 && med_name.getText().toString().length() > 2)
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(Neworder.this);
						alert.setTitle(R.string.app_name);
						alert.setMessage(error);
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						alert.show();
					}
				}
				
				}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(med_name.getWindowToken(), 0);
			super.onPostExecute(result);
		}

	}

	/**
	 * Builds a new HTTP 1.1 client on each call, with ISO-8859-1 content charset, expect-continue,
	 * no stale-connection check, 60-second connect and read timeouts and an 8192-byte socket
	 * buffer.
	 */
	public static class HttpClientProvider
	{

		private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

		public static DefaultHttpClient newInstance()
		{
			HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
			HttpProtocolParams.setUseExpectContinue(params, true);
			// Turn off stale checking.
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
			HttpConnectionParams.setSocketBufferSize(params, 8192);

			// Register standard protocols.

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// Plain http is bound to port 80 and https to 443 through the standard SSL socket
			// factory.
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// A thread-safe connection manager lets one client be shared across threads.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			DefaultHttpClient client = new DefaultHttpClient(conMgr, params);
			return client;
		}
	}

	/**
	 * Shuts down a client's connections; a null client or a null connection manager makes it a
	 * no-op.
	 */
	public static void safeClose(HttpClient client)
	{
		if (client != null)
		{
			if (client.getConnectionManager() != null)
			{
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Reloads the stored cart, then merges t into it. A product already present by id, ignoring
	 * case, gets t's quantity added; otherwise t is appended. Example: an entry with quantity 2
	 * plus t with quantity 11 becomes 13 and the cart size stays the same.
	 */
	public void addTask(Product t)
	{
		SharedPreferences prefs = getSharedPreferences("Cart", Context.MODE_PRIVATE);
		try
		{
			cart_arr = (ArrayList<Product>) ObjectSerializer.deserialize(prefs.getString("Cart",
					ObjectSerializer.serialize(new ArrayList<Product>())));
		}
		catch (Exception e1)
		{

			e1.printStackTrace();
			cart_arr = new ArrayList<Product>();
		}
		boolean b1 = false;
		for (Product p : cart_arr)
		{
			if (p.getProduct_id().equalsIgnoreCase(t.getProduct_id()))
			{

				int qty = p.getQuantity();
				qty += t.getQuantity();
				p.setQuantity(qty);
				b1 = true;
				break;

			}
		}
		if (b1 == false)
		{
			cart_arr.add(t);
		}
		SharedPreferences.Editor editor = prefs.edit();
		// clear removes every key in the "Cart" preferences before the new list is written; if
		// serialize throws, the cleared editor is still committed, so the stored cart is removed.
		editor.clear();
		try
		{
			editor.putString("Cart", ObjectSerializer.serialize(cart_arr));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// commit writes synchronously, so the count below and any later read already see the new
		// cart.
		editor.commit();
		search_products.setVisibility(View.VISIBLE);
		med_entire_detail_show.setVisibility(View.GONE);
		// Clearing the text fires the watcher, which, with an empty field, shows the tab layout
		// and makes the list invisible again.
		med_name.setText("");
		if (cart_arr != null)
		{
			cartcount.setText("" + cart_arr.size());
		}
		searchbar.setVisibility(View.VISIBLE);
	}

	/**
	 * The cart may have changed in another screen, so the badge is re-read from the stored list
	 * each time this screen returns.
	 */
	@Override
	protected void onResume()
	{
		SharedPreferences prefs = getSharedPreferences("Cart", Context.MODE_PRIVATE);
		try
		{
			cart_arr = (ArrayList<Product>) ObjectSerializer.deserialize(prefs.getString("Cart",
					ObjectSerializer.serialize(new ArrayList<Product>())));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (cart_arr != null)
		{
			cartcount.setText("" + cart_arr.size());
		}
		else
		{
			cartcount.setText("0");
		}

		super.onResume();
	}

	/**
	 * Pairs with reportActivityStart in onStart so analytics sees this screen's visible period.
	 */
	@Override
	protected void onStop()
	{
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{

		// Matches the registration in onCreate.
		unregisterReceiver(baseActivityReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

}
