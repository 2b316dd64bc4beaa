/*
 * Static helpers that convert dp to pixels, read the screen width, look up color resources by name
 * and hex-encode an MD5 digest.
 */
package talnelio.puski.eszkerek;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ResourceUtils {
  public static int dpToPx(int dp, Context context){
      float px = dp * context.getResources().getDisplayMetrics().density;
      // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.25 gives
      // 12.5, which becomes 13.
      return (int) (px + 0.5f);
  } 
  
  public static int getScreenWidth(Activity activity) {
	    final DisplayMetrics metrics = new DisplayMetrics(); 
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    return metrics.widthPixels;
  }
  
  public static int getColorByName( String name , Context context ) {
		// getIdentifier gives 0 when no color has that name, and getColor then throws
		// Resources.NotFoundException, which Board.loadColors catches.
		return context.getResources().getColor(
				context.getResources().getIdentifier(name, "color", context.getPackageName())
		);
	}
  
  public static int getColorByNameOr( String name , Context context, int defaultColor ) {
	  try {
		return  context.getResources().getColor(
					context.getResources().getIdentifier(name, "color", context.getPackageName())
		);
	  }
	  catch( Resources.NotFoundException e ) {
		  return defaultColor;
	  }
}
  
  public static final String md5Hex(String s) 
  {
	  try {
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    // getBytes uses the platform's default charset, so the digest of non-ASCII text
		    // depends on that charset.
		    digest.update(s.getBytes());
		    byte messageDigest[] = digest.digest();
		    StringBuilder hexString = new StringBuilder();
		    for ( byte element : messageDigest )
		    {
			    // Masking turns the signed byte into 0 to 255, and padding keeps two digits each:
			    // 0x0A becomes "0a" and -1 becomes "ff".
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
		// The empty string is returned only if the MD5 algorithm is unavailable.
		return "";
	  }
	} 
}
