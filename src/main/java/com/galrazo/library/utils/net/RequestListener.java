package com.galrazo.library.utils.net;

import com.galrazo.library.BaseException;

/**
 * Monitor the request, complete or error. 
 * 
 * 
 */
public interface RequestListener 
{
	/**
	 * Called with the response body when the status is 200.
	 */
	public void onComplete(String response);

	/**
	 * Called instead of onComplete, never as well.
	 */
	public void onError(BaseException e);

}
