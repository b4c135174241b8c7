/*
 * Reads the zone list from the R.xml.timezones resource with a pull parser. The first attribute of
 * each timezone element is taken as the zone id and its text as the display name; elements with an
 * empty id are skipped. Parsing stops at the root's end tag or at the end of the document. On a
 * parse or read error the error is logged and the zones collected so far are returned, and the
 * parser is closed in finally.
 */
package com.hikvision.keyboards.ui.settings.time;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import app.model.TimeZoneInfo;

import com.hikvision.keyboards.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class TimezoneReader implements TimezoneSource {

    public TimezoneReader(TimeView presenter) {
    }

    @Override
    public List<TimeZoneInfo> loadTimezones(Context context) {
        List<TimeZoneInfo> zones = new ArrayList<TimeZoneInfo>();
        // One timestamp, taken before parsing, is passed to every entry, so all zones are built
        // for the same instant.
        long date = Calendar.getInstance().getTimeInMillis();
        XmlResourceParser xmlResourceParser = null;
        try {
            xmlResourceParser = context.getResources().getXml(R.xml.timezones);
            if (xmlResourceParser != null) {
                int eventType;
                // Find the root element
                while ((eventType = xmlResourceParser.next()) != XmlResourceParser.START_TAG) {
                    // do nothing
                }

                while (true) {
                    eventType = xmlResourceParser.next();
                    if (eventType == XmlResourceParser.END_TAG) {
                        // end of the root element
                        return zones;
                    }

                    while (eventType != XmlResourceParser.START_TAG) {
                        if (eventType == XmlResourceParser.END_DOCUMENT) {
                            return zones;
                        } else {
                            eventType = xmlResourceParser.next();
                        }
                    }
                    if (xmlResourceParser.getName() != null && xmlResourceParser.getName().equals("timezone")) {
                        // Index 0 means the first attribute, whatever its name.
                        String zoneId = xmlResourceParser.getAttributeValue(0);
                        // nextText leaves the parser on the element's end tag, so the loop below
                        // doesn't move for timezone elements. For any other element it skips
                        // forward to the next end tag.
                        String displayName = xmlResourceParser.nextText();

                        if (!TextUtils.isEmpty(zoneId)) {
                            TimeZoneInfo i = new TimeZoneInfo(zoneId, displayName, date);
                            zones.add(i);
                        }
                    }
                    while (xmlResourceParser.getEventType() != XmlResourceParser.END_TAG) {
                        eventType = xmlResourceParser.next();
                    }
                }
            }
            return null;
        } catch (final XmlPullParserException e) {
            Log.e("TimePresenter", "Ill-formatted timezones.xml file");
        } catch (final IOException e) {
            Log.e("TimePresenter", "Unable to read timezones.xml file");
        } finally {
            if (xmlResourceParser != null) {
                try {
                    xmlResourceParser.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return zones;
    }
}
