/*
 * Horizontal scroller that shows radio channels as a row of equal-width slots and lets the user
 * drag one into the centre to switch to it. init sizes the slots from the screen width and
 * showNum. setChannelData then builds empty wing slots at both ends around one title-plus-MHz slot
 * per channel. layout runs once the views are measured, computing centre and edge positions and
 * scrolling to the current index. While a finger moves, titles are scaled by distance from the
 * centre; on release the row snaps to a slot through setTextView, which restyles every title and
 * notifies the SwitcherListener. The field index is shared by all of these and refers to a
 * position in channels, not in items.
 */
package fm.douban.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;

import com.talderex.radio.model.Channel;
import com.talderex.radio.util.DBLog;

import java.util.ArrayList;

public class ChannelSwitcher extends HorizontalScrollView {
  private static final String TAG = "DB_ChannelSwitcher";

  /**
   * Slots in screen order: wingNum empty slots, one slot per channel, then wingNum empty slots.
   * Channel i lives at items[wingNum + i].
   */
  private LinearLayout[] items;
  private LinearLayout container;
  private TextView[] titleViews;
  private TextView[] mhzViews;
  private int index;
  private int wingNum;
  private int showNum;
  private int channelNum;
  /**
   * indexLeft and indexRight are the bounds of valid channel positions, 0 and channelNum - 1,
   * checked by setTextView.
   */
  private int indexLeft;
  private int indexRight;

  private int itemWidth;
  private int itemHeight;
  /**
   * Number of channels from the end of the list moved to the front when showNum exceeds 3,
   * computed as (showNum - 3) / 2; showNum 5 gives 1.
   */
  private int padding_channel_num;

  private boolean inited;

  private int displayWidth;
  /**
   * Pixel positions filled by layout(). centerX is the screen middle; centerL/centerR and
   * centerLL/centerRR lie one slot width and wingNum slot widths either side of it.
   */
  private int leftEdge;
  private int rightEdge;
  private int centerL;
  private int centerR;
  private int centerLL;
  private int centerRR;
  private int centerX;
  /**
   * Half a slot width; fitToSlot keeps a slot whose centre is less than this past the screen
   * middle.
   */
  private int threshold;
  private int edgePadding;

  /**
   * Fraction of a slot width added to leftEdge.
   */
  private static final float paddingRate = 0.6F;
  private ArrayList<Channel> channels;
  private SwitcherListener switcherListener;
  /**
   * Title font sizes in sp, read from string resources in init.
   */
  private int MAX_SIZE;
  private int MIN_SIZE;

  private boolean enabled;
  private boolean english;
  private Context context;
  private LinearLayout.LayoutParams params;
  private LinearLayout.LayoutParams itemParams;
  private LinearLayout.LayoutParams containerParams;
  boolean reachLeft;
  boolean reachRight;
  /**
   * Set by layout(); until then setTextView restyles titles without scrolling.
   */
  private boolean layouted;
  /**
   * Highlight colour for the selected channel's title and MHz label.
   */
  private static final int UNIQUE = Color.parseColor("#D3C4A4");

  public ChannelSwitcher(Context context) {
    this(context, null);
  }

  public ChannelSwitcher(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Only sets defaults; nothing is shown until init supplies the channels.
   */
  public ChannelSwitcher(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    this.context = context;
    inited = false;
    layouted = false;
    reachLeft = false;
    reachRight = false;
    showNum = 3;
    wingNum = showNum / 2;
    channels = new ArrayList<Channel>();
    enabled = true;
    english = false;
  }

  /**
   * Runs once; later calls are ignored, including ones with new channel lists. Slot width is
   * displayWidth / (showNum - 1.2), so with showNum 3 on a 1080 px screen each slot is round(1080
   * / 1.8) = 600 px and edgePadding is 360 px. inited is set before setChannel because
   * getChannelIndex finds nothing until it is true.
   */
  public void init(Channel channel, int showNum, Channel[] chls, SwitcherListener switcherListener) {

    if (!inited) {

      this.setSwitcherListener(switcherListener);

      container = new LinearLayout(context);
      containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      this.setLongClickable(true);
      this.showNum = showNum;
      this.wingNum = this.showNum / 2;
      // Starting index until setChannel picks the real one; with showNum 3 it is 2.
      this.index = wingNum + 1;
      this.MAX_SIZE = Integer.parseInt(context.getString(R.string.CHANNEL_TITLE_MAX_FONT_SIZE));
      this.MIN_SIZE = Integer.parseInt(context.getString(R.string.CHANNEL_TITLE_MIN_FONT_SIZE));
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      displayWidth = wm.getDefaultDisplay().getWidth();
      itemWidth = Math.round(displayWidth * 1.0F / (this.showNum - 1.2F));
      edgePadding = Math.round(paddingRate * itemWidth);
      params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
      itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      padding_channel_num = this.showNum > 3 ? ((showNum - 3) / 2) : 0;
      setChannelData(chls);
      this.addView(container, containerParams);
      DBLog.e(TAG, "init channels done ");
      inited = true;
      setChannel(channel);
    }
  }




  /**
   * Rebuilds channels and every slot view, so it needs wingNum, padding_channel_num, params and
   * container from init. The last padding_channel_num channels move to the front in reverse order,
   * so with one padding channel A,B,C,D becomes D,A,B,C and the count stays chls.length. Each
   * channel slot is tagged with its position in channels for fitToSlot.
   */
  public void setChannelData(Channel[] chls) {

    channelNum = chls.length;
    indexLeft = 0;
    indexRight = channelNum - 1;

    channels.clear();

    for (int i = 0; i < padding_channel_num; i++) {

      channels.add(chls[chls.length - i - 1]);


    }

    for (int i = 0; i < chls.length - padding_channel_num; i++) {
      channels.add(chls[i]);
    }

    container.removeAllViews();
    // Room for wingNum empty slots at each end; 5 channels with wingNum 1 give 7 slots.
    items = new LinearLayout[channelNum + wingNum * 2];
    DBLog.e(TAG, "wingNum= " + wingNum + ", items length = " + items.length);
    for (int i = 0; i < wingNum; i++) {
      items[i] = new LinearLayout(context);
      container.addView(items[i], params);
    }

    titleViews = new TextView[channelNum];


    mhzViews = new TextView[channelNum];

    for (int i = 0; i < channelNum; i++) {
      items[wingNum + i] = new LinearLayout(context);
      LinearLayout l = items[wingNum + i];
      Channel cc = channels.get(i);
      l.setTag(i);
      l.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
      titleViews[i] = new TextView(context);
      TextView tv = titleViews[i];
      DBLog.d(TAG, cc.abbr_en + " " + cc.name + " "
          + cc.name.replace(context.getString(R.string.mhz), ""));

      // The title is the English abbreviation or the name with the MHz text removed; the unit is
      // shown by the separate label.
      tv.setText(english ? cc.abbr_en : cc.name.replace(context.getString(R.string.mhz), ""));
      tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
      mhzViews[i] = new TextView(context);
      TextView m = mhzViews[i];
      m.setText(R.string.MHz);



      l.addView(tv, itemParams);
      l.addView(m, itemParams);
      container.addView(l, params);
    }

    for (int i = 0; i < wingNum; i++) {
      items[channelNum + i + wingNum] = new LinearLayout(context);
      container.addView(items[channelNum + i + wingNum], params);
    }

    // Turned off so children are not shifted to share a text baseline, leaving the bottom gravity
    // to place them.
    container.setBaselineAligned(false);
  }



  /**
   * Must run after measuring, since it reads getRight and getHeight, and only acts for a valid
   * title index. Example with showNum 3, 600 px slots and a 1080 px screen: leftEdge is 360,
   * centerX is 540, centerL is -60, centerR is 1140 and threshold is 300.
   */
  public void layout() {

    if (index < titleViews.length) {


      DBLog.e(TAG, "switcher width=" + this.getWidth() + ", dis_w=" + displayWidth);
      DBLog.e(TAG, "switcher padding=" + this.getPaddingLeft() + ", " + this.getPaddingRight());
      DBLog.e(TAG, "switcher index=" + index + " indexLeft=" + indexLeft + " indexRight="
              + indexRight);

      leftEdge = padding_channel_num * itemWidth + edgePadding;
      rightEdge = items[channelNum + 1].getRight() - edgePadding;
      DBLog.e(TAG, "edge l=" + leftEdge + ", r=" + rightEdge);
      centerX = displayWidth / 2;
      centerL = centerX - itemWidth;
      centerLL = centerX - wingNum * itemWidth;
      centerR = centerX + itemWidth;
      centerRR = centerX + wingNum * itemWidth;
      threshold = (centerR - centerX) / 2;
      DBLog.e(TAG, "center l=" + centerL + ", c=" + centerX + ", r=" + centerR);
      // The current title's height becomes the minimum height of the first channelNum slots, so
      // the leading empty slots are as tall as the text slots.
      itemHeight = titleViews[index].getHeight();
      DBLog.e(TAG, "itemHeight!! " + itemHeight);

      for (int i = 0; i < channelNum; i++) {
        items[i].setMinimumHeight(itemHeight);
      }

      DBLog.e(TAG, "titles " + titleViews.length + " index " + index + " wingNum " + wingNum);
      // Uses the same hiding rule as the end of setTextView, except the right-hand test is index +
      // wingNum <= indexRight.
      if (titleViews.length > 2) {

        if (index > indexLeft + padding_channel_num) {
          titleViews[index - wingNum].setVisibility(View.INVISIBLE);
          DBLog.e("HIDE", "lauyout setTitle hide " + (index - wingNum));
        }

        if (index + wingNum <= indexRight) {
          mhzViews[index + wingNum].setVisibility(View.INVISIBLE);
        }

       } else if (titleViews.length>1) {
        if (index > 0) {
          titleViews[0].setVisibility(View.INVISIBLE);
        }

        if (index == 0) {
          mhzViews[1].setVisibility(View.INVISIBLE);
        }
      }

       scrollToIndex(index, false);
      container.setGravity(Gravity.BOTTOM);
      layouted = true;
    }
  }

  public void setChannel(Channel channel) {
    DBLog.e("SWITHER", "set Channel  " + channel.name + ", id=" + channel.channel_id);

    int index = getChannelIndex(channel);

    if (index < channelNum && index > -1) {
      DBLog.e(TAG, "set index=" + index);
      setTextView(index, false, true);
    }
  }

  public boolean isLayouted() {
    return layouted;
  }

  public void enable(boolean b) {
    enabled = b;
  }

  public void setSwitcherListener(SwitcherListener switcherListener) {
    this.switcherListener = switcherListener;
  }

  public interface SwitcherListener {
    void onChangeChannle(Channel channel, Boolean needSwitchPlayerTrack);
  }

  /**
   * Places the slot of channel index at the screen centre, stepping one slot width per position
   * beyond wingNum - 1. Example: leftEdge 360, slot 600, wingNum 1 and index 2 give 360 + 1200 =
   * 1560.
   */
  private void scrollToIndex(int index, boolean smooth) {
    int to = leftEdge + itemWidth * (index - wingNum + 1);
    if (smooth) {
      smoothScrollTo(to, 0);
    } else {
      scrollTo(to, 0);
    }
  }

  /**
   * Moves the selection to newIndex and restyles all titles; out-of-range indexes are ignored. The
   * listener is called only when changeTrack is set and the index really changes, and it is called
   * before index is updated. flag decides whether the selected title gets the highlight colour;
   * the MHz label of the selection is highlighted either way.
   */
  private void setTextView(int newIndex, boolean changeTrack, boolean flag) {

    DBLog.e(TAG, "setTextView newIndex=" + newIndex);

    if (newIndex < indexLeft || newIndex > indexRight) {
      return;
    }

    if (changeTrack && index != newIndex) {

      switcherListener.onChangeChannle(channels.get(newIndex), true);
    }

    index = newIndex;

    if (layouted) {

      scrollToIndex(index, true);
    }

    for (int i = 0; i < channelNum; i++) {

      TextView tv = titleViews[i];

      if (flag && index == i) {
        tv.setTextColor(UNIQUE);
      } else {
        tv.setTextColor(Color.WHITE);
      }

      int dis = Math.abs(index - i);


      int font_size = MIN_SIZE;

      if (dis < wingNum) {
        // Titles fewer than wingNum slots away grow linearly toward MAX_SIZE, minus 5. Example
        // with MIN_SIZE 14, MAX_SIZE 24 and wingNum 1: the selected title (dis 0) gets 14 + 10 - 5
        // = 19 sp, and every other title gets 14 sp.
        font_size = MIN_SIZE + (int) ((MAX_SIZE - MIN_SIZE) * (wingNum - dis) * 1.0F / wingNum) - 5;
      }

      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
      TextView m = mhzViews[i];
      m.setTextColor(index==i?UNIQUE: Color.WHITE);
      m.setTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_SIZE);

      // Everything is made visible first so labels hidden for the previous index reappear.
      tv.setVisibility(View.VISIBLE);
      m.setVisibility(View.VISIBLE);
    }

    // With three or more channels, the title wingNum slots left of the selection is hidden unless
    // the selection is within the padding channels at the start. The MHz label wingNum slots right
    // of it is hidden unless the selection is within padding_channel_num of the end. With exactly
    // two channels, the first title or the second label is hidden instead.
    if (titleViews.length > 2) {
      if (index > indexLeft + padding_channel_num) {
        titleViews[index - wingNum].setVisibility(View.INVISIBLE);
        DBLog.e("HIDE", "setTitle hide " + (index - wingNum));
      }
      if (index < indexRight - padding_channel_num) {
        mhzViews[index + wingNum].setVisibility(View.INVISIBLE);
      }
      DBLog.e(TAG, "setTextView done");
    } else if (titleViews.length > 1) {
      if (index > 0) {
        titleViews[0].setVisibility(INVISIBLE);
      }

      if (index == 0) {
        mhzViews[1].setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Linear search using Channel.equals. It returns -1 before init and channelNum when nothing
   * matches; setChannel rejects both.
   */
  private int getChannelIndex(Channel chl) {
    int i = -1;
    if (inited) {
      for (i = 0; i < channelNum; i++) {
        if (channels.get(i).equals(chl)) {
          break;
        }
      }
    }

    DBLog.e(TAG, "get Channel " + chl.name + " id " + chl.channel_id + ", index=" + i);
    return i;
  }

  /**
   * While disabled, touches are consumed without scrolling. Otherwise the scroll view handles the
   * gesture first; a move then rescales titles for the new scroll offset, and a release snaps to a
   * slot.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    if (!enabled) {
      return true;
    }
    boolean handled = super.onTouchEvent(ev);
    int action = ev.getAction();

    int x = getScrollX();
    switch (action) {
      case MotionEvent.ACTION_UP:
        DBLog.e(TAG, "fit to slot");
        fitToSlot();
        break;
      case MotionEvent.ACTION_MOVE:

        zoomTextView(x);
        break;

      default:
        break;
    }

    return handled;
  }

  /**
   * Finds the first channel slot, from the left, whose on-screen centre lies right of the middle.
   * That channel is chosen if it is less than threshold past the middle, otherwise the one before
   * it. If no slot lies right of the middle, the last channel is chosen. Example with 600 px
   * slots: a centre 120 px right of the middle selects that slot, and one 400 px right selects the
   * previous channel.
   */
  private void fitToSlot() {

    int newIndex;
    int x = getScrollX();

    newIndex = indexRight;

    int id = index;

    DBLog.e(TAG, "items len=" + items.length);
    int i = 0;
    for (i = 0; i < channelNum; i++) {

      LinearLayout l = items[wingNum + i];
      DBLog.e(TAG, "i=" + i + " item=" + (wingNum + i));
      int cx = l.getLeft() + itemWidth / 2;

      DBLog.e(TAG, "cx = " + cx + "l=" + l.getLeft() + "+" + (l.getWidth() / 2));

      // The tag is the channel position set in setChannelData; if it is missing, id keeps the
      // previous value, starting from the current index.
      Integer temp = (Integer) l.getTag();

      if (temp != null) {
        id = temp;
        DBLog.e(TAG, "tag=" + id + ", old index=" + index);
      } else {
        DBLog.e(TAG, "tag=null");
      }

      if (cx - x > centerX) {


        int dis = cx - x - centerX;
        int to;

        if (dis < threshold) {
          to = x + dis;
          newIndex = id;
          DBLog.e(TAG, "left new index=" + newIndex);

        } else {
          // For the first slot this gives -1, which setTextView's range check drops, leaving the
          // selection unchanged.
          newIndex = id - 1;
          to = x - ((centerR - centerX) - dis);
          DBLog.e(TAG, "right new index=" + newIndex);
        }

        DBLog.e(TAG, "to=" + to);
        DBLog.e(TAG, "after cx=" + (cx + to) + ", center=" + centerX);
        break;
      }
    }

    DBLog.e(TAG, "fit to slot newIndex=" + newIndex + "i = " + i);
    setTextView(newIndex, true, true);
  }


  /**
   * Sizes titles by their on-screen distance from the middle while dragging: MAX_SIZE at centerX,
   * falling linearly to MIN_SIZE wingNum slot widths away. Example with 14/24 sp, 600 px slots and
   * wingNum 1: a title 300 px off centre gets 24 - 10 * 0.5 = 19 sp. All labels are unhidden, and
   * those in range turn white until setTextView restores the highlight on release.
   */
  private void zoomTextView(int x) {

    int max = MAX_SIZE;
    int min = MIN_SIZE;

    for (int i = 0; i < channelNum; i++) {

      LinearLayout l = items[wingNum + i];
      int cx = l.getLeft() + itemWidth / 2 - x;

      titleViews[i].setVisibility(View.VISIBLE);
      mhzViews[i].setVisibility(View.VISIBLE);

      // Slots outside centerLL..centerRR keep their current size and colour.
      if (cx < centerLL || cx > centerRR) {
        continue;
      }

      float fontSize = max - (max - min) * (Math.abs(centerX - cx) * 1.0F / (centerRR - centerX));

      titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
      titleViews[i].setTextColor(Color.WHITE);
      mhzViews[i].setTextColor(Color.WHITE);

    }

  }

}
