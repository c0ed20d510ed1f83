/*
 * Runs the ad and start-up sequence shared by the app's activities. onCreate builds the content,
 * starts a delayed splash fade and asks for consent. Once consent completes, the Mobile Ads SDK is
 * initialized, a banner manager is created and an app-open ad may be fetched. When the fade ends,
 * onSplashFinished either shows a ready app-open ad, whose dismissal listener later runs
 * onAdsFinished and the privacy, update and review prompts, or runs them at once. Lifecycle
 * callbacks forward pause, resume and destroy to the banner, and several ad steps are gated by a
 * one-to-ten roll.
 */
package app.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.ads.AppOpenAdManager
import app.ads.BannerAd
import app.ads.InterstitialAdManager
import app.appinfo.dialog.PrivacyInfoDialog
import app.engagement.ConsentManager
import app.engagement.InAppReviewManager
import com.quavatia.babara.puzzle2048.Babara2048
import com.quavatia.babara.puzzle2048.R
import com.quavatia.babara.puzzle2048.common.InAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import kotlin.random.Random

abstract class BaseAdActivity : BaseActivity() {
    /**
     * Subclasses supply the ad unit IDs, the banner view ID and the content; the IDs may be null
     * and are passed on to the ad managers as given.
     */
    protected abstract fun getAppOpenAdUnitId(): String?

    protected abstract fun getBannerAdUnitId(): String?
    protected abstract fun getBannerViewId(): Int

    protected abstract fun getInterstitialAdUnitId(): String?
    protected abstract fun initContent(savedInstanceState: Bundle?)

    /**
     * Runs once the start-up ad step is over: directly from onSplashFinished when no app-open ad
     * was shown, otherwise from AppOpenDismissListener.
     */
    protected abstract fun onAdsFinished()

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        // initContent runs before fadeOutSplash because the fade looks up R.id.splashImgView in
        // the content; consent and ads start last and proceed asynchronously.
        initContent(savedInstanceState)
        fadeOutSplash()
        requestConsentAndInitAds()
    }

    private fun requestConsentAndInitAds() {
        ConsentManager().load(this, object : ConsentManager.ConsentStatusListener {
            override fun onConsentInfoManagerCompleted(complete: Boolean, needed: Boolean) {
                if (complete) {
                    // Everything in this listener waits for MobileAds.initialize to report
                    // completion, so the banner manager and app-open ad exist only after consent
                    // completed and the SDK started; until then bannerAdManager and appOpenAd stay
                    // null and the null-safe calls elsewhere do nothing.
                    val initListener =
                        OnInitializationCompleteListener { _ ->
                            createBannerAdManager()
                            // The banner manager is created either way, but the banner is shown
                            // here only when the consent listener reported needed as true.
                            if (needed) {
                                bannerAdManager?.show()
                            }
                            loadAppOpenAd()
                        }
                    MobileAds.initialize(this@BaseAdActivity, initListener)
                }
            }

            override fun onConsentInfoManagerError(code: Int, message: String) {
            }
        })
    }

    private fun createBannerAdManager() {
        bannerAdManager = BannerAd(this, getBannerAdUnitId(), getBannerViewId())
    }

    private fun loadAppOpenAd() {
        appOpenAd = AppOpenAdManager.Builder(
            application,
            getAppOpenAdUnitId()
        )
            .setOrientation(Configuration.ORIENTATION_PORTRAIT)
            .build()
        // randomOneToTen yields 1 to 10, and five of those are even, so a fetch starts on about
        // half of the launches.
        if (randomOneToTen() % 2 == 0) {
            appOpenAd?.fetchAd()
        }
    }

    /**
     * True means a show was dispatched. The caller then skips onAdsFinished, which
     * AppOpenDismissListener runs on dismissal or a failure to show instead.
     */
    private fun tryShowAppOpenAd(): Boolean {
        val ad = appOpenAd ?: return false
        if (!ad.isAdAvailableToShow) return false
        runOnUiThread { showAppOpenAdOnUi(ad, this) }
        return true
    }

    private fun showAppOpenAdOnUi(ad: AppOpenAdManager, activity: BaseAdActivity) {
        ad.show(activity, AppOpenDismissListener(activity))
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Without its listener, a fade still running ends with no post-splash work on this
        // destroyed activity.
        splashAnimator?.removeAllListeners()
        splashAnimator?.cancel()
        cleanUp()
        bannerAdManager?.destroy()
    }

    protected abstract fun cleanUp()

    protected override fun onPause() {
        super.onPause()
        bannerAdManager?.pause()
    }

    protected override fun onRestart() {
        super.onRestart()
        // Proceeds only when the main activity is current and the roll is 1, 2 or 3, so about 3
        // times in 10; the banner is hidden while the ad covers the screen and shown again on
        // dismissal.
        if (isMainActivityCurrent() && (randomOneToTen() <= 3)) {
            appOpenAd?.showOrFetchAd(this, object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    bannerAdManager?.show()
                }

                override fun onAdShowedFullScreenContent() {
                    bannerAdManager?.hide()
                }
            })
        }
    }

    private fun isMainActivityCurrent(): Boolean {
        return (this.application as? Babara2048)?.isCurrentMainActivity ?: false
    }

    protected override fun onResume() {
        super.onResume()
        bannerAdManager?.resume()
    }

    // show interstitial ad
    fun showInterstitialAd() {
        // Does nothing when no manager was created yet or its ad has not loaded; the show itself
        // is posted to the UI thread.
        val adManager = interstitialAdManager
        if (adManager == null || !adManager.isInterstitialAdLoaded) {
            return
        }
        runOnUiThread { showInterstitialOnUi(adManager, this) }
    }

    private fun showInterstitialOnUi(adManager: InterstitialAdManager, activity: BaseAdActivity) {
        adManager.showInterstitialAd(activity)
    }

    // load interstitial ad
    fun loadInterstitialAd(trialWeightOutOfTen: Int) {
        // The load goes ahead only when the roll is at least trialWeightOutOfTen: with 9, only
        // rolls 9 and 10 pass, so 2 in 10 calls load; a weight of 1 or less always loads, and 11
        // or more never does.
        if (randomOneToTen() < trialWeightOutOfTen) {
            return
        }

        // The manager is created once and reused by later loads and shows.
        if (interstitialAdManager == null) {
            interstitialAdManager = InterstitialAdManager(getInterstitialAdUnitId())
        }
        runOnUiThread { loadInterstitialOnUi(this) }
    }

    private fun loadInterstitialOnUi(activity: BaseAdActivity) {
        if (interstitialAdManager != null) {
            interstitialAdManager!!.loadInterstitialAd(activity)
        }
    }

    val isInterstitialAdLoaded: Boolean
        get() = if (interstitialAdManager != null) interstitialAdManager!!.isInterstitialAdLoaded else false

    fun loadInterstitialAd() {
        loadInterstitialAd(9)
    }

    private fun randomOneToTen(): Int {
        // nextInt's upper bound is exclusive, so this returns a value from 1 to 10 inclusive.
        return Random(System.currentTimeMillis()).nextInt(1, 10 + 1)
    }

    /**
     * 0 until the banner manager exists, which happens only after ad initialization completes.
     */
    val bannerHeight: Int
        get() = if (bannerAdManager != null) bannerAdManager!!.adHeight(this) else 0

    /**
     * All four stay null until their creating step runs, so every use goes through a null check or
     * a safe call.
     */
    private var interstitialAdManager: InterstitialAdManager? = null
    var bannerAdManager: BannerAd? = null
        private set
    private var appOpenAd: AppOpenAdManager? = null
    private var splashAnimator: Animator? = null

    private fun fadeOutSplash() {
        // If the layout has no splash view, no animator starts and onSplashFinished is not reached
        // from this method.
        val splash = findViewById<ImageView?>(R.id.splashImgView)
        if (splash != null) {
            val animator = ObjectAnimator.ofFloat(splash, "alpha", 1f, 0f)
            animator.repeatCount = 0
            // The splash stays opaque for 1500 ms, then fades over 800 ms, so it is gone about 2.3
            // s after the fade starts.
            animator.startDelay = 1500
            animator.setDuration(800)
            animator.addListener(FadeOutListener(splash, this))
            animator.start()
            splashAnimator = animator
        }
    }

    private class FadeOutListener(
        private val splash: ImageView,
        private val activity: BaseAdActivity
    ) :
        Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            // Only onAnimationEnd moves start-up on; setting GONE also frees the space the splash
            // took in the layout.
            splash.visibility = View.GONE
            activity.onSplashFinished()
        }

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    }

    private fun onSplashFinished() {
        // When an app-open ad is shown, onAdsFinished and the prompts are deferred until it is
        // dismissed or fails to show.
        val shownAppOpen = tryShowAppOpenAd()
        if (shownAppOpen) {
            return
        }
        onAdsFinished()
        showPostStartPrompts()
    }

    internal fun showPostStartPrompts() {
        runOnUiThread { showUpdateAndRatingPrompts(this) }
    }

    private fun showUpdateAndRatingPrompts(activity: BaseAdActivity) { // app update
        // The privacy dialog takes precedence: the update and review prompts run only on a start
        // where it was not shown.
        val shown = activity.showPrivacyInfoIfNeeded()
        if (!shown) {
            InAppUpdateManager().updateIfAvailable(activity, AppUpdateType.FLEXIBLE, 501)
            InAppReviewManager().showIfAvailable(activity)
        }
    }

    private fun showPrivacyInfoIfNeeded(): Boolean {
        // Returns true only when the dialog was shown, which tells the caller to hold back the
        // other prompts.
        if (!PrivacyInfoDialog.isInformed(this)) {
            val dialog = PrivacyInfoDialog(this)
            dialog.show()
            return true
        }
        return false
    }

    /**
     * Passed to the app-open ad. Its dismissal, or its failure to show, resumes the post-start
     * steps that onSplashFinished skipped.
     */
    private class AppOpenDismissListener(private val activity: BaseAdActivity) :
        FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.onAdsFinished()
            activity.showPostStartPrompts()
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            // A failure to show is handled as a dismissal, so start-up still continues.
            onAdDismissedFullScreenContent()
        }

        override fun onAdShowedFullScreenContent() {}
    }
}
