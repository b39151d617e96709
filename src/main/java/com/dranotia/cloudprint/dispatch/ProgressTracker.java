/*
 * Observable counter that runs from 0 up to a fixed positive total. It notifies observers at the
 * start, at completion, and whenever the count has moved by more than tolerance percent of the
 * total since the last notice.
 */
package com.dranotia.cloudprint.dispatch;

import java.util.Observable;
import java.util.Observer;

public class ProgressTracker extends Observable
{
	public ProgressTracker(long total, int tolerance) 
	{
		if (0 >= total) 
		{
			throw new IllegalArgumentException("total must be > 0");
		}
		
		if (0 > tolerance || 100 < tolerance)
		{
			throw new IllegalArgumentException("tolerance must be in the range of [0, 100]");
		}
		
		this.total = total;
		this.tolerance = tolerance;
		this.count = 0;
		this.lastReported = 0;
	}

	public long getCount()
	{
		return count;
	}

	public void advance(long amount)
	{
		setCount(count + amount);
	}

	@Override
	public void addObserver(Observer observer)
	{
		super.addObserver(observer);
		
		// Because the count is 0 right after construction, adding an observer then notifies every
		// registered observer at once.
		notifyIfNeeded();
	}

	public long getTotal()
	{
		return total;
	}

	public void setCount(long value)
	{
		// Out-of-range values throw before count changes, so the tracker keeps its last valid
		// count.
		if (0 > value || total < value) 
		{
			throw new IllegalArgumentException("count must be in the range of [0, total]");
		}

		count = value;
		notifyIfNeeded();
	}

	public int getPercent()
	{		
		// The division is integer division. For example, count 3 and total 7 give 300 / 7 = 42, so
		// floor has no fraction left to drop.
		return (int)Math.floor(100 * count / total);
	}
	
	public boolean isComplete()
	{
		return total == count;
	}
	
	private void notifyIfNeeded()
	{
		// Example with total 1000 and tolerance 10: a move of 110 gives 11000 / 1000 = 11, which
		// is above 10 and notifies. A move of 109 gives 10 and does not notify.
		if (0 == count || total == count  || (100 * (count - lastReported) / total) > tolerance)
		{
			lastReported = count;
			
			setChanged();
			notifyObservers();
		}
	}
	
	long total;
	int tolerance;
	
	long count;
	long lastReported;
}
