/*
 * A horizontally scrolling strip of channel names that snaps to one channel and tells the
 * RadioPlayer when the user settles on another. init runs once: it loads the channels, sizes slots
 * from the screen width and builds a row of item layouts with blank slots at both ends.
 * measureSlots must run after layout because it reads real positions, and selecting scrolls only
 * after it has run. Dragging resizes titles by their distance from the centre; lifting the finger
 * picks a slot, and both paths end in selectIndex.
 */
package com.talderex.radio.view;

import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.app.RadioPlayer;
import com.talderex.radio.model.Channel;
import com.talderex.radio.model.ChannelDatabase;

import java.util.ArrayList;

public class ChannelSwitcher extends HorizontalScrollView {
	
	/**
	 * Colour of the selected channel's title and subtitle; every other item is white.
	 */
	private static final int selectedColor = Color.parseColor("#D3C4A4");
	private RadioPlayer player;
	
	private LinearLayout[] itemLayouts;
	private LinearLayout container;
	private TextView[] titleViews;
	private TextView[] subtitleViews;
	/**
	 * Channels in strip order; init moves the last extraItems channels to the front, so index i
	 * here need not match the database order.
	 */
	private ArrayList channels;
	private LinearLayout.LayoutParams fullParams;
	private LinearLayout.LayoutParams itemParams;
	private LinearLayout.LayoutParams textParams;
	
	private int maxFontSize;
	private int minFontSize;
	private boolean initialized = false;
	private boolean laidOut = false;
	private int channelCount;
	private boolean settedO = false;

	private boolean settedP = false;
	private int minIndex;
	private int maxIndex;
	private int itemWidth;
	private int displayWidth;
	private int leftLimit;
	private int scrollRightLimit;
	private int centerX;
	private int centerRight;
	private int centerLeft;
	private int leftThreshold;
	private int rightThreshold;
	private int halfItemWidth;
	private int wingNum;
	private int edgePadding;
	private int currentIndex;
	private int itemHeight;
	private boolean useAltName;
	private int extraItems;
	private int unusedCount = 0;
	/**
	 * Slot count before init; with 3, wingNum is 1 until init sets both.
	 */
	private int visibleCount = 3;
	
	public ChannelSwitcher(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("rawtypes")
	public ChannelSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		wingNum = visibleCount/2;
		channels = new ArrayList();
	}

	/**
	 * positioned is true only for user gestures, so restoring a channel through setChannel never
	 * calls back into the player; indexes outside minIndex to maxIndex are ignored.
	 */
	private void selectIndex(int newIndex, boolean positioned) {
		String log = "setTextView newIndex=" + newIndex;
		if (newIndex < minIndex || newIndex > maxIndex) {
			return;
		}
		if (positioned && currentIndex != newIndex) {
			player.switchChannel((Channel)channels.get(newIndex), true);
		}
		currentIndex = newIndex;

		if (laidOut) {
			scrollToIndex(true);
		}
		
		for (int i = 0; i < channelCount; i++) {
			TextView view = titleViews[i];
			view.setTextColor(currentIndex == i ? selectedColor : Color.WHITE);
			
			int diff = Math.abs(currentIndex - i);
			// Titles shrink linearly with distance from the current one: with minFontSize 20,
			// maxFontSize 40 and wingNum 2, distance 0 gives 40, distance 1 gives 30 and distance
			// 2 or more gives 20.
			int size = diff < wingNum ? minFontSize + (int)((maxFontSize - minFontSize) * (wingNum - diff) * 1.0f / wingNum) : minFontSize;
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			TextView subtitleView = subtitleViews[i];
			int color = currentIndex == i ? selectedColor : Color.WHITE;
			subtitleView.setTextColor(color);
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minFontSize);
			
			view.setVisibility(View.VISIBLE);
			subtitleView.setVisibility(View.VISIBLE);
		}
		// Hides the title wingNum places left and the subtitle wingNum places right of the current
		// item, but not when the current item is within extraItems of that end.
		if (currentIndex > minIndex + extraItems) {
			titleViews[currentIndex - wingNum].setVisibility(View.INVISIBLE);
		}
		if (currentIndex < maxIndex - extraItems) {
			subtitleViews[currentIndex + wingNum].setVisibility(View.INVISIBLE);
		}
	}

	private void scrollToIndex(boolean smooth) {
		// Example: with leftLimit 160, itemWidth 114, wingNum 2 and currentIndex 3, the strip
		// scrolls to 160 + 114 × 2 = 388.
		int to = leftLimit + itemWidth * (currentIndex - wingNum + 1);
		if (smooth) {
			smoothScrollTo(to, 0);
		} else {
			scrollTo(to, 0);
		}
	}
	
	private int indexOfChannel(Channel channel) {
		// Returns -1 before init and channelCount when no id matches; setChannel's range check
		// rejects both.
		int index = -1;
		if (initialized) {
			for (index = 0; index < channelCount; index++) {
				if (((Channel)channels.get(index)).id.equals(channel.id)) {
					break;
				}
			}
		}
		String log = "get Channel " + channel.name 
				+ " id " + channel.id + ", index=" + index;
				
		return index;
	}
	
	private void fitToSlot() {
		int scrollX = getScrollX();
		Integer tag;
		int i = 0;
		int newIndex = currentIndex;
		
		String log = "items len=" + itemLayouts.length;
		// Walks the channel items left to right and stops at the first whose on-screen centre lies
		// right of centerX; if there is none, the last channel is chosen.
		while (true)
		{
			if (i >= channelCount) {
				newIndex = maxIndex;
				break;
			}
			LinearLayout layout = itemLayouts[wingNum + i];
			log = "i=" + i + " item=" + (wingNum + i);
			int cx = layout.getLeft() + itemWidth / 2;
			log = "cx = " + cx + "l=" + layout.getLeft() + "+" + layout.getWidth()/2;
			tag = (Integer)layout.getTag();
			if (tag != null) {
				// Each channel item carries its position i as its tag, so newIndex becomes i.
				newIndex = tag.intValue();
				log = "tag=" + newIndex + ", old index=" + currentIndex;
			}
			if (cx - scrollX <= centerX) {
				i++;
				continue;
			}

			int to;
			// With centerX 240 and halfItemWidth 57, an item centred 40 pixels past the centre is
			// kept, while one 90 pixels past gives way to the item before it, which is nearer the
			// centre.
			if (cx - scrollX - centerX < halfItemWidth) { // left slide
				to = scrollX + (cx - scrollX - centerX);
				log = "left new index=" + newIndex;
			}
			else {// right slide
				to = scrollX - (centerRight - centerX - (cx - scrollX - centerX));
				newIndex = newIndex - 1;
				log = "right new index=" + newIndex;
			}
			log = "to=" + to;

			log = "after cx=" + (to +cx) + ", center=" + centerX;
			break;
		}
		log = "fit to slot newIndex=" + newIndex + "i = " + i;
		// positioned is true, so the player switches only if the index changed, and the strip
		// scrolls smoothly onto the slot.
		selectIndex(newIndex, true);
	}
	
	/**
	 * Its body runs only once, guarded by laidOut, and getWidth and getRight give real sizes only
	 * after layout.
	 */
	public final void measureSlots() {
		if (!laidOut) {
			int switcherWidth = getWidth();
			String log = "switcher width=" + switcherWidth + ", dis_w=" + displayWidth;
			log = "switcher padding=" + getPaddingLeft() + ", " + getPaddingRight();
			
			// Example with displayWidth 480 and 5 slots: itemWidth 114, edgePadding 46 and
			// extraItems 1 give leftLimit 160, centerX 240, centerRight 354, halfItemWidth 57,
			// leftThreshold 12 and rightThreshold 468.
			leftLimit = this.extraItems * itemWidth + edgePadding;
			// Right edge of the item extraItems places before the last blank slot, minus the edge
			// padding; onTouchEvent treats scrolling past it as reaching the last channel.
			scrollRightLimit = this.itemLayouts[channelCount + 2 * wingNum - 1 - extraItems].getRight()
					- edgePadding;
			
			log = "edge l=" + leftLimit + ", r=" + scrollRightLimit;
			centerX = displayWidth / 2;
			centerLeft = centerX - itemWidth;
			leftThreshold = centerX - wingNum * itemWidth;
			centerRight = centerX + itemWidth;
			rightThreshold = centerX + wingNum * itemWidth;
			halfItemWidth = (centerRight - centerX) / 2;
			log = "center l=" + centerLeft + ", c=" + centerX + ", r="
					+ centerRight;
			
			// The current title's height becomes the minimum height of item layouts 0 to
			// channelCount - 1, so their height does not drop when titles shrink.
			itemHeight = this.titleViews[currentIndex].getHeight();
			log = "itemHeight!! " + itemHeight;
			for (int i = 0; i < channelCount; i++) {
				LinearLayout layout = itemLayouts[i];
				layout.setMinimumHeight(itemHeight);
			}
			if (currentIndex > minIndex + extraItems) {
				titleViews[currentIndex - wingNum].setVisibility(View.INVISIBLE);
			}
			if (currentIndex < maxIndex - extraItems) {
				subtitleViews[currentIndex + wingNum].setVisibility(View.INVISIBLE);
			}
			
			// Jumps without animation to the slot chosen during init, then sets laidOut so that
			// later selections scroll smoothly.
			scrollToIndex(false);
			container.setGravity(Gravity.BOTTOM);
			laidOut = true;
		}
	}

	/**
	 * Only the first call does anything, so a different database or slot count needs a new view.
	 */
	public final void init(RadioPlayer pl, ChannelDatabase db, Channel channel, int numOfSlots) {
		if (!initialized) {
			String log = "init channel " + channel.name;

			player = pl;
			useAltName = player.isAltNameEnabled();
			Channel[] chans = Channel.loadAll(db);
			channelCount = chans.length;
			
			visibleCount = numOfSlots;
			wingNum = visibleCount/2;
			// Placeholder index; setChannel at the end replaces it when the given channel is
			// found.
			currentIndex = wingNum + 1;
			minIndex = 0;
			maxIndex = channelCount - 1;
			
			log = "index = " + currentIndex + ", channelNum = " + channelCount;
			
			// Extra channels wrapped to the front: 5 slots give 1, 7 give 2, and 3 or fewer give
			// 0.
			extraItems = visibleCount > 3 ? (visibleCount - 3)/2 : 0;
			
			// With 5 slots and channels A, B, C, D, the list becomes D, A, B, C, and its size
			// still equals channelCount.
			for (int i = 0; i < extraItems; ++i) {
				channels.add(chans[chans.length - i - 1]);
			}
			for (int i = 0; i < chans.length - extraItems; ++i) {
				channels.add(chans[i]);
			}
			setLongClickable(true);

			maxFontSize = Integer.parseInt(player.getString(R.string.CHANNEL_TITLE_MAX_FONT_SIZE));
			minFontSize = Integer.parseInt(player.getString(R.string.CHANNEL_TITLE_MIN_FONT_SIZE));
			WindowManager manager = (WindowManager)player.getSystemService(Service.WINDOW_SERVICE);
			displayWidth = manager.getDefaultDisplay().getWidth();
			// 480 pixels and 5 slots give 480 / 4.2, rounded to 114, so 4.2 items span the screen.
			itemWidth = Math.round(displayWidth * 1.0f / (visibleCount - 0.8f));
			edgePadding = Math.round(itemWidth * 0.4f);
			log = "itemW = " + itemWidth + " , edgePadding=" + edgePadding;
			container = new LinearLayout(player);
			fullParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);

			itemParams = new LinearLayout.LayoutParams(itemWidth, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);

			// wingNum blank layouts, then one per channel, then wingNum blanks; only channel items
			// get a tag.
			itemLayouts = new LinearLayout[channelCount + wingNum*2];
			log = "wingNum= " + wingNum + ", items length = " + itemLayouts.length;
			for (int i = 0; i < wingNum; i++) {
				itemLayouts[i] = new LinearLayout(player);
				container.addView(itemLayouts[i], itemParams);
			}

			titleViews = new TextView[channelCount];
			subtitleViews = new TextView[channelCount];
			for (int i = 0; i < channelCount; i++) {
				itemLayouts[wingNum + i] = new LinearLayout(player);
				LinearLayout layout = itemLayouts[wingNum + i];
				Channel c = (Channel)channels.get(i);
				layout.setTag(Integer.valueOf(i));
				log = "init item i=" + (wingNum+i) 
						+ ", tag =" + i;
				layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				titleViews[i] = new TextView(player);
				TextView view = titleViews[i];
				// Shows altName when the player enables it, otherwise name; the subtitle is always
				// the MHz string.
				view.setText(useAltName ? c.altName : c.name);
				view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				subtitleViews[i] = new TextView(player);
				TextView subtitleView = subtitleViews[i];
				subtitleView.setText(R.string.MHz);
				layout.addView(view, textParams);
				layout.addView(subtitleView, textParams);
				container.addView(layout, itemParams);
				log = "init i=" + i + ", channel =" + c.name + " , id=" + c.id;
			}
			for (int i = 0; i < wingNum; i++) {
				itemLayouts[channelCount + i + wingNum] = new LinearLayout(player);
				container.addView(itemLayouts[channelCount + i + wingNum], itemParams);
			}
			container.setBaselineAligned(false);
			addView(container, fullParams);
			for (int i = 0; i < itemLayouts.length; i++) {
				Integer tag = (Integer)itemLayouts[i].getTag();
				if (tag != null) {
					log = "item=" + i + " tag=" + tag.intValue() ;
				}
				else {
					log = "item=" + i + " tag=null" ;
				}
			}
			// Set before setChannel because indexOfChannel returns -1 while initialized is false.
			initialized = true;
			setChannel(channel);
		}
	}

	public final void setChannel(Channel channel) {
		String log = "set Channel  " + channel.name + ", id=" + channel.id;
		int index = indexOfChannel(channel);
		if (index < channelCount && index >= 0) {
			log = "set index=" + index;
			selectIndex(index, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The scroll view does the dragging itself; this method only restyles text and snaps on
		// release, and it returns the superclass result.
		boolean result = super.onTouchEvent(ev);
		int action = ev.getAction();
		int newIndex = currentIndex;
		String log;
		
		float curEventX = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			int scrollX = getScrollX();
			float curScale = 0;
			float scale = 0;
			int maxSize = maxFontSize;
			int minSize = minFontSize;
			for (int i = 0; i < channelCount; i++) {
				LinearLayout layout = itemLayouts[wingNum + i];
				int cx = layout.getLeft() + itemWidth/2 - scrollX;
				
				titleViews[i].setVisibility(View.VISIBLE);
				subtitleViews[i].setVisibility(View.VISIBLE);
				
				// Only items centred between the thresholds are resized, linearly from maxFontSize
				// at centerX to minFontSize at a threshold: with centerX 240, rightThreshold 468
				// and sizes 40 and 20, a centre at 354 gives 40 - 0.5 × 20 = 30.
				if (cx >= leftThreshold && cx <=rightThreshold) {
					scale = Math.abs(centerX - cx);
					curScale = scale*1.0f/(rightThreshold - centerX);
					curScale = (float) maxSize - curScale*(maxSize - minSize);
					titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, curScale);
					titleViews[i].setTextColor(Color.WHITE);
					subtitleViews[i].setTextColor(Color.WHITE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing past either end limit snaps to the last or first channel; anywhere else,
			// fitToSlot picks the nearest slot.
			if (getScrollX() + displayWidth >= scrollRightLimit) {
				newIndex = maxIndex;
				selectIndex(newIndex, true);
				log = "fit right: " + (scrollRightLimit - displayWidth);
			} else if (getScrollX() <= leftLimit) {
				newIndex = minIndex;

				selectIndex(newIndex, true);
				log = "fit left: " + (leftLimit);
			} else {
				fitToSlot();
			}
			break;
		}
		return result;
	}
}
