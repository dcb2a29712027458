/*
 * Successful status response reporting a version, build number, build date and environment; the
 * date travels as a formatted string, and getBuildDate parses it back into a Date.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StatusResponseDTO extends ResponseDTO {

    /**
     * The pattern keeps only whole seconds and a numeric zone offset, so milliseconds are lost on
     * a round trip; transient keeps the formatter out of the serialized fields.
     */
    private final transient SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public String v;
    public int bn;
    public String bd;
    public String e;

    public StatusResponseDTO() {
    }

    public StatusResponseDTO(String version, int buildNumber, Date buildDate, String environment) {
        super(true);
        this.v = version;
        this.bn = buildNumber;
        // buildDate must be non-null for the format call.
        this.bd = dateFormat.format(buildDate);
        this.e = environment;
    }

    public Date getBuildDate() {
        if (bd == null) {
            return null;
        }

        // A bd that does not match the pattern yields null instead of an exception.
        try {
            return dateFormat.parse(bd);
        } catch (ParseException e) {
            return null;
        }
    }
}
