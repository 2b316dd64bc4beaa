/*
 * Builds the row of menu buttons for the activity's current gameState and turns clicks on them
 * into calls back to the activity. buildMenuButtons empties the layout, adds buttons tagged with
 * small Integers (choice numbers, letter indexes, or the markers 999 and 9999), scrolls the row
 * back to its start and refreshes the button bar. onClick reads gameState again instead of
 * remembering what was built, so a tag is read by the state at click time, and both switches must
 * agree on what each tag means in each state. All buttons share this one listener and one click
 * animation.
 */
package talnelio.puski.eszkerek;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

public class MenuButtons implements OnClickListener {

	/**
	 * Set once by the constructor and used for resources, settings, the layouts and every game
	 * action.
	 */
	private MainActivity	activity	= null;

	// ---------------------------------------------------------------------
	public MenuButtons(MainActivity mainActivity) {
		activity = mainActivity;
		// Field initialisers run before the constructor body, so clickAnimation already exists
		// here even though it is declared further down.
		clickAnimation.setDuration(50);
		// A 50 ms scale-up played once more in reverse, so each click grows the button and shrinks
		// it back in about 100 ms.
		clickAnimation.setRepeatCount(1);
		clickAnimation.setRepeatMode(Animation.REVERSE);
	}

	// ---------------------------------------------------------------------
	private final ScaleAnimation clickAnimation = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);

	//---------------------------------------------------------------------
	// create, format, and return a menu button with the given caption and tag
	private TextView createButton(String caption, Object tag)
	{
		TextView  button = new TextView(activity);
		
		// margins scaled by screen density
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Density turns 5 dp into pixels, and +0.5 rounds before the int cut: density 1.5 gives 8
		// px, density 2.0 gives 10.5, so 10 px.
		float scale = activity.getResources().getDisplayMetrics().density;
		params.leftMargin = (int) (5 * scale+0.5f);
		params.rightMargin = (int) (5 * scale+0.5f);
		button.setLayoutParams(params);
		// The background and the text colour below both follow the skin number.
		button.setBackgroundResource(RegionCatalog.drawableId("button_menu_"+Integer.toString(activity.getSettings().getSkin())));
		
		// Padding is in raw pixels chosen by screen height: 5 px, or 15 px above 480 px, with 10
		// more left and right, so 25 by 15 on a tall screen.
		int padding = 5;
		if(activity.getResources().getDisplayMetrics().heightPixels>480) padding += 10;
		button.setPadding(padding+10, padding, padding+10, padding);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xffefefef);
		// The colour name is the prefix plus the skin number, e.g. skin 2 reads menu_text_color_2.
		button.setTextColor(ResourceUtils.getColorByName("menu_text_color_"+activity.getSettings().getSkin(), activity));
		button.setText(caption);
		// onClick reads this tag back and always casts it to Integer, so every caller passes an
		// int.
		button.setOnClickListener(this);
		button.setTag(tag);
		
		return button;
	}
	
	// ---------------------------------------------------------------------
    public void buildMenuButtons()
    {
		// Emptying first makes each call replace the row instead of appending to it.
		LinearLayout   myLayout = activity.findViewById(R.id.LinearLayoutMainButtons);
		myLayout.removeAllViews();
		HorizontalScrollView scrollView=activity.findViewById(R.id.HorizontalScrollViewMainButtons);
		
		TextView newButton;

		switch( activity.gameState )
		{
		    // A state not listed leaves the row empty.
		    case NO_GAME:
		    	// no game: player mode selection
		    	myLayout.addView(createButton(StringResources.getString(R.string.IDS_1PLAYER), 1));
		    	myLayout.addView(createButton(StringResources.getString(R.string.IDS_2PLAYER), 2));
		    	newButton = createButton(StringResources.getString(R.string.IDS_ONLINEGAME), 3);
		    	myLayout.addView(newButton);
		    	break;

		    // These buttons also appear in CPU, rotate and watch states, where onClick answers
		    // with a message instead of acting; ONLINEGAME_GAME_TURN_ROTATE has no click case, so
		    // there a click only animates and plays the sound.
		    case HUMAN_TURN_MENU:
		    case HUMAN_ROTATE:
		    case CPU_TURN_MENU:
		    case ONLINEGAME_GAME_TURN_MENU:
		    case ONLINEGAME_GAME_TURN_ROTATE:
		    case ONLINEGAME_GAME_WATCH:
		    	// turn menu: consonant, vowel, solution, pass
		    	myLayout.addView(createButton(StringResources.getString(R.string.IDS_CONSONANT), 1));
		    	myLayout.addView(createButton(StringResources.getString(R.string.IDS_VOWEL), 2));
		    	myLayout.addView(createButton(StringResources.getString(R.string.IDS_SOLUTION), 3));
		    	newButton = createButton(StringResources.getString(R.string.IDS_PASS), 4);
		    	myLayout.addView(newButton);
		    	break;

		    case HUMAN_TURN_VOWEL:
		    case HUMAN_TURN_RESULT_VOWEL:
		    case ONLINEGAME_GAME_TURN_VOWEL:
		    case ONLINEGAME_GAME_TURN_VOWEL_RESULT:
		    	// vowel selection with a cancel button
		    	for(int i=0;i<activity.vowels.length();i++)
		    		myLayout.addView(createButton(" "+activity.vowels.substring(i,i+1)+" ", i));
		    	// Tag 9999 marks cancel; it gets the highlighted background and text colour to
		    	// stand apart from the letters.
		    	newButton = createButton(" "+StringResources.getString(R.string.IDS_CANCEL)+" ", 9999);
		    	// buttonOn stays in scope for the later cases of this switch, which assign it
		    	// again before using it.
		    	String buttonOn = "button_menu_hs_on_"+  Integer.toString(activity.getSettings().getSkin());
		    	newButton.setTextColor(ResourceUtils.getColorByName("menu_on_text_color_"+activity.getSettings().getSkin(), activity));
		    	newButton.setBackgroundResource( RegionCatalog.drawableId(buttonOn));		    	
		    	myLayout.addView(newButton);
		    	break;
		    	
		    case HUMAN_TURN_CONSONANT:
		    case HUMAN_TURN_RESULT_CONSONANT:
		    case ONLINEGAME_GAME_TURN_CONSONANT:
		    case ONLINEGAME_GAME_TURN_CONSONANT_RESULT:
		    	// consonant selection
		    	for(int i=0;i<activity.consonants.length();i++)
		    		myLayout.addView(createButton(" "+activity.consonants.substring(i,i+1)+" ", i));
		    	break;
		    	
		    case HUMAN_TURN_SOLUTION_TIP:
		    case ONLINEGAME_GAME_TURN_SOLUTION_TIP:
		    	// solution tip: confirm, letters, cancel
		    	{
		    		int padding;
		    		
		    		// Tag 999 confirms the solution on click.
		    		newButton = createButton(" "+StringResources.getString(R.string.IDS_SOLUTION_OK)+" ", 999);
		        	buttonOn = "button_menu_hs_on_"+  Integer.toString(activity.getSettings().getSkin());
		        	newButton.setTextColor(ResourceUtils.getColorByName("menu_on_text_color_"+activity.getSettings().getSkin(), activity));
		        	newButton.setBackgroundResource( RegionCatalog.drawableId(buttonOn));
		    		// createButton's padding value is not kept, so it is worked out again; a new
		    		// background can replace a view's padding with the drawable's own, so the
		    		// padding is set after it.
		    		padding = 5;
		    		if(activity.getResources().getDisplayMetrics().heightPixels>480) padding += 10;
		    		newButton.setPadding(padding+10, padding, padding+10, padding);
		        	myLayout.addView( newButton );
		        	
		    		// Underscores get no button, but each kept letter keeps its original index as
		    		// tag, so onClick still finds it: "A_B" gives A with tag 0 and B with tag 2.
		    		for(int i=0; i<activity.solutionLetters.length(); i++)
			    		if( !activity.solutionLetters.substring(i,i+1).equals("_") )
			    			myLayout.addView(createButton(" "+activity.solutionLetters.substring(i,i+1)+" ", i));
		    		
		    		newButton = createButton(" "+StringResources.getString(R.string.IDS_CANCEL)+" ", 9999);
		        	newButton.setBackgroundResource( RegionCatalog.drawableId(buttonOn));
		        	newButton.setTextColor(ResourceUtils.getColorByName("menu_on_text_color_"+activity.getSettings().getSkin(), activity));
		        	newButton.setPadding(padding+10, padding, padding+10, padding);
		        	myLayout.addView(newButton);
		    	}
		    	break;
		    	
		    case ONLINEGAME_MAIN:
		    {
		    	// online main menu, not logged in
		    	newButton = createButton(StringResources.getString(R.string.IDS_ONLINEGAME_PUBLICGAME), 0);
		    	myLayout.addView(newButton);
		    	newButton = createButton(StringResources.getString(R.string.IDS_ONLINEGAME_PRIVATEGAME), 1);
		    	myLayout.addView(newButton);
		    	newButton = createButton(StringResources.getString(R.string.IDS_ONLINEGAME_LOGIN), 2);
		    	myLayout.addView(newButton);
		    	break;
		    }
		    
		    case ONLINEGAME_MAIN_LOGGEDIN:
		    {
		    	// online main menu, logged in
		    	newButton = createButton(StringResources.getString(R.string.IDS_ONLINEGAME_PUBLICGAME), 0);
		    	myLayout.addView(newButton);
		    	newButton = createButton(StringResources.getString(R.string.IDS_ONLINEGAME_PRIVATEGAME), 1);
		    	myLayout.addView(newButton);
		    	newButton = createButton(StringResources.getString(R.string.IDS_ONLINEGAME_PROFILE), 2);
		    	myLayout.addView(newButton);
		    	break;
		    }
		}
		
		// ScrollToLeftRunnable posts the real scroll onward, so it runs on a later pass of the
		// message loop rather than inside this rebuild.
		activity.runOnUiThread(new ScrollToLeftRunnable(this, scrollView));
		
		activity.getButtonBar().refresh();
    }
    
    // ---------------------------------------------------------------------
	@Override
	public void onClick(View v) 
	{
		// Animation and sound play on every click, even in states that then ignore it.
		v.startAnimation(clickAnimation);
		SoundPlayer.playSound(0, 1.0);
		
		switch( activity.gameState )
		{
	    	case NO_GAME:
		    	activity.startGame((Integer)v.getTag());
		    	break;

		    case HUMAN_TURN_MENU:
		    case ONLINEGAME_GAME_TURN_MENU:
		    	switch((Integer)v.getTag()) {
		    		case 1:
		    			// The second argument is true only in the online turn menu.
		    			activity.selectConsonant(true,activity.gameState == GameMessage.ONLINEGAME_GAME_TURN_MENU);
		    			break;
		    			
		    		case 2:
		    			activity.selectVowel(true);
		    			break;
		    			
		    		case 3:
		    			activity.selectSolution(true);
		    			break;
		    			
		    		case 4:
		    			activity.selectPass(true);
		    			break;
		    	}
		    	break;

		    case HUMAN_ROTATE:
		    	activity.showMessage(StringResources.getRandomString(StringResources.getDontTouchWheelRotateHuman()), 0, true);
		    	break;
		    	
		    case ONLINEGAME_GAME_TURN_CONSONANT:
		    case HUMAN_TURN_CONSONANT:
		    	{
		    		// The letter is read from the activity's current consonants string at the
		    		// index stored when the button was built.
		    		int index=(Integer)v.getTag();
		    		activity.consonantChosen(activity.consonants.substring(index,index+1), true);
		    	}
		    	break;
		    	
		    case ONLINEGAME_GAME_TURN_VOWEL:
		    case HUMAN_TURN_VOWEL:
		    	{
		    		int index=(Integer)v.getTag();
		    		// 9999 is the cancel button; any other tag is a vowel index.
		    		if(index==9999) activity.cancelVowel();
		    		else {
		    			activity.vowelChosen(activity.vowels.substring(index,index+1), true);
		    		}
		    	}
		    	break;
		    	
		    case HUMAN_TURN_SOLUTION_TIP:
		    case ONLINEGAME_GAME_TURN_SOLUTION_TIP:
		    	{
		    		int index=(Integer)v.getTag();
		    		// 999 confirms, 9999 cancels, and anything else indexes solutionLetters.
		    		if(index==999) activity.solutionConfirmed(true);
		    		else
		    			if(index==9999) activity.cancelSolution();
		    			else {
		    				activity.solutionLetterChosen(activity.solutionLetters.substring(index,index+1), true);
		    			}
		    	}
		    	break;
		    	
		    case ONLINEGAME_MAIN:
		    	{
			    	int index=(Integer)v.getTag();
			    	// 0 means public and 1 private, passed on as true and false; any other tag
			    	// opens the login.
			    	if(index==0 || index==1)
			    		activity.startOnlineGame(index==0);
			    	else {
			    		activity.showLogin();
			    	}
		    	}
		    	break;
		    	
		    case ONLINEGAME_MAIN_LOGGEDIN:
		    	{
			    	int index=(Integer)v.getTag();
			    	if(index==0 || index==1)
			    		activity.startOnlineGame(index==0);
			    	else {
			    		activity.showProfile();
			    	}
		    	}
		    	break;

		    case HUMAN_TURN_RESULT_CONSONANT:
		    case ONLINEGAME_GAME_TURN_CONSONANT_RESULT:
		    case HUMAN_TURN_RESULT_VOWEL:
		    case ONLINEGAME_GAME_TURN_VOWEL_RESULT:
		        // Letter buttons stay visible while a result is shown, but clicks only bring up a
		        // random tip.
		        activity.showMessage(StringResources.getRandomString(StringResources.multiTipsHuman),0,true);
		    	break;

		    case CPU_TURN_MENU:
		    case CPU_TURN_RESULT:
		    case CPU_ROTATE:
		    	// During the computer's turn a click only shows a random message.
		    	activity.showMessage(StringResources.getRandomString(StringResources.dontTouchCpuTurn),0,true);
		    	break;
		    	
		    case ONLINEGAME_GAME_WATCH:
		    	activity.showMessage(StringResources.getRandomString(StringResources.opponentTurnDontTouch),0,true);
		    	break;
		}
	}
}
