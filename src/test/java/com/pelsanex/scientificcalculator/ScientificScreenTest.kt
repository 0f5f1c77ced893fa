/*
 * Drives the real MainActivity under Robolectric and checks the scientific screen end to end. It
 * covers key insertion on both keyboard pages, the live result, equals, degree/radian switching,
 * the vertical swipe, the first-run tutorial, the key colour setting and the menu links. Every
 * test begins with start, which builds and resumes the activity and then drains the main looper so
 * posted work has run. The view getters look views up again on each access, so they stay valid
 * after recreate or a second start. Preferences written earlier in a test are still read by a
 * second start.
 */
package com.pelsanex.scientificcalculator

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.ui.activities.WebViewActivity
import com.pelsanex.scientificcalculator.ui.activities.MainActivity
import com.pelsanex.scientificcalculator.ui.activities.SettingsActivity
import com.pelsanex.scientificcalculator.view.CalculatorEditText
import com.pelsanex.scientificcalculator.view.VerticalViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScientificScreenTest {
    /**
     * Reassigned by each start, so a second start replaces the activity every getter reads.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Always the controller's current activity, including the new instance after recreate.
     */
    private val activity get() = controller.get()
    private val formulaField get() = activity.findViewById<CalculatorEditText>(R.id.text_input_formula)
    private val formula get() = formulaField.text.toString()
    private val result get() = activity.findViewById<CalculatorEditText>(R.id.text_result).text.toString()
    private val pager get() = activity.findViewById<VerticalViewPager>(R.id.keyboard_view)
    private val tutorial get() = activity.findViewById<View>(R.id.tutorial)

    private fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    /**
     * Runs every task queued on the main looper now, so posted view work is done before asserting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Clicks in argument order, so a list of ids types a formula left to right.
     */
    private fun click(vararg ids: Int) = ids.forEach { activity.findViewById<View>(it).performClick() }

    private fun menu(id: Int) = shadowOf(activity).clickMenuItem(id)

    /**
     * The title of the DEG/RAD item shows the current angle mode.
     */
    private fun menuTitle() = shadowOf(activity).optionsMenu.findItem(R.id.action_deg).title.toString()

    /**
     * Gathers the buttons of every pager page. Each page must be a ViewGroup whose direct children
     * are all Buttons, or the cast throws.
     */
    private fun keys(): List<Button> = (0 until pager.childCount).flatMap { page ->
        (pager.getChildAt(page) as ViewGroup).let { keys -> (0 until keys.childCount).map { keys.getChildAt(it) as Button } }
    }

    /**
     * Sends a down, ten moves and an up straight to the pager, stepping evenly from (fromX, fromY)
     * to (toX, toY) over 100 ms of event time. It then idles one second so the page can settle;
     * step 5, for example, sits halfway.
     */
    private fun swipe(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val down = SystemClock.uptimeMillis()
        // Event time rises 10 ms per step, so the pager sees a steady drag speed.
        fun send(action: Int, step: Int) = pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10L,
            action, fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0))
        send(MotionEvent.ACTION_DOWN, 0)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, 10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun startOpensScientificScreenInDegreeMode() {
        start()
        // Keys need no tap on the field first, because the formula field has focus from the start.
        assertTrue(formulaField.hasFocus())
        assertEquals("", result)
        // Two keyboard pages: the main keys and the shift_button_ keys.
        assertEquals(2, pager.childCount)
        // Degree mode at start: the menu shows the current mode, while the deg and shift keys show
        // the other one.
        assertEquals("DEG", menuTitle())
        assertEquals("RAD", activity.findViewById<Button>(R.id.button_deg).text)
        assertEquals("RAD", activity.findViewById<Button>(R.id.shift_button_shift).text)
    }

    @Test
    fun numberKeysOnBothPagesInsertAtCursor() {
        start()
        click(R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5,
            R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9, R.id.button_comma)
        click(R.id.shift_button_0, R.id.shift_button_1, R.id.shift_button_2, R.id.shift_button_3, R.id.shift_button_4,
            R.id.shift_button_5, R.id.shift_button_6, R.id.shift_button_7, R.id.shift_button_8, R.id.shift_button_9,
            R.id.shift_button_comma)
        // button_comma inserts ".", the decimal point the parser reads.
        assertEquals("0123456789.0123456789.", formula)
        // Putting the cursor after the first character shows that keys insert at the cursor, not
        // at the end.
        formulaField.setSelection(1)
        click(R.id.button_5)
        assertEquals("05123456789.0123456789.", formula)
    }

    @Test
    fun operatorAndBracketKeysInsertTheirSigns() {
        start()
        click(R.id.button_open_bracket, R.id.button_1, R.id.button_addition, R.id.button_2, R.id.button_subtraction,
            R.id.button_3, R.id.button_multiplication, R.id.button_4, R.id.button_division, R.id.button_5,
            R.id.button_close_bracket, R.id.shift_button_addition, R.id.shift_button_subtraction,
            R.id.shift_button_multiplication, R.id.shift_button_division)
        assertEquals("(1+2-3*4/5)+-*/", formula)
    }

    @Test
    fun functionAndConstantKeys() {
        start()
        click(R.id.button_sin, R.id.button_3, R.id.button_0)
        // Digits typed after sin land inside its brackets, and the live result is computed in
        // degrees.
        assertEquals("sin(30)" to "0.5", formula to result)
        mapOf(R.id.button_cos to "cos()", R.id.button_tan to "tan()", R.id.button_root to "√()",
            R.id.shift_button_sin to "sin()", R.id.shift_button_cos to "cos()", R.id.shift_button_tan to "tan()",
            R.id.shift_button_asin to "asin()", R.id.shift_button_acos to "acos()", R.id.shift_button_atan to "atan()",
            R.id.button_log to "log", R.id.shift_button_ln to "ln", R.id.button_square to "^2",
            R.id.shift_button_cubed to "^3", R.id.button_power to "^", R.id.button_factoriel to "!",
            R.id.button_percentage to "%", R.id.shift_button_e to "e", R.id.shift_button_pi to "π"
        ).forEach { (key, text) ->
            click(R.id.button_c, key)
            assertEquals(text, formula)
            // button_c clears first. Keys that add "()" leave the cursor between the brackets, one
            // back from the end; others leave it after their text. "cos()" has length 5 and cursor
            // 4, while "^2" has cursor 2.
            assertEquals(if (text.endsWith("()")) text.length - 1 else text.length, formulaField.selectionStart)
        }
    }

    @Test
    fun backspaceAndClearOnBothPages() {
        start()
        click(R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_backspace)
        assertEquals("12", formula)
        click(R.id.shift_button_backspace)
        assertEquals("1", formula)
        // With the cursor at 0, backspace deletes nothing.
        formulaField.setSelection(0)
        click(R.id.button_backspace)
        assertEquals("1", formula)
        click(R.id.button_c)
        assertEquals("", formula)
        // shift_button_c clears the field too.
        click(R.id.button_1, R.id.shift_button_c)
        assertEquals("", formula)
    }

    @Test
    fun insertReplacesTheSelection() {
        start()
        click(R.id.button_1, R.id.button_2, R.id.button_3)
        formulaField.setSelection(1, 3)
        click(R.id.button_sin)
        // The selection "23" is replaced by sin(), leaving "1sin(" before the cursor, so it sits
        // at 5.
        assertEquals("1sin()", formula)
        assertEquals(5, formulaField.selectionStart)
    }

    @Test
    fun liveResultFollowsEachEdit() {
        start()
        click(R.id.button_1, R.id.button_2, R.id.button_addition, R.id.button_3, R.id.button_multiplication, R.id.button_4)
        // 12+3*4 = 24, so the live result applies precedence.
        assertEquals("24", result)
        click(R.id.button_addition)
        // A trailing operator can't be computed, so the live result goes blank rather than showing
        // Error.
        assertEquals("", result)
        click(R.id.button_c)
        assertEquals("", result)
    }

    @Test
    fun equalsOnBothPagesReplacesTheFormulaOrShowsError() {
        start()
        click(R.id.button_2, R.id.button_power, R.id.button_1, R.id.button_0)
        // 2^10 = 1024, shown grouped as 1,024.
        assertEquals("1,024", result)
        click(R.id.button_equal)
        // Equals writes the result into the formula without grouping and clears the result line.
        assertEquals("1024" to "", formula to result)
        click(R.id.button_addition, R.id.button_equal)
        // Equals on an unfinished formula keeps the formula and shows Error.
        assertEquals("1024+" to "Error", formula to result)
        click(R.id.shift_button_1, R.id.shift_button_equal)
        // The formula stays editable after Error: 1024+1 = 1025 from the second page.
        assertEquals("1025" to "", formula to result)
        click(R.id.shift_button_division, R.id.shift_button_equal)
        assertEquals("1025/" to "Error", formula to result)
    }

    @Test
    fun degreeRadianSwitchFromBothKeysAndMenu() {
        start()
        click(R.id.button_sin, R.id.button_3, R.id.button_0)
        click(R.id.button_deg)
        // The sine of 30 radians, now that radian mode is on.
        assertEquals("-0.9880316241", result)
        assertEquals("RAD", menuTitle())
        assertEquals("DEG", activity.findViewById<Button>(R.id.button_deg).text)
        assertEquals("DEG", activity.findViewById<Button>(R.id.shift_button_shift).text)
        // shift_button_shift is the mode key on the second page.
        click(R.id.shift_button_shift)
        assertEquals("0.5" to "DEG", result to menuTitle())
        assertEquals("RAD", activity.findViewById<Button>(R.id.button_deg).text)
        // The menu item switches the mode as well.
        menu(R.id.action_deg)
        assertEquals("-0.9880316241" to "RAD", result to menuTitle())
        controller.recreate()
        idle()
        // Digits from both pages build one formula. cos(60) = -0.9524129804 is its radian value,
        // so after recreate and one press of the shift mode key the calculator is in radian mode.
        click(R.id.button_c, R.id.button_cos, R.id.button_6, R.id.shift_button_0, R.id.shift_button_shift)
        assertEquals("cos(60)" to "-0.9524129804", formula to result)
    }

    @Test
    fun verticalSwipeMovesBetweenPagesAndEndsTheTutorial() {
        start()
        val middle = pager.width / 2f
        // A horizontal drag leaves the page unchanged and the tutorial showing.
        swipe(pager.width - 1f, pager.height / 2f, 1f, pager.height / 2f)
        assertEquals(0, pager.currentItem)
        assertEquals(View.VISIBLE, tutorial.visibility)
        // Dragging up from the bottom edge turns to page 1 and hides the tutorial.
        swipe(middle, pager.height - 1f, middle, 1f)
        assertEquals(1, pager.currentItem)
        assertEquals(View.GONE, tutorial.visibility)
        // Dragging down returns to page 0.
        swipe(middle, 1f, middle, pager.height - 1f)
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun tutorialAnimatesOnFirstStartOnly() {
        start()
        val indicator = activity.findViewById<View>(R.id.swipeIndicator2)
        assertEquals(View.VISIBLE, tutorial.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        // After 700 ms of animation, the swipe indicator is taller than 25 px.
        assertTrue(indicator.layoutParams.height > 25)
        // Clicking the indicator ends the tutorial. The second start finds it hidden, so the
        // finished state outlasts the activity.
        indicator.performClick()
        assertEquals(View.GONE, tutorial.visibility)
        start()
        assertEquals(View.GONE, tutorial.visibility)
    }

    @Test
    fun settingsKeyColourIsAppliedAndKept() {
        start()
        // Black is the default key colour.
        assertTrue(keys().all { it.currentTextColor == Color.BLACK })
        menu(R.id.action_settings)
        // Robolectric records a started activity instead of launching it, so the test builds
        // SettingsActivity from that intent itself.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        val list = settings.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // Picks row 2, whose value is key_colors[2], the colour the test calls red.
        list.performItemClick(list, 2, 2)
        // The new colour reaches the keys once the screen is paused and resumed, as when coming
        // back from settings.
        controller.pause().resume()
        val red = activity.resources.getIntArray(R.array.key_colors)[2]
        // 59 keys across both pages. The count, and distinct() equalling exactly [red], keep an
        // empty key list from passing the check.
        assertEquals(59, keys().size)
        assertEquals(listOf(red), keys().map { it.currentTextColor }.distinct())
        // A fresh start still shows the stored colour.
        start()
        assertTrue(keys().all { it.currentTextColor == red })
    }

    /**
     * Opens a menu item, builds WebViewActivity from the recorded intent, and compares the
     * WebView's last loaded URL with the expected link. The WebView must be the first child of the
     * content view.
     */
    private fun assertWebPage(item: Int, link: String) {
        menu(item)
        val intent = shadowOf(activity).nextStartedActivity
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(link, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun privacyPolicyAndTermsOpenTheirLinks() {
        start()
        assertWebPage(R.id.action_privacy, PelsaNexConfig.privacyPolicyLink)
        assertWebPage(R.id.action_terms, PelsaNexConfig.termsOfUseLink)
    }

    @Test
    fun moreAppsOpensTheDeveloperPage() {
        start()
        menu(R.id.action_more_apps)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Checks only that the link contains "developer".
        assertTrue(intent.data.toString().contains("developer"))
    }

    @Test
    fun adItemIsHidden() {
        start()
        // The ad item is hidden while the settings item stays visible.
        assertFalse(shadowOf(activity).optionsMenu.findItem(R.id.action_ad).isVisible)
        assertTrue(shadowOf(activity).optionsMenu.findItem(R.id.action_settings).isVisible)
    }
}
