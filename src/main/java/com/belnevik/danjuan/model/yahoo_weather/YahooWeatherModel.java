/*
 * Declares an empty public class with no fields or methods.
 */
package com.belnevik.danjuan.model.yahoo_weather;

public class YahooWeatherModel {
}
