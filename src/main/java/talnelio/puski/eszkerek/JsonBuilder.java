/*
 * Builds the JSON text of requests for the game server, each an object whose "Request" names the
 * operation and whose "Param" holds an object of arguments or nothing. Most builders log the
 * request and, on JSONException, log the error and return an empty string. In-game messages go
 * through createGameMessage, which wraps a message name, a next-player flag and a detail object
 * under the "gamemessage" request and returns the JSONObject, or null on failure, for the small
 * wrappers to turn into text. Login, register and profile-update requests are never logged.
 */
package talnelio.puski.eszkerek;

import android.util.Log;

import org.json.JSONObject;

/**
 * Holds only static builders and keeps no state, so calls can come in any order.
 */
public class JsonBuilder {
    public static String createGameAbortRequest() {
        try {
            JSONObject request = new JSONObject();
            request.put("Request", "gameabort");
            // org.json drops a key whose value is put as null, so the text is just
            // {"Request":"gameabort"} with no "Param" key.
            request.put("Param", null);
            Log.i("JSONBuilder", request.toString());
            return request.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateGameAbortRequest", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * The final score travels in Param under "score".
     */
    public static String createGameTerminateRequest(int score) {
        try {
            JSONObject req = new JSONObject();
            req.put("Request", "gameterminate");
            JSONObject p = new JSONObject();
            p.put("score", score);
            req.put("Param", p);
            Log.i("JSONBuilder", req.toString());
            return req.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateGameTerminateRequest", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * Param carries from and count as numbers plus the region; a null region leaves the "region"
     * key out.
     */
    public static String createGetHighScoreRequest(int from, int count, String region) {
        try {
            JSONObject req = new JSONObject();
            req.put("Request", "gethighscore");
            JSONObject p = new JSONObject();
            p.put("from", from);
            p.put("count", count);
            p.put("region", region);
            req.put("Param", p);
            Log.i("JSONBuilder", req.toString());
            return req.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateGetHighScoreRequest", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * Wraps the text as a "chat" game message that does not pass the turn to the next player.
     */
    public static String createChatMessage(String text) {
        try {
            JSONObject p = new JSONObject();
            p.put("text", text);
            JSONObject req = createGameMessage("chat", false, p);
            // createGameMessage returns null when it fails itself, which becomes an empty string
            // here.
            return req != null ? req.toString() : "";
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateGameMessageVowel", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * Param holds both the score and the solution text.
     */
    public static String createGameFinishedRequest(String solution, int score) {
        try {
            JSONObject req = new JSONObject();
            req.put("Request", "gamefinished");
            JSONObject p = new JSONObject();
            p.put("score", score);
            p.put("solution", solution);
            req.put("Param", p);
            Log.i("JSONBuilder", req.toString());
            return req.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateGameFinished", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * Param holds the address and the subject and body text of the mail, each under its own
     * lowercase key.
     */
    public static String createForgotPasswordRequest(String email, String emailSubject, String emailBody) {
        try {
            JSONObject req = new JSONObject();
            req.put("Request", "forgotpassword");
            JSONObject p = new JSONObject();
            p.put("email", email);
            p.put("emailsubject", emailSubject);
            p.put("emailbody", emailBody);
            req.put("Param", p);
            Log.i("JSONBuilder", req.toString());
            return req.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateForgotPwdRequest", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * email, pwd and name must not be null, as their length is read; empty strings and a negative
     * icon are left out of Param. Example: ("", "", "X", -1) gives Param {"name":"X"}.
     */
    public static String createUpdateProfileRequest(String email, String pwd, String name, int icon) {
        try {
            JSONObject req = new JSONObject();
            req.put("Request", "updateprofile");
            JSONObject p = new JSONObject();
            if (email.length() > 0)
                p.put("email", email);
            if (pwd.length() > 0)
                p.put("pwd", pwd);
            if (name.length() > 0)
                p.put("name", name);
            if (icon >= 0)
                p.put("icon", icon);
            req.put("Param", p);
            // The request may carry the password, so it is not logged
            return req.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateRegisterRequest", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * Unlike the profile update, every field is put into Param with no emptiness check.
     */
    public static String createRegisterRequest(String email, String pwd, String name, int icon, String region) {
        try {
            JSONObject req = new JSONObject();
            req.put("Request", "register");
            JSONObject p = new JSONObject();
            p.put("email", email);
            p.put("pwd", pwd);
            p.put("name", name);
            p.put("icon", icon);
            p.put("region", region);
            req.put("Param", p);
            // The request carries the password, so it is not logged
            return req.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateRegisterRequest", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * The client version is sent under the key "code", and onlyRegistered as a JSON boolean under
     * "onlyregistered".
     */
    public static String createGameStartRequest(String clientVer, boolean onlyRegistered, String region) {
        try {
            JSONObject req = new JSONObject();
            req.put("Request", "gamestart");
            JSONObject p = new JSONObject();
            p.put("code", clientVer);
            p.put("onlyregistered", onlyRegistered);
            p.put("region", region);
            req.put("Param", p);
            Log.i("JSONBuilder", req.toString());
            return req.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateGameStartRequest", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * Returns the object itself rather than its text so callers can stringify it; any
     * JSONException is logged and gives null, which every wrapper in this class turns into an
     * empty string.
     */
    public static JSONObject createGameMessage(String message, boolean nextPlayer, JSONObject detail) {
        try {
            JSONObject req = new JSONObject();
            req.put("Request", "gamemessage");
            JSONObject p = new JSONObject();
            p.put("message", message);
            p.put("nextplayer", nextPlayer);
            // A null detail drops the "detail" key, as the next and rotate messages rely on.
            p.put("detail", detail);
            req.put("Param", p);
            Log.i("JSONBuilder", req.toString());
            return req;
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateGameMessage", "!!!!!!!!!!!" + e.toString());
            return null;
        }
    }


    /**
     * Same shape as the abort request: only "Request" is present, set to "gamekill".
     */
    public static String createGameKillRequest() {
        try {
            JSONObject request = new JSONObject();
            request.put("Request", "gamekill");
            request.put("Param", null);
            Log.i("JSONBuilder", request.toString());
            return request.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateGameKillRequest", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * Sends the chosen letter as a "consonant" game message that keeps the turn.
     */
    public static String createConsonantMessage(String letter) {
        try {
            JSONObject p = new JSONObject();
            p.put("letter", letter);
            JSONObject req = createGameMessage("consonant", false, p);
            return req != null ? req.toString() : "";
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateGameMessageConsonant", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * The recalculation score is sent next to the letter under "score" in the detail object.
     */
    public static String createVowelMessage(String letter, int recalculationScore) {
        try {
            JSONObject p = new JSONObject();
            p.put("letter", letter);
            p.put("score", recalculationScore);
            JSONObject req = createGameMessage("vowel", false, p);
            return req != null ? req.toString() : "";
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateGameMessageVowel", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * The user value is sent under the key "email".
     */
    public static String createLoginRequest(String user, String pwd, String region) {
        try {
            JSONObject req = new JSONObject();
            req.put("Request", "login");
            JSONObject p = new JSONObject();
            p.put("email", user);
            p.put("pwd", pwd);
            p.put("region", region);
            req.put("Param", p);
            // The request carries the password, so it is not logged
            return req.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateLoginRequest", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * Needs no try block because createGameMessage catches its own errors; the result holds
     * message "next" and nextplayer true with no detail key.
     */
    public static String createNextMessage() {
        JSONObject req = createGameMessage("next", true, null);
        return req != null ? req.toString() : "";
    }


    /**
     * The detail object is tagged with type "solution" and sent as a "gamedetail" message that
     * keeps the turn.
     */
    public static String createSolutionDetailMessage(String solution) {
        try {
            JSONObject details = new JSONObject();
            details.put("type", "solution");
            details.put("solution", solution);
            JSONObject req = createGameMessage("gamedetail", false, details);
            return req != null ? req.toString() : "";
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateGameMessageGameDetailSolution", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * Like the next message but with nextplayer false, and again without a detail key.
     */
    public static String createRotateMessage() {
        JSONObject req = createGameMessage("rotate", false, null);
        return req != null ? req.toString() : "";
    }


    /**
     * Param holds only the name whose statistics are asked for.
     */
    public static String createGetUserStatRequest(String name) {
        try {
            JSONObject req = new JSONObject();
            req.put("Request", "getuserstat");
            JSONObject p = new JSONObject();
            p.put("name", name);
            req.put("Param", p);
            Log.i("JSONBuilder", req.toString());
            return req.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateGetUserStatRequest", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * Carries no parameters, so the text holds only the "Request" key.
     */
    public static String createLogoutRequest() {
        try {
            JSONObject req = new JSONObject();
            req.put("Request", "logout");
            req.put("Param", null);
            Log.i("JSONBuilder", req.toString());
            return req.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateLogoutRequest", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * The request name sent is "gamerestart".
     */
    public static String createRematchRequest() {
        try {
            JSONObject req = new JSONObject();
            req.put("Request", "gamerestart");
            req.put("Param", null);
            Log.i("JSONBuilder", req.toString());
            return req.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateRematchRequest", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }


    /**
     * Carries no parameters, so the text holds only the "Request" key.
     */
    public static String createUnregisterRequest() {
        try {
            JSONObject req = new JSONObject();
            req.put("Request", "unregister");
            req.put("Param", null);
            Log.i("JSONBuilder", req.toString());
            return req.toString();
        }
        catch (org.json.JSONException e) {
            Log.i("JSONBuilder.CreateUnregisterRequest", "!!!!!!!!!!!" + e.toString());
            return "";
        }
    }
}
