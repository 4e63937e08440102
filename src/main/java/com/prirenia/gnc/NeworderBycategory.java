/*
 * Runs a screen for picking medicines by category or by typed search, showing one product's
 * details and price, and adding it with a chosen quantity to a cart stored in shared preferences.
 * Categories and search results come from DataHelper into two adapters. Category, product list and
 * product detail views are shown or hidden as the user moves between them, and onBackPressed steps
 * back through them. The quantity listeners share tet, temp_pro and the price fields, so a product
 * must be picked before they run. Also holds a small Apache HttpClient factory and a close helper.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirenia.adapter.CategoryAdapter;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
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

/**
 * Every listener in onCreate reads and writes the fields below, so they act as the screen's shared
 * state between clicks.
 */
public class NeworderBycategory extends Activity{
	Button add_to_cart;
	/**
	 * Quantity in single pieces for the selected product; reset to 1 each time a product is
	 * picked, and kept at 1 or more by the minus buttons.
	 */
	int tet=1;
	searchlistadapter adapter;
	ImageButton uparrow;
	ImageButton downarrow;
	TextView total_amount_fornumber_of_capsules;
	ImageButton backonce,homeret;
	private TextView cartcount;
	private ImageView thum_viewcart;
	private Tracker tracker;
	private ImageButton listdisplay;
	
	private FrameLayout search_bar;
	private LinearLayout details;
	private TextView pice;
	private TextView forother;
	/**
	 * Last computed order total: tet times the price of one piece.
	 */
	double total_price;
	private ImageButton stripminus;
	private ImageButton stripadd;
	/**
	 * Price of one piece: the product's listed price divided by its pack size, or the whole price
	 * when there is no usable pack size.
	 */
	double piece_price;
	String price_text;
	private TextView strip;
	private TextView generic_name;
	String l;
	LinearLayout tablayout;
	TextView quants;
	TextView label_for_number;
	String producttype;
	List<String> quantg;
	private CategoryAdapter zadapter;
	List<Product> products;
	ListView search_products;
	TextView med_name_fix,med_detail,comp_name_fix,price_of_med;
	ImageView med_img_fix;
	LinearLayout med_entire_detail_show;
	private ListView storeliListView;
	private EditText zonename;
	/**
	 * Cart as last read from the "Cart" preference; it is read again from storage before each add.
	 */
	ArrayList<Product> cart_arr;
	int cureantpage=1;
	/**
	 * ImageLoader is a process-wide singleton, so this field is shared with every other screen
	 * that uses it.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new ImageSlideFragment.AnimateFirstDisplayListener();
	/**
	 * Product picked from the result list; the info, quantity and add-to-cart listeners all read
	 * it.
	 */
	private Product temp_pro;
	/**
	 * Receives the finish-all broadcast; registered in onCreate and unregistered in onDestroy.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver(this);
	/**
	 * Builds every view and listener, loads the categories, reads the cart count, and ends by
	 * showing the category list with the tab bar.
	 */
	@Override 
	protected void onCreate(Bundle savednew) {
		super.onCreate(savednew);
		setContentView(R.layout.searchbycat);
		// Obtain the shared Tracker instance.
		GNCApplication application = (GNCApplication) getApplication();
		tracker = application.getTracker(GNCApplication.TrackerName.ECOMMERCE_TRACKER);
		// The guard stops a second init on the shared loader when another screen has already
		// configured it.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Product images get rounded corners of radius 10, downsampling by powers of two, memory
		// and disc caching, and EXIF rotation.
		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(10))
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.build();
		// The receiver has to be unregistered in onDestroy; otherwise the system reports it as
		// leaked when the activity is destroyed.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BaseActivityReceiver.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		registerReceiver(baseActivityReceiver, intentFilter);
		search_bar=(FrameLayout)findViewById(R.id.search_bar);
		thum_viewcart=(ImageView)findViewById(R.id.imageView1);
		thum_viewcart.setVisibility(View.GONE);
		tablayout=(LinearLayout)findViewById(R.id.tablayout);
		tablayout.setVisibility(View.VISIBLE);
		cartcount=(TextView)findViewById(R.id.cartcount);
		TextView info=(TextView)findViewById(R.id.info);
		// The fixed "Info" label is drawn as underlined blue text over its whole length.
		SpannableString spannablecontent=new SpannableString("Info"); 
		spannablecontent.setSpan(new StyleSpan(Typeface.NORMAL), 0, spannablecontent.length(), 0); 
		spannablecontent.setSpan(new UnderlineSpan(), 0, spannablecontent.length(), 0); 
		spannablecontent.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spannablecontent.length(), 0); 
		info.setText(spannablecontent);
		Linkify.addLinks(info, Linkify.ALL);
		info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows only the first contents entry of the selected product in an OK dialog; a
				// product with no contents opens nothing.
				if(temp_pro.getProduct_contents().size()>0){
					AlertDialog.Builder dialog = new AlertDialog.Builder(NeworderBycategory.this);
					dialog.setMessage(temp_pro.getProduct_contents().get(0));
					dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dialog.show();
				}
			}
		});
		zonename=(EditText)findViewById(R.id.txtcatsearch);
		// Returning false hands every editor action back to the default handling; this listener
		// takes no action of its own.
		zonename.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_NULL)
				{
					if (event.getAction() == KeyEvent.ACTION_DOWN)
					{

					}
				}
				return false;
			}
		});

		// The search text decides which list is shown on every keystroke, including text set from
		// code such as the clear in addTask.
		zonename.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The tab bar shows only while the box is empty; the length checks below may set
				// it again.
				if(zonename.getText().length()<=0)
				{
					tablayout.setVisibility(View.VISIBLE);
				}
				else
				{
					tablayout.setVisibility(View.GONE);
				}
				// Three or more characters run a database search on each change, with a new
				// DataHelper closed right after. Example: "par" lists matching products, while
				// "pa" goes back to the category list.
				if(zonename.getText().length()>2)
				{
					cureantpage=10;
					DataHelper dh=new DataHelper(NeworderBycategory.this);
					adapter.clear();
					adapter.add(dh.getSearch(zonename.getText().toString()));
					dh.Close();
					adapter.notifyDataSetChanged();
					storeliListView.setVisibility(View.VISIBLE);
					med_entire_detail_show.setVisibility(View.VISIBLE);
					search_products.setVisibility(View.GONE);
					tablayout.setVisibility(View.GONE);

				}
				else if(zonename.getText().length()<=2)
				{
					// With one or two characters, or none, the category list comes back and the
					// product list and its panel are hidden.
					zadapter.notifyDataSetChanged();
					storeliListView.setVisibility(View.GONE);
					med_entire_detail_show.setVisibility(View.GONE);
					search_products.setVisibility(View.VISIBLE);
					tablayout.setVisibility(View.VISIBLE);
				}



			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Hides the product panel before each change; onTextChanged then decides whether
				// it shows again.
				med_entire_detail_show.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				
			}

		});

		listdisplay=(ImageButton)findViewById(R.id.searchiconbuttonofneworder);
		// The search icon shows the category list alone, with the tab bar hidden.
		listdisplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search_products.setVisibility(View.VISIBLE);
				storeliListView.setVisibility(View.GONE);
				med_entire_detail_show.setVisibility(View.GONE);
				details.setVisibility(View.GONE);
				tablayout.setVisibility(View.GONE);
			}
		});

		// Categories are loaded once here. A database error is swallowed and leaves the list
		// empty, and the helper is still closed in finally.
		zadapter = new CategoryAdapter(this);
		search_products=(ListView)findViewById(R.id.searchlistofneworder);
		search_products.setAdapter(zadapter);
		DataHelper dh1=null;
		try
		{
			dh1=new DataHelper(NeworderBycategory.this);
			zadapter.add(dh1.getCategory());
			zadapter.notifyDataSetChanged();
		}
		catch(Exception ex)
		{

		}
		finally
		{
			if(dh1!=null)
			{
				dh1.Close();
			}
		}

		search_products.setVisibility(View.GONE);
		// Picking a category replaces the product list with that category's products, looked up by
		// category id, and switches to the product list view.
		search_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				DataHelper dh=null;
				try{
					dh=new DataHelper(NeworderBycategory.this);
					adapter.clear();
					// getSearch is called here with the category id, where the text watcher calls
					// it with the typed text.
					adapter.add(dh.getSearch(zadapter.getItem(arg2).getId()));
					adapter.notifyDataSetChanged();
					storeliListView.setVisibility(View.VISIBLE);
					med_entire_detail_show.setVisibility(View.VISIBLE);
					search_products.setVisibility(View.GONE);
					tablayout.setVisibility(View.GONE);
				}
				catch(Exception ex)
				{}
				finally
				{
					if(dh!=null)
					{
						dh.Close();
					}	
				}
			}
		});


		
		storeliListView =  (ListView)findViewById(R.id.listView1);
		adapter=new searchlistadapter(this);
		storeliListView.setAdapter(adapter);
		storeliListView.setVisibility(View.GONE);
		details=(LinearLayout)findViewById(R.id.storedetails);
		details.setVisibility(View.GONE);
		strip=(TextView)findViewById(R.id.TextView04);
		forother=(TextView)findViewById(R.id.TextView03);
		forother.setVisibility(View.INVISIBLE);
		pice=(TextView)findViewById(R.id.textView1);
		stripadd=(ImageButton)findViewById(R.id.ImageButton02);
		stripminus=(ImageButton)findViewById(R.id.ImageButton01);
		// Adds one whole pack to the quantity for tablets, capsules and injections; other product
		// types keep the same count and only redraw the total.
		stripadd.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				

				// The price text must parse as a double; the pack size falls back to 1 when it is
				// missing or not a number.
				price_text=temp_pro.getProdut_price();

				piece_price=Double.parseDouble(price_text);
				producttype=temp_pro.getProduct_types().get(0).trim();
				int qytinpack=1;
				if(producttype.equalsIgnoreCase("Tablet"))
				{
					if(temp_pro.getPackagingquantity().size()>0)
					{
						try
						{
							qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch(Exception ex)
						{
							qytinpack=1;
						}
					}
				}
				else if(producttype.equalsIgnoreCase("CAPSULE"))
				{
					if(temp_pro.getPackagingquantity().size()>0)
					{
						try
						{
							qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch(Exception ex)
						{
							qytinpack=1;
						}
					}
				}
				else if(producttype.equalsIgnoreCase("INJECTION"))
				{
					if(temp_pro.getPackagingquantity().size()>0)
					{
						try
						{
							qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch(Exception ex)
						{
							qytinpack=1;
						}
					}
				}
				// The pack size is added only when a packaging quantity exists. Example: tet 1
				// with a pack of 10 becomes 11.
				if(producttype.equalsIgnoreCase("Tablet")||producttype.equalsIgnoreCase("INJECTION")||producttype.equalsIgnoreCase("CAPSULE"))
				{
					if(temp_pro.getPackagingquantity().size()>0)
					{
						tet=tet+qytinpack;
					}
				}

				// Total is pieces times the price of one piece. Example: price 120.00, pack 10,
				// tet 11 gives 12 per piece and a total of 132.
				piece_price=piece_price/qytinpack;
				total_price=tet*piece_price;
				label_for_number.setText(tet+" Pcs.");
				total_amount_fornumber_of_capsules.setText(""+new DecimalFormat("##.##").format(total_price));
				temp_pro.setQuantity(tet);
				// For the three pack-based types the line reads "count x 1"; other types show the
				// count times their first packaging quantity.
				if(producttype.equalsIgnoreCase("Tablet")||producttype.equalsIgnoreCase("INJECTION")||producttype.equalsIgnoreCase("CAPSULE"))
				{
					quants.setText(tet+" x 1");
				}
				else
				{
					if(temp_pro.getPackagingquantity().size()>0)
					{
						quants.setText(tet+" x "+temp_pro.getPackagingquantity().get(0));
					}
					else
					{
						quants.setText(tet+" x ");
					}
				}
			}
		});

		// Removes one whole pack from the quantity, with the same pack-size lookup and redraw as
		// the strip add button.
		stripminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				// At quantity 1 nothing is recomputed or redrawn.
				if(tet>1)
				{
					price_text=temp_pro.getProdut_price();

					piece_price=Double.parseDouble(price_text);
					producttype=temp_pro.getProduct_types().get(0).trim();
					int qytinpack=1;
					if(producttype.equalsIgnoreCase("Tablet"))
					{
						if(temp_pro.getPackagingquantity().size()>0)
						{
							try
							{
								qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
							}
							catch(Exception ex)
							{
								qytinpack=1;
							}
						}
					}
					else if(producttype.equalsIgnoreCase("CAPSULE"))
					{
						if(temp_pro.getPackagingquantity().size()>0)
						{
							try
							{
								qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
							}
							catch(Exception ex)
							{
								qytinpack=1;
							}
						}
					}
					else if(producttype.equalsIgnoreCase("INJECTION"))
					{
						if(temp_pro.getPackagingquantity().size()>0)
						{
							try
							{
								qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
							}
							catch(Exception ex)
							{
								qytinpack=1;
							}
						}
					}
					if(producttype.equalsIgnoreCase("Tablet")||producttype.equalsIgnoreCase("INJECTION")||producttype.equalsIgnoreCase("CAPSULE"))
					{
						if(temp_pro.getPackagingquantity().size()>0)
						{
							// Subtracting a whole pack can reach zero or below, so the result is clamped
							// to 1 below. Example: tet 5 with a pack of 10 gives -5, stored as 1.
							// Once tet is 1, the tet>1 guard makes this button do nothing.
							tet=tet-qytinpack;
						}
					}
					if(tet<=0)
					{
						tet=1;
					}
					piece_price=piece_price/qytinpack;
					total_price=tet*piece_price;
					label_for_number.setText(tet+" Pcs.");
					total_amount_fornumber_of_capsules.setText(""+new DecimalFormat("##.##").format(total_price));
					temp_pro.setQuantity(tet);
					if(producttype.equalsIgnoreCase("Tablet")||producttype.equalsIgnoreCase("INJECTION")||producttype.equalsIgnoreCase("CAPSULE"))
					{
						quants.setText(tet+" x 1");
					}
					else
					{
						if(temp_pro.getPackagingquantity().size()>0)
						{

							quants.setText(tet+" x "+temp_pro.getPackagingquantity().get(0));
						}
						else
						{
							quants.setText(tet+" x ");
						}
					}
				}
			}
		});
		
		med_entire_detail_show=(LinearLayout)findViewById(R.id.lindetofmed);
		quants=(TextView)findViewById(R.id.quants);
		add_to_cart=(Button)findViewById(R.id.addcartbutton);
		med_img_fix=(ImageView)findViewById(R.id.tablts);
		med_name_fix =(TextView)findViewById(R.id.txtdescr);
		comp_name_fix =(TextView)findViewById(R.id.textcompname);
		price_of_med =(TextView)findViewById(R.id.price);
		label_for_number =(TextView)findViewById(R.id.figure);
		med_detail =(TextView)findViewById(R.id.txtdetail);
		uparrow =(ImageButton)findViewById(R.id.arrowup);
		downarrow =(ImageButton)findViewById(R.id.downarrow);
		total_amount_fornumber_of_capsules=(TextView)findViewById(R.id.totalprice);
		generic_name =(TextView)findViewById(R.id.TextView01);
		med_entire_detail_show.setVisibility(View.GONE);
		
		// A missing "Cart" key falls back to a serialized empty list, so a new install
		// deserializes to an empty cart. If reading fails, cart_arr stays null and the count shows
		// 0.
		SharedPreferences prefs = getSharedPreferences("Cart", MODE_PRIVATE);
		try {
			cart_arr= (ArrayList<Product>) ObjectSerializer
					.deserialize(prefs.getString("Cart", ObjectSerializer
							.serialize(new ArrayList<Product>())));
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		if(cart_arr!=null)
		{
			cartcount.setText(""+cart_arr.size());
		}
		else
		{
			cartcount.setText("0");
		}
		//for list of store
		adapter=new searchlistadapter(this);
		// The listeners read adapter and storeliListView from the fields when they fire, so they
		// use the adapter and list assigned here.
		storeliListView =  (ListView)findViewById(R.id.listView1);
		storeliListView.setAdapter(adapter);
		// Picking a product opens the detail view, resets the quantity to 1, fills name, generic
		// name, maker, price and packaging text, and sets the shown controls by product type.
		storeliListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) 
			{
				med_entire_detail_show.setVisibility(View.VISIBLE);
				details.setVisibility(View.VISIBLE);
				storeliListView.setVisibility(View.GONE);
				tablayout.setVisibility(View.GONE);
				search_bar.setVisibility(View.GONE);
				// The product comes from the adapter, and its quantity is set to 1 here; the
				// quantity buttons change it later.
				temp_pro = adapter.getItem(pos);
				temp_pro.setQuantity(1);
				med_name_fix.setText(temp_pro.getProduct_name());
				
				if(temp_pro.getGeneric_name().size()>0)
				{
					generic_name.setText(temp_pro.getGeneric_name().get(0));
				}
				else
				{
					generic_name.setText("");
				}
				if(temp_pro.getmanufacturer().size()>0)
				{
					comp_name_fix.setText(temp_pro.getmanufacturer().get(0));
				}
				else
				{
					comp_name_fix.setText("");
				}
				price_of_med.setText(temp_pro.getProdut_price());
				// Packaging text needs both a quantity and a type and reads "<quantity> in a
				// <type>"; without either it is blank.
				if(temp_pro.getPackagingquantity().size()>0&&temp_pro.getPackagingtypes().size()>0)
				{
					med_detail.setText(temp_pro.getPackagingquantity().get(0)+" "+"in"+" "+"a"+" "+temp_pro.getPackagingtypes().get(0));
					Log.e("Quentity type", temp_pro.getPackagingtypes().get(0));
				}
				else
				{
					med_detail.setText("");
				}

				// Each new product starts at one piece whatever count the previous product had.
				tet=1;
				label_for_number.setText(tet+" Pcs.");
				
			 
				if(temp_pro.getProduct_types().size()>0)
				{
					producttype=temp_pro.getProduct_types().get(0).trim();
				}
				else
				{
					producttype="";
				}
				//getting image
				imageLoader.displayImage(temp_pro.getProduct_image(), med_img_fix, options, animateFirstListener);//inflate image from list and replace the product image
				// The pack size is found as in the quantity buttons, so the first total shown is
				// one piece. Example: price 120.00 with a pack of 10 shows 12.
				price_text=temp_pro.getProdut_price();

				piece_price=Double.parseDouble(price_text);
				// Tablets and capsules show the strip and piece controls; injections and every
				// other type hide them and show the plain count in forother instead.
				int qytinpack=1;
				if(producttype.equalsIgnoreCase("Tablet"))
				{
					if(temp_pro.getPackagingquantity().size()>0)
					{
						try
						{
							qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch(Exception ex)
						{
							qytinpack=1;
						}
					}
					strip.setVisibility(View.VISIBLE);
					pice.setVisibility(View.VISIBLE);
					stripadd.setVisibility(View.VISIBLE);
					stripminus.setVisibility(View.VISIBLE);
					forother.setVisibility(View.INVISIBLE);
					label_for_number.setVisibility(View.VISIBLE);
						//tablet

				}
				else if(producttype.equalsIgnoreCase("CAPSULE"))
				{
					if(temp_pro.getPackagingquantity().size()>0)
					{
						try
						{
							qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch(Exception ex)
						{
							qytinpack=1;
						}
					}
					strip.setVisibility(View.VISIBLE);
					pice.setVisibility(View.VISIBLE);
					stripadd.setVisibility(View.VISIBLE);
					stripminus.setVisibility(View.VISIBLE);
					forother.setVisibility(View.INVISIBLE);
					label_for_number.setVisibility(View.VISIBLE);
				}
				else if(producttype.equalsIgnoreCase("INJECTION"))
				{
					if(temp_pro.getPackagingquantity().size()>0)
					{
						try
						{
							qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch(Exception ex)
						{
							qytinpack=1;
						}
					}
					strip.setVisibility(View.GONE);
					pice.setVisibility(View.GONE);
					stripadd.setVisibility(View.GONE);
					stripminus.setVisibility(View.GONE);
					forother.setVisibility(View.VISIBLE);
					label_for_number.setVisibility(View.INVISIBLE);
				}
				else
				{
					// Types other than tablet, capsule and injection keep a pack size of 1, so
					// their total equals the listed price times the count.
					strip.setVisibility(View.GONE);
					pice.setVisibility(View.GONE);
					stripadd.setVisibility(View.GONE);
					stripminus.setVisibility(View.GONE);
					forother.setVisibility(View.VISIBLE);
					label_for_number.setVisibility(View.INVISIBLE);						
				}
				piece_price=piece_price/qytinpack;
				total_price=tet*piece_price;
				label_for_number.setText(tet+" Pcs.");
				forother.setText(""+tet);
				total_amount_fornumber_of_capsules.setText(""+new DecimalFormat("##.##").format(total_price));
				
				if(producttype.equalsIgnoreCase("Tablet")||producttype.equalsIgnoreCase("INJECTION")||producttype.equalsIgnoreCase("CAPSULE"))
				{
					quants.setText(tet+" x 1");
				}
				else
				{
					if(temp_pro.getPackagingquantity().size()>0)
					{
						quants.setText(tet+" x "+temp_pro.getPackagingquantity().get(0));
					}
					else
					{
						quants.setText(tet+" x ");
					}
				}
				// The cart is read again here so the in-cart icon reflects items added from any
				// screen; a read error is treated as an empty cart.
				SharedPreferences	prefs = getSharedPreferences("Cart", MODE_PRIVATE);
				ArrayList<Product> itemall = null;
				try {
					itemall = (ArrayList<Product>) ObjectSerializer
							.deserialize(prefs.getString("Cart", ObjectSerializer
									.serialize(new ArrayList<Product>())));
				} catch (Exception e) {
					e.printStackTrace();
					itemall = new ArrayList<Product>();
				}
				// Shows the in-cart icon when this product's id is already in the stored cart.
				// It is hidden first, so with an empty cart it stays hidden.
				thum_viewcart.setVisibility(View.GONE);
				for (Product p1 : itemall) {
					if (p1.getProduct_id().equalsIgnoreCase(temp_pro.getProduct_id())) {
						thum_viewcart.setVisibility(View.VISIBLE);
						break;

					}else{
						thum_viewcart.setVisibility(View.GONE);
					}
				}
				// Sends one screen view per product opened, named after the product.
				tracker.setScreenName("Product Screen ("+temp_pro.getProduct_name()+")");
				tracker.send(new HitBuilders.AppViewBuilder().build());

			}
		});

		// Adds one piece and recomputes the total from the same price per piece. Example: pack 10
		// at 120.00, tet 2 gives 24.
		uparrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			
				tet++;
				price_text=temp_pro.getProdut_price();

				piece_price=Double.parseDouble(price_text);
				if(temp_pro.getProduct_types().size()>0)
				{
					producttype=temp_pro.getProduct_types().get(0).trim();
				}
				else
				{
					producttype="";
				}
				int qytinpack=1;
				if(producttype.equalsIgnoreCase("Tablet"))
				{
					if(temp_pro.getPackagingquantity().size()>0)
					{
						try
						{
							qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch(Exception ex)
						{
							qytinpack=1;
						}
					}
				}
				else if(producttype.equalsIgnoreCase("CAPSULE"))
				{
					if(temp_pro.getPackagingquantity().size()>0)
					{
						try
						{
							qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch(Exception ex)
						{
							qytinpack=1;
						}
					}
				}
				else if(producttype.equalsIgnoreCase("INJECTION"))
				{
					if(temp_pro.getPackagingquantity().size()>0)
					{
						try
						{
							qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
						}
						catch(Exception ex)
						{
							qytinpack=1;
						}
					}
				}
				piece_price=piece_price/qytinpack;
				total_price=tet*piece_price;
				label_for_number.setText(tet+" Pcs.");
				total_amount_fornumber_of_capsules.setText(""+new DecimalFormat("##.##").format(total_price));
				temp_pro.setQuantity(tet);
				if(producttype.equalsIgnoreCase("Tablet")||producttype.equalsIgnoreCase("INJECTION")||producttype.equalsIgnoreCase("CAPSULE"))
				{
					quants.setText(tet+" x 1");
				}
				else
				{
					if(temp_pro.getPackagingquantity().size()>0)
					{
						quants.setText(tet+" x "+temp_pro.getPackagingquantity().get(0));
					}
					else
					{
						quants.setText(tet+" x ");
					}
				}
				// forother copies the full label, such as "2 Pcs.", while the product click wrote
				// only the number.
				forother.setText(label_for_number.getText());
			
			}
		});

		// Removes one piece when the count is above 1; forother is refreshed from the label in
		// every case.
		downarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(tet>1)
				{
					tet--;
					price_text=temp_pro.getProdut_price();
					piece_price =Double.parseDouble(price_text);
					if(temp_pro.getProduct_types().size()>0)
					{
						producttype=temp_pro.getProduct_types().get(0).trim();
					}
					else
					{
						producttype="";
					}
					int qytinpack=1;
					if(producttype.equalsIgnoreCase("Tablet"))
					{
						if(temp_pro.getPackagingquantity().size()>0)
						{
							try
							{
								qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
							}
							catch(Exception ex)
							{
								qytinpack=1;
							}
						}
					}
					else if(producttype.equalsIgnoreCase("CAPSULE"))
					{
						if(temp_pro.getPackagingquantity().size()>0)
						{
							try
							{
								qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
							}
							catch(Exception ex)
							{
								qytinpack=1;
							}
						}
					}
					else if(producttype.equalsIgnoreCase("INJECTION"))
					{
						if(temp_pro.getPackagingquantity().size()>0)
						{
							try
							{
								qytinpack=Integer.parseInt(temp_pro.getPackagingquantity().get(0));
							}
							catch(Exception ex)
							{
								qytinpack=1;
							}
						}
					}
					piece_price=piece_price/qytinpack;
					total_price=tet*piece_price;
					label_for_number.setText(tet+" Pcs.");
					total_amount_fornumber_of_capsules.setText(""+new DecimalFormat("##.##").format(total_price));
					temp_pro.setQuantity(tet);

					if(producttype.equalsIgnoreCase("Tablet")||producttype.equalsIgnoreCase("INJECTION")||producttype.equalsIgnoreCase("CAPSULE"))
					{
						quants.setText(tet+" x 1");
					}
					else
					{
						if(temp_pro.getPackagingquantity().size()>0)
						{
							quants.setText(tet+" x "+temp_pro.getPackagingquantity().get(0));
						}
						else
						{
							quants.setText(tet+" x ");
						}
					}
				}
				forother.setText(""+label_for_number.getText());
			}
		});
		//back onces
		backonce=(ImageButton)findViewById(R.id.backbuttnofneworder);
		// Sends the on-screen back button through onBackPressed so it steps back one view like the
		// system key.
		backonce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				NeworderBycategory.this.onBackPressed();			
			}
		});

		Button ib=(Button)findViewById(R.id.couponbnt);
		
		// Opens the Neworder screen and finishes this one, so back does not return here.
		ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(NeworderBycategory.this,Neworder.class);
				startActivity(intent1);
				finish();
			}
		});
		homeret=(ImageButton)findViewById(R.id.cartbuttontofneworder);
		// Opens the cart without finishing this screen, so back returns to it.
		homeret.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent hmeback=new Intent(NeworderBycategory.this,ViewCart.class); 
				startActivity(hmeback);

			}
		});
		// The toast shows before addTask runs, whether or not the save succeeds.
		add_to_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				Toast.makeText(NeworderBycategory.this, "Product added to the cart.", Toast.LENGTH_LONG).show();
				// Stores temp_pro with the quantity currently shown. addTask clears the search text,
				// which fires the watcher and brings back the category list.
				addTask(temp_pro);
			}
		});
		// Sets the starting view to the category list with the tab bar, replacing the visibilities
		// set above.
		search_products.setVisibility(View.VISIBLE);
		storeliListView.setVisibility(View.GONE);
		med_entire_detail_show.setVisibility(View.GONE);
		details.setVisibility(View.GONE);
		tablayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Shuts down the client's connection manager to release its connections; a null client or null
	 * manager does nothing.
	 */
	public static void safeClose(HttpClient client) {
		if (client != null && client.getConnectionManager() != null) {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Creates Apache HTTP clients with fixed timeouts and plain and TLS socket schemes.
	 */
	public static class HttpClientProvider {
		/**
		 * 1000 * 60 ms gives a limit of 60 seconds, used for both the connect and the read
		 * timeout.
		 */
		private static final int SOCKET_OPERATION_TIMEOUT = 1000 * 60;

		/**
		 * Each call returns a new client with its own connection manager, which the caller closes,
		 * for example through safeClose.
		 */
		public static DefaultHttpClient newInstance() {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
			HttpProtocolParams.setUseExpectContinue(params, true);

			// Stale-connection checking is off, and socket buffers are 8192 bytes.
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
			HttpConnectionParams.setSocketBufferSize(params, 8192);

			// Ports 80 and 443 carry http and https; the thread-safe manager lets one client serve
			// requests from several threads.
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https",SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

			DefaultHttpClient client = new DefaultHttpClient(conMgr, params);
			return client;
		}
	}
	/**
	 * Steps back one view: product list to category list, then detail view to product list, and
	 * only from the category list does it leave the activity.
	 */
	@Override
	public void onBackPressed()
	{
		// The product list is checked first, since it can be visible together with the product
		// panel.
		if(storeliListView.getVisibility()==View.VISIBLE)
		{
			zadapter.notifyDataSetChanged();
			med_entire_detail_show.setVisibility(View.GONE);
			storeliListView.setVisibility(View.GONE);
			search_products.setVisibility(View.VISIBLE);
			search_bar.setVisibility(View.VISIBLE);
			tablayout.setVisibility(View.VISIBLE);
		}
		else if(med_entire_detail_show.getVisibility()==View.VISIBLE)
		{
			// From the detail view it returns to the product list with the search bar shown again,
			// keeping the results already loaded.
			search_bar.setVisibility(View.VISIBLE);
			details.setVisibility(View.GONE);
			med_entire_detail_show.setVisibility(View.VISIBLE);
			storeliListView.setVisibility(View.VISIBLE);
			search_products.setVisibility(View.GONE);
		}
		else
		{
			super.onBackPressed();
		}

	}
	//add the product to the cart kept in shared preferences
	public void addTask(Product t)
	{ 
		// Reads the latest stored cart so items saved by other screens are kept; a read error
		// starts from an empty list.
		SharedPreferences	prefs = getSharedPreferences("Cart", MODE_PRIVATE);
		try {
			cart_arr= (ArrayList<Product>) ObjectSerializer
					.deserialize(prefs.getString("Cart", ObjectSerializer
							.serialize(new ArrayList<Product>())));
		} catch (Exception e1) {
			e1.printStackTrace();
			cart_arr = new ArrayList<Product>();
		}
		// Items match by product id, ignoring case; a match gains the new quantity. Example: 10 in
		// the cart plus 5 gives 15. Otherwise the product itself is appended.
		boolean b1 = false;
		for (Product p : cart_arr) {
			if (p.getProduct_id().equalsIgnoreCase(t.getProduct_id())) {
				int qty = p.getQuantity();
				qty = qty + t.getQuantity();
				p.setQuantity(qty);
				b1 = true;
				break;
			}

		}
		if (!b1) 
		{
			cart_arr.add(t);
		}
		// clear removes every key in the "Cart" preferences before the new list is written, so
		// that file holds only this one entry.
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		try {
			editor.putString("Cart", ObjectSerializer.serialize(cart_arr));
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
		// After saving, the detail view closes and the search text is cleared, and the badge shows
		// the number of distinct items, not their total quantity.
		storeliListView.setVisibility(View.VISIBLE);
		details.setVisibility(View.GONE);
		zonename.setText("");
		if(cart_arr!=null)
		{
			cartcount.setText(""+cart_arr.size());
		}
		search_bar.setVisibility(View.VISIBLE);
	}
	/**
	 * Reports the stop to analytics before the activity stops.
	 */
	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate, once per activity instance.
		unregisterReceiver(baseActivityReceiver);
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics start is reported here; the matching stop is reported in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	 
}
