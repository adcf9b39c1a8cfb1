/*
 * Shows who upvoted and who downvoted, as a row of round avatars beside a tinted thumbs-up or
 * thumbs-down icon. The "upvotes" and "downvotes" lists are parsed from the row attributes at
 * construction and on each update. At bind, each icon is shown only when its list has entries, and
 * updateUserLayout matches the avatar container's child count to the list before loading each
 * user's image through Picasso with a shared circle transform.
 */
package com.lormedor.common.talsalia.rows

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.go.UserInteractions
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.views.TalsaLiaImageView
import com.squareup.picasso.Picasso
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import transforms.CircleTransform
import com.lormedor.common.util.bindView

class Interactions(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<Interactions, Interactions.ViewHolder>(rowData, talsaLiaAdapter) {
    private var mAttributes: Attributes? = null
    /**
     * One transform instance shared by every avatar load in this row.
     */
    private val mCircleTransform = CircleTransform()

    init {
        setAttributes(rowData.attributes)
    }
    
    private fun setAttributes(element: JsonElement?) {
        // A null element keeps the previously parsed lists, so an update without attributes leaves
        // the last votes on screen.
        if (element != null) {
            mAttributes = LormedorGson.parseOrNull(element, Attributes::class.java)
        }
    }

    data class Attributes(@SerializedName("upvotes") val Upvotes: MutableList<UserInteractions> = ArrayList(),
                          @SerializedName("downvotes") val Downvotes: MutableList<UserInteractions> = ArrayList())

    private fun updateUserLayout(layout: LinearLayout, interactions: MutableList<UserInteractions>?) {
        /**
         * A null or empty list clears every avatar, so a row that has lost all its votes shows
         * none.
         */
        if (interactions.isNullOrEmpty()) {
            layout.removeAllViews()
            return
        }

        // Update layout children
        val childCount = layout.childCount
        val newChildCount = interactions.size
        /**
         * Children are reused across binds; only the count difference is inflated or removed. For
         * example, with 2 existing children and 5 users, 3 views are inflated, and then all 5 are
         * reloaded below.
         */
        if (childCount > newChildCount) {
            layout.removeViews(newChildCount - 1, childCount - newChildCount)
        } else if (newChildCount > childCount) {
            val diff = newChildCount - childCount
            for (i in 0 until diff) {
                // Inflated against the layout for its layout params but not attached, then added
                // explicitly.
                val childView = LayoutInflater.from(context).inflate(LayoutIds.userInteractionImage, layout, false)
                layout.addView(childView)
            }
        }

        for (i in 0 until newChildCount) {
            // URL built from the user's compressed image through sessionData; an entry without a
            // user yields an empty string through orEmpty.
            val path = interactions[i].user?.let {
                val compressedImageJson = it.image.compressedImage
                lormedorApplicationListener.sessionData.buildImageUrl(compressedImageJson, 50)
            }.orEmpty()

            val child = layout.getChildAt(i)
            // Child i is paired with interaction i; only ImageView children receive a load.
            if (child is ImageView) {
                Picasso.get().load(path)
                        .transform(mCircleTransform)
                        .into(child)
            }
        }
    }

    override fun getType(): Int {
        return IdResources.interactionsRow
    }

    override fun getLayoutRes(): Int {
        return LayoutIds.rowInteractions
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        // When no attributes were ever parsed, nothing is changed, so a recycled holder keeps
        // whatever it showed before.
        if (mAttributes != null) {
            if (!mAttributes?.Upvotes.isNullOrEmpty()) {
                holder.mIconThumbsUp.visibility = View.VISIBLE
                // Tint comes from the appearance's "default" icon tint for this row's theme,
                // applied each time the icon is shown.
                holder.mIconThumbsUp.setColorFilter(lormedorApplicationListener.talsaLiaAppearance.getIconTintColor(null, "default", talsaLiaTheme))
            } else {
                holder.mIconThumbsUp.visibility = View.GONE
            }
            updateUserLayout(holder.mLayoutUpvoteUsers, mAttributes!!.Upvotes)

            if (!mAttributes?.Downvotes.isNullOrEmpty()) {
                holder.mIconThumbsDown.visibility = View.VISIBLE
                holder.mIconThumbsDown.setColorFilter(lormedorApplicationListener.talsaLiaAppearance.getIconTintColor(null, "default", talsaLiaTheme))
            } else {
                holder.mIconThumbsDown.visibility = View.GONE
            }
            updateUserLayout(holder.mLayoutDownvoteUsers, mAttributes?.Downvotes)
        }
    }

    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        val mIconThumbsUp: TalsaLiaImageView by bindView(IdResources.iconThumbsUp)
        val mLayoutUpvoteUsers: LinearLayout by bindView(IdResources.layoutUpvoteUsers)
        val mIconThumbsDown: TalsaLiaImageView by bindView(IdResources.iconThumbsDown)
        val mLayoutDownvoteUsers: LinearLayout by bindView(IdResources.layoutDownvoteUsers)
    }
}
