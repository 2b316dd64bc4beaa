/*
 * Keeps an ordered list of text messages, each flagged highlighted or plain; callers add with
 * addHighlighted or addPlain and read back by index through getSize and getItem.
 */
package talnelio.puski.eszkerek;

import java.util.ArrayList;

public class MessageList {
	ArrayList<Message> items = null;
	
	// ------------------------------------------------------------------
	public MessageList() {
		// The capacity of 5 only presizes the list, which grows past it as needed.
		items = new ArrayList<Message>(5);
	}
	
	// ------------------------------------------------------------------
	public int getSize() {
		return items.size();
	}
	
	// ------------------------------------------------------------------
	public Message getItem(int i) {
		// Throws IndexOutOfBoundsException when i is outside 0 to getSize()-1.
		return items.get(i);
	}
	
	// ------------------------------------------------------------------
	public class Message {
		public boolean highlight = true;
		public String text = "";
		
		// --------------------------------------------------------------
		public Message(boolean highlight, String text) {
			this.highlight = highlight;
			this.text = text;
		}
	}

	// ------------------------------------------------------------------
	public void addHighlighted(String text) {
		items.add(new Message(true,text));
	}

	// ------------------------------------------------------------------
	public void addPlain(String text) {
		items.add(new Message(false,text));
	}
}
