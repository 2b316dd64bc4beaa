/*
 * Fills and shows a cancelable dialog with the chat history between two users. showHistory sets
 * the layout and puts each user's name and icon in the header. It then inflates one row per
 * message into the list container, shows the dialog and scrolls to the bottom.
 */
package talnelio.puski.eszkerek;

import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ChatHistoryDialog extends Dialog {
    MainActivity activity = null;

    public ChatHistoryDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Call this only once per dialog instance. requestWindowFeature has to run before
     * setContentView, and Android throws if a window feature is requested after content has been
     * set.
     */
    public void showHistory(MessageList messages, OnlineUser localUser, OnlineUser remoteUser) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_online_chat_history);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        {
            TextView n = findViewById(R.id.textview_dialog_online_chat_history_name1);
            n.setText(localUser.name);
            ImageView i = findViewById(R.id.imageview_dialog_online_chat_history_name_icon1);
            i.setImageDrawable(localUser.loadIcon(activity));
       }
        {
            TextView n = findViewById(R.id.textview_dialog_online_chat_history_name2);
            n.setText(remoteUser.name);
            ImageView i = findViewById(R.id.imageview_dialog_online_chat_history_name_icon2);
            i.setImageDrawable(remoteUser.loadIcon(activity));
        }

        ((LinearLayout) this.findViewById(R.id.collection_dialog_online_chat_history)).removeAllViews();

        // A highlighted message goes into text1 and hides text2. Any other message goes into text2
        // and hides text1, so each row shows exactly one text view.
        for (int i = 0; i < messages.getSize(); i++) {
            MessageList.Message message = messages.getItem(i);
            View rowView = LayoutInflater.from(activity).inflate(R.layout.dialog_online_chat_history_row, null);

            TextView t1 = rowView.findViewById(R.id.dialog_online_chat_history_row_text1);
            t1.setText((message.highlight) ? message.text : "");

            TextView t2 = rowView.findViewById(R.id.dialog_online_chat_history_row_text2);
            t2.setText((message.highlight) ? "" : message.text);

            rowView.findViewById((message.highlight) ? R.id.dialog_online_chat_history_row_text2 : R.id.dialog_online_chat_history_row_text1).setVisibility(View.GONE);

            ((LinearLayout) this.findViewById(R.id.collection_dialog_online_chat_history)).addView(rowView);
        }

        show();
        // The scroll is posted rather than run directly so it happens after the new rows have been
        // laid out. Scrolling right away would stop at the old content height.
        new Handler().post(new Runnable() {
            public void run() {
                ((ScrollView) findViewById(R.id.scrollview_dialog_online_chat_history)).fullScroll(View.FOCUS_DOWN);
            }
        });
    }

}
