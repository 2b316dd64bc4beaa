/*
 * Repeats a reminder message with a short vibration while the game waits on the player. schedule
 * cancels any pending run and posts the runnable on the UI thread only when the game state is one
 * of the listed menu or turn states, speech is enabled and the activity is not paused. Each run
 * shows the message and reschedules itself 3000 ms beyond the interval, so reminders repeat until
 * cancel, a pause or a state change ends the chain.
 */
package talnelio.puski.eszkerek;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

public class Reminder
{
	/**
	 * Default delay in milliseconds; it is static, so all instances share it.
	 */
	static int interval = 22000; 
	
	MainActivity activity = null;
	ReminderRunnable task = null;

	/**
	 * Bound to the looper of the thread that creates the Reminder; the posts and removals below
	 * run on the UI thread.
	 */
	Handler handler = new Handler();
	
	
	/////////////////////////////////////////////////////////////////////////////////////

	public class ReminderRunnable implements Runnable
	{
		MainActivity activity = null;
		Reminder reminder = null;

		ReminderRunnable(MainActivity act, Reminder r)
		{
			activity = act;
			reminder = r; 
		}

		@Override
		public void run()
		{
			try
			{
				// A paused activity ends the chain: nothing is shown and no next run is posted.
				if (activity.isPaused())
					return;
				
				activity.showMessage(StringResources.getString(StringResources.reminderMessageId), 1, true);
				
				// Rescheduling goes through schedule, so the state and speech checks apply again;
				// with an interval of 22000 the next reminder comes 25000 ms later.
				reminder.schedule(3000 + Reminder.interval);
				
				// vibrate:
				Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
				if (v != null)
					v.vibrate(100);
			}
			catch (Exception e)
			{
				Log.e("ReminderRunnable", "!!!!!!!!!! run: "+e.toString());
			}
		}
	};

	/////////////////////////////////////////////////////////////////////////////////////

	public Reminder(MainActivity act)
	{
		activity = act;
		// A single runnable is reused, so removeCallbacks in cancel finds whatever schedule
		// posted.
		task = new ReminderRunnable(act, this);
	}

	/////////////////////////////////////////////////////////////////////////////////////

	public void cancel()
	{
		try
		{
			// Runs on the UI thread like the post in schedule, so this removal always happens
			// before schedule's new post.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					handler.removeCallbacks(task);
				}
			});
		}
		catch (Exception e)
		{
			Log.e("Reminder", "!!!!!!!!!! Cancel: "+e.toString());
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////

	public void schedule(final int delayMillis)
	{
		try
		{
			// Cancelling first keeps at most one reminder pending.
			cancel();
			
			// only schedule it, if appropriate:
			if ((activity.gameState == GameMessage.NO_GAME || activity.gameState == GameMessage.HUMAN_TURN_MENU || activity.gameState == GameMessage.HUMAN_TURN_CONSONANT || activity.gameState == GameMessage.ONLINEGAME_GAME_TURN_CONSONANT || activity.gameState == GameMessage.ONLINEGAME_GAME_TURN_MENU || activity.gameState == GameMessage.HUMAN_TURN_VOWEL) && activity.getSettings().isSpeech())
			{
				if (!activity.isPaused())
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							handler.postDelayed(task, delayMillis);
						}
					});
				}	
			}
		}
		catch (Exception e)
		{
			Log.e("Reminder", "!!!!!!!!!! Set: "+e.toString());
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////

	public void scheduleDefault()
	{
		schedule(interval);
	}
}
