/*
 * Index-based read interface shared by the local and global high-score tables.
 */
package talnelio.puski.eszkerek;

public interface HighScoreList {
    public boolean hasEntries();
    public int getCount();
    public String getName(int index);
    public String getDate(int index);
    public String getScore(int index);
    public void clear();
    public boolean isRecorded(int position);
}
