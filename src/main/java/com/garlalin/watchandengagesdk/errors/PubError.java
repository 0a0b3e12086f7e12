package com.garlalin.watchandengagesdk.errors;

/**
 * Error codes reported to the publisher through AdBehavior.onError(PubError). Codes are grouped by
 * range: 11xx network, 12xx lifecycle, 13xx ad serving, 15xx runtime, 24xx player.
 */
public enum PubError {

    /*System Error Codes*/
    /***********************************Network Errors**********************************/

    /**
     * Exception PubErrorCode "Network not available"
     */
    NO_NETWORK(1100, "Network not available", "Check if the network connectivity is online"),

    /***********************************SDK Lifecycle Errors**********************************/

    /**
     * Exception PubErrorCode "SDK lifecyle does not support this operation"
     */
    NO_SDK_LIFECYCLE_SUPPORT(1200, "SDK lifecyle does not support this operation", "SDK methods should be called in sequence - Initialize, Load Ad, Show Ad"),
    /**
     * Exception PubErrorCode "Load Ad already in progress"
     */
    CONCURRENT_LOAD_AD(1201, "Load Ad already in progress", "Simultaneous calls to Load Ad probably from multiple threads. Process should wait on the onAdLoaded() or onError() callbacks before initiating a new Load request"),
    /***********************************Ad Serve Errors**********************************/

    /**
     * Exception PubErrorCode "Ad not loaded"
     */
    NO_AD(1300, "Ad not loaded", "There is no ad to serve at this instance. Try Load Ad after some time"),
    /**
     * Exception PubErrorCode "Device Cap achieved"
     */
    DEVICE_CAP_ACHIEVED(1301, "Device Cap achieved", "This device has achieved its daily ad cap for the day. Try Load Ad on day reset - when the day changes"),

    /*Runtime Error Codes*/
    /***********************************SDK Runtime Errors**********************************/

    /**
     * Exception PubErrorCode "SDK error"
     */
    SDK_ERROR(1500, "SDK error", "Please forward the details to tech support"),
    /**
     * Exception PubErrorCode "SDK Service error"
     */
    SDK_SERVICE_ERROR(1501, "SDK Service error", "Service is not running. Please forward the details to tech support"),

    /*Player Error Codes*/
    /***********************************SDK Player Errors**********************************/

    /**
     * Exception PubErrorCode "Player error"
     */
    PLAYER_ERROR(2405, "Player error", "Media file not playable on the native player. Try Load Ad to get a new ad");

    private final int code;
    private final String description;
    private final String resolution;


    /**
     * Each constant carries a numeric code, a short description and a suggested resolution for the
     * publisher.
     */
    PubError(int code, String msg, String resolutionMsg) {
        this.code = code;
        this.description = msg;
        this.resolution = resolutionMsg;

    }

    /**
     * Method to return the pre-defined error code.
     *
     * @return <b>ErrorCode</b> - to identify the cause for error.
     */
    public int getCode() {
        return code;
    }

    /**
     * Method to return the textual description of the error.
     *
     * @return <b>String</b> - with textual description of the error.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the suggested action the publisher can take to recover from this error.
     */
    public String getResolution() {
        return resolution;
    }
}
