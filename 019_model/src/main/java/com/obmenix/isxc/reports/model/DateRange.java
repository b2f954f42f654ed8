/*
 * Holds a page number and a start and end instant as epoch milliseconds, read from the given Dates
 * once at construction, so later changes to those Date objects do not reach it.
 */
package com.obmenix.isxc.reports.model;

import com.obmenix.isxc.util.TimeUtils;

import java.util.Date;

class DateRange {
    private final int _pageNum;
    private final long _start;
    private final long _end;

    public DateRange(int page, Date s, Date e) {
        _pageNum = page;
        _start = s.getTime();
        _end = e.getTime();
    }

    public int getPageNum() {
        return _pageNum;
    }

    public long getStartTimeInMillis() {
        return _start;
    }

    public Date getStartDate() {
        return new Date(_start);
    }

    public long getEndTimeInMillis() {
        return _end;
    }

    public Date getEndDate() {
        // An end that equals its own roundToLastMidnight value is returned one millisecond
        // earlier, so the end Date falls just before that boundary.
        if (TimeUtils.roundToLastMidnight(_end) == _end) {
            return new Date(_end - 1);
        }
        return new Date(_end);
    }
}
