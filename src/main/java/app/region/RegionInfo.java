/*
 * A serializable holder pairing a title and summary with a nested detail of code and text.
 */
package app.region;

import java.io.Serializable;

public class RegionInfo implements Serializable {
    public String title;
    public String summary;
    public Detail detail;
    public static class Detail implements Serializable {
        public String code;
        public String text;
    }
}
