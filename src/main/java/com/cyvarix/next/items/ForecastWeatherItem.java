/*
 * Holds one day of the forecast as four strings, each set and read separately and each null until
 * set.
 */
package com.cyvarix.next.items;

/**
 * One daily_summary of the forecast feed, as display strings.
 */
public class ForecastWeatherItem
{
    /**
     * High and low are kept as text, so comparing them needs parsing first.
     */
    private String high;
    private String low;
    private String date;
    private String conditions;

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }
}
