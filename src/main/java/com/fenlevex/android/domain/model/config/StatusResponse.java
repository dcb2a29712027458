/*
 * Holds the server's status report and parses the build date string into a Date at construction,
 * leaving buildDate null when the text does not match the pattern.
 */
package com.fenlevex.android.domain.model.config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StatusResponse {
    public final String version;
    public final int buildNumber;
    public final Date buildDate;
    public final String environment;

    /**
     * Expects a date-time with a numeric zone offset such as +0000. Being transient, it is skipped
     * by serialization, and as a field initialiser it is ready before the constructor body parses
     * with it.
     */
    private final transient SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US );

    public StatusResponse(String version, int buildNumber, String buildDate, String environment) {
        this.version = version;
        this.buildNumber = buildNumber;

        Date parsedDate = null;
        try {
            parsedDate = dateFormat.parse(buildDate);
        } catch (ParseException e) {
            parsedDate = null;
        }

        this.buildDate = parsedDate;

        this.environment = environment;
    }

}
