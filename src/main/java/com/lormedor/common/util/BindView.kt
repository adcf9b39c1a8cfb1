package com.lormedor.common.util

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty

/** View lookups by id, resolved on first read and cached per owner (see [Lazy], [LazyRegistry]). */
fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
    Lazy { holder, _ -> holder.itemView.findViewById<V>(id) }

/** Like [bindView], for a view the layout may lack: reads as null then. */
fun <V : View> RecyclerView.ViewHolder.bindOptionalView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V?> =
    Lazy { holder, _ -> holder.itemView.findViewById<V>(id) }

/**
 * requireView throws when read before onCreateView or after the view is destroyed.
 */
fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> =
    Lazy { fragment, _ -> fragment.requireView().findViewById<V>(id) }

/**
 * Read only after setContentView; before that findViewById finds nothing.
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
    Lazy { activity, _ -> activity.findViewById<V>(id) }

/**
 * JvmName avoids a JVM signature clash with the Fragment extension above, which compiles to the
 * same static bindView(Fragment, int).
 */
@JvmName("bindFragmentView")
fun <V : View> bindView(fragment: Fragment, id: Int): ReadOnlyProperty<Fragment, V> = fragment.bindView(id)
