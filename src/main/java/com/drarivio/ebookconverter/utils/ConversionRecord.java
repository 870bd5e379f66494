/*
 * Holds one conversion event for the Firebase Realtime Database. The public fields and the empty
 * constructor let the SDK fill an instance from a snapshot, and toMap builds the keyed form used
 * for writing. Unknown keys in stored data are ignored on read.
 */
package com.drarivio.ebookconverter.utils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class ConversionRecord {
    public String appName;
    public String source;
    public String outputFormat;
    public String resultConvert;
    public String recordId;
    public String timestamp;
    public String step;
    public int count;

    public ConversionRecord() {
        // Default constructor required for calls to DataSnapshot.getValue(ConversionRecord.class)
    }

    public ConversionRecord(String appName, String source, String outputFormat, String result, String recordId, String step, int count) {
        this.appName = appName;
        this.source = source;
        this.outputFormat = outputFormat;
        resultConvert = result;
        this.recordId = recordId;

        GregorianCalendar gc = new GregorianCalendar();
        // Stores local clock time only, with no date and no zero padding. ZONE_OFFSET is the raw
        // offset in milliseconds, so 09:05:07 at UTC+1 gives "9:5:7 (3600000)".
        this.timestamp = gc.get(GregorianCalendar.HOUR_OF_DAY) + ":" + gc.get(GregorianCalendar.MINUTE)
                + ":" + gc.get(GregorianCalendar.SECOND) + " (" + gc.get(GregorianCalendar.ZONE_OFFSET) + ")";

        this.step = step;
        this.count = count;
    }

    /**
     * Excluded so the SDK does not treat the map as a property. Its keys differ from the field
     * names, and "version" is a fixed value that no field supplies.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("appname", appName);
        result.put("version", 143);
        result.put("source", source);
        result.put("output_format", outputFormat);
        result.put("result_convert", resultConvert);
        result.put("id", recordId);
        result.put("step", step);
        result.put("count", count);

        return result;
    }

}
