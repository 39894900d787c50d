package game.script;

/**
 * Tracks a cursor over a fixed number of entries that wraps around at both
 * ends, and keeps the range of entries that is currently visible around it.
 */
public class ScrollWindow {
   // current index of the focused entry
   private int position;
   // index of the first and last entries that should be displayed
   private int start;
   private int end;
   // number of entries that fit on screen
   private int visibleCount;
   // total amount of entries managed by the scroller
   private int size;
   // per-entry flags, all set at construction
   private boolean[] flags;

   // create a scroller for the given amount of items, defaulting to showing all
   public ScrollWindow(int totalItems) {
      this(totalItems, totalItems);
   }

   // create a scroller and clamp the visible count to the available amount of
   // entries so we never try to show more than we have
   public ScrollWindow(int totalItems, int visibleItems) {
      this.size = totalItems;
      // With fewer items than requested, the window shows all of them. A size of 0 makes advance
      // throw from the modulo.
      this.visibleCount = Math.min(this.size, visibleItems);
      this.flags = new boolean[this.size];
      for (int idx = 0; idx < this.flags.length; idx++) {
         this.flags[idx] = true;
      }
      reset();
   }

   // reset the cursor back to the first entry
   public void reset() {
      this.setWindowStart(0);
      this.position = 0;
   }

   // move the cursor forward, wrapping at the end and scrolling the visible
   // range so the cursor stays in view
   public void advance(int steps) {
      if (steps < 0) {
         throw new IllegalArgumentException();
      } else {
         // walk forward by the requested amount
         this.position += steps;
         // With size 10, visible 4 and position 8, advance(3) wraps to 1 and shows 1..4. Steps
         // larger than size also wrap: 8 + 25 lands on 3. Without wrapping, the window only slides
         // far enough to keep the cursor as its last entry.
         if (this.position >= this.size) {
            // wrap around if we reached the end of the array
            this.position %= this.size;
            // After a wrap the window starts at the cursor, not at entry 0.
            this.setWindowStart(this.position);
         } else if (this.position > this.end) {
            // we moved past the current window so nudge it forward
            this.setWindowEnd(this.position);
         }
      }
   }

   // move the cursor backward by a non-negative amount, wrapping at the start
   public void retreat(int steps) {
      if (steps < 0) {
         throw new IllegalArgumentException();
      } else {
         // move the position backwards
         this.position -= steps;
         if (this.position < 0) {
            // we underflowed so bring it inside the range again
            this.position %= this.size;
            // Java's % keeps the sign, so -3 % 10 is -3. Adding size then gives 7, and -13 also
            // ends at 7.
            this.position = (this.position + this.size) % this.size;
            // Wrapping back puts the cursor at the bottom of the window: position 7 with visible 4
            // shows 4..7.
            this.setWindowEnd(this.position);
         } else if (this.position < this.start) {
            // scroll the visible range back to the cursor
            this.setWindowStart(this.position);
         }
      }
   }

   // clamp the visible range so that it starts at the requested index without
   // exceeding the collection bounds
   private void setWindowStart(int newStart) {
      this.start = newStart;
      this.end = this.start + this.visibleCount - 1;
      if (this.end > this.size - 1) {
         // we walked past the last item so align the window to the end
         this.end = this.size - 1;
         // With size 10, visible 4 and a start of 8, the end is capped at 9 and the window becomes
         // 6..9.
         this.start = this.end - this.visibleCount + 1;
      }
   }

   public int getStart() {
      return this.start;
   }

   // clamp the visible range so that it ends at the requested index while still
   // keeping the visible count consistent
   private void setWindowEnd(int newEnd) {
      this.end = newEnd;
      this.start = this.end - this.visibleCount + 1;
      if (this.start < 0) {
         // underflowed at the beginning so pin the window to the first items
         this.start = 0;
         // With visible 4 and an end of 2, the window is pinned to 0..3.
         this.end = this.start + this.visibleCount - 1;
      }
   }

   public int getEnd() {
      return this.end;
   }

   // jump directly to the requested index by resetting and stepping forward
   public void seek(int index) {
      this.reset();

      // This costs one advance per step. An index at or beyond size wraps, and a negative index
      // leaves the cursor at 0.
      for (int idx = 0; idx < index; idx++) {
         this.advance(1);
      }

   }

   public int getPosition() {
      return this.position;
   }

   public int getSize() {
      return this.size;
   }
}
