/*
 * Posts one XML request to the online service on a background thread and hands the reply to a
 * ResponseListener on the UI thread. doInBackground sends param[0] as a single form field: plain
 * under xml, or as AesHelper output under encryptedXml in encrypted mode. onPostExecute decrypts
 * the reply in encrypted mode and passes it, with any stored exception, to the callback.
 */
package talnelio.puski.eszkerek;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class XmlPostTask extends AsyncTask<String, Void, String> {
    ResponseListener callback = null;
    boolean encrypted = false;
    Exception error;
    
    public XmlPostTask(ResponseListener callback) {
    	this.callback = callback;
    }
    
    public XmlPostTask(ResponseListener callback, boolean encrypted) {
    	this.callback = callback;
    	this.encrypted = encrypted;
    }
    
    @Override
    protected String doInBackground(String... param) {
    	try {
    		error = null;
    		// Encrypt:
			String s = "";
			final int rkey = 4;
			String key = ("HAU".toLowerCase().replace("u", "zu") + Integer.valueOf(rkey).toString() + "V" + Integer.valueOf(9).toString());
			key = "AsR" + key;
			String encr = "";
			// Uses the same key derivation as GameSaverLoader: only the pass with j equal to rkey
			// keeps its output.
			for(int j=0; j < 9; j++) {
				String k = key.replace("" + rkey, Integer.toString(j)) + ("CmB" + Integer.valueOf(5).toString() + "Xr");
				encr = AesHelper.encrypt(param[0], k);
				if ( j == rkey ) { s = encr; }
			}
    		// Post:
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	    	nameValuePairs.add(new BasicNameValuePair((encrypted ? "encryptedXml" : "xml"), (!encrypted ? param[0] : s)));

	    	HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);  
			// Connect and read timeouts are both 15 seconds; exceeding either throws, which is
			// caught below.
			HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
			HttpConnectionParams.setSoTimeout(httpParams, 15000);
			
	    	HttpClient httpClient = new DefaultHttpClient(httpParams);
	    	// The endpoint can be overridden with the xml.service.url system property; otherwise
	    	// the built-in default is used.
	    	HttpPost httpPost = new HttpPost(System.getProperty("xml.service.url", "http://xml.service.example/XmlRequest.ashx"));
	    	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	    	HttpResponse response = httpClient.execute(httpPost);       
   	    	
	    	return EntityUtils.toString(response.getEntity());
    	} catch (Exception e) {
    		// On failure doInBackground returns null and keeps the exception for the callback.
    		error = e;
    	}
    	return null;
    }
    
    @Override   
    protected void onPostExecute(String result) {
		final int rkey = 4;
		String key = ("HAU".toLowerCase().replace("u", "zu") + Integer.valueOf(rkey).toString() + "V" + Integer.valueOf(9).toString());
		key = "AsR" + key;
		String s = "";
		for(int i = 0; i < 9; i++) {
			String k = key.replace("" + rkey, Integer.toString(i)) + ("CmB" + Integer.valueOf(5).toString() + "Xr");
			String decr = AesHelper.decrypt(result, k);
			if ( i == rkey ) { s = decr; }
		}
    	// The listener gets the decrypted reply in encrypted mode and the raw reply otherwise,
    	// plus error, which is null after a successful request.
    	callback.onResponse(encrypted ? s : result, error);
    }
}
