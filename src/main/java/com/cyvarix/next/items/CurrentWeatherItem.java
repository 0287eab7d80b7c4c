/*
 * Carries one reading of current conditions, as plain strings, from a feed to the screens that
 * show it. Every field is set and read on its own and starts null, so a getter returns null for
 * any value that was never set.
 */
package com.cyvarix.next.items;

/**
 * Current conditions read from the weather feed. Values are kept as the display strings the
 * parser builds (units included); nothing here converts them.
 */
public class CurrentWeatherItem
{
    /**
     * Has a setter but no getter here, so this class stores the time without giving it back.
     */
    private String lastUpdatedTime;
    private String temperature;
    private String conditions;
    /**
     * Stored exactly as given; nothing here joins it to an icon base URL.
     */
    private String iconUrl;
    private String windDirection;
    /**
     * Direction and speed are separate strings, so a display that shows both must join them
     * itself.
     */
    private String windSpeed;
    /**
     * Sunrise and sunset are kept as text rather than times, so comparing or sorting them needs
     * parsing first.
     */
    private String sunrise;
    private String sunset;
    private String visibility;
    /**
     * Dew point, pressure and humidity are not checked or converted here; any formatting is
     * whatever the setter received.
     */
    private String dewpoint;
    private String barometer;
    private String humidity;

    /**
     * The feed's request_time; kept with the values it belongs to.
     */
    public void setLastUpdatedTime(String lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getDewpoint() {
        return dewpoint;
    }

    public void setDewpoint(String dewpoint) {
        this.dewpoint = dewpoint;
    }

    public String getBarometer() {
        return barometer;
    }

    public void setBarometer(String barometer) {
        this.barometer = barometer;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }
}
