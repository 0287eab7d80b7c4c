/*
 * Holds one period of the hourly forecast as four strings, each null until its setter runs.
 */
package com.cyvarix.next.items;

/**
 * One forecast_period of the hourly weather feed, as display strings.
 */
public class HourlyWeatherItem
{
    private String temperature;
    /**
     * Day and time are separate strings; nothing here joins or orders them, so list order is
     * whatever order the caller adds them in.
     */
    private String day;
    private String time;
    private String conditions;

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }
}
