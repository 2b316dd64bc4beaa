package talnelio.puski.eszkerek;

/**
 * Receives the server's answer, or null together with the failure that kept it away.
 */
public interface ResponseListener {
    void onResponse(String response, Exception e);
}
