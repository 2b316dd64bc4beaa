package talnelio.puski.eszkerek;

/**
 * Receives a failure together with the name of the file it concerns.
 */
public interface ErrorListener {
    void onError(String file, Exception e);
}
