package com.amazon.h2settingsfortablet.metrics;

/**
 * Names are sent as plain strings, so renaming a constant changes the metric as recorded. The
 * METRIC_SOURCE values are prefixes that recordCounterMetric joins to a type.
 */
public class MetricConstants {

    /**
     * Region passed to the Minerva client builder; every event goes through that single client.
     */
    public static final String US_EAST_1_REGION = "us-east-1";

    /**
     * Field keys set on every event by MinervaMetricsManager.record: the name as a string, the
     * value as a long.
     */
    public static final String KEY_NAME = "MetricName";
    public static final String KEY_VALUE = "MetricValue";

    /**
     * Group Id for Metric generation
     */
    public static final String METRIC_GROUP_ID = "1um4w2dh";


    /**
     * Schema Id for Metric generation
     */
    public static final String SCHEMA_ID = "nfoa/2/03330400";

    /**
     * Metric name in Add Adult Flow
     */
    public static final String ADD_ADULT_METRIC_COUNTER_NAME = "AddAdultCount";

    /**
     * Metric name in Add Children Flow
     */
    public static final String ADD_CHILD_METRIC_COUNTER_NAME = "AddChildCount";

    /**
     * Metric name in AddAdult Api call time spent
     */
    public static final String TIME_SPENT_ADD_ADULT = "TimeSpentAddAdultApiCall";

    /**
     * Metric name in AddChild Api call time spent
     */
    public static final String TIME_SPENT_ADD_CHILD = "TimeSpentAddChildApiCall";


    /**
     * Metric Name in recording the edit profiles action
     */
    public static final String EDIT_PROFILES_METRIC_COUNTER_NAME = "EditProfilesCount";

    /**
     * Metric name in recording the delete profiles  action
     */
    public static final String REMOVE_PROFILES_METRIC_COUNTER = "RemoveProfilesCount";

    /**
     * Metric name in recording the hide profile action
     */
    public static final String HIDE_PROFILE_METRIC_COUNTER_NAME = "HideProfilesCount";

    /**
     * Metric name in recording view profiles click
     */
    public static final String VIEW_PROFILES_METRIC_COUNTER = "ViewProfiles";

    /**
     * Metric name to enable or disable show profile metric on lockscreen
     */
    public static final String SHOW_PROFILES_ON_LOCKSCREEN_METRIC_COUNT = "ShowProfilesOnLockscreen";

    /**
     * Metric name to record the Camera Feature enabled.
     */
    public static final String CAMERA_ENABLED_METRIC_COUNT = "CameraFeaturesEnabledCount";

    /**
     * Metric name to record the Camera Feature disabled.
     */
    public static final String CAMERA_DISABLED_METRIC_COUNT = "CameraFeaturesDisabledCount";


    /**
     * PIV Fix-up is allowed for the customer
     */
    public static final String PIV_ELIGIBLE_FLOW_METRIC_COUNTER = "PIVFixupEligible";

    /**
     * Customer chose to add a new card
     */
    public static final String ADD_CARD_FLOW_METRIC_COUNTER = "PIVFixupAddCardFlow";

    /**
     * Customer chose to copy an existing card
     */
    public static final String COPY_CARD_FLOW_METRIC_COUNTER = "PIVFixupCopyCardFlow";

    /**
     * Metric source user experience to track household sharing settings
     */
    public static final String METRIC_SOURCE_USER_EXPERIENCE = "UserExperience";

    /**
     * Metric source is content type shared
     */
    public static final String METRIC_SOURCE_CONTENT_TYPE_SHARED = "ContentTypeShared";
}
