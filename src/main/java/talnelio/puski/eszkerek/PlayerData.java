/*
 * A serializable record of one player in a game: identity, current and maximum score, statistics,
 * and a free-form extra string. A player is built either from an active flag, where inactive means
 * CPU-controlled, or from an online user, which always makes an active human player.
 */
package talnelio.puski.eszkerek;

import java.io.Serializable;

public class PlayerData implements Serializable {
	public OnlineUser user = null;
	public int score;
	public int maxScore;
	public String name = "";
	public boolean active;
	public boolean cpu;
	public PlayerStats stats = new PlayerStats();
	public String extra = "";

	public PlayerData(boolean active) {
		this.active = active;
		this.cpu = !active;
		this.score = 0;
		this.maxScore = 0;
	}

	public String describe() {
		return "Name=" + this.name + " CPU=" + this.cpu + "Score=" + this.score + "/" + this.maxScore + "OnlineUser=" + (this.user != null ? this.user.email : "<null>");
	}

	public PlayerData(OnlineUser user) {
		assignUser(user);
	}

	/**
	 * Rebinding zeroes both scores but keeps stats and extra; the name is copied from the user, so
	 * onlineUser must not be null.
	 */
	public void assignUser(OnlineUser onlineUser) {
		this.active = true;
		this.cpu = false;
		this.score = 0;
		this.maxScore = 0;
		this.user = onlineUser;
		this.name = onlineUser.name;
	}

	/**
	 * With keepStatistics false, stats is replaced by a fresh object. extra is always cleared,
	 * while the user, name and flags stay as they are.
	 */
	public void reset(boolean keepStatistics) {
		this.score = 0;
		this.maxScore = 0;
		if (!keepStatistics) {
			this.stats = new PlayerStats();
		}
		this.extra = "";
	}
}
