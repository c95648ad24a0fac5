/*
 * Splits a total length into nearly equal ranges and returns the range count and an offset that is
 * reduced to share out the gaps.
 */
package com.mivevik.trumptube.utils;

public class RangeSplit {
    public int offset = 0;
    public int count = 0;

    /**
     * Example: total 100, range 30 and gap 2 give 3 ranges widened to 33. The gaps total 4 × 2 =
     * 8, spread as 8/3 = 2, so the offset is 31. A total of zero leaves the count at 0, and the
     * division by it throws.
     */
    public  RangeSplit split(int totalLength, int rangeLength, int gap) {
        RangeSplit rangeSplit = new RangeSplit();
        int rangeCount = totalLength / rangeLength;
        if (totalLength % rangeLength != 0) {
            int mod = totalLength % rangeLength;
            if (mod >= rangeLength / 2 || rangeCount == 0) {
                int realRangeCount = rangeCount + 1;
                int unit = (rangeLength - mod) / realRangeCount;
                rangeCount = realRangeCount;
                rangeLength -= unit;
            } else {
                int unit = mod / rangeCount;
                rangeLength += unit;
            }
        }
        rangeSplit.count = rangeCount;
        int remain = (rangeCount + 1) * gap;
        int unit = remain / rangeCount;
        rangeSplit.offset = rangeLength - unit;
        return rangeSplit;
    }

}
