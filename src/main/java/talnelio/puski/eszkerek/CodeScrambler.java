/*
 * Builds a code string for each player in PlayerData.extra by appending characters. Each
 * character's range or symbol set is picked from game state: the player count, a slot index, a
 * puzzle level or the last wheel item. assignPrefix starts each code and the append methods extend
 * it, so assignPrefix must run first; otherwise the appends add to whatever extra already holds.
 * Most letters pass through randomCase, so the same state can yield different upper and lower case
 * text. Digits and symbols come out unchanged.
 */
package talnelio.puski.eszkerek;

import java.security.SecureRandom;
import java.util.ArrayList;

public class CodeScrambler {
    private static final SecureRandom random = new SecureRandom();

    /**
     * The bound passed to nextInt is itself random, from 1 to 100, so i lies between 0 and 99. An
     * even i picks upper case. A bound of 1 always gives i = 0, which means upper case.
     */
    private static char randomCase(char ch) {
        String s = ch + "";
        int i = random.nextInt(random.nextInt(100) + 1);
        if (i % 2 == 0) {
            s = s.toUpperCase();
        } else {
            s = s.toLowerCase();
        }

        return s.charAt(0);
    }

    /**
     * Both ends are inclusive. For example, 'a' to 'f' gives six possible letters, because
     * nextInt(max - min + 1) yields 0 to 5.
     */
    private static char randomCharBetween(char min, char max) {
        char ch = (char) (min + random.nextInt((max - min) + 1));
        return randomCase(ch);
    }

    private static char randomCharFrom(String letters) {
        char ch = letters.charAt(random.nextInt(letters.length()));
        return randomCase(ch);
    }

    /**
     * With more than two players the first character comes from g to z; otherwise it comes from a
     * to f. The second character stays lower case and encodes the name length as an offset from
     * 'a'. A 3-letter name adds 'd', length 25 reaches 'z' by the offset, and any longer name is
     * capped at 'z'.
     */
    public static void assignPrefix(ArrayList<PlayerData> players) {
        char min = (players.size() > 2) ? 'g' : 'a';
        char max = (players.size() > 2) ? 'z' : 'f';
        for (PlayerData player : players) {
            // starts a new code for each player
            player.extra = "" + CodeScrambler.randomCharBetween(min, max);
            player.extra = (player.name.length() < 26) ? player.extra + (char) ('a' + player.name.length()) : player.extra + 'z';
        }
    }

    /**
     * The player at index slot gets a letter from a to k and every other player gets a random
     * digit. A slot outside the list therefore gives every player a digit.
     */
    public static void appendSlotLetter(ArrayList<PlayerData> players, int slot) {
        for (int i = 0; i < players.size(); i++) {
            PlayerData player = players.get(i);
            if (i == slot) player.extra = player.extra + CodeScrambler.randomCharBetween('a', 'k');
            else
                player.extra = player.extra + CodeScrambler.randomCharBetween('0', '9');
        }
    }

    /**
     * Each player first gets '<' or '>'. The slot player then gets number times a factor that
     * grows with its size: 50 becomes "100" (×2), 500 becomes "1500" (×3), and from 1000000 upward
     * the factor is 7. Every other player gets "0".
     */
    public static void appendNumberAt(ArrayList<PlayerData> players, int slot, int number) {
        for (int i = 0; i < players.size(); i++) {
            PlayerData player = players.get(i);
            player.extra = player.extra + CodeScrambler.randomCharFrom("<>");
            if (i == slot)
                player.extra = player.extra + Integer.toString((number < 100) ? number * 2 : (number < 1000) ? number * 3 : (number < 10000) ? number * 4 : (number < 100000) ? number * 5 : (number < 1000000) ? number * 6 : number * 7);
            else player.extra = player.extra + "0";
        }
    }

    /**
     * Applies the same size-based scaling to puzzle.level for every player, followed by one of
     * '%', ';' or '.'. For example, level 7 appends "14" and level 200 appends "600".
     */
    public static void appendScaledCount(ArrayList<PlayerData> players, Puzzle puzzle) {
        for (PlayerData player : players) {
            player.extra = player.extra + Integer.toString((puzzle.level < 100) ? puzzle.level * 2 : (puzzle.level < 1000) ? puzzle.level * 3 : (puzzle.level < 10000) ? puzzle.level * 4 : (puzzle.level < 100000) ? puzzle.level * 5 : (puzzle.level < 1000000) ? puzzle.level * 6 : puzzle.level * 7);
            player.extra = player.extra + CodeScrambler.randomCharFrom("%;.");
        }
    }

    /**
     * left selects the symbol set "*()+|-"; otherwise one of "!@#~" is appended.
     */
    public static void appendSymbols(ArrayList<PlayerData> players, boolean left) {
        for (PlayerData player : players) {
            player.extra = player.extra + CodeScrambler.randomCharFrom((!left) ? "!@#~" : "*()+|-");
        }
    }

    public static void appendLetterAndIndex(PlayerData player, String name, int index) {
        // name must be non-empty, or charAt(0) throws. index 0 appends 'a', 1 appends 'b', and so
        // on.
        player.extra = player.extra + CodeScrambler.randomCase(name.charAt(0));
        player.extra = player.extra + CodeScrambler.randomCase((char) (index + 'a'));
    }

    /**
     * With digit false this matches appendLetterAndIndex. With digit true, name and index are
     * ignored and a single random digit is appended, so name may then be empty.
     */
    public static void appendLetterOrDigit(PlayerData player, String name, int index, boolean digit) {
        if (!digit) player.extra = player.extra + CodeScrambler.randomCase(name.charAt(0));
        player.extra = player.extra + (!digit ? CodeScrambler.randomCase((char) (index + 'a')) : CodeScrambler.randomCharBetween('0', '9'));
    }

    /**
     * SETCONST adds a or b. ADDNUMBER picks a letter pair by value bands whose upper limits are
     * inclusive: value 10 gives c or d, 11 gives e or f, and anything above 1000 gives u or v.
     * MULTI is checked separately. A value below 1 adds w or x; otherwise it adds y or z, plus a
     * digit when the player's score is 0.
     */
    public static void appendItemCode(PlayerData player, WheelView.WheelItem lastItem) {
        if (lastItem.type == WheelView.WheelItemType.WHEEL_ITEM_TYPE_SETCONST)
            player.extra = player.extra + CodeScrambler.randomCharBetween('a', 'b');
        else if (lastItem.type == WheelView.WheelItemType.WHEEL_ITEM_TYPE_ADDNUMBER)
            player.extra = (lastItem.value < 11) ? player.extra + CodeScrambler.randomCharBetween('c', 'd') :
                    (lastItem.value < 51) ? player.extra + CodeScrambler.randomCharBetween('e', 'f') :
                            (lastItem.value < 101) ? player.extra + CodeScrambler.randomCharBetween('g', 'h') :
                                    (lastItem.value < 151) ? player.extra + CodeScrambler.randomCharBetween('i', 'j') :
                                            (lastItem.value < 201) ? player.extra + CodeScrambler.randomCharBetween('k', 'l') :
                                                    (lastItem.value < 251) ? player.extra + CodeScrambler.randomCharBetween('m', 'n') :
                                                            (lastItem.value < 301) ? player.extra + CodeScrambler.randomCharBetween('o', 'p') :
                                                                    (lastItem.value < 501) ? player.extra + CodeScrambler.randomCharBetween('q', 'r') :
                                                                            (lastItem.value < 1001) ? player.extra + CodeScrambler.randomCharBetween('s', 't') :
                                                                                    player.extra + CodeScrambler.randomCharBetween('u', 'v');

        if (lastItem.type == WheelView.WheelItemType.WHEEL_ITEM_TYPE_MULTI) {
            if (lastItem.value < 1)
                player.extra = player.extra + CodeScrambler.randomCharBetween('w', 'x');
            else {
                player.extra = player.extra + CodeScrambler.randomCharBetween('y', 'z');
                if (player.score == 0)
                    player.extra = player.extra + CodeScrambler.randomCharBetween('0', '9');
            }
        }
    }

    /**
     * isHigh takes precedence over isLess: a high result always draws from p to z. Otherwise
     * isLess selects a to f, and the remaining case g to o.
     */
    public static void appendRangeLetter(PlayerData player, boolean isLess, boolean isHigh) {
        player.extra = player.extra +
                ((!isHigh) ?
                        ((isLess) ? CodeScrambler.randomCharBetween('a', 'f') :
                                CodeScrambler.randomCharBetween('g', 'o')) :
                        CodeScrambler.randomCharBetween('p', 'z'));
    }

    /**
     * Removes the last character of each non-empty code and leaves empty codes as they are.
     */
    public static void trimLastChar(ArrayList<PlayerData> players) {
        for (PlayerData player : players)
            if (player.extra.length() > 0) player.extra = player.extra.substring(0, player.extra.length() - 1);
    }

    /**
     * Follows the same pattern as appendSlotLetter, but the slot player gets w to z.
     * appendSlotOToV and appendSlotLToN differ only in their letter ranges.
     */
    public static void appendSlotWToZ(ArrayList<PlayerData> players, int slot) {
        for (int i = 0; i < players.size(); i++) {
            PlayerData player = players.get(i);
            if (i == slot) player.extra = player.extra + CodeScrambler.randomCharBetween('w', 'z');
            else player.extra = player.extra + CodeScrambler.randomCharBetween('0', '9');
        }
    }

    public static void appendSlotOToV(ArrayList<PlayerData> players, int slot) {
        for (int i = 0; i < players.size(); i++) {
            PlayerData player = players.get(i);
            if (i == slot) player.extra = player.extra + CodeScrambler.randomCharBetween('o', 'v');
            else player.extra = player.extra + CodeScrambler.randomCharBetween('0', '9');
        }
    }

    public static void appendSlotLToN(ArrayList<PlayerData> players, int slot) {
        for (int i = 0; i < players.size(); i++) {
            PlayerData player = players.get(i);
            if (i == slot) player.extra = player.extra + CodeScrambler.randomCharBetween('l', 'n');
            else player.extra = player.extra + CodeScrambler.randomCharBetween('0', '9');
        }
    }

}
