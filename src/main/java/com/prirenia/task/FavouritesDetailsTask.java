/*
 * Fetches the user's favourite products on a background thread and hands them to a listener as a
 * list of Product objects. The user id is posted as a form field. The JSON reply is read token by
 * token with Jackson's streaming parser, filling one Product per object in the "product" array.
 * onPreExecute shows a progress dialog stored in pd, and onPostExecute dismisses it, so both must
 * run in AsyncTask's usual order on the UI thread. Any exception stops parsing and leaves its
 * message in error, which alone decides whether OnError or OnSuccess is called; prolist may then
 * hold the products parsed so far.
 */
package com.prirenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.prirenia.model.Product;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FavouritesDetailsTask extends AsyncTask<Void, Void, Void> {
    
    private ProgressDialog pd;
    /**
     * Starts empty; only a non-blank value after doInBackground counts as failure.
     */
    private String error = "";
    private Context contect;
    private OrderDetailsListener listener;
    private String user_id;
    /**
     * Filled during doInBackground and passed to OnSuccess as the same list object.
     */
    private ArrayList<Product> prolist = new ArrayList<Product>();

    public FavouritesDetailsTask(Context context,
	    OrderDetailsListener listener, String user_id) {
	contect = context;
	this.listener = listener;
	this.user_id = user_id;
    }

    @Override
    protected Void doInBackground(Void... params) {
	try {
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
	    param.add(new BasicNameValuePair("user_id", user_id));
	    HttpPost post = new HttpPost(
		    "https://shop.example/favorites-list/");
	    post.setEntity(new UrlEncodedFormEntity(param));
	    HttpResponse response = httpClient.execute(post);
	    InputStream is;

	    is = response.getEntity().getContent();
	    JsonFactory factory = new JsonFactory();
	    JsonParser jsonParser = factory.createJsonParser(is);
	    // The first token is the root START_OBJECT, so the loop then walks its fields. It stops at
	    // the root's END_OBJECT, or when nextToken returns null at end of input, because
	    // hasCurrentToken is then false.
	    jsonParser.nextToken();
	    while (jsonParser.nextToken() != JsonToken.END_OBJECT && jsonParser.hasCurrentToken()) {
		// getCurrentName returns the key both on a FIELD_NAME token and on the value that follows
		// it. Keys that match nothing here are passed one token at a time rather than skipped as a
		// block.
		String strtoken = jsonParser.getCurrentName();
		if ("product_found".equals(strtoken)) {
		    jsonParser.nextToken();
		    Integer.parseInt(jsonParser.getText().trim());
		}

		// The value of "product" is expected to be an array of objects. This nextToken moves onto
		// START_ARRAY, each outer pass lands on an element's START_OBJECT, and the inner loop
		// reads fields until that object's END_OBJECT.
		if ("product".equals(strtoken)) {
		    jsonParser.nextToken();
		    Product temp;
		    while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
			temp = new Product();
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			    String strtoken1 = jsonParser.getCurrentName();

			    // Scalar fields step onto their value token and store its text, trimmed.
			    if ("product_id".equals(strtoken1)) {
				jsonParser.nextToken();

				temp.setProduct_id(jsonParser.getText().trim());
			    }
			    if ("product_name".equals(strtoken1)) {
				jsonParser.nextToken();

				temp.setProduct_name(jsonParser.getText()
					.trim());
			    }
			    if ("produt_price".equals(strtoken1)) {
				jsonParser.nextToken();

				temp.setProdut_price(jsonParser.getText()
					.trim());
			    }
			    if ("stock_status".equals(strtoken1)) {
				jsonParser.nextToken();

				temp.setStock_status(jsonParser.getText()
					.trim());
			    }
			    if ("product_stock".equals(strtoken1)) {
				jsonParser.nextToken();

				temp.setProduct_stock(jsonParser.getText()
					.trim());
			    }
			    // Array-valued fields step onto START_ARRAY, then call the setter once per
			    // element, untrimmed, until END_ARRAY. An empty array calls it zero times.
			    if ("product_categry_name".equals(strtoken1)) {
				jsonParser.nextToken();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
				    temp.setProduct_categry_name(jsonParser
					    .getText());
				}
			    }
			    if ("product_categry_slug".equals(strtoken1)) {

				jsonParser.nextToken();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
				    temp.setProduct_categry_slug(jsonParser
					    .getText());
				}

			    }

			    if ("packagingquantity".equals(strtoken1)) {
				jsonParser.nextToken();

				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
				    temp.setPackagingquantity(jsonParser
					    .getText());
				}
			    }
			    if ("packagingtypes".equals(strtoken1)) {
				jsonParser.nextToken();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
				    temp.setPackagingtypes(jsonParser.getText());
				}
			    }
			    if ("product_contents".equals(strtoken1)) {
				jsonParser.nextToken();

				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
				    temp.setProduct_contents(jsonParser
					    .getText());
				}
			    }
			    if ("medicine_types".equals(strtoken1)) {
				jsonParser.nextToken();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
				    temp.setMedicine_types(jsonParser.getText());
				}
			    }
			    if ("product_types".equals(strtoken1)) {
				jsonParser.nextToken();

				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
				    temp.setProduct_types(jsonParser.getText());
				}
			    }
			    if ("manufacturer".equals(strtoken1)) {
				jsonParser.nextToken();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
				    temp.setmanufacturer(jsonParser.getText());
				}
			    }
			    if ("overthecounter".equals(strtoken1)) {
				jsonParser.nextToken();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
				    temp.setoverthecounter(jsonParser
					    .getText());
				}
			    }
			}
			// Every favourite starts with quantity 1. OrderTask multiplies the unit price by
			// getQuantity, so this is the count an order would use.
			temp.setQuantity(1);
			prolist.add(temp);
		    }

		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    // Exceptions without a message, such as a NullPointerException, fall back to toString.
	    // This keeps error non-blank, so onPostExecute still reports a failure.
	    error = e.getMessage() != null ? e.getMessage() : e.toString();
	}
	return null;
    }

    @Override
    protected void onPostExecute(Void result) {
	// pd is only set in onPreExecute, so the dialog is closed before either listener callback
	// runs.
	pd.dismiss();
	if (error.trim().length() > 0) {
	    listener.OnError(error);
	} else {
	    listener.OnSuccess(prolist);
	}
	super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
	// This needs a Context that can show a dialog. OnExecute runs on the UI thread before any
	// network work starts.
	pd = ProgressDialog.show(contect, "", "Please Wait...");
	listener.OnExecute();
	super.onPreExecute();
    }

    /**
     * Callers get OnExecute once, and then exactly one of OnSuccess or OnError.
     */
    public interface OrderDetailsListener {
	public void OnExecute();

	public void OnSuccess(ArrayList<Product> prolist);

	public void OnError(String error);
    }

}
