/*
 * View helpers for LinearLayout weight and for access to a group's first and last child.
 */
package name.cyvoria.appdialer.Klib

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

fun View.setWeight(weight: Float)
{
    // This cast fails unless the view holds LinearLayout params, and assigning them back requests
    // a relayout.
    val layoutParams = layoutParams as LinearLayout.LayoutParams
    layoutParams.weight = weight
    this.layoutParams = layoutParams
}

val ViewGroup.firstChild: View
    get() = getChildAt(0)

val ViewGroup.lastChild: View
    get() = getChildAt(childCount - 1)
