/*
 * A floating panel that lists event lines in a scroll view and forwards its controls to the
 * EventPanelHelper singleton. Vertical drags on the controller bar become pixel deltas passed to
 * move. Clear calls clearEvents, close hides and disables the panel, and expand toggles it. min
 * and max switch between a collapsed look, where only the expand button shows and the bar carries
 * the background, and an expanded one. addEventItem appends a line with a bold name and
 * auto-scrolls only when the view was already near the bottom.
 */
package com.talderex.frodo.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import kotlin.math.abs

class EventPanel(context: Context) : FrameLayout(context) {
    /**
     * With attachToRoot true, inflate returns this panel itself, so root.findViewById and plain
     * findViewById below search the same view tree.
     */
    val root: ViewGroup = LayoutInflater.from(context).inflate(R.layout.event_panel, this, true) as ViewGroup
    val scrollView: ScrollView = root.findViewById(R.id.scroll_view)!!
    val container: LinearLayout = root.findViewById(R.id.container)!!
    private val controllerBar: View = root.findViewById(R.id.controller_bar)!!
    private val clear: TextView = root.findViewById(R.id.clear)!!
    private val close: TextView = root.findViewById(R.id.close)!!
    private val expand: TextView = root.findViewById(R.id.max_min)!!
    private val dragIcon: ImageView = findViewById<ImageView>(R.id.drag)!!
    private val dragContainer: View = findViewById<View>(R.id.drag_container)!!

    /**
     * mDownY anchors the drag threshold and mLastY holds the last position, so each move passes
     * only the change since the previous event.
     */
    private var mLastY: Int = 0
    private var mDownY: Int = 0
    private var mMoved = false

    init {
        controllerBar.setOnTouchListener(object: OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // rawY is in screen coordinates, so deltas stay correct while the panel itself
                    // is being moved.
                    mLastY = event.rawY.toInt()
                    mDownY = event.rawY.toInt()
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    val y = event.rawY.toInt()
                    // Start dragging only after the finger has moved past a small threshold
                    if (!mMoved) mMoved = abs(y - mDownY) > 25
                    // Example: down at 400, a move to 420 stays below the threshold, then a move
                    // to 430 starts the drag and passes 430 - 400 = 30, since mLastY still holds
                    // the down position.
                    if (mMoved) {
                        val rawD = y - mLastY
                        EventPanelHelper.getInstance().move(rawD)
                        mLastY = y
                    }
                } else if (event.action == MotionEvent.ACTION_UP) {
                    mLastY = 0
                    mDownY = 0
                    mMoved = false
                }
                // Consuming every event keeps the bar receiving the later MOVE and UP events of
                // the gesture.
                return true
            }
        })

        clear.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                EventPanelHelper.getInstance().clearEvents()
            }
        })

        close.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                EventPanelHelper.getInstance().hideEventPanel()
                EventPanelHelper.getInstance().disable()
            }
        })

        expand.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                EventPanelHelper.getInstance().toggle()
            }
        })

        dragIcon.setColorFilter(Color.WHITE)
        setBackgroundResource(R.color.panel_background1)
    }

    fun min() {
        clear.visibility = GONE
        close.visibility = GONE
        expand.visibility = VISIBLE
        // Colour 0 is fully transparent, leaving only the controller bar coloured.
        setBackgroundColor(0)
        controllerBar.setBackgroundResource(R.color.panel_background1)
        dragContainer.visibility = GONE
    }

    fun max() {
        clear.visibility = VISIBLE
        close.visibility = VISIBLE
        expand.visibility = VISIBLE
        setBackgroundResource(R.color.panel_background1)
        controllerBar.setBackgroundColor(0)
        dragContainer.visibility = VISIBLE
    }

    fun addEventItem(name: String?, value: String?) {
        // A null or empty name drops the item entirely, even if a value is given.
        if (TextUtils.isEmpty(name)) return

        val tv = TextView(context)
        if (!TextUtils.isEmpty(value)) {
            val result = "$name --> $value"
            val ss = SpannableString(result)
            val span = StyleSpan(Typeface.BOLD)
            // Only the name part is bold. For "tap --> 3" the span covers indices 0 to 3.
            ss.setSpan(span, 0, name!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv.text = ss
        } else {
            val ss = SpannableString(name)
            val span = StyleSpan(Typeface.BOLD)
            ss.setSpan(span, 0, name!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv.text = ss
        }

        tv.textSize = 12f
        tv.setTextColor(context.resources.getColor(R.color.text_size_color_event))
        tv.setPadding(0, UIUtils.dip2px(AppContext.getApp(), 5f), 0, 0)
        container.addView(tv)

        // Keep following new entries only when already scrolled near the bottom
        val bottom = maxOf(0, container.height - scrollView.height + scrollView.paddingTop + scrollView.paddingBottom)
        if (scrollView.scrollY >= bottom - UIUtils.dip2px(AppContext.getApp(), 5f)) {
            // Posting delays the scroll until after the new line is laid out. The large target is
            // clamped by ScrollView to its real end.
            container.post(object: Runnable {
                override fun run() {
                    scrollView.smoothScrollTo(0, 10000)
                }
            })
        }
    }

    fun clearContent() {
        container.removeAllViews()
    }
}
