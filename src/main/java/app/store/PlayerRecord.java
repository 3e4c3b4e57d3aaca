/*
 * Stores a player's name, win and loss counts, remaining and elapsed time, and from/to integers,
 * all set through setters. Only the name can be read back.
 */
package app.store;

public class PlayerRecord {
	private String name;
	private int wins;
	private int losses;
	/**
	 * These boxed Longs start at zero, so they are non-null until a setter replaces them.
	 */
	private Long remainingTime = 0L;
	private Long elapsedTime = 0L;
	private int from;
	private int to;

	public PlayerRecord(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setWins(int i) {
		wins = i;
	}

	public void setLosses(int i) {
		losses = i;
	}

	public void setRemainingTime(Long aLong) {
		remainingTime = aLong;
	}

	public void setElapsedTime(Long aLong) {
		elapsedTime = aLong;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public void setTo(int to) {
		this.to = to;
	}
}
