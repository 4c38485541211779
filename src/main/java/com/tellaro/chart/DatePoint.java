/*
 * Holds one date and a value as a mutable pair with getters and setters; both start null.
 */
package com.tellaro.chart;

import org.joda.time.DateTime;

public class DatePoint
{
    DateTime date;
    Double value;

    public DateTime getDate() {
        return date;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public Double getValue() {
        return value;
    }
}
