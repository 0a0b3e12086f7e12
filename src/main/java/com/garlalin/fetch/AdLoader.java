/*
 * Fetches ads and records their tracker events through one shared AdLoader. getInstance builds it
 * once, and each call sets a tag URL whose n and c query parameters become the static network id
 * and channel code. fetchAd clears the per-ad flags in the fetch preferences file, purges expired
 * ads and stored event trackers, then runs the request on the calling thread. The getters read the
 * current AdId from those preferences and look up media path, click URL, trackers or format values
 * through SQLHelper. trackerHasOccurred stores events either against an ad id or, for channel
 * trackers, as a built channel URL, with milestone timing from static maps that setTag refreshes.
 */
package com.garlalin.fetch;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.SparseArray;

import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.errors.DemandError;
import com.garlalin.fetch.parse.listener.AdTag;
import com.garlalin.fetch.request.AdRequester;
import com.garlalin.fetch.request.ThirdPartyRequester;
import com.garlalin.fetch.request.TrackerRequester;
import com.garlalin.fetch.util.Milestone;
import com.garlalin.fetch.util.MyLocation;
import com.garlalin.fetch.util.UserAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdLoader {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile AdLoader instance = null;
    /**
     * Parsed from the tag's n parameter by stripNetwork; it stays static and keeps its last value
     * when a later tag has no valid n.
     */
    private static int networkId = 0;
    private static long channelCode = 0L;
    /**
     * Set once in the constructor; getMilestone measures total elapsed time from here.
     */
    private static long initiationTime = 0;
    private static long sessionTime = 0;
    /**
     * Maps a milestone tracker's DB key to the time it last occurred; populateMilestoneTrackers
     * replaces it, so elapsed times only count milestones seen since the last session reset.
     */
    private static Map<String, Long> milestoneTime = new HashMap<String, Long>();
    /**
     * Maps a milestone tracker's DB key to the DB keys of the trackers that depend on it; entries
     * are only added or replaced, never removed.
     */
    private static Map<String, Set<String>> milestoneTrackers = new HashMap<String, Set<String>>();
    /**
     * Static and shared by all callers; the constructor sets INITIALIZED before getInstance first
     * calls setTag, so setTag's equals checks always have a value.
     */
    private static STATUS status = null;
    private String tag = null;
    private Context context = null;
    private SQLHelper sqlHelper = null;
    private AdRequester adRequester = null;

    private AdLoader(Context cntxt, AdTag adTagParserListener) {
        context = cntxt;
        // Exceptions from the location lookup are swallowed there, so construction goes on without
        // a location.
        initializeLocation(cntxt);
        sqlHelper = SQLHelper.getInstance(cntxt);
        adRequester = AdRequester.getInstance(cntxt, adTagParserListener, true);
        status = STATUS.INITIALIZED;
        // Capture the time of AdLoader-initialization.
        initiationTime = System.currentTimeMillis();

        // The stored user agent wins; the system http.agent property is used only when none was
        // saved in the publisher preferences.
        SharedPreferences localStorePubPref = context.getSharedPreferences("com.garlalin.preference.publisher", context.MODE_PRIVATE);
        String userAgentStored = localStorePubPref.getString("userAgentFromContext", System.getProperty("http.agent"));
        UserAgent.setuA(userAgentStored);
        UserAgent.setContext(context);
    }

    /**
     * Only the first call's context and listener are kept; later calls just swap the tag.
     */
    public static AdLoader getInstance(String tagURL, Context cntxt, AdTag adTagParserListener) {
        if (instance == null) {
            synchronized (AdLoader.class) {
                if (instance == null) {
                    instance = new AdLoader(cntxt, adTagParserListener);
                }
            }
        }
        // Runs on every call, so each retrieval may reset the session time and re-parse the
        // network and channel.
        instance.setTag(tagURL);
        return instance;
    }

    public void fetchAd() {
        /*
          Resets the state of the previous ad and requests a new one
         */
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", context.MODE_PRIVATE);
        // Each key removed here is per-ad state, so readers such as getCharCountToVerify see their
        // defaults until the new request stores fresh values.
        SharedPreferences.Editor localStoreUpdater = localStore.edit();
        // isAdLoading reports true from here until the request returns below.
        localStoreUpdater.putBoolean("isAdLoading", true);
        localStoreUpdater.putBoolean("isAdAvailable", false);
        // With AdId gone, getters that read it look up ad id 0 until a new id is stored.
        localStoreUpdater.remove("AdId");
        localStoreUpdater.remove("wrapperAdId");
        localStoreUpdater.remove("isWrapperAd");
        localStoreUpdater.remove("charCountToVerify");
        localStoreUpdater.remove("AdRequestError");
        localStoreUpdater.remove("AdRequestTimeout");
        localStoreUpdater.remove("WrapperError");
        localStoreUpdater.remove("WrapperTimeout");
        localStoreUpdater.remove("No3rdPartyAd");
        localStoreUpdater.remove("MediaSkipped");
        localStoreUpdater.remove("MediaTimeout");
        localStoreUpdater.remove("NoMedia");
        localStoreUpdater.remove("adMediaFileUrl");
        localStoreUpdater.apply();

        SharedPreferences localStorePubPref = context.getSharedPreferences("com.garlalin.preference.publisher", context.MODE_PRIVATE);
        String userAgentStored = localStorePubPref.getString("userAgentFromContext", System.getProperty("http.agent"));
        UserAgent.setuA(userAgentStored);
        // Expired ads are purged before the stored event trackers are cleared and the new request
        // starts.
        clearExpiredAds(259200000);
        sqlHelper.clearEventTrackers();
        adRequester.request();
        // The request runs in this thread; it has ended here, parsed or not.
        localStore.edit().putBoolean("isAdLoading", false).apply();
    }

    /**
     * Reads the flag that fetchAd sets before the request and clears after it; false when it was
     * never written.
     */
    public boolean isAdLoading() {
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", context.MODE_PRIVATE);
        return localStore.getBoolean("isAdLoading", false);
    }

    public boolean isAdAvailable() {
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", context.MODE_PRIVATE);
        return localStore.getBoolean("isAdAvailable", false);
    }

    private void initializeLocation(Context context) {
        try {
            // Either location permission is enough; with neither, no location is read or saved.
            if (isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION) || isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                    @Override
                    public void gotLocation(Location location) {
                        if (location != null) {
                            MyLog.d("Fetcher/AdLoader", "LAT: " + location.getLatitude() + ", LON: " + location.getLongitude());
                            MyLog.d("Fetcher/AdLoader", "Location time: " + location.getTime());
                            // Saves through the static helper because the callback may run after
                            // this call has returned.
                            persistLocation(context, location);
                        }
                    }
                };
                // The result comes through the callback; nothing here waits for it.
                new MyLocation().getLocation(context, locationResult);
            } else
                MyLog.d("Fetcher/AdLoader", "No permission to access location apis");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isPermissionGranted(Context context, String androidPermission) {
        return context.checkCallingOrSelfPermission(androidPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Values are saved as strings because the fetch preferences hold them as text, not as doubles
     * or longs.
     */
    private static void persistLocation(Context context, Location location) {
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", context.MODE_PRIVATE);
        SharedPreferences.Editor localStoreUpdater = localStore.edit();
        localStoreUpdater.putString("latitude", String.valueOf(location.getLatitude()));
        localStoreUpdater.putString("longitude", String.valueOf(location.getLongitude()));
        localStoreUpdater.putString("loc_time", String.valueOf(location.getTime()));
        localStoreUpdater.apply();
    }

    /*
        This method is used to retrieve the trackers of the given type for the current ad.
     */
    public List<String> getTrackers(Tracker tracker) {
        /*First, get the Ad id using shared preferences
         Then, get the trackers from the database
         */
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", context.MODE_PRIVATE);
        // Uses ad id 0 when no AdId is stored.
        return sqlHelper.getTrackers(localStore.getInt("AdId", 0), tracker);
    }

    /*
        Static function with tracker, usable when the Ad ID is not known.
        Only channel-trackers are fired here.
     */
    public static void trackerHasOccurred(Context context, Tracker tracker) {
        trackerHasOccurred(context, tracker, null);
    }

    /**
     * A tracker that is not a channel tracker is not stored at all here, but getMilestone still
     * runs and records its milestone time.
     */
    public static void trackerHasOccurred(Context context, Tracker tracker, DemandError demandError){
        boolean isChanTracker = false;
        int eventDefnId = 0;
        // First, check if trackers constitute channel-trackers.
        Map<Tracker, Integer> channelTrackers = Tracker.getChannelTrackers();
        Iterator<Tracker> itrChan = channelTrackers.keySet().iterator();
        while (itrChan.hasNext()) {
            Tracker chanTracker = itrChan.next();
            // Matches by key, so two Tracker values with equal keys count as the same channel
            // tracker.
            if(tracker != null && tracker.getKey().equals(chanTracker.getKey())) {
                isChanTracker = true;
                eventDefnId = channelTrackers.get(tracker);
            }
        }
        // Map the occurred milestone/tracker to milestones defined in Tracker
        // interface. Map only non-null trackers.
        // If Milestone time has set, pass the map, else null.
        Milestone milestone = getMilestone(tracker);
        // A channel tracker with event id 0 is skipped, as no channel URL can be built for it.
        if(isChanTracker && eventDefnId != 0) {
            String trackerUrl = buildChannelTracker(context,eventDefnId);
            SQLHelper.hasOccurred(context, tracker.getKey(), trackerUrl, milestone, demandError);
        }
    }
    /*
        This method will be used to update all the trackers that have occurred.
     */
    public void trackerHasOccurred(int adId , Tracker tracker) {
        trackerHasOccurred(adId, tracker, (DemandError)null);
    }

    public void trackerHasOccurred(int adId, Tracker tracker, DemandError demandError){
        trackerHasOccurred(context, adId, tracker, demandError);
    }

    /**
     * The instance overloads delegate here with the loader's context, so the same rules hold with
     * or without an instance.
     */
    public static void trackerHasOccurred(Context context, int adId, Tracker tracker, DemandError demandError) {
        boolean isChanTracker = false;
        int eventDefnId = 0;
        // First, check if trackers constitute channel-trackers.
        Map<Tracker, Integer> channelTrackers = Tracker.getChannelTrackers();
        Iterator<Tracker> itrChan = channelTrackers.keySet().iterator();
        while (itrChan.hasNext()) {
            Tracker chanTracker = itrChan.next();
            if(tracker != null && tracker.getKey().equals(chanTracker.getKey())) {
                isChanTracker = true;
                eventDefnId = channelTrackers.get(tracker);
            }
        }
        // Map the occurred milestone/tracker to milestones defined in Tracker
        // interface. Map only non-null trackers.
        // If Milestone time has set, pass the map, else null.
        Milestone milestone = getMilestone(tracker);
        // Ordinary trackers are stored against the given ad id; channel trackers ignore the ad id
        // and are stored as a built URL.
        if(!isChanTracker) {
            SQLHelper.hasOccurred(context, adId, tracker.getKey(), milestone, demandError);
        } else if(eventDefnId != 0) {
            String trackerUrl = buildChannelTracker(context,eventDefnId);
            SQLHelper.hasOccurred(context, tracker.getKey(), trackerUrl, milestone, demandError);
        }
    }

    /**
     * Records the answer log with the milestone timing and skips the channel-tracker check the
     * other overloads make.
     */
    public void trackerHasOccurred(int adId, Tracker tracker, String answerLog) {
        Milestone milestone = getMilestone(tracker);
        sqlHelper.hasOccurred(adId, tracker.getKey(), answerLog, milestone);
    }

    /*
        Static methods to handle Tracker milestones
     */
    private static Milestone getMilestone(Tracker tracker) {
        boolean isMilestoneTracked = false;
        long totalElapseTime = 0;
        long sessionElapseTime = 0;
        long currentTime = 0;
        String milestoneEvent = null;
        Map<String, Long> milestoneElapseTime = new HashMap<String, Long>();
        // For each event passed in, check if they are milestone-trackers
        Set<String> milestoneEventKeys = milestoneTrackers.keySet();
        // A tracker that is itself a milestone stamps the current time so its dependents can later
        // measure from it.
        if(milestoneEventKeys.contains(tracker.getDBKey())) {
            // Tracker passed in is a milestone event.
            milestoneEvent = tracker.getDBKey();
            milestoneTime.put(milestoneEvent, System.currentTimeMillis());
            totalElapseTime = System.currentTimeMillis() - initiationTime;
            sessionElapseTime = System.currentTimeMillis() - sessionTime;
            currentTime = System.currentTimeMillis();
            isMilestoneTracked = true;
        }
        // A tracker may depend on several milestones; each one with a stored time adds its own
        // entry to the elapse map.
        Iterator<String> itrMilestone = milestoneEventKeys.iterator();
        while(itrMilestone.hasNext()) {
            String milestoneTracker = itrMilestone.next();
            if(milestoneTracker != null) {
                Set<String> depMilestoneTrackers = milestoneTrackers.get(milestoneTracker);
                if(depMilestoneTrackers != null && depMilestoneTrackers.size() > 0  && depMilestoneTrackers.contains(tracker.getDBKey())) {
                    milestoneEvent = milestoneTracker;
                    tracker.getDBKey();
                    // A dependent whose milestone has not yet occurred in this session still gets
                    // a Milestone, just without an elapse entry for it.
                    if(milestoneTime.containsKey(milestoneEvent))
                        milestoneElapseTime.put(milestoneEvent, System.currentTimeMillis() - milestoneTime.get(milestoneEvent));
                    totalElapseTime = System.currentTimeMillis() - initiationTime;
                    sessionElapseTime = System.currentTimeMillis() - sessionTime;
                    currentTime = System.currentTimeMillis();
                    isMilestoneTracked = true;
                }
            }
        }
        // Return the Milestone object back with the elapsed time set if
        // milestone tracking has happened,
        Milestone milestone = null;
        if(isMilestoneTracked) {
            milestone = new Milestone();
            milestone.setCurrentTime(currentTime);
            milestone.setMilestoneElapseTime(milestoneElapseTime);
            milestone.setSessionElapseTime(sessionElapseTime);
            milestone.setTotalElapseTime(totalElapseTime);
        }
        return milestone;
    }

    /**
     * Refreshes the stored user agent before sending the request.
     */
    public static void fireTracker(Context context, String eventUrl){
        SharedPreferences localStorePubPref = context.getSharedPreferences("com.garlalin.preference.publisher", context.MODE_PRIVATE);
        String userAgentStored = localStorePubPref.getString("userAgentFromContext", System.getProperty("http.agent"));
        UserAgent.setuA(userAgentStored);
        TrackerRequester.requester(context, eventUrl);
    }

    /**
     * Same user-agent refresh as fireTracker, but sends through the third-party requester.
     */
    public static void fireThirdPartyURL(Context context, String eventUrl) {
        SharedPreferences localStorePubPref = context.getSharedPreferences("com.garlalin.preference.publisher", context.MODE_PRIVATE);
        String userAgentStored = localStorePubPref.getString("userAgentFromContext", System.getProperty("http.agent"));
        UserAgent.setuA(userAgentStored);
        ThirdPartyRequester.requester(context, eventUrl);
    }

    /*
        This method returns the URI where the media is stored that is fetched.
     */
    public String getMediaPath() {
        /*First, get the Ad id using shared preferences
         Then, get the media path from the database
         */
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", context.MODE_PRIVATE);
        // Uses ad id 0 when no AdId is stored.
        return sqlHelper.getMediaPath(localStore.getInt("AdId", 0));
    }

    /*
        API to check if the ad is filled.
     */
    public boolean isFilled() {
        // Always false whatever the stored state.
        return false;
    }

    /**
     * Only refreshes the user agent from the publisher preferences.
     */
    public void show() {
        SharedPreferences localStorePubPref = context.getSharedPreferences("com.garlalin.preference.publisher", context.MODE_PRIVATE);
        String userAgentStored = localStorePubPref.getString("userAgentFromContext", System.getProperty("http.agent"));
        UserAgent.setuA(userAgentStored);
    }

    /*
        This method helps retrieve the click through url, so that the video player
        can trigger it when the user clicks on the video.
     */
    public String getClickUrl() {
        /*First, get the Ad id using shared preferences
         Then, get the click url from the database
         */
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", context.MODE_PRIVATE);
        return sqlHelper.getClickURL(localStore.getInt("AdId", 0));
    }
    /**
     * Returns -1 when no count is stored, which is the case right after fetchAd removes it.
     */
    public int getCharCountToVerify() {
        /*
          Reads the charCountToVerify from shared preferences
         */
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", context.MODE_PRIVATE);
        MyLog.d("Fetcher/AdLoader", "charCountToVerify = " + localStore.getInt("charCountToVerify", -1));
        return localStore.getInt("charCountToVerify", -1);
    }

    /*
        This method will provide the format specific information like
        height, width. In general, this method provides properties that are applicable to a format
        Not applicable for Media and click-through trackers.
     */
    public String getFormatPropValue(FormatAttribute attrib) {
        /* First, get the Ad id using shared preferences
           Then, get the format attribute value from the database
        */
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", context.MODE_PRIVATE);
        return sqlHelper.getFormatPropValue(localStore.getInt("AdId", 0), attrib.getAttribute());
    }

    /*
        This method fetches the impressions trackers from the AdLoader-DB.
     */
    public ArrayList<String> fetchImpressionTrackers() {
        return sqlHelper.fetchImpressionTrackers();
    }

    /*
        This method will return the occurred milestones from the library.
     */
    public ArrayList<String> fetchOccurredEvents() {
        return sqlHelper.fetchOccurredEvents();
    }

    /*
        This method should be called once you know that the video is available for the user.
     */
    public void played() {
        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", context.MODE_PRIVATE);
        // Marks the ad with the stored AdId as played, or ad id 0 if none is stored.
        sqlHelper.played(localStore.getInt("AdId", 0));
    }


    /*
        This method deletes the media files of ads older than the specified expiry duration
        from the local device and clears their records from the database.
     */
    public void clearExpiredAds(long expiryDuration) {
        // Keys are ad ids and values are media file paths, so each expired ad's file and records
        // can be cleared together.
        SparseArray<String> expiredAds = sqlHelper.getExpiredAds(expiryDuration);
        MyLog.d("Fetcher/AdLoader", "expiredAds.size() = " + expiredAds.size());
        List<String> adIdList = new ArrayList<String>();

        try {
            for (int i = 0; i < expiredAds.size(); i++) {
                int adid = expiredAds.keyAt(i);
                String mediaFilePath = expiredAds.get(adid);
                adIdList.add(String.valueOf(adid));
                MyLog.d("Fetcher/AdLoader", "Deleting media file - " + mediaFilePath);
                // A null path means no file to delete, but the ad id is still collected for the
                // database clean-up.
                if (mediaFilePath != null) {
                    new File(mediaFilePath).delete();
                    MyLog.d("Fetcher/AdLoader", "Media file deleted - " + mediaFilePath);
                }
            }
            // The database is cleared only after the whole loop; an exception partway through
            // skips the clean-up for every id in this call.
            if (adIdList.size() > 0) {
                sqlHelper.clearEventTrackers(adIdList.toArray(new String[adIdList.size()]));
                MyLog.d("Fetcher/AdLoader", "DAO.clearEventTrackers = " + adIdList.size());
                sqlHelper.clearVASTRecords(adIdList.toArray(new String[adIdList.size()]));
                MyLog.d("Fetcher/AdLoader", "DAO.clearVASTRecords = " + adIdList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until getInstance has built the loader.
     */
    public static void resetTag(String tag) {
        if (instance != null)
            instance.setTag(tag);
    }

    private void setTag(String tag) {
        this.tag = tag;
        // The session is reset only when no ad is loading or showing, so an ad in progress keeps
        // its session time and milestone state.
        if(getStatus().equals(STATUS.INITIALIZED) || getStatus().equals(STATUS.NO_AD) || getStatus().equals(STATUS.AD_LOADED) || getStatus().equals(STATUS.AD_DISPLAYED)) {
            // Capture the time AdLoader is retrieved for an Ad request / subsequent requests.
            // This information will be used in detecting and posting milestone trackers.
            sessionTime = System.currentTimeMillis();
            populateMilestoneTrackers();
        }
        // The requester also needs the tag to build its own request.
        if (adRequester != null)
            adRequester.setTag(tag);
        // stripNetwork must run first, because stripChannel skips the channel while networkId is
        // 0.
        stripNetwork();
        stripChannel();
    }

    /*
        This method will extract the param from tag
     */
    private String stripTagQueryParam(String param) {
        // Returns the whole name=value piece, not just the value; for tag x?n=12&c=34 and param n
        // it returns n=12.
        try {
            if (tag != null && !tag.trim().isEmpty() && param != null && !param.trim().isEmpty()) {
                // Only the text between the first and second question marks is searched.
                String[] queryParams = tag.split("\\?");
                if (queryParams != null && queryParams.length > 1) {
                    queryParams = queryParams[1].split("&");
                    if (queryParams != null) {
                        for (int i = 0; i < queryParams.length; i++) {
                            // Matching on param plus = keeps n from matching a parameter such as
                            // nx.
                            if (queryParams[i].startsWith(param + "=")) {
                                return queryParams[i];
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void stripNetwork() {
        try {
            String param = stripTagQueryParam("n");
            if (param != null) {
                String[] nwkParams = param.split("=");
                if (nwkParams.length > 1) {
                    // A non-numeric value such as n=abc throws, and networkId keeps its previous
                    // value.
                    networkId = Integer.parseInt(nwkParams[1]);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void stripChannel() {
        try {
            String param = stripTagQueryParam("c");
            if (param != null) {
                String[] chanParams = param.split("=");
                if (chanParams != null && chanParams.length > 1 && networkId != 0) {
                    // Channel code is the network id followed by the channel zero-padded to 6 digits
                    String cCode = String.valueOf(networkId);
                    // The loop adds one zero per missing digit below six; network 12 with c=34
                    // adds four zeros, giving 12000034.
                    for (int cCodeCharCount = chanParams[1].length(); cCodeCharCount < 6; cCodeCharCount++)
                        cCode += "0";
                    cCode += chanParams[1];
                    channelCode = Long.parseLong(cCode);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The z value from Math.random makes every generated URL differ.
     */
    private static String buildChannelTracker(Context context,int eventDefnId) {
        return "http://m1.garlalin.com/log/p.gif?n=" + networkId + ";c=" + channelCode + ";s=0;x=2304;6=;met=%5B%5D;eid=" + eventDefnId + ";g=0;m=0;w=0;pu=;e=e;" + AdRequester.getCTTag(context)+";z=" + Math.random();
    }

    private void populateMilestoneTrackers() {
        SharedPreferences localStorePubPref = context.getSharedPreferences("com.garlalin.preference.publisher", context.MODE_PRIVATE);
        // The set returned by getStringSet is copied before being stored below, since Android
        // forbids changing the set it returns.
        Set<String> milestoneTrackerSet = localStorePubPref.getStringSet("trackerParams", Collections.synchronizedSet(new HashSet<String>()));
        if(milestoneTrackerSet != null && !milestoneTrackerSet.isEmpty()) {
            Iterator<String> persistedMilestoneTrackItr = milestoneTrackerSet.iterator();
            while(persistedMilestoneTrackItr.hasNext()) {
                String persistedMilestoneTrackKey = persistedMilestoneTrackItr.next();
                // Each milestone key has its own dependent set saved under trackerParams- plus the
                // key; an empty or absent set leaves that key out.
                Set<String> milestoneDepTrackers = localStorePubPref.getStringSet("trackerParams-" + persistedMilestoneTrackKey, Collections.synchronizedSet(new HashSet<String>()));
                if(milestoneDepTrackers != null && !milestoneDepTrackers.isEmpty())
                    milestoneTrackers.put(persistedMilestoneTrackKey, Collections.synchronizedSet(new HashSet<String>(milestoneDepTrackers)));
            }
        }
        // Built-in milestone definitions are merged over the stored ones, adding any missing
        // dependent keys; a milestone with no stored dependents gets only the built-in ones.
        Map<Tracker, List<Tracker>> defTrackers = Tracker.getMilestoneTrackers();
        Set<Tracker> milestoneTracker = defTrackers.keySet();
        if(milestoneTracker != null && !milestoneTracker.isEmpty()) {
            Iterator<Tracker> milestoneTrackerItr = milestoneTracker.iterator();
            while(milestoneTrackerItr.hasNext()) {
                Tracker milestoneTrackKey = milestoneTrackerItr.next();
                Set<String> milestoneDepTrack = milestoneTrackers.get(milestoneTrackKey.getDBKey());
                List<Tracker> defDepTrack = defTrackers.get(milestoneTrackKey);
                // Merging modifies the copy of the stored set held in milestoneTrackers.
                if(milestoneDepTrack != null && !milestoneDepTrack.isEmpty()) {
                    for(int i = 0; i < defDepTrack.size(); i++) {
                        if(!milestoneDepTrack.contains(defDepTrack.get(i).getDBKey()))
                            milestoneDepTrack.add(defDepTrack.get(i).getDBKey());
                    }
                } else {
                    milestoneDepTrack = Collections.synchronizedSet(new HashSet<String>());
                    for(int i = 0; i < defDepTrack.size(); i++) {
                        milestoneDepTrack.add(defDepTrack.get(i).getDBKey());
                    }
                }
                milestoneTrackers.put(milestoneTrackKey.getDBKey(), milestoneDepTrack);
            }
        }
        // Clearing the times means dependents measure only from milestones that occur after this
        // reset.
        milestoneTime = new HashMap<String, Long>();
    }
    public static STATUS getStatus() {
        return status;
    }

    /**
     * Writes the shared static status, so the change is seen by setTag in later getInstance and
     * resetTag calls.
     */
    public void setStatus(STATUS status) {
        AdLoader.status = status;
    }

    /**
     * setTag resets the session only in INITIALIZED, NO_AD, AD_LOADED and AD_DISPLAYED.
     */
    public enum STATUS {
        INITIALIZED,AD_LOADING,AD_LOADED,AD_SHOWING,AD_DISPLAYED,NO_AD;
    }
}
