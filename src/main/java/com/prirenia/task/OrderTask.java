/*
 * Places an order from the cart saved in the "Cart" SharedPreferences. The saved product list is
 * deserialized, and each line is priced from a per-unit price. Tablet, capsule and injection
 * prices are divided by the first pack quantity. A discount is then applied: the coupon passed in,
 * or else the discount stored on the user. An address block chosen by addressstatus is attached,
 * and everything is posted as one JSON string in the orderdata form field. On success the returned
 * order id and the discounted total, formatted to at most two decimals, go to OnSuccess. Any
 * exception, including a non-success status, becomes error, and OnError is called.
 */
package com.prirenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.prirenia.model.Coupon;
import com.prirenia.model.Product;
import com.prirenia.model.User;
import com.prirenia.util.ObjectSerializer;
import com.prirenia.util.confogure.UserSettings;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderTask extends AsyncTask<Void, Void, Void> {
    
    private ProgressDialog pd;
    private String error = "";
    private Context contect;
    private LoginUserListener listener;
    private String order_id;
    private String amount;
    /**
     * A value of 1 sends change_addr as the address. Other values use the stored user's details or
     * blank ones, depending on user type. The value is also sent as same_address.
     */
    private int addressstatus = 0;
    /**
     * Stays null when no coupon is given, and then the discount stored on the User applies
     * instead.
     */
    private Coupon tempcoupon;
    private User change_addr;

    public OrderTask(Context context, LoginUserListener listener,
	    int address_stutas, User change_addr, Coupon tempcupon) {
	contect = context;
	this.listener = listener;
	addressstatus = address_stutas;
	this.change_addr = change_addr;
	if (tempcupon != null) {
	    tempcoupon = tempcupon;
	}
    }

    @Override
    protected Void doInBackground(Void... params) {
	try {
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    JSONObject data = new JSONObject();
	    JSONArray arr = new JSONArray();

	    // An absent key falls back to a serialized empty list, so an empty cart produces no order
	    // lines.
	    SharedPreferences prefs = contect.getSharedPreferences("Cart", Context.MODE_PRIVATE);
	    ArrayList<Product> pro;
	    try {
		pro = (ArrayList<Product>) ObjectSerializer
			.deserialize(prefs.getString("Cart", ObjectSerializer
				.serialize(new ArrayList<Product>())));
	    } catch (Exception e1) {
		e1.printStackTrace();
		// Rethrown so the outer catch records the message in error.
		throw new Exception(e1.getMessage());
	    }
	    double amount = 0;
		int product_count = pro.size();
		double discount_per_product = 0;
		int discount_percent = 0;
		if (tempcoupon != null && tempcoupon.getDiscount_type().equals("fixed_cart")) {
		    // A fixed_cart coupon is split evenly across lines: 30 over 3 products gives 10 per
		    // line. With an empty cart no line uses it.
		    discount_per_product = tempcoupon.getCoupon_amount() / product_count;
		} else if (tempcoupon != null) {
		    // Percent coupons are truncated to an int, so 12.5 becomes 12.
		    discount_percent = (int) tempcoupon.getCoupon_amount();
		}
	    for (Product temp : pro) {
		JSONObject temobj = new JSONObject();
		temobj.put("item_id", temp.getProduct_id());
		temobj.put("qty", temp.getQuantity() + "");
		// The price string must parse as a double, or the NumberFormatException ends the task with
		// an error.
		double y = Double.parseDouble(temp.getProdut_price());
		int qytinpack = 1;
		String str = "";
		// Only the first product type decides whether the pack quantity divides the price. If the
		// first packaging quantity is not an integer, qytinpack stays 1.
		if (temp.getProduct_types().size() > 0) {
		    str = temp.getProduct_types().get(0).trim();
		}
		if (str.equalsIgnoreCase("Tablet")) {
		    if (temp.getPackagingquantity().size() > 0) {
			try {
			    qytinpack = Integer.parseInt(temp
				    .getPackagingquantity().get(0));
			} catch (Exception e) {
			}
		    }
		} else if (str.equalsIgnoreCase("CAPSULE")) {
		    if (temp.getPackagingquantity().size() > 0) {
			try {
			    qytinpack = Integer.parseInt(temp
				    .getPackagingquantity().get(0));
			} catch (Exception e) {
			}
		    }
		} else if (str.equalsIgnoreCase("INJECTION")) {
		    if (temp.getPackagingquantity().size() > 0) {
			try {
			    qytinpack = Integer.parseInt(temp
				    .getPackagingquantity().get(0));
			} catch (Exception e) {
			}
		    }
		}
		// price per single unit of the pack
		     y = (y / qytinpack);

		// Example: a price of 50 for a tablet pack of 10 gives a unit price of 5, and a quantity
		// of 3 gives j = 15.
		double j = y * temp.getQuantity();
		amount = amount + j;
		temobj.put("line_subtotal", j);
		// Applies both the fixed share and the percent. With j = 15 and 10 percent, the result is
		// 15 - 0 - 1.5 = 13.5.
		temobj.put("line_total", j-discount_per_product-j*discount_percent/100);
		arr.put(temobj);
	    }

	    data.put("orderdetails", arr);
	    data.putOpt("auth_secreac", UserSettings.getdata(contect)
		    .getSceauth());
	    data.putOpt("user_id", UserSettings.getdata(contect).getUser_id());
	    data.putOpt("user", UserSettings.getdata(contect).getUser_type());
	    data.putOpt("same_address", addressstatus + "");
	    // "##.##" rounds to at most two decimals and drops trailing zeros, so 13.50 prints as
	    // "13.5" and 15.0 as "15".
	    DecimalFormat df = new DecimalFormat("##.##");
	    String formate = df.format(amount);
	    // Formatted before any discount, so order_sub_total always holds the undiscounted sum.
	    data.putOpt("order_sub_total", formate);
		double	actual_discount = 0;
	    double  amountafterdiscount=0;
	    if (tempcoupon != null) {
		String discount_type = tempcoupon.getDiscount_type();
		if (discount_type.equals("fixed_cart")) {
		    // fixed_cart takes the whole coupon amount. Otherwise it is a percent of the subtotal:
		    // 200 at 10 percent gives 20, so the order total is 180.
		    actual_discount = tempcoupon.getCoupon_amount();
		} else {
		    int percent = (int) tempcoupon.getCoupon_amount();
		    actual_discount = amount * percent / 100;
		}
		amountafterdiscount = amount-actual_discount;
		data.putOpt("order_total", new DecimalFormat("##.##").format(amountafterdiscount));
		// Sent as an unformatted double, unlike order_total.
		data.putOpt("discount_amount", actual_discount);
		// those coupon details which used
		JSONObject jsoncupon = new JSONObject();
		jsoncupon.put("coupon_code", tempcoupon.getCoupon_code());
		jsoncupon.put("amount", tempcoupon.getCoupon_amount());
		jsoncupon.put("discount_type", tempcoupon.getDiscount_type());
		jsoncupon.put("expiry_date", tempcoupon.getExpiry_date());
		jsoncupon.put("minimum_amount", tempcoupon.getMinimum_amount()
			+ "");
		data.put("coupondata", jsoncupon);
	    }else{
		// With no coupon, the discount stored on the User applies instead.
		User u = UserSettings.getdata(contect);
		
		String dis_type=u.getDiscount_type();
		int dis_amout=0;
		try {
		    // If the stored amount does not parse as an int, for example "5.5" or an empty string,
		    // dis_amout stays 0 and no discount is taken.
		    dis_amout = Integer.parseInt(u.getDiscount_amount());
		} catch (NumberFormatException e) {
		    e.printStackTrace();
		}
		// Only "percent", ignoring case, is a percentage. Any other type subtracts dis_amout as a
		// fixed amount.
		if(dis_type.equalsIgnoreCase("percent")){
		    actual_discount = amount * dis_amout / 100;
		}else{
		    actual_discount = dis_amout;
		}
		// The local amount is reduced only in this branch; order_sub_total was already formatted
		// from the earlier value.
		amount = amount-actual_discount;
		amountafterdiscount=amount;
		data.putOpt("order_total", new DecimalFormat("##.##").format(amount));
		data.putOpt("discount_amount", actual_discount);
	    }
	    // The local double amount hides the String field, hence this.amount. It receives the
	    // discounted total that OnSuccess reports.
	    this.amount = new DecimalFormat("##.##").format(amountafterdiscount);

	    JSONObject addr = new JSONObject();
	    Log.d("addressstatus----", addressstatus + "");
	    // Three address cases: 1 sends change_addr, a guest sends the stored user's details, and
	    // any other user sends blank fields.
	    if (addressstatus == 1) {
		Log.v("enter1----", "enter1");
		User user = change_addr;
		addr.put("first_name", user.getFname());
		addr.put("last_name", "");
		addr.put("company", "");
		addr.put("address_1", user.getAddress());
		addr.put("address_2", "");
		addr.put("city", user.getCity());
		addr.put("postcode", user.getPincode());
		addr.put("country", "IN");
		addr.put("state", user.getState());
		addr.put("email", user.getEmail());
		addr.put("phone", user.getPhone());
	    } else {
		if (UserSettings.getdata(contect).getUser_type()
			.equalsIgnoreCase("guest")) {
		    User user = UserSettings.getdata(contect);
		    Log.v("enter2----", user.getEmail() + ">>>>"+ user.getPhone());
		    addr.put("first_name", user.getFname());
		    addr.put("last_name", "");
		    addr.put("company", "");
		    addr.put("address_1", user.getAddress());
		    addr.put("address_2", "");
		    addr.put("city", user.getCity());
		    addr.put("postcode", user.getPincode());
		    addr.put("country", "IN");
		    addr.put("state", user.getState());
		    addr.put("email", user.getEmail());
		    addr.put("phone", user.getPhone());
		} else {
		    Log.v("enter3----", "enter3");
		    addr.put("first_name", "");
		    addr.put("last_name", "");
		    addr.put("company", "");
		    addr.put("address_1", "");
		    addr.put("address_2", "");
		    addr.put("city", "");
		    addr.put("postcode", "");
		    addr.put("country", "IN");
		    addr.put("state", "WB");
		    addr.put("email", "");
		    addr.put("phone", "");
		}
	    }

	    data.put("userdetails", addr);

	    List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
	    param.add(new BasicNameValuePair("orderdata", data.toString()));
	    HttpPost post = new HttpPost("https://shop.example/placed-order/");
	    post.setEntity(new UrlEncodedFormEntity(param));
	    HttpResponse response = httpClient.execute(post);
	    InputStream is;
	    is = response.getEntity().getContent();
	    StringBuilder sb = new StringBuilder();
	    byte[] buffer = new byte[2400];
	    for (int len = is.read(buffer); len != -1; len = is.read(buffer)) {
		sb.append(new String(buffer, 0, len));
	    }
	    JSONObject temjson = new JSONObject(sb.toString());
	    // order_id is set only here, so OnSuccess always receives a value from a success reply.
	    if (temjson.get("status").toString().equalsIgnoreCase("success")) {

		Log.e("Order no", temjson.getString("order_id"));
		order_id = temjson.getString("order_id");
	    } else {
		// The server's message reaches OnError through the catch below.
		throw new RuntimeException(temjson.getString("message")
			.toString());
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    error = e.getMessage() != null ? e.getMessage() : e.toString();
	}
	return null;
    }

    @Override
    protected void onPostExecute(Void result) {
	pd.dismiss();
	if (error.trim().length() > 0) {
	    listener.OnError(error);
	} else {
	    // Both values come from the success path, and error is blank only when that path
	    // completed.
	    listener.OnSuccess(order_id, amount);
	}
	super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
	pd = ProgressDialog.show(contect, "", "Please Wait...");
	listener.OnExecute();
	super.onPreExecute();
    }

    /**
     * Callers get OnExecute first, then either OnSuccess with the order id and formatted total, or
     * OnError.
     */
    public interface LoginUserListener {
	public void OnExecute();

	public void OnSuccess(String order_id, String amount);

	public void OnError(String error);
    }

}
