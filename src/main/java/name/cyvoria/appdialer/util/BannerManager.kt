/*
 * Shows at most one banner per call to showPendingBanner, choosing it from flags in the default
 * SharedPreferences and from a launch counter. The checks run in order: the intro keyboard choice,
 * then the new-features notice, then an enjoyment question gated by launch count and days since
 * first start. The banner view is inflated once from a ViewStub, revealed with a RevealTransition
 * on the root view, and hidden the same way when a button is pressed. A button's action runs only
 * after the hide transition ends, so follow-up banners reuse the same view.
 */
package name.cyvoria.appdialer.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import android.transition.Transition
import android.transition.TransitionManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import java.util.concurrent.TimeUnit
import name.cyvoria.appdialer.AppDialerApp
import name.cyvoria.appdialer.Klib.TransitionListener
import name.cyvoria.appdialer.anim.RevealTransition
import name.cyvoria.appdialer.launch.CommonActions
import name.cyvoria.appdialer.pro.R
import name.cyvoria.appdialer.settings.Settings

/**
 * rootView is looked up in the constructor, so the activity's content view must already be set and
 * must contain R.id.root_view.
 */
class BannerManager(private val activity: Activity) {

    /**
     * The enjoyment question needs both at least 35 counted launches and at least 3 whole days
     * since the first start.
     */
    private val askLaunchThreshold = 35
    private val askDaysThreshold = 3
    private val firstStartKey = "key-timestamp-first-start"
    private val alreadyAskedKey = "key-already-asked"
    private val introEnabledKey = "key-intro-enabled"
    /**
     * A missing value reads as true, so the new-features banner keeps showing until
     * markNewFeaturesSeen writes false.
     */
    private val newFeaturesKey = "key-show-new-features-info-8"

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
    private val rootView: ViewGroup = activity.findViewById(R.id.root_view)
    /**
     * Read once at construction, so counter changes made later are not seen by this instance.
     */
    private val launchCount: Int = Counter.getCount(activity, "key-launch-app-count")

    fun showPendingBanner() {
        // A stored timestamp of 0 means none was written yet; it is written right away, so later
        // calls no longer count as a first start.
        val isFirstStart = firstStartTime == 0L
        if (isFirstStart) {
            prefs.edit().putLong(firstStartKey, System.currentTimeMillis()).apply()
        }

        // A first start with no counted launches gets the intro, and the new-features notice is
        // marked seen so it does not follow once the intro is dismissed.
        if (isFirstStart && launchCount <= 0) {
            markNewFeaturesSeen()
            setIntroEnabled(true)
        }
        val showIntro = prefs.getBoolean(introEnabledKey, false)

        if (showIntro) {
            showBanner(R.string.intro_switch_kb_message,
                    R.string.intro_keyboard_qwerty,
                    R.string.intro_keyboard_numpad,
                    {
                        // The intro's onHide has already stored the intro as disabled with
                        // apply(), which updates the in-memory prefs at once, so the recreated
                        // activity does not show the intro again.
                        Settings.setKeyboard(activity, "qwerty")
                        AppDialerApp.getInstance().onKeyboardChanged()
                        activity.recreate()
                    },
                    {
                        Settings.setKeyboard(activity, "numpad")
                        AppDialerApp.getInstance().onKeyboardChanged()
                        activity.recreate()
                    },
                    { setIntroEnabled(false) },
                    Settings.getKeyboard(activity) == "qwerty")
        } else if (prefs.getBoolean(newFeaturesKey, true)) {
            showBannerWithDefaults(R.string.bn_new_feature_text,
                    R.string.bn_btn_left, R.string.bn_btn_right,
                    onRight = { CommonActions.openInPlayStore(activity, "com.example.notenger") },
                    onHide = { markNewFeaturesSeen() })
        } else if (launchCount >= askLaunchThreshold) {
            // Example: a first start 4 days ago gives 345,600,000 ms and toDays returns 4, which
            // passes; 2.9 days truncates to 2 and fails.
            val duration = System.currentTimeMillis() - firstStartTime
            val days = TimeUnit.MILLISECONDS.toDays(duration)
            if (days >= askDaysThreshold && !prefs.getBoolean(alreadyAskedKey, false)) {
                // onHide marks the question as asked on either button, so it is never repeated;
                // "not really" leads to the feedback banner instead.
                showBannerWithDefaults(R.string.bn_ask_enjoying_app,
                        R.string.bn_not_really, R.string.bn_yes,
                        { askForEmailFeedback() },
                        {
                            // Alternate between asking for a rating and asking for a share
                            if (System.currentTimeMillis() % 2 == 0L) {
                                // The branch depends only on the parity of the current millisecond
                                // count.
                                askForRatingInPlayStore()
                            } else {
                                askForShareAppInTwitter()
                            }
                        },
                        { markAlreadyAsked() })
            }
        }
    }

    private val firstStartTime: Long
        get() = prefs.getLong(firstStartKey, 0L)

    /**
     * Every banner shown through here gives the right button the selected style.
     */
    private fun showBannerWithDefaults(title: Int, textLeft: Int, textRight: Int,
                                       onLeft: () -> Unit = {},
                                       onRight: () -> Unit = {},
                                       onHide: () -> Unit = {}) {
        showBanner(title, textLeft, textRight, onLeft, onRight, onHide, false)

    }

    /**
     * isSelectedLeft chooses which button gets the selected text style; the intro passes true when
     * the current keyboard is qwerty, which is the left button.
     */
    private fun showBanner(title: Int, textLeft: Int, textRight: Int,
                           onLeft: () -> Unit,
                           onRight: () -> Unit,
                           onHide: () -> Unit,
                           isSelectedLeft: Boolean) {
        val titleText: String = activity.getString(title)
        val leftText: String = activity.getString(textLeft)
        val rightText: String = activity.getString(textRight)

        val view: View = inflateBannerView()

        val btnNeg: Button = view.findViewById(R.id.banner_button_negative)
        val btnPos: Button = view.findViewById(R.id.banner_button_positive)
        view.findViewById<TextView>(R.id.banner_text).setText(titleText)

        btnNeg.text = leftText
        btnPos.text = rightText

        if (isSelectedLeft) {
            btnNeg.setTextAppearance(activity, R.style.SelectedTextAppearance)
            btnPos.setTextAppearance(activity, R.style.UnselectedTextAppearance)
        } else {
            btnNeg.setTextAppearance(activity, R.style.UnselectedTextAppearance)
            btnPos.setTextAppearance(activity, R.style.SelectedTextAppearance)
        }

        // onHide runs right away; the button's own action runs once the banner is hidden
        btnNeg.setOnClickListener {
            onHide()
            // The left action is handed to hideBannerAnimated, so it runs only after the banner
            // has animated out.
            hideBannerAnimated(onLeft)
        }
        btnPos.setOnClickListener {
            onHide()
            hideBannerAnimated(onRight)
        }

        revealBanner(view)
    }

    private fun inflateBannerView(): View {
        // The stub is only present until it has been inflated once
        val stub = activity.findViewById<View>(R.id.stub_new_features) as? ViewStub
        stub?.inflate()
        // The inflated layout must carry the id R.id.banner, both on the first inflation and on
        // later lookups.
        return activity.findViewById(R.id.banner)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun revealBanner(view: View) {
        // Setting GONE before beginDelayedTransition makes the transition capture a hidden start
        // state and animate to VISIBLE.
        view.visibility = View.GONE
        val transition = createRevealTransition()
        transition.setGravity(Gravity.CENTER, Gravity.BOTTOM)
        TransitionManager.beginDelayedTransition(rootView, transition)
        view.visibility = View.VISIBLE
    }

    private fun hideBannerAnimated(onHide: () -> Unit) {
        // The stub is already inflated by now, so this is only a lookup of the existing banner.
        val banner = inflateBannerView()
        val transition = createRevealTransition()
        transition.addListener(object : TransitionListener {
            // Posted, because the transition's own end listener runs after this one and sets the
            // banner GONE again, which would hide a banner that onHide shows.
            override fun onTransitionEnd(transition: Transition) { rootView.post { onHide() } }
        })
        // The hide animation is anchored END/CENTER, whereas the reveal uses CENTER/BOTTOM.
        transition.setGravity(Gravity.END, Gravity.CENTER)
        // If starting the transition throws, the exception is logged and the banner is still set
        // GONE, without animation.
        try {
            TransitionManager.beginDelayedTransition(rootView, transition)
        } catch (x: UnsupportedOperationException) {
            Crashlytics.logException(x)
        }
        banner.visibility = View.GONE
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun createRevealTransition(): RevealTransition {
        val transition = RevealTransition()
        // Only the banner is targeted, so other layout changes under rootView are not animated by
        // this transition.
        transition.addTarget(R.id.banner)
        transition.setDuration(activity.resources.getInteger(R.integer.new_features_animation_duration).toLong())
        return transition
    }

    private fun markNewFeaturesSeen() {
        prefs.edit().putBoolean(newFeaturesKey, false).apply()
    }

    /**
     * The intro banner shows on each call while this flag is true.
     */
    private fun setIntroEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(introEnabledKey, enabled).apply()
    }

    private fun askForEmailFeedback() {
        // The left button only hides the banner; the right button starts the feedback flow.
        showBannerWithDefaults(R.string.bn_giving_me_some_feedback,
                R.string.bn_no_thanks, R.string.bn_ok_sure, {}, {
            Feedback.sendFeedback(activity)
        })


    }

    private fun askForRatingInPlayStore() {
        showBannerWithDefaults(R.string.bn_how_about_rating_in_play_store,
                R.string.bn_no_thanks, R.string.bn_yes_plus_1, {},
                {
                    // Opens this app's own listing, found through its package name.
                    CommonActions.openInPlayStore(activity, activity.packageName)
                })
    }

    private fun askForShareAppInTwitter() {
        showBannerWithDefaults(R.string.bn_share_app_in_twitter,
                R.string.bn_no_thanks, R.string.bn_yes, {},
                {
                    ShareHelper(activity).shareEnjoyment()
                })
    }

    /**
     * Once set, the ask branch in showPendingBanner never shows the enjoyment question again.
     */
    private fun markAlreadyAsked() {
        prefs.edit().putBoolean(alreadyAskedKey, true).apply()
    }
}
