/*
 * Weather conditions keyed by integer codes 0 to 47 plus 3200, each carrying an English and a
 * Chinese name; getTypeByCode resolves a code and getCNName exposes the Chinese label. No toString
 * override exists here, so printing a constant gives its constant name rather than its code.
 * Several constants share both names, such as SHOWERS and SHOWERS2 or HEAVY_SNOW and HEAVY_SNOW2,
 * so only the code tells them apart.
 */
package com.belnevik.danjuan.model.enumtype;

public enum ConditionType
{
  /**
   * Constants are declared in code order from 0 to 47, so ordinal equals code for them;
   * NOT_AVAILABLE has ordinal 48 but code 3200.
   */
  TORNADO(0, "tornado", "龙卷风"),
  TROPICAL(1, "tropical storm", "热带风暴"),
  HURRICANE(2, "hurricane", "飓风"),
  SEVERE_THUNDERSTORMS(3, "severe thunderstorms", "强雷暴"),
  THUNDERSTORMS(4, "thunderstorms", "雷暴"),
  MIXED_RAIN_AND_SNOW(5, "mixed rain and snow", "混合雨雪"),
  MIXED_RAIN_AND_SLEET(6, "mixed rain and sleet", "雨夹雪"),
  MIXED_SNOW_AND_SLEET(7, "mixed snow and sleet", "雨夹雪"),
  FREEZING_DRIZZLE(8, "freezing drizzle", "毛毛雨"),
  DRIZZLE(9, "drizzle", "毛毛雨"),
  FREEZING_RAIN(10, "freezing rain", "冻雨"),
  SHOWERS(11, "showers", "强阵雨"),
  /**
   * Same English and Chinese names as SHOWERS; the code 12 is what distinguishes it.
   */
  SHOWERS2(12, "showers", "强阵雨"),
  SNOW_FLURRIES(13, "snow flurries", "雪花"),
  LIGHT_SNOW_SHOWERS(14, "light snow showers", "小雪花"),
  BLOWING_SNOW(15, "blowing snow", "吹雪"),
  SNOW(16, "snow", "雪"),
  HAIL(17, "hail", "冰雹"),
  SLEET(18, "sleet", "雨夹雪"),
  DUST(19, "dust", "灰尘"),
  FOGGY(20, "foggy", "雾"),
  HAZE(21, "haze", "雾霾"),
  SMOKY(22, "smoky", "烟"),
  BLUSTERY(23, "blustery", "大风"),
  WINDY(24, "windy", "有风"),
  COLD(25, "cold", "冷"),
  CLOUDY(26, "cloudy", "多云"),
  MOSTLY_CLOUDY_NIGHT(27, "mostly cloudy (night)", "多云(夜)"),
  MOSTLY_CLOUDY_DAY(28, "mostly cloudy (day)", "多云(天)"),
  PARTLY_CLOUDY_NIGHT(29, "partly cloudy (night)", "多云(夜)"),
  PARTLY_CLOUDY_DAY(30, "partly cloudy (day)", "多云(天)"),
  CLEAR_NIGHT(31, "clear (night)", "晴(夜)"),
  SUNNY(32, "sunny", "晴"),
  FAIR_NIGHT(33, "fair (night)", "晴(夜)"),
  FAIR_DAY(34, "fair (day)", "晴(天)"),
  MIXED_RAIN_AND_HAIL(35, "mixed rain and hail", "混雨和冰雹"),
  HOT(36, "hot", "热"),
  ISOLATED_THUNDERSTORMS(37, "isolated thunderstorms", "雷暴"),
  SCATTERED_THUNDERSTORMS(38, "scattered thunderstorms", "分散雷暴"),
  SCATTERED_THUNDERSTORMS2(39, "scattered thunderstorms", "分散雷暴"),
  SCATTERED_SHOWERS(40, "scattered showers", "分散阵雨"),
  HEAVY_SNOW(41, "heavy snow", "大雪"),
  SCATTERED_SNOW_SHOWERS(42, "scattered snow showers", "积雪花"),
  HEAVY_SNOW2(43, "heavy snow", "大雪"),
  PARTLY_CLOUDY(44, "partly cloudy", "多云"),
  THUNDERSHOWERS(45, "thundershowers", "雷阵雨"),
  SNOW_SHOWERS(46, "snow showers", "积雪"),
  ISOLATED_THUNDERSHOWERS(47, "isolated thundershowers", "雷阵雨"),
  /**
   * Its code 3200 lies outside the 0 to 47 run and has no case of its own in getTypeByCode.
   */
  NOT_AVAILABLE(3200, "not available", "不可用");
  /**
   * Package-private with no getter, so only classes in this package can read a constant's code
   * directly.
   */
  int code;
  String enName;
  String cnName;

  private ConditionType(int code, String enName, String cnName) {
    this.code = code;
    this.enName = enName;
    this.cnName = cnName;
  }

  /**
   * Resolves by an explicit switch rather than scanning values(), so a new constant needs its own
   * case here or it can never be returned. Every branch assigns a constant, so the result is never
   * null despite the null initial value.
   */
  public static ConditionType getTypeByCode(int code) {
    ConditionType conditionType = null;
    switch (code) {
    case 0:
      conditionType = TORNADO;
      break;
    case 1:
      conditionType = TROPICAL;
      break;
    case 2:
      conditionType = HURRICANE;
      break;
    case 3:
      conditionType = SEVERE_THUNDERSTORMS;
      break;
    case 4:
      conditionType = THUNDERSTORMS;
      break;
    case 5:
      conditionType = MIXED_RAIN_AND_SNOW;
      break;
    case 6:
      conditionType = MIXED_RAIN_AND_SLEET;
      break;
    case 7:
      conditionType = MIXED_SNOW_AND_SLEET;
      break;
    case 8:
      conditionType = FREEZING_DRIZZLE;
      break;
    case 9:
      conditionType = DRIZZLE;
      break;
    case 10:
      conditionType = FREEZING_RAIN;
      break;
    case 11:
      conditionType = SHOWERS;
      break;
    case 12:
      conditionType = SHOWERS2;
      break;
    case 13:
      conditionType = SNOW_FLURRIES;
      break;
    case 14:
      conditionType = LIGHT_SNOW_SHOWERS;
      break;
    case 15:
      conditionType = BLOWING_SNOW;
      break;
    case 16:
      conditionType = SNOW;
      break;
    case 17:
      conditionType = HAIL;
      break;
    case 18:
      conditionType = SLEET;
      break;
    case 19:
      conditionType = DUST;
      break;
    case 20:
      conditionType = FOGGY;
      break;
    case 21:
      conditionType = HAZE;
      break;
    case 22:
      conditionType = SMOKY;
      break;
    case 23:
      conditionType = BLUSTERY;
      break;
    case 24:
      conditionType = WINDY;
      break;
    case 25:
      conditionType = COLD;
      break;
    case 26:
      conditionType = CLOUDY;
      break;
    case 27:
      conditionType = MOSTLY_CLOUDY_NIGHT;
      break;
    case 28:
      conditionType = MOSTLY_CLOUDY_DAY;
      break;
    case 29:
      conditionType = PARTLY_CLOUDY_NIGHT;
      break;
    case 30:
      conditionType = PARTLY_CLOUDY_DAY;
      break;
    case 31:
      conditionType = CLEAR_NIGHT;
      break;
    case 32:
      conditionType = SUNNY;
      break;
    case 33:
      conditionType = FAIR_NIGHT;
      break;
    case 34:
      conditionType = FAIR_DAY;
      break;
    case 35:
      conditionType = MIXED_RAIN_AND_HAIL;
      break;
    case 36:
      conditionType = HOT;
      break;
    case 37:
      conditionType = ISOLATED_THUNDERSTORMS;
      break;
    case 38:
      conditionType = SCATTERED_THUNDERSTORMS;
      break;
    case 39:
      conditionType = SCATTERED_THUNDERSTORMS2;
      break;
    case 40:
      conditionType = SCATTERED_SHOWERS;
      break;
    case 41:
      conditionType = HEAVY_SNOW;
      break;
    case 42:
      conditionType = SCATTERED_SNOW_SHOWERS;
      break;
    case 43:
      conditionType = HEAVY_SNOW2;
      break;
    case 44:
      conditionType = PARTLY_CLOUDY;
      break;
    case 45:
      conditionType = THUNDERSHOWERS;
      break;
    case 46:
      conditionType = SNOW_SHOWERS;
      break;
    case 47:
      conditionType = ISOLATED_THUNDERSHOWERS;
      break;
    // Code 48 has no constant of its own and maps to NOT_AVAILABLE, the same as the default.
    case 48:
      conditionType = NOT_AVAILABLE;
      break;
    // Catches negatives, 49 and up, and 3200 itself; getTypeByCode(3200) lands here and returns
    // NOT_AVAILABLE.
    default:
      conditionType = NOT_AVAILABLE;
    }

    return conditionType;
  }

  /**
   * Only name accessor; enName has no getter.
   */
  public String getCNName() {
    return this.cnName;
  }
}
