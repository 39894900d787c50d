/*
 * Keeps an int clamped between 0 and a settable limit, remembers the value before each change, and
 * passes the new and old values to the ValueListener entries of a Vector when one is present.
 */
package app.core;

import java.util.Vector;

public class BoundedCounter {
	private int previousValue;
	private int value;
	private int limit;
	private int maximum = Integer.MAX_VALUE;

	private Vector listeners;

	public BoundedCounter() {
		this.limit = maximum;
	}

	public void setValue(int value) {
		if (value > limit) {
			value = limit;
		} else if (value < 0) {
			value = 0;
		}

		// previousValue is saved after the new value is clamped, so with limit 10, value 7 and
		// increase(5), listeners receive (10, 7).
		this.previousValue = this.value;
		this.value = value;
		notifyListeners();
	}

	public void notifyListeners() {
		if (listeners != null) {
			final int size = listeners.size();
			for (int i = 0; i < size; i++) {
				((ValueListener) listeners.elementAt(i)).onValueChanged(value,
						previousValue);
			}
		}
	}

	public int getValue() {
		return value;
	}

	public void increase(int amount) {
		setValue(value + amount);
	}

	public void decrease(int amount) {
		setValue(value - amount);
	}

	public void reset() {
		// Refills to the limit, not to zero.
		setValue(limit);
	}

	public boolean isAtLimit() {
		return value >= limit;
	}

	public void setLimit(int limit) {
		if (limit < 1) {
			limit = 1;
		} else if (limit > maximum) {
			limit = maximum;
		}

		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}
}
