/*
 * Exercises server-driven TalsaLia screens inside a running DJMainActivity. Tests set venue and
 * sign-in on the backend, open screens by parsing push actions, and find rows by their server id
 * in the visible fragment's RecyclerView. They then check both the bound views and the requests
 * the backend recorded. pump drives the main looper and polls a condition for up to ten seconds,
 * and most helpers go through it, so rows that arrive after a network round trip are waited for.
 * Payment tests switch on PaymentsClient and Stripe test hooks, and the After method clears them
 * again.
 */
package com.roqbot.client

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.base.AppSessionListener
import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaSection
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.google.android.gms.wallet.PaymentsClient
import com.lormedor.common.activities.GooglePayActivity
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.talsalia.TalsaLiaFragment
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.views.TalsaLiaButtonView
import com.lormedor.common.views.TalsaLiaImageView
import com.lormedor.common.views.TalsaLiaTextView
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaImageAttributes
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaTextAttributes
import com.lormedor.dj.main.DJMainActivity
import com.mikepenz.fastadapter.FastAdapter
import com.stripe.android.Stripe
import com.stripe.android.view.CardMultilineWidget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration

/** Rows of J6-J9 and the payment rows (J14, J15) from the stand-in backend's screens, in the running app. */
@RunWith(RobolectricTestRunner::class)
class RowJobsTest {
    /**
     * One backend object serves all tests; start resets its venue and the session for each test.
     */
    private val b = AppHarness.backend
    private lateinit var act: DJMainActivity
    /**
     * Reads act, so it can only be used after start.
     */
    private val app get() = act.application as AppSessionListener

    /**
     * Clearing the payment hooks stops a paying test from making the next test's purchases
     * succeed.
     */
    @After fun unpaid() { PaymentsClient.setTestReadyToPay(null); PaymentsClient.setTestPaymentData(null); Stripe.testTokenId = null }

    private fun start(venue: Int, signedIn: Boolean) {
        b.setVenueId(venue)
        // Signing in gives the app a fresh backend token; signing out calls the logout endpoint
        // directly over HTTP.
        if (signedIn) (RuntimeEnvironment.getApplication() as AppSessionListener).setToken(b.newSessionToken())
        else URL(b.url() + "v4/account/logout").readText()
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)   // as the device starts it
        // setup runs create, start and resume, so the first screen has been requested by the time
        // this returns.
        act = Robolectric.buildActivity(DJMainActivity::class.java).setup().get()
    }

    /**
     * Alternates 20 ms of main-looper time with 10 ms real sleeps so background replies can land.
     * An exception from the condition counts as not ready yet. After 10 s, the last such exception
     * is thrown, or a timeout if there was none.
     */
    private fun pump(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The return leaves pump itself, because runCatching is inline and allows a non-local
            // return from its lambda.
            val e = runCatching { if (until()) return }.exceptionOrNull()
            if (System.currentTimeMillis() > end) throw e ?: IllegalStateException("timed out")
            Thread.sleep(10)
        }
    }

    /**
     * Walks fragments depth first, so a screen nested in a child fragment manager comes after its
     * parent.
     */
    private fun fragments(f: List<Fragment>): List<Fragment> = f.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }
    /**
     * The last visible TalsaLiaFragment in that order is taken as the current screen; last throws
     * until one exists, which pump treats as not ready.
     */
    private fun screen() = fragments(act.supportFragmentManager.fragments).last { it is TalsaLiaFragment && it.isVisible } as TalsaLiaFragment

    private fun open(path: String) {
        LormedorGson.parseOrNull("""{"type":"push","path":"$path"}""", TalsaLiaAction::class.java)!!.performAction(app)
    }

    /**
     * Adapter position of the row whose rowData id matches, or -1; items that are not TalsaLiaRow
     * never match.
     */
    private fun pos(rv: RecyclerView, id: String) = (0 until (rv.adapter?.itemCount ?: 0))
        .firstOrNull { ((rv.adapter as FastAdapter<*>).getItem(it) as? TalsaLiaRow<*, *>)?.rowData?.id == id } ?: -1

    /** The bound view of the row with [id] on the visible screen (or in [rv]), scrolled into view. */
    private fun row(id: String, rv: () -> RecyclerView = { screen().recyclerView }): View {
        // On timeout, the error lists every fragment with its visibility and row ids, plus all
        // request paths, to show which screen loaded instead.
        try { pump { pos(rv(), id) >= 0 } } catch (e: Exception) {
            val f = fragments(act.supportFragmentManager.fragments).map { "$it vis=${it.isVisible} " + ((it as? TalsaLiaFragment)?.recyclerView?.adapter?.let { a -> (0 until a.itemCount).map { i -> ((a as FastAdapter<*>).getItem(i) as? TalsaLiaRow<*, *>)?.rowData?.id } }) }
            throw AssertionError("no row $id in $f; requests ${b.requests().map { it.path }}", e)
        }
        val list = rv(); val p = pos(list, id)
        // Scrolls first, because a RecyclerView binds only rows near the viewport, then waits for
        // the holder to exist.
        list.scrollToPosition(p)
        pump { list.findViewHolderForAdapterPosition(p) != null }
        return list.findViewHolderForAdapterPosition(p)!!.itemView
    }

    private fun texts(id: String) = AppHarness.texts(row(id))
    private fun buys() = b.requests().count { it.path == "v4/payment/purchase_credits" }
    /**
     * Waits until any recorded request to path carries key with exactly value; a matching request
     * sent earlier also satisfies it.
     */
    private fun sent(path: String, key: String, value: String) = pump { b.requests().any { it.path == path && it.params[key] == value } }
    private fun <T : View> View.find(id: Int) = findViewById<T>(id)
    /**
     * Depth-first search for the first RecyclerView inside a view, used for container rows that
     * hold nested rows.
     */
    private fun inner(v: View): RecyclerView? = v as? RecyclerView
        ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { inner(g.getChildAt(it)) } }
    /**
     * Returned as a lambda so that row finds the nested list again on each poll, after a rebind
     * may have replaced it.
     */
    private fun nested(id: String) = { inner(row(id))!! }

    @Test fun displayRowsShowServerDataAndRunTheirActions() {
        b.setVenueId(1)
        // A queue entry holds fields split by a colon; the part before the first colon is the pick
        // id.
        val pick = b.queue().first().substringBefore(':')
        // Sets the current pick on the backend before the activity starts, so the now-playing row
        // id carries that pick id.
        URL(b.url() + "v4/player/set_current_pick?pick_id=$pick").readText()
        start(venue = 1, signedIn = true)
        assertTrue(texts("venue-header").contains("The Anchor"))
        assertTrue(texts("venue-stats").containsAll(listOf("In queue", "Credits", "My picks")))
        assertTrue(texts("now_playing-$pick").isNotEmpty())
        val bar = row("now-progress").find<android.widget.ProgressBar>(IdResources.progressBar)
        pump { bar.progress in 1..bar.max }                    // the elapsed seconds of the song
        open("v4/dj/account")
        assertTrue(texts("profile").any { it.endsWith("Rivera") })
        assertTrue(texts("level").any { it.startsWith("Level") })
        open("v4/dj/more")
        // The click goes to the primary text view so that txt1's own action runs rather than the
        // row's.
        row("shortcuts").find<View>(R.id.talsalia_row_text_primary).performClick()   // txt1 action: the artist screen
        val artist = row("artist-The Tides")
        assertTrue(AppHarness.texts(artist).contains("The Tides"))
        // btn3 on the artist row must send follow_ plus the artist name with value 1 to the
        // settings endpoint.
        artist.find<TalsaLiaButtonView>(IdResources.btn3).performClick()
        sent("v4/account/settings", "follow_The Tides", "1")
        val image = row("artist-image").find<ImageView>(IdResources.imgMain)
        pump { image.drawable != null }
    }

    @Test fun containerRowsShowNestedRows() {
        start(venue = 1, signedIn = true)
        val deck = b.queue().first().split(':')[1]
        // The on-deck container must show the second field of the first queue entry among its
        // nested rows.
        pump { AppHarness.texts(row("on-deck")).contains(deck) }
        open("v4/dj/artist")
        pump { AppHarness.texts(row("artist-songs")).contains("Harbor Lights") }
        pump { AppHarness.texts(row("artist-pages")).contains("Harbor Lights") }
        val artist = screen()
        // Clicks card-1 inside the artist-songs nested list, which must add song 1 as a pick.
        row("card-1", nested("artist-songs")).performClick()
        sent("v4/pick/add", "song_id", "1")
        pump { screen() !== artist }                              // the pick's on_completion pops the screen
        open("v4/payment/credits")
        // The offers container must hold three nested rows before one of them is inspected.
        pump { inner(row("offers"))!!.adapter!!.itemCount == 3 }
        val offer = row("offer-t1", nested("offers")).find<ImageView>(IdResources.imgMain)
        // The offer image loads asynchronously, so the test waits for its drawable.
        pump { offer.drawable != null }
    }

    @Test fun formRowsWriteStorageAndRunTheirActions() {
        // Venue 0 and signed out, so the account screen shows the sign-in form.
        start(venue = 0, signedIn = false)
        open("v4/dj/account")
        row("email").find<EditText>(IdResources.edtTxt).setText("sam@example.com")
        row("password").find<EditText>(IdResources.edtTxt).setText("secret1")
        // Typing alone writes to the screen's storage, before any button is pressed.
        assertEquals("sam@example.com", screen().talsaLiaStorage["email"])
        row("sign-in").find<View>(R.id.talsalia_row_btn_button1).performClick()
        sent("v4/account/login", "password", "secret1")
        // Login is complete only when the backend has issued a token and the app holds the same
        // one.
        pump { b.token() != null && app.token == b.token() }

        open("v4/dj/settings")
        val settings = screen()
        row("quality-high").performClick()                       // radio_group: global storage, selection shown
        assertEquals("high", app.talsaLiaStorage["audio_quality"])
        // The on state is read from the adapter item rather than the view, so it reflects the row
        // data kept across rebinds.
        val high = screen().talsaLiaAdapterRow("quality-high")
        assertTrue(high.rowData.btn1!!.isOnState)
        assertFalse(screen().talsaLiaAdapterRow("quality-standard").rowData.btn1!!.isOnState)
        // Reads the solid colour of a button's GradientDrawable background.
        val fill = { id: String -> (row(id).find<TalsaLiaButtonView>(R.id.talsalia_row_btn_button1).background as GradientDrawable).color!!.defaultColor }
        assertNotEquals(fill("quality-standard"), fill("quality-high"))   // each button shows its own colour
        val name = row("display-name").find<EditText>(IdResources.edtTxt)
        name.setText("Alex")
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)           // text_entry keyboard action
        sent("v4/account/settings", "first_name", "Alex")
        pump { screen() !== settings }                            // the save's on_completion pops the screen
        // The save request must also carry the globally stored audio_quality chosen earlier.
        assertEquals("high", b.lastRequest("v4/account/settings").params["audio_quality"])

        open("v4/dj/settings")
        val box = row("explicit").find<CheckBox>(IdResources.chkBoxMain)
        box.performClick()                                        // toggle: on action, state kept on rebind
        sent("v4/account/settings", "explicit_filter", "1")
        // Request count before the rebind; it must not grow, so a rebind shows the kept state
        // without running the action again.
        val before = b.requests().size
        screen().recyclerView.adapter!!.notifyDataSetChanged()
        pump { row("explicit").find<CheckBox>(IdResources.chkBoxMain).isChecked }
        assertEquals(before, b.requests().size)

        b.setVenueId(1)
        open("v4/dj/venue")                                       // playlist_override: 30..360 minutes
        val override = row("override")
        // The minute label is read back after each batch of presses to check the lower and upper
        // bounds.
        val minutes = { override.find<android.widget.TextView>(R.id.txtMinutesCount).text.toString() }
        repeat(3) { override.find<View>(R.id.imgbtnLess).performClick() }
        assertEquals("30", minutes())
        repeat(12) { override.find<View>(R.id.imgbtnMore).performClick() }
        assertEquals("360", minutes())
        assertEquals("Play now", override.find<android.widget.TextView>(R.id.btnPlayNow).text.toString())
        override.find<View>(R.id.btnPlayNow).performClick()
        sent("v4/player/override", "minutes", "360")
    }

    @Test fun pickVoteButtonsRunTheirActionsAndToggleEachOther() {
        start(venue = 1, signedIn = true)
        open("v4/dj/queue")
        val id = b.queue().first().substringBefore(':')
        val pick = row("pick-$id")
        // The queue row for the first pick must show its pick badge.
        assertEquals(View.VISIBLE, pick.find<ImageView>(IdResources.imgPickBadge).visibility)
        val up = pick.find<TalsaLiaButtonView>(IdResources.btn3)
        val down = pick.find<TalsaLiaButtonView>(IdResources.btn4)
        // Reads the Pick row's private mAttributes by reflection to get each button's on state;
        // renaming the field breaks this.
        val attrs = { screen().talsaLiaAdapterRow("pick-$id").let { com.lormedor.common.talsalia.rows.Pick::class.java.getDeclaredField("mAttributes").apply { isAccessible = true }.get(it) as com.lormedor.common.talsalia.rows.Pick.Attributes } }
        up.performClick(); down.performClick()
        assertTrue(attrs().btn3!!.isOnState && attrs().btn4!!.isOnState)
        up.performClick()                                          // turning one off turns the other off
        assertFalse(attrs().btn3!!.isOnState || attrs().btn4!!.isOnState)
        sent("v4/pick/vote", "vote", "none")
        // Across the three clicks, the backend must have seen an up, a down and a none vote.
        assertTrue(b.requests().filter { it.path == "v4/pick/vote" }.map { it.params["vote"] }.containsAll(listOf("up", "down", "none")))
    }

    @Test fun layoutKeyChoosesTheRowView() {
        start(venue = 0, signedIn = false)
        val f = screen()
        // A separate adapter filled with a hand-written section and never attached, used only to
        // check which layout each row chooses.
        val adapter = TalsaLiaAdapter.newInstance(app, f, f)
        adapter.setData(LormedorGson.parseOrNull("""{"rows":[{"type":"default","id":"a","layout":"row_b1"},
            {"type":"default","id":"b","layout":"row_i1_t1t2_i2"},{"type":"default","id":"c","layout":"no_such"},
            {"type":"pick","id":"d","layout":"pick_now_playing","attributes":{}},{"type":"toggle","id":"e","attributes":{"sStyle":"button"}}]}""",
            TalsaLiaSection::class.java))
        val rows = (0 until 5).map { adapter.getItem(it) as TalsaLiaRow<*, *> }
        // An unknown layout name falls back to talsalia_row_1, and a toggle with sStyle button
        // gets rowToggleButton.
        assertEquals(listOf(LayoutIds.row_b1, LayoutIds.row_i1_t1t2_i2, R.layout.talsalia_row_1, LayoutIds.pick_now_playing, LayoutIds.rowToggleButton),
            rows.map { it.layoutRes })
        // Each of the five rows must report a distinct view type, so the list never reuses a
        // holder across these layouts.
        assertEquals(5, rows.map { it.type }.toSet().size)
    }

    @Test fun rowsBindWithoutAttributesAndKeepWhatWasTyped() {
        start(venue = 0, signedIn = false)
        val adapter = TalsaLiaAdapter.newInstance(app, screen(), screen())
        // Progress rows with no attributes, or with an array instead of an object, must still bind
        // without throwing.
        adapter.setData(LormedorGson.parseOrNull("""{"rows":[{"type":"progress","id":"p"},{"type":"progress","id":"q","attributes":[1]},
            {"type":"progress_image","id":"i"},{"type":"text_entry","id":"t","attributes":{"text":"a"}}]}""", TalsaLiaSection::class.java))
        // Attached to the live list so that row can find these rows by id.
        screen().recyclerView.adapter = adapter
        row("t").find<EditText>(IdResources.edtTxt).setText("typed")   // a text entry without a variable param
        // Rebinding the text entry at position 3 must keep the typed text rather than reset it to
        // the attribute text "a".
        adapter.notifyItemChanged(3)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("typed", row("t").find<EditText>(IdResources.edtTxt).text.toString())
    }

    @Test fun imageAndTextViewsKeepTheirOwnColourSizeAndClicks() {
        start(venue = 0, signedIn = false)
        // Each view gets 100 by 100 layout params, the size a layout would give it.
        fun image() = TalsaLiaImageView(act, Robolectric.buildAttributeSet().build()).apply { layoutParams = android.view.ViewGroup.LayoutParams(100, 100) }
        fun img(json: String) = LormedorGson.parseOrNull(json, TalsaLiaImageAttributes::class.java)!!
        val red = image().apply { bind(img("""{"transform":"circle","bg_color":"#FF0000"}"""), View.OnClickListener {}) }
        val green = image().apply { bind(img("""{"transform":"circle","bg_color":"#00FF00"}"""), View.OnClickListener {}) }
        // Two circle images must not share a background colour, so each needs its own drawable.
        assertNotEquals((red.background as GradientDrawable).color, (green.background as GradientDrawable).color)
        val sized = image()
        sized.bind(img("""{"width":50,"height":100,"action":{"type":"refresh"}}"""), View.OnClickListener {})   // only the width differs
        // A width of 50 differs from the layout's 100 and is applied; the height of 100 matches
        // it.
        assertEquals(50, sized.layoutParams.width)
        sized.bind(img("""{"width":60,"height":60}"""), View.OnClickListener {})
        sized.bind(img("{}"), View.OnClickListener {})            // no size: the layout's own comes back
        // After a 60 by 60 bind, a bind with no size restores 100 by 100.
        assertEquals(100 to 100, sized.layoutParams.width to sized.layoutParams.height)
        // The last bind had no action, so no click listener may remain from the first one.
        assertFalse(sized.hasOnClickListeners())
        val text = TalsaLiaTextView(act)
        fun txt(json: String) = LormedorGson.parseOrNull(json, TalsaLiaTextAttributes::class.java)
        text.bind(txt("""{"text":"Go","action":{"type":"refresh"}}"""), "text1_color", View.OnClickListener {})
        text.bind(txt("""{"text":"Plain"}"""), "text1_color", View.OnClickListener {})
        // Rebinding without an action must clear both the listener and the clickable flag left by
        // the first bind.
        assertFalse(text.hasOnClickListeners() || text.isClickable)
    }

    // ---- payments ------------------------------------------------------------------------------

    private fun credits(tier: String): View {
        open("v4/dj/account")
        row("buy").performClick()
        pump { pos(screen().recyclerView, "client-pay") >= 0 }
        row("tier-$tier").find<View>(R.id.talsalia_row_btn_button1).performClick()   // the server reloads the screen with the chosen tier
        // The tier click reloads the screen from the server, so the test waits until the purchase
        // row's tier attribute matches.
        pump { screen().talsaLiaAdapterRow("purchase").rowData.attributes!!.asJsonObject["tier"].asString == tier }
        return row("client-pay")
    }

    private fun googlePay(): Pair<Int, Intent?> {
        row("client-pay").find<View>(IdResources.btnPay).performClick()
        // The pay button starts GooglePayActivity for a result; the shadow activity captures that
        // intent.
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals(GooglePayActivity::class.java.name, started.intent.component!!.className)
        val request = org.json.JSONObject(started.intent.getStringExtra("extra_payment_data_request")!!)
        assertEquals("7.99", request.getJSONObject("transactionInfo").getString("totalPrice"))   // storage over attributes (3.99)
        // Runs the pay activity itself; it finishes on its own, with a result decided by the
        // PaymentsClient test hooks.
        val pay = Robolectric.buildActivity(GooglePayActivity::class.java, started.intent).setup().get()
        pump { pay.isFinishing }
        val result = shadowOf(pay).resultCode to shadowOf(pay).resultIntent
        // Passes the result back to the main activity the way Android delivers onActivityResult.
        shadowOf(act).receiveResult(started.intent, result.first, result.second)
        return result
    }

    @Test fun clientPayIsUnpaidUnlessTheTestPays() {
        PaymentsClient.setTestReadyToPay(true)
        start(venue = 1, signedIn = true)
        // The balance starts at zero so the final check sees exactly the credits bought.
        b.setCredits(0)
        credits("t3")
        // With Google Pay reported ready, the credits request must carry client_pay=1.
        sent("v4/payment/credits", "client_pay", "1")
        screen().recyclerView.let { assertTrue(pos(it, "client-pay") < pos(it, "purchase")) }   // the server's Google Pay layout
        val bought = buys()
        // Ready-to-pay is set but there is no payment data, so the pay activity cancels and
        // nothing is bought.
        assertEquals(Activity.RESULT_CANCELED, googlePay().first)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(bought, buys())
        assertEquals(0, b.credits())

        // This payment data carries a card token id in its tokenisation data; the app must send
        // that id as the purchase token.
        PaymentsClient.setTestPaymentData("""{"paymentMethodData":{"tokenizationData":{"token":"{\"id\":\"tok_gpay\",\"type\":\"card\"}"}}}""")
        assertEquals(Activity.RESULT_OK, googlePay().first)
        sent("v4/payment/purchase_credits", "token", "tok_gpay")
        assertEquals("t3", b.lastRequest("v4/payment/purchase_credits").params["tier"])
        assertEquals("GooglePay", b.lastRequest("v4/payment/purchase_credits").params["payment_type"])
        // Tier t3 adds 30 credits to the zero balance.
        pump { b.credits() == 30 }
    }

    @Test fun purchaseTokenizesTheCardAndShowsTheSavedCardMasked() {
        start(venue = 1, signedIn = true)
        credits("t1")
        val form = row("purchase")
        // Card number, expiry and CVC are filled in, but with no test token id set, submitting
        // buys nothing.
        form.find<CardMultilineWidget>(IdResources.cardMultilineWidget).apply { setCardNumber("4242424242424242"); setExpiryDate(12, 2040); setCvcCode("123") }
        form.find<CheckBox>(IdResources.checkBox).apply { assertEquals("Save this card", text.toString()); isChecked = true }
        val bought = buys()
        form.find<View>(IdResources.submitButton).performClick()
        // A toast is the only visible sign of the failed tokenisation.
        pump { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(bought, buys())                              // unpaid: no token, nothing bought

        Stripe.testTokenId = "tok_visa_0042"
        row("purchase").find<View>(IdResources.submitButton).performClick()
        // Balance read after the submit; tier t1 must add 5.
        val credits = b.credits()
        sent("v4/payment/purchase_credits", "token", "tok_visa_0042")
        assertEquals("true", b.lastRequest("v4/payment/purchase_credits").params["should_save"])
        assertEquals("t1", b.lastRequest("v4/payment/purchase_credits").params["tier"])   // the tier chosen on the credits screen
        pump { b.credits() == credits + 5 }
        pump { act.currentDialogFragment != null }                // the purchase's "Thank you" modal
        open("v4/payment/credits")
        val saved = { row("purchase").find<com.google.android.material.textfield.TextInputLayout>(IdResources.savedCardEdtTxt) }
        // The saved card shows masked except for its last four digits, which match the end of the
        // token id.
        pump { saved().isShown && saved().editText?.text.toString() == "XXXX-XXXX-XXXX-0042" }
        assertTrue(row("purchase").find<ImageView>(IdResources.imgCard).drawable != null)
        // Cancelling the saved card must call clear_saved_card and hide the field.
        row("purchase").find<View>(IdResources.cancelSaved).performClick()
        pump { b.lastRequest("v4/payment/clear_saved_card") != null }
        assertFalse(saved().isShown)
    }

    /**
     * Relies on pos, so an absent id gives -1 and getItem fails; call it only after the row has
     * loaded.
     */
    private fun TalsaLiaFragment.talsaLiaAdapterRow(id: String): TalsaLiaRow<*, *> =
        (recyclerView.adapter as FastAdapter<*>).getItem(pos(recyclerView, id)) as TalsaLiaRow<*, *>
}
