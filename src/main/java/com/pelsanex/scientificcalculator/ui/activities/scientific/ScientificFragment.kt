/*
 * Runs the scientific calculator screen: a formula field that is typed into only through a
 * two-page vertical keyboard pager, and a result field that is recomputed on every edit. Keyboard
 * pages call back into handleNumberClick and onClickDegreeButton, and the fragment pushes the
 * current angle-mode label back to each page through DegRadFragment. The degreeOn flag is shared
 * by the options menu, the keyboard pages and the calculation in onTextChanged. On first use a
 * one-time tutorial animates a swipe indicator until the user clicks it, changes page or it ends.
 */
package com.pelsanex.scientificcalculator.ui.activities.scientific

import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.util.Property
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.pelsanex.framework.ads.IconAd
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.ui.PelsaNexFragment
import com.pelsanex.framework.ui.activities.WebViewActivity
import com.pelsanex.scientificcalculator.R
import com.pelsanex.scientificcalculator.adapter.SectionPagerAdapter
import com.pelsanex.scientificcalculator.ui.activities.Calculator
import com.pelsanex.scientificcalculator.ui.activities.SettingsActivity
import com.pelsanex.scientificcalculator.utils.PersonalizationUtils
import com.pelsanex.scientificcalculator.utils.Settings
import com.pelsanex.scientificcalculator.view.CalculatorEditText
import com.pelsanex.scientificcalculator.view.VerticalViewPager

class ScientificFragment : PelsaNexFragment() {

    /**
     * Kept so that onClickDegreeButton can retitle the angle item; while it is still null that
     * retitle is skipped.
     */
    private var menu: Menu? = null

    /**
     * Passed to Calculator.calculateOperation on every text change, so flipping it changes how the
     * whole formula is evaluated.
     */
    var degreeOn: Boolean = false

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu, menu)
        this.menu = menu

        // Both the platform soft keyboard setting here and showSoftInputOnFocus below keep the
        // system keyboard away, leaving the pager as the only input.
        IconAd.setupWithMenuItem(requireActivity(), menu.findItem(R.id.action_ad))

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_scientific, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        lifecycleActivity?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        setupUI()

        setupTutorial()

        (requireView().findViewById(R.id.text_input_formula) as CalculatorEditText)
                .showSoftInputOnFocus = false
        (requireView().findViewById(R.id.text_input_formula) as CalculatorEditText).addTextChangedListener(object : TextWatcher {

            // Strips UnderlineSpan marks from the whole text and clears composing state, so no
            // composing underline is left in the formula.
            override fun afterTextChanged(s: Editable?) {
                //remove underlined part
                var spans = s?.getSpans(
                        0,
                        s.length,
                        UnderlineSpan::class.java)
                spans?.forEach {
                    s?.removeSpan(it)
                }

                //clear composing text
                (requireView().findViewById(R.id.text_input_formula) as CalculatorEditText).clearComposingText()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {  }

            // Re-evaluates the full formula after each change rather than applying only the edited
            // part.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any exception from the calculation, such as an incomplete formula, blanks the
                // result instead of showing an error.
                try {
                    (requireView().findViewById(R.id.text_result) as CalculatorEditText)
                            .setText(Calculator.calculateOperation(requireContext(),s.toString(), degreeOn))
                } catch (e: Exception) {
                    (requireView().findViewById(R.id.text_result) as CalculatorEditText)
                            .setText("")
                }
            }
        })

        // Posted: the keyboard pages that it relabels exist only after the pager's first layout.
        view.post { onClickDegreeButton() }
    }

    /**
     * The indicator click handler is attached in both branches, so a click hides the tutorial even
     * when no animation is running.
     */
    private fun setupTutorial() {
        (requireView().findViewById(R.id.swipeIndicator2) as ConstraintLayout)
                .setOnClickListener {
                    cancelAnimations()
                }

        if (Settings.scientificTutorialDone) {
            cancelAnimations()
        } else {
            // Marked done before the animation starts, so the tutorial plays at most once even if
            // the screen closes midway.
            Settings.scientificTutorialDone = true
            objectAnimator = ObjectAnimator
                    .ofFloat(
                            (requireView().findViewById(R.id.swipeIndicator2) as ConstraintLayout),
                            HeightProperty(),
                            25f,
                            80f).apply {
                        // With repeatCount 5 the 1500 ms run plays six times, about 9 seconds,
                        // each time growing the indicator from 25 dp to 80 dp.
                        duration = 1500
                        repeatCount = 5
                        start()
                    }
        }
    }

    /**
     * Stays null when the tutorial was already done, which is why cancelAnimations uses a safe
     * call.
     */
    private var objectAnimator: ObjectAnimator? = null

    /**
     * Shared by the indicator click, page changes and setupTutorial; it hides the tutorial panel
     * and returns focus to the formula field.
     */
    fun cancelAnimations() {
        objectAnimator?.cancel()
        (requireView().findViewById(R.id.tutorial) as ConstraintLayout).visibility = View.GONE
        (requireView().findViewById(R.id.text_input_formula) as CalculatorEditText).requestFocus()
    }

    /**
     * Each keyboard page receives this fragment so its keys can call handleNumberClick and
     * onClickDegreeButton.
     */
    private fun setupUI() {
        (requireView().findViewById(R.id.keyboard_view) as VerticalViewPager).adapter =
                SectionPagerAdapter(childFragmentManager, listOf(
                        KeyboardFragment(this),
                        KeyboardShiftFragment(this))
                )

        (requireView().findViewById(R.id.keyboard_view) as VerticalViewPager)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        cancelAnimations()
                    }
                })

        (requireView().findViewById(R.id.text_input_formula) as CalculatorEditText).requestFocus()
    }

    /**
     * Function keys get a bracket pair: "sin" has length 3 and contains none of ^, log or ln, so
     * it becomes "sin(" + CalculatorEditText.CURSOR + ")"; "√" has length 1 but is special-cased
     * the same way. "log", anything containing "^" and single characters such as "7" are inserted
     * unchanged.
     */
    fun handleNumberClick(text: String) {
        if (text.length >= 2 || text == "√") {
            if (!(text.contains("^")
                            || text.contains("log")
                            || text.contains("ln"))) {
                (requireView().findViewById(R.id.text_input_formula) as CalculatorEditText)
                        .insert("$text(${CalculatorEditText.CURSOR})")
            } else {
                (requireView().findViewById(R.id.text_input_formula) as CalculatorEditText)
                        .insert(text)
            }
        } else {
            (requireView().findViewById(R.id.text_input_formula) as CalculatorEditText)
                    .insert(text)
        }
    }

    /**
     * Returns the superclass result whether or not a case above matched.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> {
                startActivity(Intent(context, SettingsActivity::class.java))
            }
            R.id.action_deg -> {
                onClickDegreeButton()
            }
            R.id.action_privacy -> {
                startActivity(Intent(context, WebViewActivity::class.java)
                        .apply {
                            putExtra("link", PelsaNexConfig.privacyPolicyLink)
                        })

            }
            R.id.action_terms -> {
                startActivity(Intent(context, WebViewActivity::class.java)
                        .apply {
                            putExtra("link", PelsaNexConfig.termsOfUseLink)
                        })
            }
            // Opens the store listing with an implicit VIEW intent, so whichever app handles that
            // address receives it.
            R.id.action_more_apps -> {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")
                startActivity(i)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * After the flip, inserting "1" and deleting it fires onTextChanged twice, so the result is
     * recomputed with the new angle mode while the formula text ends up as before.
     */
    fun onClickDegreeButton() {
        (requireView().findViewById(R.id.text_input_formula) as CalculatorEditText).requestFocus()
        // Flips the angle mode. The call posted at the end of onViewCreated flips the initial
        // false, so a new view starts with degreeOn true.
        degreeOn = !degreeOn

        // This forces the text input to update the result label
        handleNumberClick("1")
        (requireView().findViewById(R.id.text_input_formula) as CalculatorEditText).backspace()

        // The menu title shows the active mode: "deg" when degreeOn is true.
        menu?.findItem(R.id.action_deg)
                ?.setTitle(if (degreeOn) R.string.deg else R.string.rad)

        // The keyboard label shows the opposite, the mode a press would switch to: with degreeOn
        // true the pages read "rad". Every pager page must implement DegRadFragment or this cast
        // throws.
        val degRadText = getString(if (!degreeOn) R.string.deg else R.string.rad)
        (((requireView().findViewById(R.id.keyboard_view) as VerticalViewPager).adapter as SectionPagerAdapter).fragments).forEach{
            (it as DegRadFragment).setDegRadText(degRadText)
        }
    }

    override fun onResume() {
        super.onResume()
        (requireView().findViewById(R.id.text_input_formula) as CalculatorEditText).requestFocus()
        // Runs on each resume, so personalization changes take effect after returning from
        // SettingsActivity.
        PersonalizationUtils.personalize(requireView() as ViewGroup)
    }

    /**
     * Implemented by keyboard pages so they can show the angle-mode label chosen in
     * onClickDegreeButton.
     */
    interface DegRadFragment {
        fun setDegRadText(text: String)
    }

    /**
     * Works in dp: pixels are divided or multiplied by densityDpi / DENSITY_DEFAULT (160). For
     * example, at 480 dpi the factor is 3, so 80f sets 240 px.
     */
    inner class HeightProperty : Property<View, Float>(Float::class.java, "height") {
        /**
         * The !! throws NullPointerException when the fragment has no context, and the catch turns
         * that into 0f.
         */
        override fun get(view: View): Float = try {
            view.height.toFloat() /
                    (context!!.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        } catch (e: NullPointerException) {
            0f
        }

        /**
         * Truncates toward zero: at 420 dpi the factor is 2.625, so 25f sets 65 px instead of
         * 65.625.
         */
        override fun set(view: View, value: Float?) {
            try {
                if (value != null) {
                    view.layoutParams.height =
                            (value * (context!!.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
                }
                // Assigning the same params object again makes the view re-layout with the new
                // height; this also runs when value is null.
                view.layoutParams = view.layoutParams
            } catch (e: NullPointerException) {
            }
        }
    }

    /**
     * Mirrors HeightProperty on the width, with the same dp scaling, truncation and null-context
     * handling.
     */
    inner class WidthProperty : Property<View, Float>(Float::class.java, "width") {
        override fun get(view: View): Float = try {
            view.width.toFloat() /
                    (context!!.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        } catch (e: NullPointerException) {
            0f
        }

        override fun set(view: View, value: Float?) {
            try {
                if (value != null) {
                    view.layoutParams.width =
                            (value * (context!!.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
                }
                view.layoutParams = view.layoutParams
            } catch (e: NullPointerException) {
            }
        }
    }
}
