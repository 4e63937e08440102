/*
 * Loads one product's details by id and reports it to an optional listener. The id and listener
 * are set through setters after construction, and both must be set before execute().
 * doInBackground posts product_id as a form field and fills a single Product from the root JSON
 * object's fields. onPostExecute reports success whenever that Product survived parsing, and
 * otherwise reports an error message.
 */
package com.prirenia.task;

import android.os.AsyncTask;
import android.util.Log;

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

public class Product_DeatilsTask extends AsyncTask<Void, Void, Void> {

	/**
	 * error starts null, unlike the other tasks, and is set only in the catch block, where
	 * getMessage may also return null.
	 */
	private String product_id, error;
	private ProductListener listener;
	private Product temp;

	public Product_DeatilsTask() {
	}

	public interface ProductListener {
		public void OnError(String error);

		public void OnExecute();

		public void OnSuccess(Product product);
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public ProductListener getListener() {
		return listener;
	}

	public void setListener(ProductListener listener) {
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();

			Log.e("product", product_id);
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

			param.add(new BasicNameValuePair("product_id", this.product_id));

			HttpPost post = new HttpPost("http://api.example/product-details/");
			post.setEntity(new UrlEncodedFormEntity(param));
			HttpResponse response = httpClient.execute(post);
			InputStream is = response.getEntity().getContent();

			JsonFactory factory = new JsonFactory();
			JsonParser jsonParser = factory.createJsonParser(is);

			jsonParser.nextToken();

			// Created before parsing starts, so any reply that parses without an exception counts
			// as found, even if it matched no fields.
			temp = new Product();
			// Stops at the root END_OBJECT, or at end of input when nextToken returns null.
			while (jsonParser.nextToken() != JsonToken.END_OBJECT && jsonParser.hasCurrentToken()) {
				String strtoken = jsonParser.getCurrentName();

				if ("product_id".equals(strtoken)) {
					jsonParser.nextToken();
					temp.setProduct_id(jsonParser.getText().trim());
				}
				if ("product_name".equals(strtoken)) {
					temp.setProduct_name(jsonParser.getText().trim());
				}
				if ("produt_price".equals(strtoken)) {
					// For scalar fields the parser advances from the name to the value before
					// reading the trimmed text.
					jsonParser.nextToken();
					temp.setProdut_price(jsonParser.getText().trim());
				}
				if ("stock_status".equals(strtoken)) {
					jsonParser.nextToken();
					temp.setStock_status(jsonParser.getText().trim());
				}
				if ("product_stock".equals(strtoken)) {
					jsonParser.nextToken();
					temp.setProduct_stock(jsonParser.getText().trim());
				}
				if ("product_categry_name".equals(strtoken)) {
					jsonParser.nextToken();

					// The setter is called once per array element, untrimmed. An empty array
					// leaves the field untouched.
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						temp.setProduct_categry_name(jsonParser.getText());
					}
				}
				if ("product_categry_slug".equals(strtoken)) {
					jsonParser.nextToken();

					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						temp.setProduct_categry_slug(jsonParser.getText());
					}
				}
				if ("packagingquantity".equals(strtoken)) {
					jsonParser.nextToken();

					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						temp.setPackagingquantity(jsonParser.getText());
					}
				}
				if ("packagingtypes".equals(strtoken)) {
					jsonParser.nextToken();

					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						temp.setPackagingtypes(jsonParser.getText());
					}
				}
				if ("product_contents".equals(strtoken)) {
					jsonParser.nextToken();

					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						temp.setProduct_contents(jsonParser.getText());
					}
				}
				if ("medicine_types".equals(strtoken)) {
					jsonParser.nextToken();

					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						temp.setMedicine_types(jsonParser.getText());
					}
				}
				if ("product_types".equals(strtoken)) {
					jsonParser.nextToken();

					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						temp.setProduct_types(jsonParser.getText());
					}
				}
				if ("manufacturer".equals(strtoken)) {
					jsonParser.nextToken();

					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						temp.setmanufacturer(jsonParser.getText());
					}
				}
				if ("overthecounter".equals(strtoken)) {
					jsonParser.nextToken();

					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						temp.setoverthecounter(jsonParser.getText());
					}
				}
				if ("generic_name".equals(strtoken)) {
					jsonParser.nextToken();
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						temp.setGeneric_name(jsonParser.getText());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Cleared so a partly filled product is never passed to OnSuccess after a failure.
			temp = null;
			error = e.getMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Success is checked first. With a null listener, success is skipped and the code goes on
		// to the error branches.
		if (listener != null && temp != null) {
			listener.OnSuccess(temp);
		} else if (error != null && error.length() > 0) {
			listener.OnError(error);
		} else {
			// Reached when parsing failed with a null message, so the listener still receives
			// readable text.
			listener.OnError("No Product Found!");
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		// The listener is optional here. Without one, the request still runs.
		if (listener != null) {
			listener.OnExecute();
		}
		super.onPreExecute();
	}

}
