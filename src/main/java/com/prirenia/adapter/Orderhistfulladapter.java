/*
 * Shows a list of products, each with name, packaging, maker, MRP, a computed total and a
 * quantity, and lets the user change quantities and put products into a cart stored as a
 * serialized product list under the key "Cart" in the "Cart" shared preferences. Callers fill the
 * list through add, and must pass the ListView through setListview before any row button is
 * clicked, because every click handler asks that ListView for the row's position. getView binds
 * each row and reads the stored cart to pick the buy icon. The buttons either change quantities in
 * the shared list or rewrite the stored cart, then call the DataChangeListener and
 * notifyDataSetChanged so the rows are bound again.
 */
package com.prirenia.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirenia.gnc.Favourites;
import com.prirenia.gnc.ImageSlideFragment;
import com.prirenia.gnc.R;
import com.prirenia.model.Product;
import com.prirenia.util.ObjectSerializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Orderhistfulladapter extends BaseAdapter {
    private Context context;
    /**
     * Rows read their data from these Product objects, and the arrow and strip handlers write new
     * quantities straight into them.
     */
    ArrayList<Product> viewcrt = new ArrayList<Product>();
    private ListView listview;
    /**
     * The image loader is a process-wide singleton, so every adapter shares it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private ImageLoadingListener animateFirstListener = new ImageSlideFragment.AnimateFirstDisplayListener();
    private DataChangeListener listener;
    private DisplayImageOptions options;

    public ListView getListview() {
        return listview;
    }


    public void setListview(ListView listview) {
        this.listview = listview;
    }

    public Orderhistfulladapter(Context contexts, DataChangeListener listeners) {
        context = contexts;

        listener = listeners;
        // Only the first adapter created initialises the shared loader, with the library's default
        // configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }

        // Row images get corners rounded with radius 10, are decoded at a power-of-two sample
        // size, are cached in memory and on disc, and follow their EXIF orientation.
        options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10)).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).build();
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
        // The id is the index of the first element equal to this item under Product's equals, so
        // for distinct items it matches the position.
        return viewcrt.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The holder kept in the view's tag lets a recycled row skip the findViewById lookups.
        Viewholder holder;
        if (convertView == null) {
            Viewholder hold = new Viewholder();

            convertView = mInflater.inflate(R.layout.orderhistorytoadapter,
                    null);

            holder = new Viewholder();
            holder.txtnameofmed = (TextView) convertView.findViewById(R.id.txtdescr);
            holder.txtofquant = (TextView) convertView.findViewById(R.id.txtdetail);
            holder.compname = (TextView) convertView.findViewById(R.id.textCompName);
            holder.qty = (TextView) convertView.findViewById(R.id.figure);
            holder.mrptag = (TextView) convertView.findViewById(R.id.cost);
            holder.pricevalue = (TextView) convertView.findViewById(R.id.price);
            holder.quantavail = (TextView) convertView.findViewById(R.id.quants);
            holder.medimg = (ImageView) convertView.findViewById(R.id.medimg);
            holder.upadd = (ImageButton) convertView.findViewById(R.id.arrowup);
            holder.downsubtract = (ImageButton) convertView.findViewById(R.id.downarrow);
            holder.buy = (ImageButton) convertView.findViewById(R.id.call);
            holder.strip = (TextView) convertView.findViewById(R.id.TextView04);
            holder.forother = (TextView) convertView.findViewById(R.id.TextView03);
            // forother starts hidden, and the type branches below set its visibility again on
            // every bind.
            holder.forother.setVisibility(View.INVISIBLE);
            holder.pice = (TextView) convertView.findViewById(R.id.textView1);

            holder.stripadd = (ImageButton) convertView.findViewById(R.id.ImageButton02);
            holder.stripminus = (ImageButton) convertView.findViewById(R.id.ImageButton01);
            convertView.setTag(holder);
        } else {

            holder = (Viewholder) convertView.getTag();
        }
        // The stored cart is deserialized for every row bound. A missing key deserializes to an
        // empty list, and any failure falls back to an empty cart, so the row shows the plain add
        // icon.
        SharedPreferences Preference_CartItems = context.getSharedPreferences("Cart",
                Context.MODE_PRIVATE);

        ArrayList<Product> cart_arr = null;
        try {
            cart_arr = (ArrayList<Product>) ObjectSerializer.deserialize(Preference_CartItems.getString("Cart", ObjectSerializer.serialize(new ArrayList<Product>())));
        } catch (Exception e) {
            e.printStackTrace();
            cart_arr = new ArrayList<Product>();
        }

        // Mark the buy button when this product is already in the cart
        boolean b1 = false;

        // Product ids match ignoring case, and the first match is enough.
        for (Product p : cart_arr) {
            if (p.getProduct_id().equalsIgnoreCase(
                    viewcrt.get(position).getProduct_id())) {
                b1 = true;
                break;
            }
        }

        if (b1 == true) {

            holder.buy.setImageResource(R.drawable.added_btn);
        } else {
            holder.buy.setImageResource(R.drawable.add_btn);
        }

        final Product itemsofviews = getItem(position);
        holder.txtnameofmed.setText(itemsofviews.getProduct_name());
        // Packaging text needs both lists to be non-empty, e.g. quantity "10" and type "strip"
        // give "10 in a strip". Otherwise the text is blanked so a recycled row shows none of its
        // old text.
        if(itemsofviews.getPackagingquantity().size()>0 && itemsofviews.getPackagingtypes().size()>0) {
            holder.txtofquant.setText(itemsofviews.getPackagingquantity().get(0) + " in a " + itemsofviews.getPackagingtypes().get(0));
        } else {
            holder.txtofquant.setText("");
        }
        if (itemsofviews.getmanufacturer().size() > 0) {
            holder.compname.setText(itemsofviews.getmanufacturer().get(0));
        } else {
            holder.compname.setText("");
        }
        holder.mrptag.setText("MRP. Rs. " + itemsofviews.getProdut_price());
        // producttype is the first product type, trimmed, or empty when there is none. All type checks below
        // ignore case.
        String producttype = "";
        // price stays 0 if the MRP does not parse. qytinpack stays 1 unless a tablet, capsule or
        // injection has a numeric first packaging quantity.
        double price = 0;
        int qytinpack = 1;
        if (itemsofviews.getProduct_types().size() > 0) {
            producttype = itemsofviews.getProduct_types().get(0).trim();
        }
        // Tablets and capsules take identical branches: the pack size is parsed, and the strip and
        // piece controls and the piece count in qty are shown. A non-numeric pack size is ignored
        // and leaves qytinpack at 1.
        if (producttype.equalsIgnoreCase("Tablet")) {
            if (itemsofviews.getPackagingquantity().size() > 0) {
                try {
                    qytinpack = Integer.parseInt(itemsofviews.getPackagingquantity().get(0));
                } catch (Exception e) {
                }
            }
            holder.strip.setVisibility(View.VISIBLE);
            holder.pice.setVisibility(View.VISIBLE);
            holder.stripadd.setVisibility(View.VISIBLE);
            holder.stripminus.setVisibility(View.VISIBLE);
            holder.forother.setVisibility(View.INVISIBLE);
            holder.qty.setVisibility(View.VISIBLE);
        } else if (producttype.equalsIgnoreCase("CAPSULE")) {
            if (itemsofviews.getPackagingquantity().size() > 0) {
                try {
                    qytinpack = Integer.parseInt(itemsofviews.getPackagingquantity().get(0));
                } catch (Exception e) {
                }
            }
            holder.strip.setVisibility(View.VISIBLE);
            holder.pice.setVisibility(View.VISIBLE);
            holder.stripadd.setVisibility(View.VISIBLE);
            holder.stripminus.setVisibility(View.VISIBLE);
            holder.forother.setVisibility(View.INVISIBLE);
            holder.qty.setVisibility(View.VISIBLE);
        } else if(producttype.equalsIgnoreCase("INJECTION")){

            if (itemsofviews.getPackagingquantity().size() > 0) {
                try {
                    qytinpack = Integer.parseInt(itemsofviews.getPackagingquantity().get(0));

                } catch (Exception e) {
                }
            }
            holder.strip.setVisibility(View.GONE);
            holder.pice.setVisibility(View.GONE);
            holder.stripadd.setVisibility(View.GONE);
            holder.stripminus.setVisibility(View.GONE);
            holder.forother.setVisibility(View.VISIBLE);
            holder.qty.setVisibility(View.INVISIBLE);
        } else {
            holder.strip.setVisibility(View.GONE);
            holder.pice.setVisibility(View.GONE);
            holder.stripadd.setVisibility(View.GONE);
            holder.stripminus.setVisibility(View.GONE);
            holder.forother.setVisibility(View.VISIBLE);
            holder.qty.setVisibility(View.INVISIBLE);
        }

        // A quantity of zero is shown and stored as one
        int quantity = itemsofviews.getQuantity();
        if(quantity==0){
        	quantity++;
        	
        }
        // Writing the raised value back makes it the quantity that the buy and arrow handlers
        // start from.
        viewcrt.get(position).setQuantity(quantity);
        
        try {
            // The total is the unit price times the quantity: MRP "50" with pack size 10 and
            // quantity 20 gives 50 / 10 * 20 = 100, shown as "Total Rs. 100". The "##.##" pattern
            // keeps at most two decimals, so 33.333 shows as "33.33".
            price = (Double.parseDouble(itemsofviews.getProdut_price()) / qytinpack) * (quantity);
        } catch (Exception e) {
        }
        holder.pricevalue.setText("Total Rs. " + new DecimalFormat("##.##").format(price));
       
        // This is read after setQuantity above, so it also shows the raised value.
        holder.qty.setText(itemsofviews.getQuantity() + " Pcs.");

        holder.forother.setText(quantity + "");

        // Types without strip handling show the count against the pack size, e.g. quantity 2 and
        // packaging "100" give "2 x 100". Tablets, capsules and injections always show "x 1".
        if (!producttype.equalsIgnoreCase("Tablet") && !producttype.equalsIgnoreCase("INJECTION") && !producttype.equalsIgnoreCase("CAPSULE")) {
            if (itemsofviews.getPackagingquantity().size() > 0) {
                holder.quantavail.setText(quantity + " x " + itemsofviews.getPackagingquantity().get(0));
            } else {
                holder.quantavail.setText(quantity + " x ");
            }

        } else {
            holder.quantavail.setText(quantity + " x " + 1);
        }
        // An image is requested only when the product has a type; otherwise resource 0 clears
        // whatever image a recycled row held.
        if (itemsofviews.getProduct_types().size() > 0) {
            imageLoader.displayImage(itemsofviews.getProduct_image(), holder.medimg, options, animateFirstListener);
        } else {
            holder.medimg.setImageResource(0);
        }
        holder.buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = listview.getPositionForView((View) v.getParent());
                Log.e("Position", position + "");
                SharedPreferences Preference_CartItems = context.getSharedPreferences("Cart",
                        Context.MODE_PRIVATE);
                ArrayList<Product> cart_arr = null;
                try {
                    // This has the same fallback as binding: an unreadable cart is replaced by an
                    // empty list, which is then written back holding just this product.
                    cart_arr = (ArrayList<Product>) ObjectSerializer.deserialize(Preference_CartItems.getString("Cart", ObjectSerializer.serialize(new ArrayList<Product>())));
                } catch (Exception e) {
                    e.printStackTrace();
                    cart_arr = new ArrayList<Product>();
                }

                // Add the quantity to an existing cart entry, or append the product
                boolean b1 = false;
                for (Product p : cart_arr) {
                    if (p.getProduct_id().equalsIgnoreCase(
                            viewcrt.get(position).getProduct_id())) {
                        int qty = p.getQuantity();

                        // For example, a cart entry of 2 plus a row quantity of 3 leaves 5 in the
                        // cart.
                        qty += viewcrt.get(position).getQuantity();
                        p.setQuantity(qty);

                        b1 = true;

                        break;
                    }
                }

                if (b1 == false) {
                    // A new cart entry is the row's Product object itself, with its current
                    // quantity.
                    cart_arr.add(viewcrt.get(position));

                }

                SharedPreferences.Editor editor = Preference_CartItems.edit();
                // clear removes every key in the "Cart" preferences before the one cart key is
                // written back; if serialization throws, nothing is put and the commit leaves the
                // preferences empty.
                editor.clear();
                try {
                    editor.putString("Cart", ObjectSerializer.serialize(cart_arr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                editor.commit();

                editor.commit();

                // The cart is already committed when the listener runs, and the redraw reads it
                // again and switches this row to the added icon.
                listener.onChange();
                notifyDataSetChanged();
                Toast.makeText(context, "Product added to the cart.", Toast.LENGTH_LONG).show();
                // Only Favourites shows a cart count; Orderfullhist uses this adapter too.
                if (cart_arr != null && context instanceof Favourites) {
                    ((Favourites) context).cartcount_fav.setText(cart_arr.size() + "");
                }
            }
        });
        holder.upadd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = listview.getPositionForView((View) v.getParent());
                Log.e("Position", position + "");

                // Each click adds one piece, with no upper limit.
                int tt = viewcrt.get(position).getQuantity();
                tt++;
                viewcrt.get(position).setQuantity(tt);
                listener.onChange();
                Orderhistfulladapter.this.notifyDataSetChanged();
            }
        });
        holder.downsubtract.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = listview.getPositionForView((View) v.getParent());
                int tt = viewcrt.get(position).getQuantity();
                // Only quantities of one or more step down. A row taken to 0 is shown and stored
                // as 1 again when notifyDataSetChanged rebinds it, since getView raises zero to
                // one.
                if (tt >= 1) {
                    tt--;

                    viewcrt.get(position).setQuantity(tt);
                    Log.e("Position", position + "");
                    listener.onChange();
                    Orderhistfulladapter.this.notifyDataSetChanged();
                }
            }

        });
        holder.stripadd.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                int position = listview.getPositionForView((View) v.getParent());
                Log.e("Position", position + "");

                int tt = viewcrt.get(position).getQuantity();
                // This reads the first product type, so it expects at least one. For tablets,
                // capsules and injections the quantity grows by one pack, e.g. 3 with packaging
                // "10" becomes 13. A non-numeric pack size adds 1, while other types or an empty
                // packaging list leave the quantity unchanged but still notify.
                String producttype = viewcrt.get(position).getProduct_types().get(0).trim();
                if (producttype.equalsIgnoreCase("Tablet") || producttype.equalsIgnoreCase("INJECTION") || producttype.equalsIgnoreCase("CAPSULE")) {
                    if (viewcrt.get(position).getPackagingquantity().size() > 0) {
                        try {
                            tt += Integer.parseInt(viewcrt.get(position).getPackagingquantity().get(0));
                        } catch (Exception e) {
                            tt += 1;
                        }
                    }
                }
                viewcrt.get(position).setQuantity(tt);
                listener.onChange();
                Orderhistfulladapter.this.notifyDataSetChanged();
            }
        });
        holder.stripminus.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                int position = listview.getPositionForView((View) v.getParent());
                int tt = viewcrt.get(position).getQuantity();
                // The same stepping runs in reverse: 13 with packaging "10" becomes 3. A result
                // below zero is clamped to 0, e.g. 4 minus 10 gives 0, which the next bind shows
                // as 1.
                if (tt >= 1) {
                    String producttype = viewcrt.get(position).getProduct_types().get(0).trim();

                    if (producttype.equalsIgnoreCase("Tablet") || producttype.equalsIgnoreCase("INJECTION") || producttype.equalsIgnoreCase("CAPSULE")) {
                        if (viewcrt.get(position).getPackagingquantity().size() > 0) {
                            try {
                                tt -= Integer.parseInt(viewcrt.get(position).getPackagingquantity().get(0));
                            } catch (Exception e) {
                                tt -= 1;
                            }
                        }
                    }
                    if (tt <= 0) {
                        tt = 0;
                    }
                    viewcrt.get(position).setQuantity(tt);
                    Log.e("Position", position + "");
                    listener.onChange();
                    Orderhistfulladapter.this.notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * Lets the host react after any quantity or cart change, since every handler calls onChange
     * just before notifyDataSetChanged.
     */
    public interface DataChangeListener {
        public void onChange();
    }

    /**
     * Holds the views of one row, found once when the row is inflated and reused through the
     * view's tag.
     */
    private class Viewholder {
        TextView txtnameofmed;
        TextView compname;
        TextView mrptag;
        TextView txtofquant;
        TextView qty;
        TextView pricevalue;
        TextView quantavail;
        ImageButton upadd;
        ImageButton downsubtract;
        TextView strip;
        TextView pice;
        TextView forother;
        ImageButton buy;
        ImageButton stripadd;
        ImageButton stripminus;
        ImageView medimg;

    }
}
