/*
 * Static helpers that convert names between camelCase and underscore form and convert strings to
 * and from typed values. The two converters return an empty string for null or blank input.
 * String2Object parses text into a requested wrapper, date or BigDecimal type, and object2String
 * formats values back into text. Both hand date work to DateUtil and pass along a format argument.
 */
package com.rensaza.optimus.util;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class StringUtil {

    public static final char UNDERLINE = '_';

    // 驼峰转下划线
    public static String camelToUnderline(String param) {
        if (param == null || "".equals(param.trim())) {
            return "";
        }
        int len = param.length();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = param.charAt(i);
            // Each uppercase letter becomes an underscore followed by its lowercase form, e.g.
            // "userName" -> "user_name". A leading capital gives a leading underscore: "Name" ->
            // "_name".
            if (Character.isUpperCase(c)) {
                sb.append(UNDERLINE);
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // 下划线转驼峰
    public static String underlineToCamel(String param) {
        if (param == null || "".equals(param.trim())) {
            return "";
        }
        int len = param.length();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = param.charAt(i);
            if (c == UNDERLINE) {
                // The character after an underscore is uppercased and the underscore is dropped. A
                // trailing underscore is simply dropped. Every other character is lowercased, so
                // "USER_NAME" -> "userName".
                if (++i < len) {
                    sb.append(Character.toUpperCase(param.charAt(i)));
                }
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /**
     * 首字母变小写
     *
     * @param str
     * @return
     */
    public static String firstLetterLow(String str) {
        String resultStr = "";
        if (str.length() == 0) {
            return resultStr;
        } else if (str.length() > 1) {
            // Only the first character changes: "UserName" -> "userName".
            resultStr = str.substring(0, 1).toLowerCase() + str.substring(1);
        } else {
            resultStr = str.substring(0, 1).toLowerCase();
        }
        return resultStr;
    }

    /**
     * 将String转换为对应的Object，如日期，数字类型 字符串不为空时，则做类型转换，否则值为null
     *
     * @param objType
     * @param strData
     * @return
     */
    public static Object String2Object(Class<?> objType, String strData) {
        // Blank text means no value for every non-String target, so null is returned. A String
        // target gets the text back unchanged, even when it is blank or null.
        if (StringUtils.isBlank(strData) && objType != String.class) {
            return null;
        }

        if (objType == String.class) {
            return strData;
        }

        if (objType == Integer.class) {
            // The number parsing has no guard, so text that is not a valid number throws
            // NumberFormatException to the caller.
            return Integer.parseInt(strData);
        }

        if (objType == Float.class) {
            return Float.valueOf(strData);
        }

        if (objType == Long.class) {
            return Long.valueOf(strData);
        }

        if (objType == Double.class) {
            return Double.valueOf(strData);
        }

        // Date here is java.sql.Date, per the imports, not java.util.Date.
        if (objType == Date.class) {
            return DateUtil.parseSqlDate(strData, 0);
        }

        if (objType == Timestamp.class) {
            return DateUtil.parseTimestamp(strData, 0);
        }

        if (objType == Calendar.class) {
            return DateUtil.parseCalendar(strData, 0);
        }

        if (objType == BigDecimal.class) {
            return new BigDecimal(strData);
        }

        // Any other target type, including primitives such as int.class, yields null.
        return null;
    }

    public static String object2String(Object o, int dateFmt, int bigDecimalScale) {
        String value = null;
        if (o == null) {
            return "";
        }
        Class<?> type = o.getClass();
        // Date and Timestamp are matched by exact class, so other java.util.Date subclasses such
        // as java.sql.Date fall through to toString(). Calendar is matched with isAssignableFrom,
        // so subclasses like GregorianCalendar are formatted.
        if (type == java.util.Date.class) {
            value = DateUtil.dateToString((java.util.Date) o, dateFmt);
        } else if (type == Timestamp.class) {
            Calendar c = DateUtil.convSqlTimestampToUtilCalendar((Timestamp) o);
            value = DateUtil.toDateStr(c, dateFmt);
        } else if (Calendar.class.isAssignableFrom(type)) {
            value = DateUtil.toDateStr((Calendar) o, dateFmt);
        } else if (type == BigDecimal.class && bigDecimalScale > 0) {
            value = ((BigDecimal) o).setScale(bigDecimalScale, BigDecimal.ROUND_HALF_UP).toString();
        } else {
            value = o.toString();
        }
        return value;
    }

    /**
     * Get value from map by key.
     *
     * @param data the Map
     * @param key  the Map key
     * @return the value or <p>""</p> if the map value is <p>null</p>
     */
    @SuppressWarnings("rawtypes")
    public static String getMapStr(Map data, String key) {
        String result = "";
        // A null map, a null or empty key, a missing key and a null value all leave the result as
        // "".
        if (data != null && key != null && !"".equals(key) && data.containsKey(key) && data.get(key) != null) {
            result = data.get(key).toString();
        }
        return result;
    }

}
