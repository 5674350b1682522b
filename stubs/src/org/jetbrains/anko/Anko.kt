// Stand-in for Anko (the library is not served): only the members this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.view.View
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Activity.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

var View.backgroundColor: Int
    get() = throw UnsupportedOperationException("no getter")
    set(value) = setBackgroundColor(value)
