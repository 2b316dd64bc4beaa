package talnelio.puski.eszkerek;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ResourceUtils {
  public static int dpToPx(int dp, Context mContext){
      float px = dp * mContext.getResources().getDisplayMetrics().density;
      // Adding 0.5 rounds to nearest for non-negative values, e.g. 10 dp at density 1.5 gives 15
      // px.
      return (int) (px + 0.5f);
  } 
  
  public static int getScreenWidth(Activity activity) {
	    final DisplayMetrics metrics = new DisplayMetrics(); 
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    return metrics.widthPixels;
  }
  
  /**
   * getIdentifier returns 0 for an unknown name, and getColor then throws NotFoundException.
   * Board.loadColors relies on that.
   */
  public static int getColorByName( String name , Context mContext ) {
		return mContext.getResources().getColor(
				mContext.getResources().getIdentifier(name, "color", mContext.getPackageName())
		);
	}
  
  public static int getColorByNameOr( String name , Context mContext, int _default ) {
	  try {
		return  mContext.getResources().getColor(
					mContext.getResources().getIdentifier(name, "color", mContext.getPackageName())
		);
	  }
	  catch( Resources.NotFoundException e ) {
		  return _default;
	  }
}
  
  public static final String md5Hex(String s) 
  {
	  try {
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    digest.update(s.getBytes());
		    byte messageDigest[] = digest.digest();
		    StringBuilder hexString = new StringBuilder();
		    for ( byte element : messageDigest )
		    {
			    // The 0xFF mask stops sign extension, so byte -1 gives "ff". Padding keeps two
			    // digits per byte, giving 32 characters.
			    String h = Integer.toHexString(0xFF & element);
			    while( h.length() < 2 )
				    h = "0" + h;
			    hexString.append(h);
		    }
		    return hexString.toString();
	  }
	  catch( NoSuchAlgorithmException e )
	  {
		Log.i("MD5", "!!!!!!!!!!!! s=[" + s + "]  exception=" + e.toString() );
		// An empty string means the digest was unavailable.
		return "";
	  }
	} 
}
