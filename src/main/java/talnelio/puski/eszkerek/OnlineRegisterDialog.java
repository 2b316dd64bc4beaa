/*
 * Dialog for creating an online account or, when constructed with reg false, editing the current
 * profile. setupViews builds the form, fills a horizontal strip of selectable icons, wires the
 * buttons and shows the dialog. In edit mode setProfile must be called first, because setupViews
 * reads profile.name, profile.email and profile.icon. The OK button validates the input, stores
 * email and password in MainActivity, sets the game state, shows a progress dialog and sends a
 * register or update request. OK does not dismiss this dialog; only Cancel does.
 */
package talnelio.puski.eszkerek;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class OnlineRegisterDialog extends Dialog {
	boolean register = false;
	MainActivity activity = null;
	OnlineUser profile = null;
	ImageView selectedIcon = null;
	
	public OnlineRegisterDialog(MainActivity act, boolean reg) {
		super(act);
		register = reg;
		activity = act;
	}
	
	public void setupViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_online_register);
		setCancelable(true);
		setCanceledOnTouchOutside(false);

		// hints:
		((EditText)findViewById(R.id.edittext_dialog_online_register_email)).setHint(StringResources.getString(R.string.IDS_ONLINEGAME_EMAIL_HINT));
		((EditText)findViewById(R.id.edittext_dialog_online_register_name)).setHint(StringResources.getString(R.string.IDS_ONLINEGAME_NAME_HINT));
		// In register mode the hint under the password field is made transparent rather than
		// removed, so it keeps its space, and its click handler below does nothing in that mode.
		if ( register ) {
			((EditText)findViewById(R.id.edittext_dialog_online_register_pwd)).setHint(StringResources.getString(R.string.IDS_ONLINEGAME_PWD_HINT));
			((TextView)findViewById(R.id.textview_dialog_online_register_pwd_hint)).setTextColor(Color.TRANSPARENT);
		} else {
			((EditText)findViewById(R.id.edittext_dialog_online_register_pwd)).setHint(StringResources.getString(R.string.IDS_ONLINEGAME_NEWPWD_HINT));
			((TextView)findViewById(R.id.textview_dialog_online_register_pwd_hint)).setTextColor(Color.argb(255,43,98,165));			
			((EditText)findViewById(R.id.edittext_dialog_online_register_name)).setText(profile.name);
			((EditText)findViewById(R.id.edittext_dialog_online_register_email)).setText(profile.email);
		}

		// icons:
		final LinearLayout ll = findViewById(R.id.layout_dialog_online_register_icon);
		// Each icon's view id is its index, which is later sent as the chosen icon; the drawable
		// is looked up by the name onlineicon_ plus the index.
		for(int i = 0; i < 92; i++) {
			ImageView iv = new ImageView(activity);
			iv.setBackgroundColor(Color.TRANSPARENT);
			iv.setId(i);
			iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			iv.setImageDrawable(activity.getResources().getDrawable(RegionCatalog.drawableId("onlineicon_"+Integer.toString(i))));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clears the previous highlight before marking the tapped icon, so at most one
					// icon stays highlighted.
					if ( selectedIcon != null ) { selectedIcon.setBackgroundColor(Color.TRANSPARENT); }
					selectedIcon = (ImageView)v; selectedIcon.setBackgroundColor(Color.argb(100, 255, 255, 255));
				}}
			);
			// Icon 0 becomes the default selection; in edit mode the icon matching profile.icon
			// replaces it.
			if ( selectedIcon == null ) { selectedIcon = iv; }
			if ( !register && profile.icon == i ) { selectedIcon = iv; }
			ll.addView(iv);
		}
		if ( selectedIcon != null ) {
			// The scroll is posted so it runs after layout, when getLeft and getWidth are known.
			// It shifts left by half the icon width: left 400 and width 80 give a scroll to 360,
			// while an icon at left 0 scrolls to 0.
			selectedIcon.setBackgroundColor(Color.argb(100, 255, 255, 255));
			
			// center position:
			new Handler().post(new Runnable() {public void run() { 
				((HorizontalScrollView) findViewById(R.id.horizontalscroll_dialog_online_register_icon)).scrollTo((selectedIcon.getLeft()) - (selectedIcon.getLeft() == 0 ? 0 : selectedIcon.getWidth()/2), 0); 
			}});
		}
		
		((TextView)findViewById(R.id.textview_dialog_online_register_email_privacy)).setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
			activity.showMessageDialog(StringResources.getString(R.string.IDS_ONLINEGAME_EMAIL_PRIVACY), "");
		}});

		((TextView)findViewById(R.id.textview_dialog_online_register_pwd_hint)).setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
			if ( !register ) {
				activity.showMessageDialog(StringResources.getString(R.string.IDS_ONLINEGAME_NEWPWD_MODIFY), "");
			}
		}});

		// buttons:
		Button btn = findViewById(R.id.button_dialog_online_register_ok);
		btn.setText(StringResources.getString(register ? R.string.IDS_ONLINEGAME_REGISTER : R.string.IDS_ONLINEGAME_UPDATE));
		btn.setOnClickListener(new View.OnClickListener() {public void onClick(View view){
			String email = ((EditText)findViewById(R.id.edittext_dialog_online_register_email)).getText().toString().trim();
			if ( email.length() >= 5 && email.contains("@") && email.contains(".") && email.length() <= 40 ) {
				String pwd = ((EditText)findViewById(R.id.edittext_dialog_online_register_pwd)).getText().toString().trim();
				// A password is required only when registering; when updating, an empty field is
				// passed on as an empty string.
				if ( register && pwd.length() < 1 ) {
					activity.showToast(StringResources.getString(R.string.IDS_ONLINEGAME_WRONG_PWD), Toast.LENGTH_SHORT); return;
				}
				// A non-empty password is replaced by its MD5 hex digest before it is stored or
				// sent; an empty digest is reported as a wrong password.
				if ( pwd.length() > 0 ) { pwd = ResourceUtils.md5Hex(pwd); if ( pwd.length() < 1 ) {
					activity.showToast(StringResources.getString(R.string.IDS_ONLINEGAME_WRONG_PWD), Toast.LENGTH_SHORT); return;
				}}
				String name = ((EditText)findViewById(R.id.edittext_dialog_online_register_name)).getText().toString().trim();
				if ( name.length() < 1 ) {
					activity.showToast(StringResources.getString(R.string.IDS_ONLINEGAME_WRONG_NAME), Toast.LENGTH_SHORT); return;					
				}
				activity.setOnlineEmail(email);
				activity.setOnlinePassword(pwd);
				ProgressDialog pg = null;
				if ( register ) {
					activity.setGameState(GameMessage.ONLINEGAME_REGISTER_INPROGRESS, false);
					pg = activity.createProgressDialog(StringResources.getString(R.string.IDS_PLEASE_WAIT), StringResources.getString(R.string.IDS_ONLINEGAME_REGISTER) + "...");
					activity.setActiveDialog(pg); pg.show();
					activity.sendOnlineRequest(JsonBuilder.createRegisterRequest(email, pwd, name, selectedIcon != null ? selectedIcon.getId() : 0, activity.getSettings().getRegionCode()));
				} else {
					// Name and icon are stored locally before the update request is sent.
					activity.setOnlineName(name);
					activity.setOnlineIcon(selectedIcon == null ? 0 : selectedIcon.getId());
					activity.setGameState(GameMessage.ONLINEGAME_UPDATEPROFILE_INPROGRESS, false);
					pg = activity.createProgressDialog(StringResources.getString(R.string.IDS_PLEASE_WAIT), StringResources.getString(R.string.IDS_ONLINEGAME_UPDATE) + "...");
					activity.setActiveDialog(pg); pg.show();
					// Email and name are sent as empty strings when they equal the profile's
					// values, so only changed fields are non-empty.
					activity.sendOnlineRequest(JsonBuilder.createUpdateProfileRequest((profile.email.compareTo(email) == 0 ? "" : email), pwd, (profile.name.compareTo(name) == 0 ? "" : name), selectedIcon != null ? selectedIcon.getId() : 0));
				}
			} else {
				activity.showToast(StringResources.getString(R.string.IDS_ONLINEGAME_WRONG_EMAIL), Toast.LENGTH_SHORT);
			}
		}});
		btn = findViewById(R.id.button_dialog_online_register_cancel);
		btn.setText(StringResources.getString(R.string.IDS_CANCEL));
		// Clears the active dialog in MainActivity as well as dismissing this one.
		btn.setOnClickListener(new View.OnClickListener() {public void onClick(View view) { dismiss(); activity.setActiveDialog(null); }});
		
		show();
	}
	
	public void setProfile(OnlineUser prf) {
		profile = prf;
	}
}
