/*
 * Pads strings to a fixed width and prints a Properties object as a titled, aligned key-value
 * block. dumpProperties pads each key to 28 characters through padRight and frames the listing
 * with separator lines that use the platform line separator. Loading the class also requests a
 * Paho MQTT logger in the static block.
 */
package support.text;

import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;

import java.util.Enumeration;
import java.util.Properties;

/**
 * 名称、字符串格式化
 *
 */
public class TextFormat {

    static {
        LoggerFactory.getLogger(LoggerFactory.MQTT_CLIENT_MSG_CAT, //$NON-NLS-1$
                ClientComms.class.getName());
    }

    /**
     * 换行
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    /**
     * @param source str source
     * @param length target length
     * @param ch fill character
     */
    public static String padRight(String source, int length, char ch) {

        // A string already at or beyond the target length comes back unchanged and is never
        // truncated. For example, padRight("abc", 5, '.') runs the loop for i = 1 and i = 0, which
        // yields "abc..".
        if (source.length() >= length) return source;

        StringBuffer sb = new StringBuffer(length);

        sb.append(source);

        for (int i = length - source.length(); --i >= 0; ) {
            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * @param property Properties
     * @param title title
     */
    public static String dumpProperties(Properties property, String title) {

        StringBuffer sb = new StringBuffer();

        Enumeration<?> e = property.propertyNames();

        sb.append(LINE_SEPARATOR).append("==============").append(" ").append(title).append(" ").append("==============").append(LINE_SEPARATOR);
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            // get is tried first so that non-string values stored in the table are shown;
            // getProperty then covers keys that exist only in the defaults.
            sb.append(padRight(key, 28, ' ')).append(":  ").append(property.get(key) != null ? property.get(key) : property.getProperty(key)).append(LINE_SEPARATOR);
        }

        sb.append("==========================================" + LINE_SEPARATOR);

        return sb.toString();
    }
}
