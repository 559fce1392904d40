/*
 * Session details of one event: screen and browser values reported by the browser script, the
 * others read from the request's cookies.
 */
package ch.norvelin.model.dcm;

import lombok.Data;

/**
 * Filled by DcmService.getSessionData: the DTO's matching properties are copied in first, then
 * every cookie-backed field is overwritten from the cookie with the snake_case form of its name,
 * so a missing cookie leaves null there even if the DTO carried a value.
 */
@Data
public class SessionData {

    /**
     * The fields from contract through token, and from connectionId onward, are the cookie-backed
     * ones; userAgent through osVers come only from the DTO.
     */
    private String contract;
    private String issuer;
    private String lang;
    private String mandator;
    private String session;
    private String timestamp;
    private String token;
    private String userAgent;
    private String browserLang;
    /**
     * Screen sizes are ints, so a value the DTO does not carry stays 0 rather than null.
     */
    private int screenHeight;
    private int screenWidth;
    private String osName;
    private String osVers;
    private String connectionId;
    private String https;
    private String remoteAddr;
    private String requestId;
    private String roles;
    private String sessionId;
    private String sessionTiminginfo;
    private String serverAddr;
    private String serverName;
    private String serverPort;
    private String serverProtocol;
    private String serverRequest;
    private String sessionTerminationReason;
    private String wafVersion;
    private String geoipContinent;
    private String geoipCountry;
    private String geoipLatitude;
    private String geoipLongitude;
    private String sslChipher;
    private String sslProtocol;
    private String sslSessionId;
    private String cfpNotification;
    private String operationalmode;

}
