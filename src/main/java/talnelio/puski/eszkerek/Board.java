/*
 * Keeps a grid of letter buttons for a phrase puzzle, and every visual change to a cell goes
 * through applyCell, which sets the cell's state, text, text color and a background drawable for
 * the theme. showPuzzle fades the grid out, wraps the phrase into rows and lays its characters out
 * centered, with joining characters shown as known and letters hidden. findLetter and
 * startWinAnimation run worker threads that sleep between steps and post small Runnable tasks to
 * the shared Handler, so button changes run on the thread that created the Board. reset interrupts
 * those threads and drops their pending tasks. In tip mode, hidden cells become tips, and a
 * current-tip cursor moves forward as text is entered or cells are clicked.
 */
package talnelio.puski.eszkerek;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Board implements View.OnClickListener{
	
	/**
	 * NONE is an empty cell, UNKNOWN a hidden letter and KNOWN a revealed one; TIP and TIPCURRENT
	 * are hidden cells in tip mode, TIPCURRENT being the single cell that receives the next
	 * entered text.
	 */
	private enum CellState
	{
		NONE,
		UNKNOWN,
		KNOWN,
		TIP,
		TIPCURRENT
	};

	/**
	 * Binds one button to its state; letter holds the puzzle character, while displayText holds
	 * what the two tip states show in its place.
	 */
	class Cell{
		public Button button;
		public CellState state;
		public String letter;
		public String displayText;
		
		public Cell( Button b )
		{
		  button = b;
		  // The tag lets onClick map a clicked view back to its Cell.
		  button.setTag(this);
		  displayText  = " ";
		  applyCell( this, CellState.NONE, "" );
		}
	}
	
	private MainActivity activity = null;
	private int columns;
	/**
	 * Rows are keyed 0 to rows-1, so loops walk them with get(i) for each i below size().
	 */
	private HashMap<Integer, ArrayList<Cell>> buttons = null;		// integer: row number
	int  theme = 0;
	/**
	 * Cleared whenever the theme changes, so the next applyCell reloads that theme's text colors.
	 */
	boolean colorsLoaded = false;
	int  knownTextColor = Color.BLACK;			// 0xff000000, btw
	int  tipTextColor = Color.WHITE;			// 0xffffffff
	int  tipCurrentTextColor = Color.BLACK;		// 0xff000000
	
	/**
	 * Set once any button has a nonzero height, after which autoResizeButtonText returns at once.
	 */
	boolean autoResizedButtonText = false;
	
	// Animations
	private final ScaleAnimation pulseAnimation	= new ScaleAnimation( 1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
	/**
	 * Hide and show squeeze a button horizontally to zero width and back around its center;
	 * RevealLetterTask pairs them so the tile looks like it flips.
	 */
	private final ScaleAnimation hideAnimation	= new ScaleAnimation( 1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
	private final ScaleAnimation showAnimation	= new ScaleAnimation( 0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
	private final AlphaAnimation fadeIn			= new AlphaAnimation( 0.0f, 1.0f );
	private final AlphaAnimation fadeInSlow		= new AlphaAnimation( 0.0f, 1.0f );
	private final AlphaAnimation fadeOut		= new AlphaAnimation( 1.0f, 0.0f );
	
	// GUI Thread Sync Object
	private final Handler handler = new Handler();
	
	// Background Thread for FindLetter Operation
	private Thread letterThread = null;

	/**
	 * The one cell in TIPCURRENT state, or null when tip mode is off or a win animation has
	 * started.
	 */
	Cell currentTip = null;		// the current tip
	
	/**
	 * The text is blanked and made transparent first, so only KNOWN and the two tip states show
	 * any text. UNKNOWN and KNOWN store newLetter, while the tip states keep the stored letter and
	 * show displayText, so callers pass a placeholder letter for them. The background name is the
	 * base name plus an underscore plus the theme number: theme 2 with KNOWN gives
	 * word_button_known_2.
	 */
	private void applyCell( Cell c, CellState newState, String newLetter )
	{
		if( ! colorsLoaded ) {
			loadColors();
		}
		c.button.setText(" ");
		c.button.setTextColor(Color.TRANSPARENT);

		String baseDrawableName = "word_button_unknown";
		   if( newState == CellState.UNKNOWN  ) {
		    baseDrawableName = "word_button_unknown"; 
		    c.letter = newLetter; 
		    }
		   else if( newState == CellState.KNOWN ) {
			   baseDrawableName = "word_button_known";
			   c.button.setTextColor(knownTextColor);
			   c.letter = newLetter; 
			   c.button.setText(newLetter);
		   }
		   else if( newState == CellState.TIP ) {
			   c.button.setTextColor(tipTextColor);
			   c.button.setText(c.displayText);
			   baseDrawableName = "word_button_unknown";
		   }
		   else if( newState == CellState.TIPCURRENT ) {
			   baseDrawableName = "word_button_currenttip";
			   c.button.setTextColor(tipCurrentTextColor);
			   c.button.setText(c.displayText);
		   }
		   else
		    baseDrawableName = "word_button_none"; 
		   
		   String drawableName = baseDrawableName + "_" + Integer.toString(theme);
		   // A name with no matching drawable in RegionCatalog fails here.
		   c.button.setBackgroundResource(RegionCatalog.drawableId(drawableName));
		   // Setting a background resource can replace the padding with the drawable's own, so the
		   // 1-pixel padding is applied again afterwards.
		   c.button.setPadding(1,1,1,1);

		   c.state = newState;
	}
	
	// Word wrap inputString, so the wrapped text can be displayed on game board
	// (Used in function ShowPuzzle)
	private ArrayList<String> wrapWords(String inputString)
	{
	    /*** Phase I: Create 'words' array - a 'word' is a string terminated by space, or end of string ***/
	    ArrayList<String> words = new ArrayList<String>(13);
	    // Because returnDelims is true, each space, hyphen, ampersand or apostrophe comes back as
	    // a token of its own.
	    StringTokenizer st = new StringTokenizer(inputString, " -&'", true);
	    String currentWord = "";
	    while (st.hasMoreTokens()) 
	    {
		    String word = st.nextToken();
		    // Hyphen, apostrophe and ampersand end a word but stay attached to it, so a line may
		    // break right after them; a space ends a word and is dropped.
		    if( word.equals("-") || word.equals("'") || word.equals("&")) {
		    	currentWord += word;
		    	words.add(currentWord); currentWord = "";
		    }
		    else if( word.equals(" ")) {
		    	words.add(currentWord); currentWord = "";
		    }
		    else
		    	currentWord += word;
		}
	    if( currentWord.length() > 0 ) 	// rest
	    	words.add(currentWord);
	    
	    /***  Phase II: Break new wordarray into lines matching original word boundaries */
	    ArrayList<String> lines = new ArrayList<String>(4);
	    String actualLine = "";
	    for( String word: words ) {
	    	// Example with 12 columns: "ROCK-N-ROLL STAR" gives the words ROCK-, N-, ROLL and
	    	// STAR. These join with no spaces into ROCK-N-ROLL (11 characters), and adding STAR
	    	// would need 11+1+4=16 > 12, so STAR starts a second line. A first word longer than
	    	// columns adds an empty line before it.
	    	if( ((actualLine.length() + getSeparator(actualLine).length() + word.length()) > columns) ){ 
	    		lines.add(actualLine);
	    		actualLine = "";
	    	}
	    	actualLine += getSeparator(actualLine) + word;
	    }
	    if( actualLine.length() > 0 ) 	// rest
	    	lines.add(actualLine);
	    
	    for( String line: lines ) 
	    	Log.i("Board", "   ~" + line + "~");
		return lines;
	}
	
	/**
	 * No space is needed at the start of a line or after a word that ends in a joining character.
	 */
	private String getSeparator(String s)
	{
		if( s.length() == 0 || s.endsWith("-") || s.endsWith("&") || s.endsWith("'") )
			return "";
		else
			return " ";
	}
	
	private void loadColors() {		// Load text colors of the current theme
		
		// On failure colorsLoaded stays false, so each applyCell retries and the default colors
		// remain.
		try {
			// Colors are named per theme, such as board_button_text_color_known_1 for theme 1; if
			// a later lookup throws, the colors already read stay assigned.
			knownTextColor = ResourceUtils.getColorByName( "board_button_text_color_known_" + String.valueOf(theme), activity );
			tipTextColor = ResourceUtils.getColorByName( "board_button_text_color_tip_" + String.valueOf(theme), activity );
			tipCurrentTextColor = ResourceUtils.getColorByName( "board_button_text_color_tipcurrent_" + String.valueOf(theme), activity );
			colorsLoaded = true;
		}
		catch( Resources.NotFoundException e) {
			Log.i("Board", "!!!!!!!!!!! Cannot load colors: " + e.toString());
		}
		
	}
	
	// Constructor
	public Board( MainActivity activity, int rows, int columns, int themeId )
	{
		// activity and theme must be set before any Cell is built, because each Cell constructor
		// calls applyCell, which loads the theme colors through activity.
		this.activity = activity;
		this.columns = columns;
		theme = themeId;
		colorsLoaded = false;
		
		// Create buttons
		buttons = new HashMap<Integer, ArrayList<Cell>>();
		for ( int i = 0; i < rows; i++ )
		{
		    ArrayList<Cell> r = new ArrayList<Cell>(columns);
		    for ( int j = 0; j < columns; j++ )
		    {
		        Button button = new Button(activity);
		        button.setTypeface( Typeface.MONOSPACE, Typeface.BOLD );		// Monospace font: all letters have the same width, vertically aligned
		        button.setOnClickListener(this);
		        // Weight 1 with MATCH_PARENT gives each button an equal share of the row it is
		        // added to.
		        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1 );
		        lp.setMargins( 0, 0, 0, 0 );
		        button.setLayoutParams(lp);
		        button.setPadding(1,1,1,1);
		        Cell c = new Cell(button);
		        r.add(c);
		    }
		    buttons.put(i,r);
		}
    	
		// Init. animations
		pulseAnimation.setDuration(50);
		// One repeat in reverse mode makes the pulse grow to 1.5 times its size and shrink back,
		// 50 ms each way.
		pulseAnimation.setRepeatCount(1);
		pulseAnimation.setRepeatMode(Animation.REVERSE);
		
		hideAnimation.setDuration(250);
		showAnimation.setDuration(250);
		fadeOut.setDuration(500);
		fadeInSlow.setDuration(1000);
		fadeIn.setDuration(250);
	}
	
	public void setTheme( int theme )
	{
		// Each cell is redrawn in its current state with its stored letter, so the board's content
		// stays the same and only the look changes.
		if( theme != this.theme ) {
			this.theme = theme;
			colorsLoaded = false;
			for (int i = 0; i < buttons.size(); i++) 
			{
				for( Cell c: buttons.get(i) )
					applyCell( c, c.state, c.letter);
			}
		}
	}
	

	/**
	 * row must be between 0 and rows-1.
	 */
	public void addRowTo(int row, LinearLayout ll) {
		for( Cell cell: buttons.get(row) )
		 ll.addView(cell.button);
	}
	
	public void showPuzzle( final String category, final String puzzle )		// Displays whole puzzle
	{
		// fade out
		for (int i = 0; i < buttons.size(); i++) 
		{
			for( Cell c: buttons.get(i) )
				c.button.startAnimation(fadeOut);
		}
		
		// The 500 ms delay matches the fadeOut duration, so the grid is rebuilt once it has faded;
		// the new content then fades in over one second.
		handler.postDelayed( new Runnable () {

			public void run() {
				// change category text
				((TextView) activity.findViewById(R.id.textViewCategory)).setText(category);
				// display puzzle
				for (int i = 0; i < buttons.size(); i++) 
				{
					for( Cell c: buttons.get(i) ) {
						// Every cell is emptied first, so cells not covered by the new phrase stay
						// NONE.
						applyCell(  c, CellState.NONE, "" );
						c.displayText  = " ";
					}
				}
				ArrayList<String> wrappedPuzzle = wrapWords(puzzle.toUpperCase());
				
				int i=0;
				// Vertically center wrappedPuzzle: short puzzles start at row 1
				if( wrappedPuzzle.size() > 2 )	i = 0;
				else 							i = 1;
				
				for( String line: wrappedPuzzle )
				{
					// Centers the line: with 12 columns, "STAR" starts at (12-4)/2 = 4 and fills
					// cells 4 to 7.
					int j=(columns - line.length())/2;
					ArrayList<Cell> row = buttons.get(i);
					for( int p=0 ; p<line.length(); p++ ) {
						// A space only skips a cell, which stays NONE from the clearing above.
						if( line.substring(p,p+1).equals(" ")) j++;
						else {
							// Joining characters are shown as KNOWN at once; every other character
							// becomes a hidden UNKNOWN cell.
							if( line.substring(p,p+1).equals("-") || line.substring(p,p+1).equals("'") || line.substring(p,p+1).equals("&"))
								applyCell( row.get(j++), CellState.KNOWN, line.substring(p,p+1) );
							else
							   applyCell( row.get(j++), CellState.UNKNOWN, line.substring(p,p+1) );
						}
					}
					i++;
				}
						
				// fade in
				for (int r = 0; r < buttons.size(); r++) 
				{
					for( Cell c: buttons.get(r) ) 
					{
						c.button.startAnimation(fadeInSlow);
					}
				}
			}
			
		}, 500 );
	}

	/**
	 * Demotes the previous current tip to TIP and promotes c; passing null only demotes it.
	 */
	void markCurrentTip(Cell c) {
		if( currentTip != null )
			applyCell( currentTip, CellState.TIP, "z" );
		currentTip = c;
	 	if( currentTip != null )
	  		  applyCell( currentTip, CellState.TIPCURRENT, "z" ); 	// letter argument is ignored in case of TipCurrent
	}
	
	
	public void findLetter(String letter) {
		
		/*** Check if the letter starts one of the merged letters ***/
		Log.i("Board.FindLetter", "letter = " + letter.toUpperCase() );
		// The typed letter is replaced by the first non-empty entry of
		// StringResources.mergedLetters that starts with it (case-sensitive), so one key can stand
		// for a multi-character letter.
		for( String mLetter: StringResources.mergedLetters ) {
			if( mLetter.length() > 0 && mLetter.startsWith(letter) ) {
				Log.i("Board.FindLetter", "mergedLetters = " + mLetter.toUpperCase() );
				letter = mLetter;
				break;
			}
		}
		final String typedLetter = letter;

		letterThread = new Thread()
		{
			
			public void run()
			{
			      try {
			    	 ArrayList<Cell> cellsToChange = new ArrayList<Cell>();
			    	 int count = 0;
			          // The first 500 ms pause happens before any cell is checked.
			          Thread.sleep(500);
			          /*** Phase I: Find the unknown cells whose letter is contained in the typed letter ***/
			          // For all button on the board
			          for (int i = 0; i < buttons.size() && ! isInterrupted(); i++)
				        {
				            for( Cell c: buttons.get(i)) {
				              if( isInterrupted() ) return;
				              // Matching ignores case and tests whether the typed text contains
				              // the cell's letter, so a typed "SZ" collects hidden cells holding S
				              // or Z.
				              if ( c.state == CellState.UNKNOWN && typedLetter.toUpperCase().contains(c.letter.toUpperCase()) ) 
				              {
				            	  cellsToChange.add(c); count++;
				              }
				            }
				        }
			          /*** Phase II: Pop results one-by-one, then send them to handler ***/
			          for( Cell c: cellsToChange )
			          {
			        	  if( isInterrupted() )  break;
			        	  // Reveals run one per second on the handler thread.
			        	  handler.post(new RevealLetterTask(c));
			        	  Thread.sleep(1000);
			          }
			          if( ! isInterrupted() )  
			          {
			        	  // Reports only the first typed character, together with the number of
			        	  // cells matched.
			        	  handler.postDelayed(new ShowCategoryTask( typedLetter.length() > 1? typedLetter.substring(0,1) : typedLetter, cellsToChange, count), 300 );
			          }
			      } catch( InterruptedException e ) {
			         // Sleep throws when the thread is interrupted, so the thread ends here
			         // without posting ShowCategoryTask.
			         Log.w("Wheel", "Rotate Thread: InterruptedException!");
			         // do nothing, just finish
			      }
			   }
			
		};
		letterThread.start();
	}
	
	/**
	 * Stores txt as the current tip's text and fades it in, then scans in row-major order from the
	 * next cell and makes the first tip found current. Returns false when no later tip exists, in
	 * which case the filled cell stays TIPCURRENT. Also returns false when no tip is current.
	 */
	public boolean setCurrentSolutionTip(String txt) {
		if( currentTip != null ) {
			currentTip.displayText  = txt;
			applyCell(currentTip,  CellState.TIPCURRENT, "z");
			currentTip.button.clearAnimation();
			currentTip.button.startAnimation( fadeIn );
			// find the next tip after the current one, select it
			boolean nextChosen = false;		// found next tip?
			boolean belowCurrentTip = false;
			for (int i = 0; i < buttons.size(); i++)
			{
				for( Cell c: buttons.get(i) )
				{
					if( belowCurrentTip ) {
						if( c.state == CellState.TIP || c.state == CellState.TIPCURRENT ) {
							markCurrentTip(c);
							nextChosen = true;
							break;		// from the inner loop
						}
					}
					else
						if( c.button == currentTip.button )
							belowCurrentTip = true;
				}
				if( nextChosen ) 
					break;
			}
			return nextChosen;
		}
		Log.w("Board", "!!! SetCurrentSolutionTip: _currentSelectedButton is NULL");
		return false;
	}
	
	/**
	 * Sets each measured button's text size to half its height in pixels, so 80 px gives 40 px.
	 * Buttons not yet laid out report 0 and are skipped, so calls made before layout only log.
	 */
	public void autoResizeButtonText() {
	  	if( autoResizedButtonText ) return;
	  	Log.i("Board", "AutoResizeButtonText");
	  	for( int i=0 ; i<buttons.size(); i++ )
	  		for( Cell cell : buttons.get(i) ) 
	  		{
	  			int height = cell.button.getHeight();
	  			height = height/2;
	  			if( height > 0 )
	  			{
	  				autoResizedButtonText = true;
	  				Log.i("Board", "AutoResizeButtonText done");
	  				cell.button.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
	  			}
	  			else
	  				Log.i("Board", "!!!!!!!!!!!! text_height = 0");
	  		}
	  	}
	  	  
	 /**
	  * Tip cells return to UNKNOWN with their stored letters; their displayText is kept but no
	  * longer shown.
	  */
	 public void clearTips()		// remove all tips from puzzle board
	 {
		 	for (int i = 0; i < buttons.size(); i++)
		 	{
		 		for( Cell c: buttons.get(i) )
		 			if( c.state == CellState.TIP || c.state == CellState.TIPCURRENT )
		 				applyCell( c, CellState.UNKNOWN, c.letter );
		 	}
		 	currentTip = null;
	 }

	 /**
	  * Builds one line from the board: known cells give their letter, hidden cells an underscore
	  * and tips their displayText. Runs of empty cells and row ends become one space, except after
	  * a joining character. Example row: NONE, C known, A hidden, tip showing T, NONE gives "C_T".
	  */
	 public String getCurrentVisiblePuzzle() {
		  	String s="";
		  	boolean lastWasSpace = false;
		  	for( int i=0 ; i<buttons.size(); i++ ) {
		  		for( Cell c : buttons.get(i) ) 
		  		{
			  		  if( c.state!=CellState.KNOWN )
			  		  {
			  			  if( c.state == CellState.TIP || c.state == CellState.TIPCURRENT )
			  				  s += c.displayText;
			  			  else if( c.state == CellState.NONE ) {
			  				  if( s.length()>0 && s.substring(s.length()-1,s.length()).compareTo(" ")!=0 &&
			  						  			  s.substring(s.length()-1,s.length()).compareTo("-")!=0 &&
			  						  			  s.substring(s.length()-1,s.length()).compareTo("&")!=0 &&
			  						  			  s.substring(s.length()-1,s.length()).compareTo("'")!=0 &&
			  						  		      (! lastWasSpace )
			  					  ) {
			  					  s += " ";
			  					  // Keeps further empty cells in the same gap from adding more
			  					  // spaces.
			  					  lastWasSpace = true;
			  				  }
			  				  continue;
			  			  }
			  			  else if( c.state == CellState.UNKNOWN )
			  				  s += "_";
			  		  }  
			  		  else {
			  			  s += c.letter;
			  			  if( c.letter.compareTo("-")==0 && c.letter.compareTo("&")==0 && c.letter.compareTo("'")==0 ) {
			  				  lastWasSpace = true;
			  				  continue;
			  			  }
			  		  }
			  		  lastWasSpace = false;
		  		}
		  		// A row end counts as a word break, unless the text already ends in a space or a
		  		// joining character.
		  		if( s.length()>0 && s.substring(s.length()-1,s.length()).compareTo(" ")!=0 &&
	  			  s.substring(s.length()-1,s.length()).compareTo("-")!=0 &&
	  			  s.substring(s.length()-1,s.length()).compareTo("&")!=0 &&
	  			  s.substring(s.length()-1,s.length()).compareTo("'")!=0 )
	  				  s += " ";
		  	}
		  	s = s.trim();
		  	// Collapses any leftover double spaces, such as one from a gap followed by a row end.
		  	while( s.indexOf("  ") != -1 )
		  		s = s.replace("  ", " ");
		  	Log.i("Board", "GetCurrentVisiblePuzzle returns: ~" + s + "~");
		  	return s;
	}
	
	/**
	 * Tip cells count as not known, even when text has been entered for them.
	 */
	public int getNotKnownLetterCount()		// returns count of not yet guessed letters
	{
		int count = 0;
	  	for( int i=0 ; i<buttons.size(); i++ )
	  		for( Cell c : buttons.get(i) ) 
	  			if( c.state==CellState.UNKNOWN || c.state==CellState.TIP || c.state == CellState.TIPCURRENT )
	  				count++;
	  	Log.i("Board", "GetNotKnownLetterCount returns: " + count);
	  	return count;
	}
	
	/**
	 * Counts only the worker threads; tasks they have already posted to the handler are not
	 * checked.
	 */
	public boolean isBusy()
	{
		return (winThread != null && winThread.isAlive() ) ||
			   (letterThread != null && letterThread.isAlive() );
	}
	
	/* Reset all game-specific information of the board */
	public void reset()
	{
		// interrupt threads, if they're running  
		if( winThread != null && winThread.isAlive() )
		{
	    	// join(200) waits at most 200 ms for each thread to end.
	    	winThread.interrupt();
	    	try {
	    		winThread.join(200);
	    	} catch (InterruptedException e) {
	    		e.printStackTrace();
	    	}
		}
		
		if( letterThread != null && letterThread.isAlive() )
		{
	    	letterThread.interrupt();
	    	try {
	    		letterThread.join(200);
	    	} catch (InterruptedException e) {
	    		e.printStackTrace();
	    	}
		}
		// drop the reveal, category and win tasks they have already posted
		handler.removeCallbacksAndMessages(null);
		
		// delete puzzle from board
		for( int i=0 ; i<buttons.size(); i++ )
		  for( Cell c : buttons.get(i) ) {
			  c.displayText  = " ";
			  applyCell( c, CellState.NONE, "" );
		  }
	}
	
	/**
	 * Clears displayText on every cell and turns each UNKNOWN cell into a tip; the first one in
	 * row-major order becomes the current tip.
	 */
	public void markTips()
	{
		boolean first = true;
		for( int i=0 ; i<buttons.size(); i++ )
	  		for( Cell c : buttons.get(i) ) 
	  		{
	  			c.displayText = " ";
				if( c.state == CellState.UNKNOWN ) {
	  		  		if( first ) {
	  		  			first = false;
	  		  			markCurrentTip(c);
	  		  		} else
	  		  			applyCell( c, CellState.TIP, "z" );
				}
			}
	}

	public void onClick(View v) {
	 	GameMessage msg = activity.gameState;
		// Clicks only matter in the two solution-tip game states; any other click is ignored.
		if( msg == GameMessage.HUMAN_TURN_SOLUTION_TIP || msg == GameMessage.ONLINEGAME_GAME_TURN_SOLUTION_TIP )
		{
			Cell c = (Cell) v.getTag();
			if( c != null ) {
				if( c.state == CellState.TIP || c.state == CellState.UNKNOWN )
					markCurrentTip(c);
			}
		}
	}

	
	////////////////////////////////////////////////// Background Threads - for GUI animation
	// Background Thread 1 for Win Operation
	private Thread winThread = null;
	/**
	 * Posted as the win thread's last step, and only if that thread was not interrupted.
	 */
	private final Runnable winCallback = new Runnable() {			// Callback to be called after winning
		public void run() {
			activity.onWinAnimationFinished();
		}
	};
		
	/**
	 * Clears currentTip, then walks the cells in row-major order. Each known cell shows briefly in
	 * the current-tip style with its own letter and returns to known, 100 ms for each step. Hidden
	 * and tip cells are revealed quietly with 300 ms gaps, and empty cells are skipped.
	 */
	public void startWinAnimation() 
	{
		SoundPlayer.playSound(3, 1.0);
		currentTip = null;
		winThread = new Thread()
		{
			public void run()
			{
			      try {
			          Thread.sleep(300);		// Win Animation
			          for (int i = 0; i < buttons.size() && ! isInterrupted(); i++)
				      for( Cell c: buttons.get(i)) {
				          if( isInterrupted() ) return;
				          if( c.state == CellState.KNOWN ) {
					    	   handler.post( new RevealTipTask(c));
					    	   Thread.sleep(100);
					           handler.post( new RevealKnownTask(c));
					           Thread.sleep(100);
				           }
				           else if( c.state != CellState.NONE ) {
				        	   handler.post( new RevealKnownTask(c));	
				               Thread.sleep(300);
				           } 
				     }
				     if( ! isInterrupted() ) 
				      handler.post( winCallback );
				
			      } catch( InterruptedException e ) {
			           Log.w("Wheel", "Win Thread: InterruptedException!");
			           // do nothing, just finish
			      }
			   }
		 };
		 winThread.start();
	}

	 /**
	  * Runs on the handler after the reveals: it sets every matched cell to KNOWN, then passes the
	  * first typed character and the match count to the activity. The count findLetter passes
	  * equals cells.size().
	  */
	 private class ShowCategoryTask implements Runnable		// GUI Task: ShowCategory - end of reveal operation of letter typing
	 {
		private String category = "";
		private int count = 0;
		private ArrayList<Cell> cells = new ArrayList<Cell>();
		
		public ShowCategoryTask( String category, ArrayList<Cell> cells, int count )
		{
			this.category = category;
			this.cells = cells;
			this.count = count;
		}
		 
		public void run() {
			for( Cell c: cells )
				applyCell( c, CellState.KNOWN, c.letter );
			activity.onLetterRevealFinished(category,count);
		 }
	 }
	 
	 /**
	  * Squeezes the button shut over 250 ms and plays a sound; after 250 ms it switches the cell
	  * to KNOWN and expands it again, so the letter appears as the tile reopens.
	  */
	 private class RevealLetterTask implements Runnable		// GUI Task: reveal letter (from cell)
	 {
		private Cell cell = null;
	
		public RevealLetterTask( Cell c )
		{
			cell = c;
		}
		 
		public void run() {
			// Stops any running animation so the hide starts from the full width.
			cell.button.clearAnimation();
			cell.button.startAnimation(hideAnimation);
			SoundPlayer.playSound( 5, 1.0 );
			// show after 250 ms
			handler.postDelayed( new Runnable() {
				public void run() {
					applyCell( cell, CellState.KNOWN, cell.letter );
					cell.button.startAnimation(showAnimation);
				}
			}, 250);
		 }
	 }
	 
	 private class RevealTipTask implements Runnable		// GUI Task: reveal tip (from cell) 
	 {
		private Cell cell = null;
	
		public RevealTipTask( Cell c )
		{
			cell = c;
		}
		 
		/**
		 * displayText is set to the letter first because TIPCURRENT shows displayText, not the
		 * letter argument.
		 */
		public void run() {
			cell.displayText = cell.letter;
			applyCell( cell, CellState.TIPCURRENT, cell.letter );
		 }
	 }
			 
	 private class RevealKnownTask implements Runnable		// GUI Task: reveal letter (from cell) - quiet reveal, no animation
	 {
		private Cell cell = null;
	
		public RevealKnownTask( Cell c )
		{
			cell = c;
		}
		 
		public void run() {
			// Used after RevealTipTask in the win animation, and for cells that skip the tip step.
			applyCell( cell, CellState.KNOWN, cell.letter );
		 }
	 }	
}
