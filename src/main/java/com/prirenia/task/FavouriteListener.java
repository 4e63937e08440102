/*
 * Callbacks shared by FavAdd and FavRemove, invoked from their onPreExecute and onPostExecute on
 * the UI thread.
 */
package com.prirenia.task;

public interface FavouriteListener 
{
	public void OnExecute();
	public void OnSuccess(int status,int option);
	public void OnError(String error);
}
