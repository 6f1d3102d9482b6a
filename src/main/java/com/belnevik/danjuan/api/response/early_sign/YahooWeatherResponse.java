/*
 * Wraps a YahooWeatherModel in query; it skips DataResponse, so carries no timestamp.
 */
package com.belnevik.danjuan.api.response.early_sign;

import com.belnevik.danjuan.model.yahoo_weather.YahooWeatherModel;

import java.io.Serializable;

public class YahooWeatherResponse implements Serializable {

    private static final long serialVersionUID = 6998370839315808288L;

    public YahooWeatherModel query;

}
