/*
 * Shows the shopping cart as a list of product rows and lets the user change or remove each entry
 * in place. The adapter works on the caller's own Product list, so every button handler edits that
 * list directly. Each handler then serializes the whole list with ObjectSerializer into the
 * private SharedPreferences file "Cart" under the key "Cart", calls the DataChangeListener and
 * redraws the rows. getView binds each row, chooses which quantity controls appear from the first
 * product type, and computes the row total from the pack price. setListview must be called before
 * any button is clicked, because the handlers find their row through that ListView.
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

public class ViewcartAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy, so removals and quantity changes made here are seen by
     * whoever passed it in.
     */
    ArrayList<Product> viewcrt;
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new ImageSlideFragment.AnimateFirstDisplayListener();
    private DataChangeListener listener;
    /**
     * Set through setListview and used only by the click handlers to turn a clicked button back
     * into a row position.
     */
    private ListView listview;
    private DisplayImageOptions options;

    public ViewcartAdapter(Context context, ArrayList<Product> itemsofview,
                           DataChangeListener listener) {
        this.context = context;
        viewcrt = itemsofview;
        this.listener = listener;
        // The ImageLoader is a process-wide singleton, so it is initialised with default settings
        // only if no other code has done so yet.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Options used for every row image: a placeholder while loading and on failure, corners
        // rounded with radius 10, power-of-two downsampling, caching in memory and on disc, and
        // EXIF orientation applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.miscellaneous)
                .showImageOnFail(R.drawable.miscellaneous)
                .displayer(new RoundedBitmapDisplayer(10))
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();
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
        // Returns the index of the first element equal to the item, which is the position itself
        // unless an equal product appears earlier in the list.
        return viewcrt.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given; otherwise the holder stored in
        // the view's tag is reused, so every field below must be set again for each position,
        // which is why each type branch sets every visibility explicitly.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Viewholder holder;
        if (convertView == null) {

            holder = new Viewholder();
            convertView = mInflater.inflate(R.layout.viewtocartholder, null);


            holder = new Viewholder();
            holder.txtnameofmed = (TextView) convertView
                    .findViewById(R.id.txtdescr);
            holder.txtofquant = (TextView) convertView
                    .findViewById(R.id.txtdetail);
            holder.compname = (TextView) convertView
                    .findViewById(R.id.textCompName);
            holder.qty = (TextView) convertView
                    .findViewById(R.id.figure);
            holder.mrptag = (TextView) convertView
                    .findViewById(R.id.cost);
            holder.pricevalue = (TextView) convertView
                    .findViewById(R.id.price);
            holder.quantavail = (TextView) convertView
                    .findViewById(R.id.quants);
            holder.medimg = (ImageView) convertView.findViewById(R.id.medimg);
            holder.cancelbutton = (ImageButton) convertView
                    .findViewById(R.id.cancel);
            holder.upadd = (ImageButton) convertView.findViewById(R.id.arrowup);

            holder.downsubtract = (ImageButton) convertView
                    .findViewById(R.id.downarrow);
            holder.strip = (TextView) convertView.findViewById(R.id.TextView04);
            holder.forother = (TextView) convertView
                    .findViewById(R.id.TextView03);
            holder.forother.setVisibility(View.INVISIBLE);
            holder.pice = (TextView) convertView.findViewById(R.id.textView1);
            holder.stripadd = (ImageButton) convertView
                    .findViewById(R.id.ImageButton02);
            holder.stripminus = (ImageButton) convertView
                    .findViewById(R.id.ImageButton01);
            // The tag keeps the looked-up child views with the row so later reuse skips
            // findViewById.
            convertView.setTag(holder);

        } else {
            holder = (Viewholder) convertView.getTag();

        }

        Product itemsofviews = getItem(position);
        holder.txtnameofmed.setText(itemsofviews.getProduct_name());
        // Both packaging lists must be non-empty, e.g. quantity "10" and type "box" give "10 in a
        // box"; otherwise the text is blanked so a recycled row keeps no old value.
        if (itemsofviews.getPackagingquantity().size() > 0 && itemsofviews.getPackagingtypes().size() > 0)
            holder.txtofquant.setText(itemsofviews.getPackagingquantity().get(0) + " in a " +itemsofviews.getPackagingtypes().get(0));
        else
            holder.txtofquant.setText("");
        if (itemsofviews.getmanufacturer().size() > 0)
            holder.compname.setText(itemsofviews.getmanufacturer().get(0));
        else
            holder.compname.setText("");
        // The stored price string is shown as is; it is parsed only for the total below.
        holder.mrptag.setText("MRP. Rs. " + itemsofviews.getProdut_price());

        // Only the first product type counts, trimmed and compared ignoring case; an empty type
        // list falls through to the final branch.
        String producttype = "";
        if (itemsofviews.getProduct_types().size() > 0)
            producttype = itemsofviews.getProduct_types().get(0).trim();
        // Units per pack, used as the price divisor; it stays 1 for types other than tablet,
        // capsule and injection, and when the packaging quantity is missing or not an integer.
        int qytinpack = 1;
        // Tablets and capsules show stripadd, stripminus, their labels and the unit count;
        // injections and all other types remove those controls with GONE, hide the unit count
        // while keeping its space, and show the plain quantity in forother instead.
        if (producttype.equalsIgnoreCase("Tablet")) {

            if (itemsofviews.getPackagingquantity().size() > 0) {
                try {
                    qytinpack = Integer.parseInt(itemsofviews
                            .getPackagingquantity().get(0));
                }
                catch (Exception e){
                    qytinpack =1;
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
                    qytinpack = Integer.parseInt(itemsofviews
                            .getPackagingquantity().get(0));
                }
                catch (Exception e){
                    qytinpack =1;
                }
            }
            holder.strip.setVisibility(View.VISIBLE);
            holder.pice.setVisibility(View.VISIBLE);

            holder.stripadd.setVisibility(View.VISIBLE);
            holder.stripminus.setVisibility(View.VISIBLE);
            holder.forother.setVisibility(View.INVISIBLE);
            holder.qty.setVisibility(View.VISIBLE);
        } else if (producttype.equalsIgnoreCase("INJECTION")) {
            if (itemsofviews.getPackagingquantity().size() > 0) {
                try {
                    qytinpack = Integer.parseInt(itemsofviews
                            .getPackagingquantity().get(0));
                }
                catch (Exception e){
                    qytinpack =1;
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
        // Price is per pack; quantity counts single units of the pack
        double manualprice = 0.0d;
        // Total = pack price / units per pack * quantity, e.g. price "50", 10 per pack and
        // quantity 13 give 5 * 13 = 65. If the price string does not parse, the total stays 0.
        try {
            manualprice = (Double.parseDouble(itemsofviews.getProdut_price()) / qytinpack)
                    * itemsofviews.getQuantity();
        } catch (Exception e) {
        }
        // The pattern prints at most two decimals and drops trailing zeros, so 65.0 shows as "65"
        // and 2.5 as "2.5".
        holder.pricevalue.setText("Total Rs. " + new DecimalFormat("##.##").format(manualprice));
        holder.qty.setText(itemsofviews.getQuantity() + " Pcs.");
        holder.forother.setText(itemsofviews.getQuantity() + "");
        // Quantities of the three counted types are already in single units, so the multiplier is
        // 1; other types show quantity times the pack size, or a bare "x" when no pack size is
        // known.
        if (producttype.equalsIgnoreCase("Tablet") || producttype.equalsIgnoreCase("INJECTION") || producttype.equalsIgnoreCase("CAPSULE"))
            holder.quantavail.setText(itemsofviews.getQuantity() + " x 1");
        else {
            if (itemsofviews.getPackagingquantity().size() > 0)
                holder.quantavail.setText(itemsofviews.getQuantity() + " x "
                        + itemsofviews.getPackagingquantity().get(0));
            else
                holder.quantavail.setText(itemsofviews.getQuantity() + " x ");
        }
        // An image is loaded only when the product has a type; otherwise the image is cleared with
        // resource 0 so a recycled row does not show the previous product's picture.
        if (itemsofviews.getProduct_types().size() > 0) {
            imageLoader.displayImage(itemsofviews.getProduct_image(),
                    holder.medimg, options, animateFirstListener);
        } else {
            holder.medimg.setImageResource(0);
        }

        // Handlers are attached on every bind and capture no position; each looks its row up at
        // click time from the button's parent, which stays correct when rows are recycled or items
        // are removed.
        holder.cancelbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = listview.getPositionForView((View) v.getParent());
                Log.e("Position", "" + position);

                // Removing shifts later items down by one; notifyDataSetChanged below redraws the
                // list so row positions match the list again.
                viewcrt.remove(position);

				/* Setting To sharedpreferences */

                SharedPreferences sharedPreferences = context
                        .getSharedPreferences("Cart",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // clear empties every key in the Cart file before the new value is written; if
                // serialization throws, commit still writes the cleared file with no Cart entry.
                editor.clear();

                String arr = null;
                try {
                    arr = ObjectSerializer.serialize(viewcrt);
                    editor.putString("Cart", arr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                editor.commit();


                // The listener is told first, then the rows are redrawn from the changed list.
                listener.onChange();
                notifyDataSetChanged();
            }
        });

        // Adds one single unit with no upper bound, then stores and redraws like the remove
        // button.
        holder.upadd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = listview.getPositionForView((View) v.getParent());
                Log.e("Position", "" + position);

                int tt = viewcrt.get(position).getQuantity();
                tt = tt + 1;
                viewcrt.get(position).setQuantity(tt);

				/* Setting To sharedpreferences */

                SharedPreferences sharedPreferences = context
                        .getSharedPreferences("Cart",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();

                String arr = null;
                try {
                    arr = ObjectSerializer.serialize(viewcrt);
                    editor.putString("Cart", arr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                editor.commit();


                listener.onChange();
                notifyDataSetChanged();
            }
        });

        holder.downsubtract.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = listview.getPositionForView((View) v.getParent());

                int tt = viewcrt.get(position).getQuantity();
                // Stops at 1, so this button never takes a quantity to 0; at 1 the click changes
                // nothing and nothing is stored or redrawn.
                if (tt > 1) {
                    tt = tt - 1;
                    viewcrt.get(position).setQuantity(tt);
                    Log.e("Position", "" + position);

					/* Setting To sharedpreferences */

                    SharedPreferences sharedPreferences = context
                            .getSharedPreferences("Cart",
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();

                    String arr = null;
                    try {
                        arr = ObjectSerializer.serialize(viewcrt);
                        editor.putString("Cart", arr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    editor.commit();


                    listener.onChange();
                    notifyDataSetChanged();
                }
            }
        });

        // This button is only visible for tablets and capsules, so the product type list is
        // non-empty here. It adds one whole pack, e.g. 3 + 10 = 13, and stores the cart like the
        // buttons above.
        holder.stripadd.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                int position = listview.getPositionForView((View) v.getParent());

                Log.e("Position", "" + position);
                int tt = viewcrt.get(position).getQuantity();

                String producttype = viewcrt.get(position).getProduct_types().get(0).trim();

                // If the packaging list is empty, the quantity is left as is but still stored and
                // redrawn; a pack size that is not an integer adds one unit instead.
                if (producttype.equalsIgnoreCase("Tablet") ||
                        producttype.equalsIgnoreCase("INJECTION") ||
                        producttype.equalsIgnoreCase("CAPSULE")) {
                    if (viewcrt.get(position).getPackagingquantity().size() > 0) {
                        try {
                            tt = tt + Integer.parseInt(viewcrt.get(position).getPackagingquantity().get(0));
                        }
                        catch (Exception e){
                            tt = tt + 1;
                        }
                    }
                }

                viewcrt.get(position).setQuantity(tt);
                try {
                    // Unlike the first three buttons, this write does not clear the file first, so
                    // other keys in it are kept.
                    context.getSharedPreferences("Cart", Context.MODE_PRIVATE).edit()
                            .putString("Cart", ObjectSerializer.serialize(viewcrt)).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                listener.onChange();
                notifyDataSetChanged();
            }
        });

        // Subtracts one pack and clamps at 0, e.g. 3 - 10 gives 0. Unlike the single-unit button,
        // this one can leave a quantity of 0. The cart is stored as well.
        holder.stripminus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = listview.getPositionForView((View) v.getParent());
                int tt = viewcrt.get(position).getQuantity();

                // A quantity already at 0 ignores the click entirely.
                if (tt >= 1) {
                    String producttype = viewcrt.get(position).getProduct_types().get(0).trim();

                    if (producttype.equalsIgnoreCase("Tablet") ||
                            producttype.equalsIgnoreCase("INJECTION") ||
                            producttype.equalsIgnoreCase("CAPSULE")) {
                        if (viewcrt.get(position).getPackagingquantity().size() > 0) {
                            try {
                                // A pack size that is not an integer subtracts one unit; an empty
                                // packaging list leaves the quantity unchanged, though it is still
                                // stored.
                                tt = tt - Integer.parseInt(viewcrt.get(position).getPackagingquantity().get(0));
                            }
                            catch (Exception e){
                                tt = tt - 1;
                            }
                        }
                    }

                    if (tt <= 0)
                        tt = 0;
                    viewcrt.get(position).setQuantity(tt);
                    Log.e("Position", "" + position);
                    try {
                        context.getSharedPreferences("Cart", Context.MODE_PRIVATE).edit()
                                .putString("Cart", ObjectSerializer.serialize(viewcrt)).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    listener.onChange();
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**
     * Child views of one inflated row, found once and kept in the row's tag for reuse.
     */
    private class Viewholder {
        TextView compname, txtnameofmed, txtofquant, qty, mrptag, pricevalue,
                quantavail, strip, forother, pice;

        ImageButton downsubtract, upadd;

        ImageButton stripadd, stripminus, cancelbutton;
        ImageView medimg;
    }

    /**
     * Implemented by the owner to react to cart edits; onChange runs on each stored change, after
     * the list and the Cart file are updated and before the rows are redrawn.
     */
    public interface DataChangeListener {
        public void onChange();
    }

}
