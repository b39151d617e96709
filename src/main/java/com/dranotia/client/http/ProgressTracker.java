package com.dranotia.client.http;

import java.util.Observable;
import java.util.Observer;

public class ProgressTracker extends Observable {

	/**
	 * total must be positive and tolerance a percentage from 0 to 100. The count starts at 0.
	 */
	public ProgressTracker(final long total, final int tolerance) {

		if (0 >= total) {

			throw new IllegalArgumentException("total must be > 0");

		}

		if (0 > tolerance || 100 < tolerance) {

			throw new IllegalArgumentException("tolerance must be in the range of [0, 100]");

		}

		this.total = total;
		this.tolerance = tolerance;
		this.count = 0;
		this.lastNotifiedCount = 0;

	}

	public long getCount() {
		
		return this.count;
		
	}

	// advances the count; observers are notified at 0% and 100%,
	// and when the change since the last notification exceeds the tolerance percentage
	public void advance(final long steps) {
		
		// Going past total throws, so a step must not exceed the remaining count.
		this.setCount(this.count + steps);
		
	}

	@Override
    public void addObserver(final Observer observer) {
		
        super.addObserver(observer);
        // The count is 0 right after construction, so adding an observer sends the 0% notification
        // to all observers at once.
        this.notifyIfNeeded();
		
    }

	public long getTotal() {
		
		return this.total;
		
	}

	public void setCount(final long newCount) {

		if (0 > newCount || this.total < newCount) {

			throw new IllegalArgumentException("count must be in the range of [0, total]");

		}

		this.count = newCount;
		this.notifyIfNeeded();

	}

	public int getPercent() {
		
		return (int) Math.floor(100 * this.count / this.total);
		
	}

	private void notifyIfNeeded() {
		
		// Example: with total 1000 and tolerance 10, the next notice after 0 comes at count 110,
		// because 100*110/1000 is 11. At 109 the result is 10, which does not exceed the
		// tolerance.
		if (0 == count  || this.total == count ||
			100 * (count - this.lastNotifiedCount) / this.total > this.tolerance) {
			
			this.lastNotifiedCount = count;

			this.setChanged();

			this.notifyObservers();

		}
		
	}

	public boolean isComplete() {
		
		return this.total == this.count;
		
	}

	/** count of operations completed */
	long count;

	/** count of last notification */
	long lastNotifiedCount;

	/** total count of operations */
	long total;

	/** tolerance for notifying */
	int tolerance;
	
}
