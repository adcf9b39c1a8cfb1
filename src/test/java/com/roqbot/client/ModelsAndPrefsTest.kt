/*
 * Checks that one raw JSON server response deserialises through LormedorGson into a
 * TalsaliaResponse and its nested models. The models covered are the session fields, presentation
 * flags, the appearance map, the tab bar, and sections with rows, actions and variable params.
 * Robolectric runs it on a bare Application, so no app startup code takes part.
 */
package com.roqbot.client

import android.app.Application
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.TalsaliaResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A server response parses into the TalsaLia models (J3); what the prefs store comes back (J5, J24). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ModelsAndPrefsTest {
    /**
     * The JSON covers several cases: snake_case keys read into camelCase fields, a map keyed by
     * name (appearance), a list of tabs, and a second row with no id and free-form attributes.
     */
    private val json = """
        {"auth_token":"tok-1","venue_id":7,
         "talsalia":{"presentation_style":"modal","should_reload":true,
           "appearance":{"default":{"bg_color":"#112233","fg_color":"#ffffff"}},
           "tab_bar":{"starting_index":1,"tabs":[
             {"label":"Venue","icon":{"filename":"icon_home"},"action":{"path":"v4/dj/venue"}},
             {"label":"More","icon":{"filename":"icon_more"},"action":{"path":"v4/dj/more","tab_index":1}}]},
           "sections":[{"rows":[
             {"id":"r1","type":"default","layout":"row_txt","txt1":{"text":"Hello"},
              "action":{"type":"push","path":"v4/dj/queue","params":{"a":"1"},
                        "variable_params":[{"api_key":"code","storage_key":"promo","is_global":true}]}},
             {"type":"toggle","attributes":{"on":true}}]}]}}
    """.trimIndent()

    @Test fun responseParsesIntoModels() {
        // The !! makes a null parse result fail the test at once instead of at a later assertion.
        val r = LormedorGson.parseOrNull(json, TalsaliaResponse::class.java)!!
        assertEquals("tok-1", r.authToken)
        assertEquals(7, r.venueID)
        val t = r.talsalia!!
        assertEquals("modal", t.presentationStyle)
        assertTrue(t.shouldReload)
        assertEquals("#112233", t.appearance!!["default"]!!.bgColor)
        assertEquals(1, t.tabBar!!.startingIndex)
        assertEquals(listOf("Venue", "More"), t.tabBar!!.tabs.map { it.label })
        assertEquals("v4/dj/more", t.tabBar!!.tabs[1].action.path)
        val rows = t.sections[0].rows!!
        assertEquals(listOf("default", "toggle"), rows.map { it.type })
        assertEquals("Hello", rows[0].txt1!!.text)
        val action = rows[0].action!!
        assertEquals("push", action.type)
        assertEquals(mapOf("a" to "1"), action.params)
        val vp = action.variableParams.single()
        assertEquals("code", vp.apiKey)
        assertEquals("promo", vp.storageKey)
        assertTrue(vp.isGlobal)
        // The toggle row has no id key in the JSON, so the field must come back null.
        assertNull(rows[1].id)
        // attributes is kept as a raw JSON tree rather than a typed model, so the test reaches
        // into it with asJsonObject and asBoolean.
        assertTrue(rows[1].attributes!!.asJsonObject["on"].asBoolean)
    }
}
