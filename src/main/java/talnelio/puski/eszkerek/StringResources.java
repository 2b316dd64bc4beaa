/*
 * Supplies localized text for the game. Single strings and string arrays are looked up in the
 * locale given by languageCode and countryCode. Many lists of alternative messages are built by
 * loadStrings, which splits ';'-separated string resources. setContext must be called before
 * anything else, since every lookup goes through appContext. loadStrings must run before the lists
 * or getWheelText are used, because they all start null. getRandomString picks one message from a
 * list with a SecureRandom, and getWheelText does the same from the wheel-value maps, one for
 * human players and one for the computer.
 */
package talnelio.puski.eszkerek;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

public class StringResources
{
    /**
     * Set by setContext; every lookup, including the lazily built skin lists, reads resources
     * through it.
     */
    private static Context appContext = null;
    private static final SecureRandom random = new SecureRandom();
    /**
     * These lists stay null until loadStrings fills them, except the two skin lists, which their
     * getters build on first use; each list built by loadStrings holds the ';'-separated
     * alternatives of one string resource.
     */
    private static ArrayList<String> levels = null;
    private static ArrayList<String> skinFonts = null;
    private static  ArrayList<String> skinBackgrounds = null;
    private static  ArrayList<String> dontTouchWheelRotateHuman = null;
    public static  ArrayList<String> cpuNames = null;
    public static  ArrayList<String> multiTipsHuman = null;
    public static  ArrayList<String> noResultHuman = null;
    public static  ArrayList<String> wheelZeroHuman = null;
    public static  ArrayList<String> wheelZeroCpu = null;
    public static  ArrayList<String> wheelZeroDoubleHuman = null;
    public static  ArrayList<String> wheelZeroHalfHuman = null;
    public static  ArrayList<String> wheelZeroDoubleCpu = null;
    public static  ArrayList<String> wheelZeroHalfCpu = null;
    public static  ArrayList<String> wheelDoubleHuman = null;
    public static  ArrayList<String> wheelHalfHuman = null;
    public static  ArrayList<String> wheelDoubleCpu = null;
    public static  ArrayList<String> wheelHalfCpu = null;
    public static  ArrayList<String> noWonder = null;
    public static  ArrayList<String> noScoreForVowel = null;
    public static  ArrayList<String> solutionCancel = null;
    public static  ArrayList<String> quitAsk = null;
    public static  ArrayList<String> solutionFailHuman = null;
    public static  ArrayList<String> solutionSuccessHuman = null;
    public static  ArrayList<String> dontTouchCpuTurn = null;
    public static  ArrayList<String> noResultCpu = null;
    public static  ArrayList<String> solutionSuccessCpu = null;
    public static  ArrayList<String> solutionFailCpu = null;
    public static  ArrayList<String> turnOver = null;
    public static  ArrayList<String> playerReminder = null;
    public static  ArrayList<String> loginWelcome = null;
    public static  ArrayList<String> logoutWelcome = null;
    public static  ArrayList<String> highscoreTitle = null;
    public static  ArrayList<String> opponentTurnDontTouch = null;
    public static ArrayList<String> timeOut = null;
    public static ArrayList<String> mergedLetters = null;
    // the string the Reminder shows while a human is to move
    public static int reminderMessageId = R.string.IDS_PLAYER_REMINDER;

    /**
     * Keyed by the integer wheel value, 10 to 5000, each mapping to the alternative messages for
     * that value; filled by loadStrings.
     */
    static HashMap<Integer, ArrayList<String>> cpuWheelTexts = null;
    static HashMap<Integer, ArrayList<String>> humanWheelTexts = null;

    /**
     * Locale used by getString, getStringArray and loadStrings. loadStrings must run again after
     * this changes, or the lists keep the old text.
     */
    public static String languageCode = "";
    public static String countryCode = "";

    public static String getString(int id)
    {
        return getStringForLocale(languageCode, countryCode, id);
    }

    /**
     * A copy of the app's Configuration gets the requested locale, and a separate Resources object
     * is built from it. The lookup therefore ignores the device locale without changing the app's
     * own configuration. A new Resources object is created on each call.
     */
    public static String getStringForLocale(String language, String country, int id)
    {
        Resources resources = appContext.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = new Locale(language, country);
        Resources localizedResources = new Resources(resources.getAssets(),
                resources.getDisplayMetrics(), config);
        return localizedResources.getString(id);
    }

    /**
     * Picks each entry with equal chance. A null or empty list is logged and yields a fixed
     * placeholder, so callers always get a string back.
     */
    public static String getRandomString(ArrayList<String> list) {
        if ( list != null && list.size() > 0)
            return  list.get(random.nextInt(list.size()));
        else
            Log.e("Strings", "GetRandomString failed");
        return "!!!!????";
    }

    /**
     * The value is truncated to int for the key, so 250.0 finds the 250 list. Values with no key,
     * such as 0.5 (which becomes 0) or 2.0, give a null list and therefore the placeholder.
     * loadStrings must have run, or the map itself is null.
     */
    public static String getWheelText(boolean isHuman, double value)
    {
        ArrayList<String> list = null;
        if ( isHuman )
            list = StringResources.humanWheelTexts.get((int)value);
        else
            list = StringResources.cpuWheelTexts.get((int)value);
        return getRandomString(list);
    }


    /**
     * Built once from the app's own resources and then cached, so unlike getString it does not
     * follow languageCode and keeps its first contents.
     */
    public static ArrayList<String> getSkinFonts()
    {
        if ( skinFonts == null )
            skinFonts = new ArrayList<String>(Arrays.asList(appContext.getResources().getStringArray(R.array.IDSA_SKIN_FONTS)));
        return skinFonts;
    }

    public static void setContext( Context context )
    {
        appContext = context;
    }

    /**
     * Null until loadStrings has run.
     */
    public static ArrayList<String> getLevels()
    {
        return levels;
    }

    public static String[] getStringArray(int id)
    {
        return getStringArrayForLocale(languageCode, countryCode, id);
    }

    /**
     * Same locale override as getStringForLocale, applied to array resources.
     */
    public static String[] getStringArrayForLocale(String language, String country, int id)
    {
        Resources resources = appContext.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = new Locale(language, country);
        Resources localizedResources = new Resources(resources.getAssets(),
                resources.getDisplayMetrics(), config);
        return localizedResources.getStringArray(id);
    }

    /**
     * Cached on first use from the app's own resources, like getSkinFonts.
     */
    public static ArrayList<String> getSkinBackgrounds()
    {
        if ( skinBackgrounds == null )
            skinBackgrounds = new ArrayList<String>(Arrays.asList(appContext.getResources().getStringArray(R.array.IDSA_SKIN_BACKGROUND)));
        return skinBackgrounds;
    }

    // splits a ';'-separated string resource into a list
    private static ArrayList<String> loadStringList( int id )
    {
        ArrayList<String> ret = new ArrayList<String> (13);
        // The text comes through getString in the current locale. StringTokenizer drops empty
        // pieces, so "a;;b" gives [a, b] and an empty resource gives an empty list.
        String sList = getString(id);
        StringTokenizer st = new StringTokenizer(sList, ";");
        while ( st.hasMoreTokens() )
            ret.add(st.nextToken());
        return ret;
    }



    public static ArrayList<String> getDontTouchWheelRotateHuman()
    {
        return dontTouchWheelRotateHuman;
    }

    /**
     * Replaces every message list and both wheel maps with new ones read in the current locale.
     * Each resource goes through loadStringList, so a resource without ';' becomes a one-entry
     * list.
     */
    public static void loadStrings()
    {
        levels = loadStringList(R.string.IDS_LEVELS);
        dontTouchWheelRotateHuman = loadStringList(R.string.IDS_DONT_TOUCH_WHEELROTATE_HUMAN);
        cpuNames = loadStringList(R.string.IDS_CPU_NAMES);
        noResultHuman = loadStringList(R.string.IDS_NO_RESULT_HUMAN);
        multiTipsHuman = loadStringList(R.string.IDS_DONT_MULTI_TIPS_HUMAN);
        wheelZeroHuman = loadStringList(R.string.IDS_WHEEL_ZERO_HUMAN);
        wheelZeroCpu = loadStringList(R.string.IDS_WHEEL_ZERO_CPU);
        wheelZeroDoubleHuman = loadStringList(R.string.IDS_WHEEL_ZERODOUBLE_HUMAN);
        wheelZeroHalfHuman = loadStringList(R.string.IDS_WHEEL_ZEROHALF_HUMAN);
        wheelZeroDoubleCpu = loadStringList(R.string.IDS_WHEEL_ZERODOUBLE_CPU);
        wheelZeroHalfCpu = loadStringList(R.string.IDS_WHEEL_ZEROHALF_CPU);
        wheelDoubleHuman = loadStringList(R.string.IDS_WHEEL_DOUBLE_HUMAN);
        wheelHalfHuman = loadStringList(R.string.IDS_WHEEL_HALF_HUMAN);
        wheelDoubleCpu = loadStringList(R.string.IDS_WHEEL_DOUBLE_CPU);
        wheelHalfCpu = loadStringList(R.string.IDS_WHEEL_HALF_CPU);
        noWonder = loadStringList(R.string.IDS_NO_WONDER);
        noScoreForVowel = loadStringList(R.string.IDS_NO_SCORE_FOR_VOWEL);
        solutionCancel = loadStringList(R.string.IDS_SOLUTION_CANCEL);
        quitAsk = loadStringList(R.string.IDS_QUIT_ASK);
        solutionFailHuman = loadStringList(R.string.IDS_SOLUTION_FAIL_HUMAN);
        solutionSuccessHuman = loadStringList(R.string.IDS_SOLUTION_SUCCESS_HUMAN);
        dontTouchCpuTurn = loadStringList(R.string.IDS_DONT_TOUCH_CPU_TURN);
        noResultCpu = loadStringList(R.string.IDS_NO_RESULT_CPU);
        solutionSuccessCpu = loadStringList(R.string.IDS_SOLUTION_SUCCESS_CPU);
        solutionFailCpu = loadStringList(R.string.IDS_SOLUTION_FAIL_CPU);
        turnOver = loadStringList(R.string.IDS_TURN_OVER);
        playerReminder = loadStringList(R.string.IDS_PLAYER_REMINDER);
        loginWelcome = loadStringList(R.string.IDS_ONLINEGAME_LOGIN_WELCOME);
        logoutWelcome = loadStringList(R.string.IDS_ONLINEGAME_LOGOUT_WELCOME);
        highscoreTitle = loadStringList(R.string.IDS_ONLINEGAME_HIGHSCORE_TITLE);
        opponentTurnDontTouch = loadStringList(R.string.IDS_ONLINEGAME_OPPONENTTURN_DONTTOUCH);
        timeOut = loadStringList(R.string.IDS_ONLINEGAME_TIME_OUT);
        mergedLetters = loadStringList(R.string.IDS_MERGED_LETTERS);

        // Both maps get the same ten keys, from 10 to 5000.
        cpuWheelTexts = new HashMap<Integer, ArrayList<String>>(10);
        cpuWheelTexts.put(5000, loadStringList(R.string.IDS_WHEEL_5000_CPU));
        cpuWheelTexts.put(1000, loadStringList(R.string.IDS_WHEEL_1000_CPU));
        cpuWheelTexts.put(500, loadStringList(R.string.IDS_WHEEL_500_CPU));
        cpuWheelTexts.put(300, loadStringList(R.string.IDS_WHEEL_300_CPU));
        cpuWheelTexts.put(250, loadStringList(R.string.IDS_WHEEL_250_CPU));
        cpuWheelTexts.put(200, loadStringList(R.string.IDS_WHEEL_200_CPU));
        cpuWheelTexts.put(150, loadStringList(R.string.IDS_WHEEL_150_CPU));
        cpuWheelTexts.put(100, loadStringList(R.string.IDS_WHEEL_100_CPU));
        cpuWheelTexts.put(50, loadStringList(R.string.IDS_WHEEL_50_CPU));
        cpuWheelTexts.put(10, loadStringList(R.string.IDS_WHEEL_10_CPU));

        humanWheelTexts = new HashMap<Integer, ArrayList<String>>(10);
        humanWheelTexts.put(5000, loadStringList(R.string.IDS_WHEEL_5000_HUMAN));
        humanWheelTexts.put(1000, loadStringList(R.string.IDS_WHEEL_1000_HUMAN));
        humanWheelTexts.put(500, loadStringList(R.string.IDS_WHEEL_500_HUMAN));
        humanWheelTexts.put(300, loadStringList(R.string.IDS_WHEEL_300_HUMAN));
        humanWheelTexts.put(250, loadStringList(R.string.IDS_WHEEL_250_HUMAN));
        humanWheelTexts.put(200, loadStringList(R.string.IDS_WHEEL_200_HUMAN));
        humanWheelTexts.put(150, loadStringList(R.string.IDS_WHEEL_150_HUMAN));
        humanWheelTexts.put(100, loadStringList(R.string.IDS_WHEEL_100_HUMAN));
        humanWheelTexts.put(50, loadStringList(R.string.IDS_WHEEL_50_HUMAN));
        humanWheelTexts.put(10, loadStringList(R.string.IDS_WHEEL_10_HUMAN));

    }

}
