/*
 * Renders a form row with an editable text field and an optional label, driven by attributes
 * parsed from the row's JSON. Attributes are parsed on construction and again on each row-data
 * update. bindView reads them to pick the keyboard type, fill the field, color label, text and
 * border, and attach this row as the text watcher. While attached, every edit is copied into the
 * attributes' Text and, when a variable param is present, into shared storage under its key, so a
 * later bind shows the typed value.
 */
package com.lormedor.common.talsalia.rows

import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.ShapeDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.lormedor.common.util.bindView
import app.base.DimenIds
import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaVarParam
import com.lormedor.common.views.TalsaLiaTextView
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class TextEntry(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) :
        TalsaLiaRow<TextEntry, TextEntry.ViewHolder>(rowData, talsaLiaAdapter), TextWatcher, TextView.OnEditorActionListener {

    /**
     * Null until a parse succeeds; while null, bindView leaves input type, text and colors as the
     * view already had them, and afterTextChanged stores nothing.
     */
    private var mAttributes: Attributes? = null

    /**
     * The input_type attribute is compared to these ignoring case, so "Password" also selects
     * password mode.
     */
    private val TextEntryEmail = "email"
    private val TextEntryPassword = "password"
    private val TextEntryNumeric = "numeric"

    init {
        setAttributes(rowData.attributes)
    }

    override fun getLayoutRes(): Int {
        return LayoutIds.rowTextEntry
    }

    override fun getType(): Int {
        return IdResources.typeTextEntry
    }

    /**
     * A null element keeps the earlier attributes; otherwise the parse result replaces them, along
     * with any Text typed into the old object.
     */
    private fun setAttributes(element: JsonElement?) {
        if (element == null)
            return
        mAttributes = LormedorGson.parseOrNull(element, Attributes::class.java)
    }

    /**
     * Tints the field's border with the theme's outline color in a way that suits the background's
     * class: the ShapeDrawable's paint, the GradientDrawable's stroke, or a SRC_ATOP filter over
     * the whole InsetDrawable; any other background is left as it is.
     */
    fun setBorderColor(edtTxt: AppCompatEditText ) {
        val color = lormedorApplicationListener.talsaLiaAppearance.getIconBorderColor(null, "outline", talsaLiaTheme)

        when(val background = edtTxt.background) {
            is ShapeDrawable -> {
                background.paint.color = color
            }

            is GradientDrawable -> {
                // toInt cuts the border width to whole pixels, e.g. 1.5 becomes 1.
                background.setStroke( context!!.resources.getDimension(DimenIds.borderWidth).toInt(), color)
            }

            is InsetDrawable -> {
                background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * Re-parses after the base update so the next bind reads the new attributes.
     */
    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * The watcher is removed before the base unbind, so edits to the recycled view no longer write
     * into this row's attributes or storage.
     */
    override fun unbindView(holder: ViewHolder) {
        holder.mEdtTxt.removeTextChangedListener(this)
        super.unbindView(holder)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)

        if (rowData.action != null) {
            holder.mEdtTxt.setOnEditorActionListener(this)
        }

        val attributes = mAttributes
        if (attributes != null) {

            // Password, email and numeric map to those keyboard classes; any other or missing
            // value falls back to plain text, so a recycled field does not keep another row's
            // mode.
            if (mAttributes?.InputType != null) {

                // Switching to a password variation changes the field's typeface, hence the save
                // and restore around it.
                if (TextEntryPassword.equals(mAttributes?.InputType, true)) {

                    // Save current typeface
                    val currentTypeface = holder.mEdtTxt.typeface

                    // Update inputType
                    holder.mEdtTxt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

                    // Restore currentTypeface
                    holder.mEdtTxt.typeface = currentTypeface

                } else if (TextEntryEmail.equals(mAttributes?.InputType, true)) {

                    holder.mEdtTxt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

                } else if (TextEntryNumeric.equals(mAttributes?.InputType, true)) {

                    holder.mEdtTxt.inputType = InputType.TYPE_CLASS_NUMBER

                } else
                    holder.mEdtTxt.inputType = InputType.TYPE_CLASS_TEXT

            } else
                holder.mEdtTxt.inputType = InputType.TYPE_CLASS_TEXT

            // A stored value under the variable param's key wins over Text; a missing or empty one
            // falls back to Text, e.g. stored "" with Text "abc" shows "abc".
            var textToShow: CharSequence? = null
            if (mAttributes?.VarParam != null) {
                textToShow = mTalsaLiaStorageProvider.talsaLiaStorage.get(mAttributes?.VarParam?.storageKey)
            }

            // The watcher keeps Text up to date with or without a variable param, so a rebind
            // shows what was typed.
            holder.mEdtTxt.apply {
                // Removing first keeps repeated binds of the same view from adding the watcher
                // twice and running afterTextChanged twice per edit.
                removeTextChangedListener(this@TextEntry)
                addTextChangedListener(this@TextEntry)
            }

            if (textToShow == null || textToShow.isEmpty())
                textToShow = mAttributes?.Text

            // The watcher is already attached, so this setText runs afterTextChanged and writes
            // the shown text back into Text and, with a variable param, into storage.
            holder.mEdtTxt.setText(textToShow)

            holder.mEdtTxt.hint = mAttributes?.Placeholder

            // The label uses the theme's text1 color and is shown only when present; otherwise
            // GONE, so it takes no space.
            if (mAttributes?.Label != null) {
                holder.mTxtLabel.let {
                    val color = lormedorApplicationListener.talsaLiaAppearance.getColor("text1_color", talsaLiaTheme)
                    it.setTextColor(color)
                    it.visibility = View.VISIBLE
                    it.text = mAttributes?.Label
                }
            } else holder.mTxtLabel.visibility = View.GONE


            // Entered text and hint share the theme's text2 color.
            holder.mEdtTxt.apply {
                val color = lormedorApplicationListener.talsaLiaAppearance.getColor("text2_color", talsaLiaTheme)
                setTextColor(color)
                setHintTextColor(color)
            }

            setBorderColor(holder.mEdtTxt)


        }

    }

    /**
     * Runs after every change while attached, including the setText in bindView; the whole current
     * text is saved each time.
     */
    override fun afterTextChanged(s: Editable) {
        mAttributes?.let {

            mAttributes?.Text = s.toString()

            if (mAttributes?.VarParam != null)
                mTalsaLiaStorageProvider.talsaLiaStorage.put(mAttributes!!.VarParam!!.storageKey, s.toString())
        }
    }

    /**
     * Every actionId goes to performAction, and its result tells the field whether the action was
     * consumed.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // The keyboard's action key runs the row action.
        return performAction(rowData.action)
    }

    /**
     * Only the final text is needed, so the other watcher callbacks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {

        val mTxtLabel: TalsaLiaTextView by bindView(IdResources.txtLabel)

        val mEdtTxt: AppCompatEditText by bindView(IdResources.edtTxt)
    }

    /**
     * Gson fills these from the snake_case keys; Text is the only var because edits overwrite it
     * after parsing.
     */
    data class Attributes(
            @SerializedName("placeholder")
            val Placeholder: String = "",
            @SerializedName("variable_param")
            val VarParam: TalsaLiaVarParam? = null,
            @SerializedName("input_type")
            val InputType: String? = null,
            @SerializedName("text")
            var Text: String = "",
            @SerializedName("label")
            val Label: String? = null)
}
