/*
 * Drives DJMainActivity under Robolectric against AppHarness.backend and checks what actions, deep
 * links and directly opened screens do. start() resets the venue, makes sure a Picasso singleton
 * exists, builds the activity and waits for the tabs and a resumed screen. action() fetches a
 * screen's JSON and picks a row's action, and perform() runs it with the current screen as
 * storage, then idles the main looper. Results are read from the fragment stack (endpoints()), the
 * backend's request log (requests()), storage and the intents the activity started.
 */
package com.roqbot.client

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import app.base.BaseApp
import app.device.UrlLauncher
import app.talsalia.dialog.TalsaLiaDialogFragment
import com.lormedor.common.activities.LormedorWebView
import com.lormedor.common.dialogs.LormedorAlertDialog
import com.lormedor.common.dialogs.LormedorMessageDialogFragment
import com.lormedor.common.dialogs.LormedorTalsaLiaDialogFragment
import com.lormedor.common.dialogs.RBSpinningDialog
import com.lormedor.common.fragments.InitFragment
import com.lormedor.common.fragments.SearchFragment
import com.lormedor.common.fragments.WebViewFragment
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.TalsaliaResponse
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.talsalia.TalsaLiaBottomSheet
import com.lormedor.common.talsalia.TalsaLiaFragment
import com.lormedor.dj.main.DJMainActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** J17-J19, J23, J27: actions from the stand-in backend's screens, deep links, screens opened directly. */
@RunWith(RobolectricTestRunner::class)
class ActionsJobsTest {
    /**
     * Request counts are taken as baselines (n, before) and compared as deltas, never as absolute
     * sizes.
     */
    private val backend = AppHarness.backend
    private val app: BaseApp get() = RuntimeEnvironment.getApplication() as BaseApp
    private lateinit var controller: ActivityController<DJMainActivity>
    private val activity get() = controller.get()

    private fun start(intent: Intent? = null): DJMainActivity {
        backend.setVenueId(0)
        // Picasso.get() runs first because setSingletonInstance throws when a singleton already
        // exists.
        try { com.squareup.picasso.Picasso.get() } catch (e: IllegalStateException) {  // no provider ran: Picasso's own default
            com.squareup.picasso.Picasso.setSingletonInstance(com.squareup.picasso.Picasso.Builder(app).build())
        }
        controller = Robolectric.buildActivity(DJMainActivity::class.java, intent).setup()
        // tab() and perform() need the tab bar with more than one tab and a resumed current
        // fragment, so start() waits for both.
        AppHarness.waitFor { (activity.mTalsaLiaTabBar?.tabs?.size ?: 0) > 1 && activity.currentFragment?.isResumed == true }
        return activity
    }

    /** A row's action (or its first button's) from a backend screen, parsed as the app parses it. */
    private fun action(screen: String, rowId: String, btn: Boolean = false): TalsaLiaAction {
        // A synchronous OkHttp call; with no backend token, the auth-token header is sent empty.
        val body = OkHttpClient().newCall(Request.Builder().url(backend.url() + screen).header("auth-token", backend.token() ?: "").build()).execute().body!!.string()
        // Rows from all sections are flattened and the first with the id is taken; an unknown id
        // throws NoSuchElementException and fails the test.
        val row: TalsaLiaRowData = LormedorGson.parseOrNull(body, TalsaliaResponse::class.java)!!.talsalia!!.sections
            .flatMap { it.rows ?: emptyList() }.first { it.id == rowId }
        // With btn true the row's action is skipped for btn1's. With btn false the row's action is
        // used, falling back to btn1's when the row has none.
        return (if (btn) null else row.action) ?: row.btn1!!.action!!
    }

    /** Runs an action the way a row does: variable params first, with the current screen as storage. */
    private fun perform(a: TalsaLiaAction, storage: Any? = activity.currentFragment) {
        // Errors are swallowed; tests check effects through endpoints(), requests() or storage
        // instead. The storage must be a TalsaLiaFragment or the cast throws.
        a.getCompletable(app, storage as TalsaLiaFragment).subscribe({}, {})
        idle()
    }

    /**
     * Advances the paused main looper by ms and runs the tasks that fall due; with 0 only tasks
     * already due run.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Each fragment on the current tab's stack, mapped to its target endpoint in stack order.
     */
    private fun endpoints() = activity.currentFragmentStack.map { (it as TalsaLiaFragment).targetEndpoint }
    private fun requests(path: String) = backend.requests().filter { it.path == path }
    private fun tab(i: Int) { activity.selectTabIndex(i); idle() }

    @Test fun pushWithTabIndexAndPopToTargetEndpoint() {
        start()
        tab(2)  // More
        perform(action("v4/dj/more", "artist"))
        perform(action("v4/dj/more", "settings"))
        assertEquals(listOf("v4/dj/more", "v4/dj/artist", "v4/dj/settings"), endpoints())
        // pop counts from the top: to the artist leaves it on top (one pop), to its own path pops none
        perform(TalsaLiaAction(path = "v4/dj/artist", type = "pop"))
        assertEquals(listOf("v4/dj/more", "v4/dj/artist"), endpoints())
        perform(TalsaLiaAction(path = "v4/dj/artist", type = "pop"))
        assertEquals(2, endpoints().size)
        perform(action("v4/dj/artist", "artist-back"))  // pop to v4/dj/more
        assertEquals(listOf("v4/dj/more"), endpoints())
        perform(action("v4/dj/more", "settings"))
        perform(TalsaLiaAction(type = "pop"))  // no path: pops once
        assertEquals(listOf("v4/dj/more"), endpoints())
        // push with tab_index 0 (init's button): selects that tab, then pushes on its stack
        perform(action("v4/dj/init", "init-go"))
        // The first tab is now selected, and its stack holds the venue endpoint twice: its root
        // and the pushed screen.
        assertEquals(listOf("v4/dj/venue", "v4/dj/venue"), endpoints())
        tab(2)
        // Back on More, its stack is unchanged, so the push went only to tab 0's stack.
        assertEquals(listOf("v4/dj/more"), endpoints())
    }

    @Test fun modalLoadsItsActionReloadsAndRunsOnCompletionOnDismiss() {
        start()
        val n = requests("v4/test/modal").size
        val modal = action("v4/dj/diagnostics", "modal-reload")
        synchronized(backend) {                             // the backend holds its answer while the app goes to the background
            perform(modal)
            // Waiting for n + 1 confirms the modal's request reached the backend before the pause.
            AppHarness.waitFor { requests("v4/test/modal").size == n + 1 }
            controller.pause()
        }
        controller.resume()                                 // paused only: the dialog stays and loads again
        val dialog = activity.currentDialogFragment as TalsaLiaDialogFragment
        // n + 2 shows that resuming loaded the modal again, and the dialog now has rows.
        AppHarness.waitFor { requests("v4/test/modal").size == n + 2 && dialog.recyclerView.adapter?.itemCount ?: 0 > 0 }
        // The close echo must not exist yet, since on_completion waits for dismissal.
        assertTrue(requests("v4/test/echo").none { it.params["closed"] == "modal-reload" })
        controller.pause(); controller.resume()            // the reload timer starts again
        idle(5000)  // reload_time 5
        // Idling 5000 ms covers reload_time 5 in seconds, so the timer fires once, giving n + 3.
        AppHarness.waitFor { requests("v4/test/modal").size == n + 3 }
        dialog.dismiss()
        // Dismissing runs on_completion, whose echo carries closed=modal-reload.
        AppHarness.waitFor { requests("v4/test/echo").any { it.params["closed"] == "modal-reload" } }
    }

    @Test fun menuOpensBottomSheetAndRefreshReloadsTheScreen() {
        start()
        tab(2)
        perform(action("v4/dj/more", "menu"))
        assertTrue(activity.currentDialogFragment is TalsaLiaBottomSheet)
        AppHarness.waitFor { requests("v4/dj/menu").isNotEmpty() }
        val before = requests("v4/dj/more").size
        perform(action("v4/dj/menu", "menu-refresh"))  // refresh: closes the sheet, reloads More
        // Both must hold together: More loaded again and no dialog is left open.
        AppHarness.waitFor { requests("v4/dj/more").size > before && activity.currentDialogFragment == null }
    }

    @Test fun pushSearchPutsTheLastQueryIntoParamsAfterDebounce() {
        start()
        tab(2)
        val n = requests("v4/dj/search").size
        perform(action("v4/dj/more", "shortcuts", btn = true))  // push_search
        val search = activity.currentFragment as SearchFragment
        AppHarness.waitFor { requests("v4/dj/search").size == n + 1 && search.isResumed }
        // Three changes inside the debounce window. After 150 ms no new search has gone out; by
        // 250 ms one has, carrying only the last query.
        search.onQueryTextChange("n"); search.onQueryTextChange("ne"); search.onQueryTextChange("tides")
        idle(150)
        assertEquals(n + 1, requests("v4/dj/search").size)
        idle(100)
        AppHarness.waitFor { requests("v4/dj/search").size == n + 2 }
        assertEquals("tides", requests("v4/dj/search").last().params["query"])
        search.onQueryTextChange("t")  // one character drops the query
        idle(250)
        AppHarness.waitFor { requests("v4/dj/search").size == n + 3 }
        // After the one-character change, the next request has no query param at all rather than
        // an empty one.
        assertFalse(requests("v4/dj/search").last().params.containsKey("query"))
    }

    @Test fun apiCallsThenRunsOnCompletionWithScreenAndGlobalValues() {
        app.authToken = backend.newSessionToken()
        start()
        tab(1)  // Account
        perform(action("v4/dj/account", "settings"))
        assertEquals(listOf("v4/dj/account", "v4/dj/settings"), endpoints())
        val settings = activity.currentFragment as TalsaLiaFragment
        settings.talsaLiaStorage["display_name"] = "Robin"      // screen storage (the text entry)
        app.talsaLiaStorage["audio_quality"] = "high"           // global storage (is_global radio group)
        perform(action("v4/dj/settings", "display-name"))
        // Both values must arrive in one request: display_name from the screen's storage is sent
        // as first_name, and audio_quality from global storage under its own name.
        AppHarness.waitFor { requests("v4/account/settings").any { it.params["first_name"] == "Robin" && it.params["audio_quality"] == "high" } }
        // On a timeout, the stack and the last four requests go into the failure message.
        try { AppHarness.waitFor { endpoints() == listOf("v4/dj/account") } }  // on_completion: pop
        catch (e: IllegalStateException) { throw AssertionError("${endpoints()} ${backend.requests().takeLast(4)}") }
    }

    @Test fun variableParamsDeviceIdAndPromoCodeOnce() {
        start()
        app.prefs.referralString = "REF42"  // as DJApplication stores the referral
        val n = requests("v4/test/echo").count { it.params.containsKey("promo") }
        perform(action("v4/dj/diagnostics", "promo"))
        AppHarness.waitFor { requests("v4/test/echo").any { it.params["promo"] == "REF42" } }
        // The referral is taken out of prefs once the promo action has read it.
        assertEquals(null, app.prefs.referralString)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")  // the device's id
        perform(action("v4/dj/player_tools", "device-id"))
        AppHarness.waitFor { requests("v4/test/echo").any { it.params["what"] == "device" && it.params["device_id"] == "a1b2c3d4" } }
        // the referral is taken once and kept under its storage key; a value in the screen's storage wins over the device
        perform(action("v4/dj/diagnostics", "promo"))
        (activity.currentFragment as TalsaLiaFragment).talsaLiaStorage["device_id"] = "dev-x"
        perform(action("v4/dj/player_tools", "device-id"))
        AppHarness.waitFor { requests("v4/test/echo").any { it.params["device_id"] == "dev-x" } }
        // Two promo echoes carry REF42, since the second promo action still sends it after prefs
        // were cleared.
        assertEquals(n + 2, requests("v4/test/echo").count { it.params["promo"] == "REF42" })
        // The referral is kept in the current screen's storage under promo_code, which is where
        // the second run found it.
        assertEquals("REF42", (activity.currentFragment as TalsaLiaFragment).talsaLiaStorage["promo_code"])
    }

    @Test fun linkOpensAppLinksInAppWebInCustomTabAndShareSendsText() {
        app.authToken = backend.newSessionToken()
        start()
        perform(action("v4/dj/more", "app-link"))
        val appLink = shadowOf(activity).nextStartedActivity
        assertEquals("rqbt://main/tab?id=0", appLink.dataString)
        // The app link resolves back to DJMainActivity itself.
        assertEquals(DJMainActivity::class.java.name, app.packageManager.resolveActivity(appLink, 0)!!.activityInfo.name)
        perform(action("v4/dj/more", "help"))
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(backend.url() + "web/help", web.dataString)
        // The Custom Tabs session extra shows the help page went to a custom tab, not an in-app
        // web view.
        assertTrue(web.hasExtra("android.support.customtabs.extra.SESSION"))
        // no handler for the manager app's scheme or market: the next link is tried
        UrlLauncher(app).openFirstUrl(listOf("rqbta://main/tab?id=1", "market://details?id=x", "https://example.invalid/a"))
        // Only the https link, the first one with a handler, is started.
        assertEquals("https://example.invalid/a", shadowOf(activity).nextStartedActivity.dataString)
        perform(action("v4/dj/account", "invite"))
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        // The share text joins the message, the invite link and the image URL with newlines.
        assertEquals("Pick the music with me\n${backend.url()}web/invite?u=7\n${backend.url()}img/300/0/500.png",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    private fun deepLink(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    @Test fun deepLinkTabSelectsTheTab() {
        start()
        val intent = deepLink("rqbt://main/tab?id=2")
        controller.newIntent(intent)
        idle()
        // The activity marks the deep-link intent with a flag and copies the host, the path and
        // the id query value into extras.
        assertTrue(intent.getBooleanExtra("is_deep_link_flag", false))
        assertEquals(listOf("main", "tab", "2"), listOf("host", "path", "id").map { intent.getStringExtra(it) })
        // Tab id 2 is More, so the More stack is shown.
        assertEquals(listOf("v4/dj/more"), endpoints())
    }

    @Test fun deepLinkProviderLoginStoresTheToken() {
        val token = backend.newSessionToken()
        start(deepLink("rqbt://main/provider_login?authToken=$token"))
        assertEquals(token, app.authToken)
        // The token from the authToken query is both stored as the app's token and copied into the
        // intent's extras.
        assertEquals(listOf("main", "provider_login", token), listOf("host", "path", "authToken").map { activity.intent.getStringExtra(it) })
    }

    @Test fun deepLinkLogoutClearsTheSession() {
        app.authToken = backend.newSessionToken()
        start()
        controller.newIntent(deepLink("rqbt://main/logout"))
        idle()
        // The logout link leaves the token null or empty.
        assertTrue(app.authToken.isNullOrEmpty())
    }

    @Test fun screensNothingOpensOpenWhenStartedDirectly() {
        val web = Robolectric.buildActivity(LormedorWebView::class.java, deepLink(backend.url() + "web/help")).setup().get()
        val webView = web.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.webkit.WebView
        // The web view activity loads the URL from its intent data.
        assertEquals(backend.url() + "web/help", shadowOf(webView).lastLoadedUrl)
        start()
        val n = requests("v4/dj/init").size
        val fm = activity.supportFragmentManager
        val opened = mutableSetOf<String>()
        // Registered before the adds, so each fragment's resume is recorded by class name.
        fm.registerFragmentLifecycleCallbacks(object : androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: androidx.fragment.app.FragmentManager, f: Fragment) { opened += f.javaClass.simpleName }
        }, false)
        val frags: List<Fragment> = listOf(WebViewFragment.newInstance(backend.url() + "web/help"), InitFragment.newInstance(),
            LormedorTalsaLiaDialogFragment.newInstance(action("v4/dj/more", "about")),
            LormedorMessageDialogFragment.newInstance("Hello"), RBSpinningDialog.newInstance())
        // commitNow adds each fragment at once, by tag only, with no container.
        frags.forEach { fm.beginTransaction().add(it, it.javaClass.simpleName).commitNow() }
        idle()
        frags.forEach { assertTrue(it.javaClass.simpleName, it.javaClass.simpleName in opened) }
        // Only InitFragment loads from the backend, so one more init request shows it ran.
        AppHarness.waitFor { requests("v4/dj/init").size >= n + 1 }  // InitFragment loads the init action
        LormedorAlertDialog(activity).setTitle("Title").setMessage("Body").show()
        // The dialog's texts are read from its decor view until both title and body appear.
        AppHarness.waitFor { AppHarness.texts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf("Title", "Body")) }
    }
}
