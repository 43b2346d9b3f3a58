package com.velsavio.videoads;

import android.util.Log;

import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.videoads.providers.AdColonyWrapper;
import com.velsavio.videoads.providers.FlurryWrapper;
import com.velsavio.videoads.providers.FyberWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static registry of video ad providers keyed by name. Queries and display try providers in
 * ascending getOrder.
 */
public class MCVideoAds {

	public final static String LOG_TAG = "MCVideoAds";
	public final static String FYBER_NAME = "Fyber";
	public final static String AD_COLONY_NAME = "AdColony";
	public final static String FLURRY_NAME = "Flurry";
	public final static String VUNGLE_NAME = "Vungle";

	private static VelsavioAndroidActivity _activity = null;
	private static Map<String, ProviderWrapper> _providers = new HashMap<String, ProviderWrapper>();

	public static void init(final VelsavioAndroidActivity activity){
		_activity = activity;
	}

	public static VelsavioAndroidActivity getActivity(){
		return _activity;
	}

	/**
	 * Expects a JSON object keyed by provider name, each value holding that provider's configuration.
	 * Returns a JSON object mapping each provider name to whether it was registered successfully.
	 */
	public static String registerListOfAdProviders(String adProvidersJSON) throws Exception{
		Log.i(LOG_TAG, "registerListOfAdProviders");
		JSONObject result = new JSONObject();
		JSONObject providers = new JSONObject(adProvidersJSON);


		//Let's generate the list of providers to register, if any provider needs to be disabled,
		//since it isn't included in the new list of providers
		Iterator<String> keys = providers.keys();
		List<String> providersToRegister = new ArrayList<>();

		while(keys.hasNext()){
			providersToRegister.add(keys.next());
		}

		// Providers missing from the new JSON are disabled before any registration, so a provider
		// listed in the JSON is never disabled by this call.
		disableProvidersNotIn(providersToRegister);

		//Let's register the providers...
		keys = providers.keys();
		while(keys.hasNext()){
			String provider = keys.next();
			Log.i(LOG_TAG, "Provider " + provider);
			// A value that is not a JSON object throws out of this method instead of being
			// recorded as false.
			JSONObject providerJSON = providers.getJSONObject(provider);
			Log.i(LOG_TAG, "Provider configuration " + providerJSON.toString());
			ProviderConfig config;
			try {
				config = new ProviderConfig(provider, providerJSON);
			} catch (JSONException e) {
				Log.i(LOG_TAG, provider + ": JSONException from provider config");
				Log.i(LOG_TAG, provider + ": Values could be missing or invalid");
				Log.i(LOG_TAG, "Provider " + provider + " registered with success: " + false );
				result.put(provider, false);
				continue;
			}

			boolean success = registerAdProvider(provider, config);
			Log.i(LOG_TAG, "Provider " + provider + " registered with success: " + success );
			result.put(provider, success);
		}
		return result.toString();
	}

    public static boolean isRequestingVideoWithParameters(String[] parameters) {
		boolean result = false;
		// Stops at the first provider in order that reports true. With no providers registered the
		// result is false.
		for(ProviderWrapper wrapper : orderedProviders(_providers.values())){
			Log.i(LOG_TAG, "isRequestingVideo: " + wrapper.getName() + " " + wrapper.isRequestingVideoWithParameters(parameters));
			if (wrapper.isRequestingVideoWithParameters(parameters)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean isRequestingVideo() {
		boolean result = false;
		for(ProviderWrapper wrapper : orderedProviders(_providers.values())){
			Log.i(LOG_TAG, "isRequestingVideo: " + wrapper.getName() + " " + wrapper.isRequestingVideo());
			if (wrapper.isRequestingVideo()) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean isAdAvailable() {
		boolean result = false;
		for(ProviderWrapper wrapper : orderedProviders(_providers.values())){
			Log.i(LOG_TAG, "isAdAvailable: " + wrapper.getName() + " " + wrapper.isAdAvailable());
			if (wrapper.isAdAvailable()) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean isAdAvailableWithParameters(String[] parameters){
		boolean result = false;
		for(ProviderWrapper wrapper : orderedProviders(_providers.values())){
			Log.i(LOG_TAG, "isAdAvailableWithParameters: " + wrapper.getName() + " " + wrapper.isAdAvailableWithParameters(parameters));
			if (wrapper.isAdAvailableWithParameters(parameters)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static void displayAd() {
		// Only the first available provider in order shows an ad. If none is available, nothing
		// happens.
		for(ProviderWrapper wrapper : orderedProviders(_providers.values())){
			if (wrapper.isAdAvailable()) {
				wrapper.displayAd();
				break;
			}
		}
	}

    public static void displayAdWithParameters(String[] parameters){
		for(ProviderWrapper wrapper : orderedProviders(_providers.values())){
			if (wrapper.isAdAvailableWithParameters(parameters)) {
				wrapper.displayAd();
				break;
			}
		}
    }

	public static ProviderWrapper getProvider(String providerName){
		return _providers.get(providerName);
	}

	public static void signalHandleReward(final String adProvider) {
		// Native callbacks are queued to the GL thread. init must have set _activity first.
		_activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
			@Override
			public void run() {
				handleReward(adProvider);
			}
		});
	}
	
	public static void signalAdsClosed() {
		_activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
			@Override
			public void run() {
				adsClosed();
			}
		});
	}

	public static void signalAdsAvailabilityChange(final String adProvider, final boolean adsAvailable) {
		_activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
			@Override
			public void run() {
				adsAvailabilityChange(adProvider, adsAvailable);
			}
		});
	}

    public static void signalVideoAdStarted() {
        _activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
            @Override
            public void run() {
                handleVideoAdStarted();
            }
        });
    }




	/**
	 * Disabled providers stay in _providers, so queries still visit them and a later registration
	 * reconfigures them.
	 */
	static void disableProvidersNotIn(List<String> wantedProviders){
		//Let's get all the providers already registered
		Set<String> providers = new HashSet<String>(_providers.keySet());

		//And remove the ones that we want to keep for the new configuration
		//so now we have the providers that were already registered and we don't want to keep for the new configuration
		providers.removeAll(wantedProviders);

		//Disable all the old providers; they stay registered
		Iterator<String> it = providers.iterator();
		while(it.hasNext()){
			String provider = it.next();
			Log.i(LOG_TAG, provider+ " will be disabled since it wasn't present in the current providers to register");
			ProviderWrapper wrapper = _providers.get(provider);
			// Never null, since the names come from the map's own keys.
			wrapper.disable();
		}
	}

	/**
	 * Registers a new provider, or reconfigures it if it is already registered.
	 * Returns whether the registration succeeded.
	 */
	static boolean registerAdProvider(String provider, ProviderConfig config){
		boolean result = false;
		Log.i(LOG_TAG, "Registering provider " + provider);

		// An existing provider is reconfigured even when the new config is disabled. The enabled
		// flag is checked only for new providers.
		if(_providers.containsKey(provider)){
			Log.i(LOG_TAG, "Provider " + provider + " already found, reconfiguring instead");
			result = _providers.get(provider).reconfigureProvider(config);
		}
		else if(!config.enabled){
			Log.i(LOG_TAG, "Provider " + provider + " is disabled");
		}
		else{
			try {
				// Names match ignoring case, and the wrapper is stored under the given name, so
				// containsKey, disableProvidersNotIn and getProvider find it again by that name.
				if (provider.equalsIgnoreCase(AD_COLONY_NAME)) {
					registerAdColony(provider, config);
				} else if (provider.equalsIgnoreCase(FLURRY_NAME)) {
					registerFlurryAds(provider, config);
				} else if (provider.equalsIgnoreCase(FYBER_NAME)) {
					registerFyber(provider, config);
				} else if (provider.equalsIgnoreCase(VUNGLE_NAME)) {
					// Vungle and unknown names throw into the catch below, so they report false.
					throw new IllegalStateException("Vungle support is not implemented yet for Android");
				} else {
					throw new IllegalStateException("Unknown provider: " + provider);
				}
				result = true;
			} catch(Throwable tr){
				Log.e(LOG_TAG, "An error has occurred while initializing " + provider + " provider: " + tr.getMessage(), tr);
			}
		}
		return result;
	}

	private static void registerFyber(String provider, ProviderConfig config){
		FyberWrapper fyber = new FyberWrapper(_activity, config);
		fyber.init();
		// The put comes after init, so a provider whose init throws is never stored.
		_providers.put(provider, fyber);
	}

	private static void registerAdColony(String provider, ProviderConfig config){
		AdColonyWrapper adcolony = new AdColonyWrapper(_activity, config);
		adcolony.init();
		_providers.put(provider, adcolony);
	}

	private static void registerFlurryAds(String provider, ProviderConfig config){
		FlurryWrapper flurry = new FlurryWrapper(_activity, config);
		flurry.init();
		_providers.put(provider, flurry);
	}

    // JNI methods
    private static native void handleReward(final String adProvider);   // Signals player has been rewarded
    private static native void adsClosed();                             // Signals the specific reward ad has been closed
    public static native void adsAvailabilityChange(final String adProvider, final boolean adsAvailable); // Signals Ad Availability Change
    public static native void handleVideoAdStarted();

	static List<ProviderWrapper> orderedProviders(Collection<ProviderWrapper> providers){
		// The providers are sorted in a copy, so the map's values are left untouched.
		List<ProviderWrapper> wrappers = new ArrayList<ProviderWrapper>(providers);
		Collections.sort(wrappers, new Comparator<ProviderWrapper>() {
			@Override
			public int compare(ProviderWrapper p1, ProviderWrapper p2) {
				// Sorts by ascending order. For example, orders 3 and 1 give 1 first.
				return p1.getOrder() - p2.getOrder();
			}
		});
		return wrappers;
	}

}
