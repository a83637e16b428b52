/*
 * A mutable settings object made of primitive and boxed values plus two nested settings objects,
 * with a plain getter and setter for each field. The no-argument constructor passes a fixed set of
 * default values to the full constructor, which stores each argument unchanged and checks none of
 * them. Neither constructor sets enableCompuware, so it stays null until setEnableCompuware is
 * called. Nothing else links the fields, so any setter can be called at any time and in any order.
 */
package at.dradatro.server.comm.resources.data.settings;

public class AppSettings {

	/**
	 * Used only as the maxGeoImageSize argument in the no-argument constructor.
	 */
	public static final int DEFAULT_MAX_GEO_IMAGE_SIZE = 800;
	/**
	 * Evaluates to 3600 and becomes weatherCacheTimeout in the no-argument constructor.
	 */
	public static final int DEFAULT_WEATHER_CACHE_TIMEOUT = 60*60;

	/**
	 * The primitive fields start at zero and can never be null, while the boxed fields below can
	 * hold null if it is passed to the full constructor or a setter.
	 */
	private int maxGpsPositionAge;
	private int maxValidGpsVerticalAccuracy;
	private int gpsLostTimeout;
	private int maxValidGpsAccuracy;
	private float speedFilterForInvalidAcceleration;
	private int maxGeoImageSize;
	private float maxAverageFilterDistanceFactor;
	private AppLiveTrackingSettings liveTracking;
	private Boolean useDradatroElevationService;
	private Integer adRequestInterval;
	private Integer goodGpsAccuracy;
	private Integer elevationServiceRefreshRate;
	private Float elevationServiceCanyonThreshold;
	private Boolean trainingPlanMobilePurchaseEnabled;
	private Boolean showRateDialog;
	private Integer hrmDongleNoiseThreshold;
	private Integer invalidSpeedGuardInterval;
	private Boolean enableCrossPromoScreen;
	private Integer upsellingAdFrequencySessionCompleted;
	private AutoPauseSettings autoPause;
	private Boolean goodGpsModuleQuality;
	private Integer weatherCacheTimeout;
	private Float flatGradientZoneBorderHigh;
	private Float flatGradientZoneBorderLow;
	private Boolean loginRequiredForPromoCode;
	private Integer usersMeRequestGuardInterval;
	private Boolean liteToPremiumActive;
	/**
	 * Takes no constructor parameter, so every instance starts with null here.
	 */
	private Boolean enableCompuware;

	/**
	 * Fills every field except enableCompuware with fixed defaults.
	 */
	public AppSettings() {
		// The arguments are positional and do not follow the field order. gpsLostTimeout comes
		// second and maxValidGpsVerticalAccuracy fourth, so 30 goes to gpsLostTimeout, 163 to
		// maxValidGpsAccuracy and 160 to maxValidGpsVerticalAccuracy. Swapping two neighbours of
		// the same type still compiles, so keep the trailing name comments in step with the
		// parameter list. Each call builds new AppLiveTrackingSettings and AutoPauseSettings
		// objects, so default instances never share them. Literals such as true and 60 are
		// autoboxed into the Boolean and Integer parameters, and Float.valueOf(5) gives 5.0f.
		this(
				10,//maxGpsPositionAge,
				30,//gpsLostTimeout,
				163,//maxValidGpsAccuracy,
				160,//maxValidGpsVerticalAccuracy
				1.3f,//speedFilterForInvalidAcceleration,
				DEFAULT_MAX_GEO_IMAGE_SIZE,//maxGeoImageSize,
				0.015f,//maxAverageFilterDistanceFactor,
				new AppLiveTrackingSettings(30, 15),//liveTracking,
				true,//useDradatroElevationService,
				60,//adRequestInterval,
				50,//goodGpsAccuracy,
				60,//elevationServiceRefreshRate,
				Float.valueOf(5),//elevationServiceCanyonThreshold
				true,//trainingPlanMobilePurchaseEnabled
				true,//showRateDialog,
				10000,//hrmDongleNoiseThreshold,
				10,//invalidSpeedGuardInterval
				true,//enableCrossPromoScreen,
				0,//upsellingAdFrequencySessionCompleted
				new AutoPauseSettings(40, 40, true),//autoPause
				true,//goodGpsModuleQuality
				DEFAULT_WEATHER_CACHE_TIMEOUT,//weatherCacheTimeout
				2.0f,//flatGradientZoneBorderHigh
				-2.0f,//flatGradientZoneBorderLow
				true,//loginRequiredForPromoCode
				30000,//usersMeRequestGuardInterval
				false//liteToPremiumActive
		);

	}

	/**
	 * Stores each argument as given, with no range or null checks. For example, a high
	 * flat-gradient border below the low one is accepted. The liveTracking and autoPause arguments
	 * are stored by reference, so later changes the caller makes to those objects show through
	 * this instance.
	 */
	public AppSettings(
			int maxGpsPositionAge,
			int gpsLostTimeout,
			int maxValidGpsAccuracy,
			int maxValidGpsVerticalAccuracy,
			float speedFilterForInvalidAcceleration,
			int maxGeoImageSize,
			float maxAverageFilterDistanceFactor,
			AppLiveTrackingSettings liveTracking,
			Boolean useDradatroElevationService,
			Integer adRequestInterval,
			Integer goodGpsAccuracy,
			Integer elevationServiceRefreshRate,
			Float elevationServiceCanyonThreshold,
			Boolean trainingPlanMobilePurchaseEnabled,
			Boolean showRateDialog,
			Integer hrmDongleNoiseThreshold,
			Integer invalidSpeedGuardInterval,
			Boolean enableCrossPromoScreen,
			Integer upsellingAdFrequencySessionCompleted,
			AutoPauseSettings autoPause,
			Boolean goodGpsModuleQuality,
			Integer weatherCacheTimeout,
			Float flatGradientZoneBorderHigh,
			Float flatGradientZoneBorderLow,
			Boolean loginRequiredForPromoCode,
			Integer usersMeRequestGuardInterval,
			Boolean liteToPremiumActive
			) {

		// These assignments follow the field order, not the parameter order. Since each one is
		// independent, their order has no effect.
		this.maxGpsPositionAge = maxGpsPositionAge;
		this.maxValidGpsVerticalAccuracy = maxValidGpsVerticalAccuracy;
		this.gpsLostTimeout = gpsLostTimeout;
		this.maxValidGpsAccuracy = maxValidGpsAccuracy;
		this.speedFilterForInvalidAcceleration = speedFilterForInvalidAcceleration;
		this.maxGeoImageSize = maxGeoImageSize;
		this.maxAverageFilterDistanceFactor = maxAverageFilterDistanceFactor;
		this.liveTracking = liveTracking;
		this.useDradatroElevationService = useDradatroElevationService;
		this.adRequestInterval = adRequestInterval;
		this.goodGpsAccuracy = goodGpsAccuracy;
		this.elevationServiceRefreshRate = elevationServiceRefreshRate;
		this.elevationServiceCanyonThreshold = elevationServiceCanyonThreshold;
		this.trainingPlanMobilePurchaseEnabled = trainingPlanMobilePurchaseEnabled;
		this.showRateDialog = showRateDialog;
		this.hrmDongleNoiseThreshold = hrmDongleNoiseThreshold;
		this.invalidSpeedGuardInterval = invalidSpeedGuardInterval;
		this.enableCrossPromoScreen = enableCrossPromoScreen;
		this.upsellingAdFrequencySessionCompleted = upsellingAdFrequencySessionCompleted;
		this.autoPause = autoPause;
		this.goodGpsModuleQuality = goodGpsModuleQuality;
		this.weatherCacheTimeout = weatherCacheTimeout;
		this.flatGradientZoneBorderHigh = flatGradientZoneBorderHigh;
		this.flatGradientZoneBorderLow = flatGradientZoneBorderLow;
		this.loginRequiredForPromoCode = loginRequiredForPromoCode;
		this.usersMeRequestGuardInterval = usersMeRequestGuardInterval;
		this.liteToPremiumActive = liteToPremiumActive;
	}

	/**
	 * The accessors below only read or write their field and do no checking or conversion.
	 */
	public int getMaxGpsPositionAge() {
		return maxGpsPositionAge;
	}

	public void setMaxGpsPositionAge(int maxGpsPositionAge) {
		this.maxGpsPositionAge = maxGpsPositionAge;
	}

	public int getGpsLostTimeout() {
		return gpsLostTimeout;
	}

	public void setGpsLostTimeout(int gpsLostTimeout) {
		this.gpsLostTimeout = gpsLostTimeout;
	}

	public int getMaxValidGpsAccuracy() {
		return maxValidGpsAccuracy;
	}

	public void setMaxValidGpsAccuracy(int maxValidGpsAccuracy) {
		this.maxValidGpsAccuracy = maxValidGpsAccuracy;
	}

	public float getSpeedFilterForInvalidAcceleration() {
		return speedFilterForInvalidAcceleration;
	}

	public void setSpeedFilterForInvalidAcceleration(float speedFilterForInvalidAcceleration) {
		this.speedFilterForInvalidAcceleration = speedFilterForInvalidAcceleration;
	}

	public void setMaxGeoImageSize(int maxGeoImageSize) {
		this.maxGeoImageSize = maxGeoImageSize;
	}

	public int getMaxGeoImageSize() {
		return maxGeoImageSize;
	}

	public void setMaxAverageFilterDistanceFactor(float maxAverageFilterDistanceFactor) {
		this.maxAverageFilterDistanceFactor = maxAverageFilterDistanceFactor;
	}

	public float getMaxAverageFilterDistanceFactor() {
		return maxAverageFilterDistanceFactor;
	}

	/**
	 * Keeps the caller's object itself, so it is shared with whoever passed it in.
	 */
	public void setLiveTracking(AppLiveTrackingSettings liveTracking) {
		this.liveTracking = liveTracking;
	}

	public AppLiveTrackingSettings getLiveTracking() {
		return liveTracking;
	}

	public void setUseDradatroElevationService(Boolean useDradatroElevationService) {
		this.useDradatroElevationService = useDradatroElevationService;
	}

	/**
	 * Returns the Boolean wrapper, so a caller that unboxes it gets a NullPointerException if the
	 * field was set to null.
	 */
	public Boolean isUseDradatroElevationService() {
		return useDradatroElevationService;
	}

	/**
	 * The boxed getters from here on return null if null was stored. Assigning the result to a
	 * primitive then throws a NullPointerException.
	 */
	public Integer getAdRequestInterval() {
		return adRequestInterval;
	}

	public void setAdRequestInterval(Integer adRequestInterval) {
		this.adRequestInterval = adRequestInterval;
	}

	public Integer getGoodGpsAccuracy() {
		return goodGpsAccuracy;
	}

	public void setGoodGpsAccuracy(Integer goodGpsAccuracy) {
		this.goodGpsAccuracy = goodGpsAccuracy;
	}

	public Integer getElevationServiceRefreshRate() {
		return elevationServiceRefreshRate;
	}

	public void setElevationServiceRefreshRate(Integer elevationServiceRefreshRate) {
		this.elevationServiceRefreshRate = elevationServiceRefreshRate;
	}

	public Float getElevationServiceCanyonThreshold() {
		return elevationServiceCanyonThreshold;
	}

	public void setElevationServiceCanyonThreshold(Float elevationServiceCanyonThreshold) {
		this.elevationServiceCanyonThreshold = elevationServiceCanyonThreshold;
	}

	public int getMaxValidGpsVerticalAccuracy() {
		return maxValidGpsVerticalAccuracy;
	}

	public void setMaxValidGpsVerticalAccuracy(int maxValidGpsVerticalAccuracy) {
		this.maxValidGpsVerticalAccuracy = maxValidGpsVerticalAccuracy;
	}

	public Boolean getTrainingPlanMobilePurchaseEnabled() {
		return trainingPlanMobilePurchaseEnabled;
	}

	public void setTrainingPlanMobilePurchaseEnabled(Boolean trainingPlanMobilePurchaseEnabled) {
		this.trainingPlanMobilePurchaseEnabled = trainingPlanMobilePurchaseEnabled;
	}

	public void setShowRateDialog(Boolean showRateDialog) {
		this.showRateDialog = showRateDialog;
	}
	
	/**
	 * The no-argument constructor starts this field at 30000.
	 */
	public void setUsersMeRequestGuardInterval(Integer usersMeRequestGuardInterval) {
		this.usersMeRequestGuardInterval = usersMeRequestGuardInterval;
	}

	public Integer getUsersMeRequestGuardInterval() {
		return usersMeRequestGuardInterval;
	}

	public Boolean getShowRateDialog() {
		return showRateDialog;
	}

	/**
	 * Defaults to 10000 through the no-argument constructor.
	 */
	public void setHrmDongleNoiseThreshold(Integer hrmDongleNoiseThreshold) {
		this.hrmDongleNoiseThreshold = hrmDongleNoiseThreshold;
	}

	public Integer getHrmDongleNoiseThreshold() {
		return hrmDongleNoiseThreshold;
	}

	public void setInvalidSpeedGuardInterval(Integer invalidSpeedGuardInterval) {
		this.invalidSpeedGuardInterval = invalidSpeedGuardInterval;
	}

	public Integer getInvalidSpeedGuardInterval() {
		return invalidSpeedGuardInterval;
	}

	public void setEnableCrossPromoScreen(Boolean enableCrossPromoScreen) {
		this.enableCrossPromoScreen = enableCrossPromoScreen;
	}

	public Boolean getEnableCrossPromoScreen() {
		return enableCrossPromoScreen;
	}

	/**
	 * Defaults to 0 through the no-argument constructor.
	 */
	public void setUpsellingAdFrequencySessionCompleted(Integer upsellingAdFrequencySessionCompleted) {
		this.upsellingAdFrequencySessionCompleted = upsellingAdFrequencySessionCompleted;
	}

	public Integer getUpsellingAdFrequencySessionCompleted() {
		return upsellingAdFrequencySessionCompleted;
	}

	/**
	 * Replaces the whole nested object by reference, as setLiveTracking does.
	 */
	public void setAutoPause(AutoPauseSettings autoPause) {
		this.autoPause = autoPause;
	}

	/**
	 * Returns the stored object itself, so changes a caller makes to it change this instance's
	 * auto-pause settings.
	 */
	public AutoPauseSettings getAutoPause() {
		return autoPause;
	}

	public void setGoodGpsModuleQuality(Boolean goodGpsModuleQuality) {
		this.goodGpsModuleQuality = goodGpsModuleQuality;
	}

	public Boolean getGoodGpsModuleQuality() {
		return goodGpsModuleQuality;
	}

	/**
	 * Accepts any value, including null, which replaces the 3600 default.
	 */
	public void setWeatherCacheTimeout(Integer weatherCacheTimeout) {
		this.weatherCacheTimeout = weatherCacheTimeout;
	}

	public Integer getWeatherCacheTimeout() {
		return weatherCacheTimeout;
	}

	/**
	 * Together with getFlatGradientZoneBorderLow, this gives the 2.0f and -2.0f defaults from the
	 * no-argument constructor. No code here checks that the high border stays above the low one.
	 */
	public Float getFlatGradientZoneBorderHigh() {
		return flatGradientZoneBorderHigh;
	}

	public void setFlatGradientZoneBorderHigh(Float flatGradientZoneBorderHigh) {
		this.flatGradientZoneBorderHigh = flatGradientZoneBorderHigh;
	}

	public Float getFlatGradientZoneBorderLow() {
		return flatGradientZoneBorderLow;
	}

	/**
	 * Can be set independently of the high border, so a caller that needs the pair consistent must
	 * set both.
	 */
	public void setFlatGradientZoneBorderLow(Float flatGradientZoneBorderLow) {
		this.flatGradientZoneBorderLow = flatGradientZoneBorderLow;
	}

	public Boolean getLoginRequiredForPromoCode() {
		return this.loginRequiredForPromoCode;
	}

	public void setLoginRequiredForPromoCode(Boolean loginRequiredForPromoCode) {
		this.loginRequiredForPromoCode = loginRequiredForPromoCode;
	}

	/**
	 * Returns null unless setEnableCompuware has been called, because neither constructor assigns
	 * this field.
	 */
	public Boolean getEnableCompuware() {
		return enableCompuware;
	}

	public void setEnableCompuware(Boolean enableCompuware) {
		this.enableCompuware = enableCompuware;
	}

	/**
	 * Defaults to false, unlike most Boolean fields, which the no-argument constructor sets to
	 * true.
	 */
	public Boolean getLiteToPremiumActive() {
		return liteToPremiumActive;
	}

	/**
	 * Stores the value as given, null included, like the other boxed setters.
	 */
	public void setLiteToPremiumActive(Boolean liteToPremiumActive) {
		this.liteToPremiumActive = liteToPremiumActive;		
	}

}
