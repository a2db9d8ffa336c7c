/*
 * Wraps a millisecond span and converts it to other units by integer division.
 */
package beans;

/**
 * 两个时间的差值（UIHelper.getDateDifferent 的结果）。
 * Each getter gives the whole difference in its unit (truncated), not a calendar field: 90
 * minutes give getMinute() 90 and getDay() 0.
 */
public class MyDate {

	private long milliSecond;

	public MyDate(long milliSecond) {
		this.milliSecond = milliSecond;
	}

	public long getMilliSecond() {
		return milliSecond;
	}

	public long getMinute() {
		return milliSecond / (60 * 1000);
	}

	public long getDay() {
		// The divisor is 86,400,000, which fits in an int. A negative span truncates toward zero,
		// so minus 90 seconds gives getMinute() -1.
		return milliSecond / (24 * 60 * 60 * 1000);
	}
}
