package com.fyber.ads.banners;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.fyber.Fyber;
import com.fyber.ads.Ad;
import com.fyber.ads.AdFormat;
import com.fyber.ads.banners.a.b;
import com.fyber.ads.banners.mediation.BannerEventListener;
import com.fyber.ads.banners.mediation.BannerWrapper;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.d;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Banner ad that shows the wrapper's view inside a container set with displayInView(), or else in
 * a FrameLayout added to the activity's content. It listens to its own wrapper's events. Once
 * destroy() has run, wrapper is null and every public call only reports an error.
 */
public class BannerAd extends Ad implements BannerEventListener {

    /**
     * Constants for the position argument of {@link #withPosition(int)}
     *
     * @see #withPosition(int)
     */
    public static final int POSITION_TOP = Gravity.TOP;
    /**
     * These are Gravity.TOP and Gravity.BOTTOM, because start() ORs the position straight into the
     * layout gravity.
     */
    public static final int POSITION_BOTTOM = Gravity.BOTTOM;

    protected ViewGroup container;
    protected BannerAdListener listener;
    private final b config;
    private BannerWrapper wrapper;
    private FrameLayout frameLayout;
    /**
     * Stays 0 until the first load, which is not logged as a rotation. Each later load logs the
     * current count as "position" and then increments it. For example, the second load logs "1"
     * and the third logs "2".
     */
    private AtomicInteger loadCount = new AtomicInteger(0);
    private int position = POSITION_BOTTOM;

    /*
     * Use the builder constructor
     */
    private BannerAd(final Builder builder) {
        this.config = builder.request;
        this.wrapper = builder.wrapper;
        // The builder's wrapper must be non-null, or this line throws.
        this.wrapper.setBannerEventListener(this);
    }

    /**
     * Assign a {@link BannerAdListener} that will receive all event callbacks
     * from the {@link BannerAd}.
     *
     * @param listener the {@link BannerAdListener} to be notified of ad events
     */
    public BannerAd withListener(final BannerAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Set the container view for the BannerAd. This is the View within which the Ad will be shown.
     */
    public BannerAd displayInView(final ViewGroup frl) {
        if (wrapper == null) {
            logError("This BannerAd appears to have been already destroyed");
        } else {
            this.container = frl;
        }
        return this;
    }

    /**
     * Set the position of the {@link BannerAd} when added as content view.
     *
     * @param position either {@link #POSITION_TOP} or {@link #POSITION_BOTTOM}
     */
    public BannerAd withPosition(final int position) {
        if (wrapper == null) {
            logError("This BannerAd appears to have been already destroyed");
        } else {
            // Any other value is ignored and the previous position is kept.
            if (position == POSITION_BOTTOM || position == POSITION_TOP) {
                this.position = position;
            }
        }
        return this;
    }

    /**
     * Shortcut for {@link #withPosition(int)} called with {@link #POSITION_TOP}.
     *
     * @see #withPosition(int)
     */
    public BannerAd displayAtTop() {
        return this.withPosition(POSITION_TOP);
    }

    /**
     * Shortcut for {@link #withPosition(int)} called with {@link #POSITION_BOTTOM}.
     *
     * @see #withPosition(int)
     */
    public BannerAd displayAtBottom() {
        return this.withPosition(POSITION_BOTTOM);
    }

    /**
     * Hides the banner by setting the visibility of its container to GONE.
     */
    public void hide() {
        if (wrapper == null) {
            logError("This BannerAd appears to have been already destroyed");
        } else {
            d hideAdViews = new d() {
                @Override
                public final void a() {
                    // A container set through displayInView() takes precedence. frameLayout exists
                    // only if start() ran without a container.
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    } else if (frameLayout != null) {
                        frameLayout.setVisibility(View.GONE);
                    }
                }
            };
            Fyber.getConfigs();
            Fyber.a.a(hideAdViews);
        }
    }

    /**
     * Shows the banner by setting the visibility of its container to VISIBLE.
     */
    public void show() {
        if (wrapper == null) {
            logError("This BannerAd appears to have been already destroyed");
        } else {
            d showAdView = new d() {
                @Override
                public final void a() {
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                    } else if (frameLayout != null) {
                        frameLayout.setVisibility(View.VISIBLE);
                    }
                }
            };
            Fyber.getConfigs();
            Fyber.a.a(showAdView);
        }
    }

    /**
     * Shows the banner, either inside the container view or added to the
     * activity's content at the chosen position.
     *
     * @param activity the activity the banner is shown in
     */
    @Override
    public void start(final Activity activity) {
        if (wrapper == null) {
            logError("There's no BannerWrapper for this BannerAd - this banner will not be shown");
        } else if (com.fyber.ads.banners.a.a.a().a()) {
            com.fyber.ads.banners.a.a.a(com.fyber.ads.a.b.SHOWING_OFFERS);
            d loadAd = new d() {
                @Override
                public final void a() {
                    if (container != null) {
                        container.addView(wrapper.getView());
                    } else {
                        // The wrapper FrameLayout uses the application context, not the activity.
                        frameLayout = new FrameLayout(activity.getApplicationContext());
                        // Full width and wrapped height, pinned to the top or bottom and centred
                        // horizontally.
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, position | Gravity.CENTER_HORIZONTAL);
                        View view = wrapper.getView();
                        frameLayout.addView(view);
                        activity.addContentView(frameLayout, layoutParams);
                    }
                    (new com.fyber.b.a.b.a(com.fyber.ads.a.a.ShowImpression).a(config)).b();
                    // start() reports the first load itself, so loadCount goes from 0 to 1 without
                    // a ShowRotation event.
                    BannerAd.this.onBannerLoaded(wrapper.getView());
                }
            };
            Fyber.getConfigs();
            Fyber.a.a(loadAd);
        } else {
            // No banner view exists yet, so the error carries a null view.
            onBannerError(null, "A banner is already being displayed");
        }
    }

    /**
     * Takes care of destroying this {@link BannerAd}, cleaning its resources.
     * After the method has been invoked, this instance can no longer be used.
     */
    public void destroy() {
        if (wrapper != null) {
            d destroyBannerView = new d() {
                @Override
                public final void a() {
                    // A second destroy() made before the first task ran finds it already done.
                    if (wrapper == null) {
                        return;
                    }
                    // The banner view is detached from whatever parent it has before the
                    // FrameLayout is removed from the activity content.
                    View bannerView = wrapper.getView();
                    ViewGroup parent = (ViewGroup) bannerView.getParent();
                    if (parent != null) {
                        parent.removeView(bannerView);
                    }
                    if (frameLayout != null) {
                        parent = (ViewGroup) frameLayout.getParent();
                        if (parent != null) {
                            parent.removeView(frameLayout);
                        }
                        frameLayout = null;
                    }
                    wrapper.destroy();
                    // The destroyed state is set only when this posted task runs, not when
                    // destroy() returns.
                    wrapper = null;
                    // Releases the shared state so that another banner can pass the check in
                    // start().
                    com.fyber.ads.banners.a.a.a(com.fyber.ads.a.b.READY_TO_CHECK_OFFERS);
                }
            };
            Fyber.getConfigs();
            Fyber.a.a(destroyBannerView);
            FyberLogger.d("BannerAd", "\"destroy()\" has been called on this BannerAd instance");
        } else {
            logError("\"destroy()\" was already called on this BannerAd instance");
        }
    }

    @Override
    public boolean canStart() {
        // Mirrors the two conditions that start() needs in order to show a banner.
        return com.fyber.ads.banners.a.a.a().a() && wrapper != null;
    }

    @Override
    public AdFormat getAdFormat() {
        return AdFormat.BANNER;
    }

    @Override
    public void onBannerLoaded(View bannerView) {
        // Only the first load passes this compareAndSet. Every later load is a rotation and is
        // logged with its index.
        if (!loadCount.compareAndSet(0, 1)) {
            Map<String, String> exchangeData = Collections.singletonMap("position", String.valueOf(loadCount.getAndIncrement()));
            final com.fyber.b.a.b logEvent = (new com.fyber.b.a.b.a(com.fyber.ads.a.a.ShowRotation).a(exchangeData)).a(config);
            logEvent.b();
        }
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    @Override
    public void onBannerClick(View bannerView) {
        final com.fyber.b.a.b logEvent = (new com.fyber.b.a.b.a(com.fyber.ads.a.a.ShowClick)).a(config);
        logEvent.b();
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    @Override
    public void onBannerError(View bannerView, String msg) {
        final com.fyber.b.a.b logEvent = (new com.fyber.b.a.b.a(com.fyber.ads.a.a.ShowError)).a(config);
        logEvent.b();
        if (listener != null) {
            listener.onAdError(this, msg);
        }
    }

    @Override
    public void onBannerLeftApplication(View bannerView) {
        if (listener != null) {
            listener.onAdLeftApplication(this);
        }
    }

    /*
     * Logs the given message and reports the call on an already destroyed instance as a banner error
     */
    private void logError(String error) {
        FyberLogger.d("BannerAd", error);
        // The listener always receives the "destroy()" message, whatever text is logged. This
        // includes start() finding no wrapper.
        onBannerError(null, "The \"destroy()\" method appears to have been already called");
    }

    /**
     * Builder class for {@link BannerAd} instances.
     */
    public static final class Builder {
        public b request;
        public BannerWrapper wrapper;

        public Builder(b request, BannerWrapper wrapper) {
            this.request = request;
            this.wrapper = wrapper;
        }

        /**
         * Creates a {@link BannerAd} instance representing this builder's current
         * configuration.
         *
         * @return an {@link BannerAd} instance using this {@link Builder} definition.
         */
        public final BannerAd build() {
            return new BannerAd(this);
        }
    }

}
