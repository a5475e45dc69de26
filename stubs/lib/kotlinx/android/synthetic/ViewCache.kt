// Stand-in for the view cache that the Kotlin Android Extensions plug-in (Gradle-only) writes into each activity and
// fragment: a view is found by its id once and then kept, so it is still answered after it has left the layout.
// Kept in the tags of the root view (the activity's window, or the fragment's view), under the view's id.
package kotlinx.android.synthetic

import android.view.View

@Suppress("UNCHECKED_CAST")
fun <T : View> View.findCachedViewById(id: Int): T = (getTag(id) ?: findViewById<T>(id)?.also { setTag(id, it) }) as T
