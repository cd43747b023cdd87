/*
 * Gives every callback of the platform's transition listener an empty body, so a Kotlin object
 * implementing this interface overrides only the callbacks it reacts to and ignores the rest.
 */
package name.cyvoria.appdialer.Klib

import android.transition.Transition

/**
 * Transition.TransitionListener with empty defaults, so a listener overrides only what it needs.
 */
interface TransitionListener : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) {}
    override fun onTransitionEnd(transition: Transition) {}
    override fun onTransitionCancel(transition: Transition) {}
    override fun onTransitionPause(transition: Transition) {}
    override fun onTransitionResume(transition: Transition) {}
}
