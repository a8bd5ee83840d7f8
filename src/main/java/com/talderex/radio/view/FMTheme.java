/*
 * Holds the player's theme: backgrounds, button drawables for normal and pressed states, and text
 * colors. Builder gathers the values and build copies them into a new FMTheme. Any button drawable
 * left null, or any color left 0, is loaded from app resources through the stored Context the
 * first time its getter runs, then cached in the field. Each composite background getter builds a
 * StateListDrawable from its pressed and normal getters on first call and keeps it. Later calls
 * return the same object.
 */
package com.talderex.radio.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.talderex.radio.R;

public class FMTheme {

	/**
	 * Used only to load resource fallbacks, so it must be non-null whenever a getter finds its
	 * field unset.
	 */
	private Context context;

	/**
	 * These two have no resource fallback; their getters return whatever the builder held, null
	 * included.
	 */
	private Drawable actionBarBg;
	private Drawable playerBg;

	/**
	 * Never supplied by the builder; it is built on the first getPlayerPauseOnBg call and reused
	 * after that.
	 */
	private StateListDrawable playerPauseOnBg;
	private Drawable playerPauseOnNormal;
	private Drawable playerPauseOnFocus;

	private StateListDrawable playerPauseOffBg;
	private Drawable playerPauseOffNormal;
	private Drawable playerPauseOffFocus;

	/**
	 * A value of 0 means unset, and the getter replaces it from resources. So a builder color of
	 * 0, which is fully transparent black, never survives.
	 */
	private int playerTimeTextNormalColor;
	private int playerTimeTextFocusColor;

	private int playerArtistTextColor;
	private int playerSongNameTextColor;

	private StateListDrawable playerFavBg;
	private Drawable playerFavNormal;
	private Drawable playerFavFocus;

	private StateListDrawable playerBanBg;
	private Drawable playerBanNormal;
	private Drawable playerBanFocus;

	private StateListDrawable playerNextBg;
	private Drawable playerNextNormal;
	private Drawable playerNextFocus;

	/**
	 * Copies the builder's values field by field, so later changes to the builder do not reach
	 * this theme. The composite backgrounds stay null until first requested.
	 */
	public FMTheme(FMTheme.Builder builder) {
		context = builder.context;

		actionBarBg = builder.actionBarBg;
		playerBg = builder.playerBg;

		playerPauseOnNormal = builder.playerPauseOnNormal;
		playerPauseOnFocus = builder.playerPauseOnFocus;

		playerPauseOffNormal = builder.playerPauseOffNormal;
		playerPauseOffFocus = builder.playerPauseOffFocus;

		playerFavNormal = builder.playerFavNormal;
		playerFavFocus = builder.playerFavFocus;

		playerBanNormal = builder.playerBanNormal;
		playerBanFocus = builder.playerBanFocus;

		playerNextNormal = builder.playerNextNormal;
		playerNextFocus = builder.playerNextFocus;

		playerTimeTextNormalColor = builder.playerTimeTextNormalColor;
		playerTimeTextFocusColor = builder.playerTimeTextFocusColor;

		playerArtistTextColor = builder.playerArtistTextColor;
		playerSongNameTextColor = builder.playerSongNameTextColor;
	}

	public Drawable getActionBarBg() {
		return actionBarBg;
	}

	public Drawable getPlayerBg() {
		return playerBg;
	}

	/**
	 * A StateListDrawable matches the first state entry that fits, so pressed is added before
	 * enabled to win while the button is held. Its parts come from the getters, which fill in
	 * resource defaults for any missing drawable.
	 */
	public StateListDrawable getPlayerPauseOnBg() {
		if (playerPauseOnBg == null) {
			playerPauseOnBg = new StateListDrawable();
			playerPauseOnBg.addState(new int[] { android.R.attr.state_pressed }, getPlayerPauseOnFocus());
			playerPauseOnBg.addState(new int[] { android.R.attr.state_enabled }, getPlayerPauseOnNormal());
		}
		return playerPauseOnBg;
	}

	/**
	 * Returns the builder's drawable if one was given; otherwise it loads the resource once and
	 * caches it. Every single-drawable getter below follows this pattern with its own resource.
	 */
	public Drawable getPlayerPauseOnNormal() {
		if (playerPauseOnNormal == null) {
			playerPauseOnNormal = context.getResources().getDrawable(R.drawable.ic_player_pause_on);
		}
		return playerPauseOnNormal;
	}

	public Drawable getPlayerPauseOnFocus() {
		if (playerPauseOnFocus == null) {
			playerPauseOnFocus = context.getResources().getDrawable(R.drawable.ic_player_pause_on_highlight);
		}
		return playerPauseOnFocus;
	}

	/**
	 * Same pressed-first order as the pause-on background, built from the pause-off drawables.
	 */
	public StateListDrawable getPlayerPauseOffBg() {
		if (playerPauseOffBg == null) {
			playerPauseOffBg = new StateListDrawable();
			playerPauseOffBg.addState(new int[] { android.R.attr.state_pressed }, getPlayerPauseOffFocus());
			playerPauseOffBg.addState(new int[] { android.R.attr.state_enabled }, getPlayerPauseOffNormal());
		}
		return playerPauseOffBg;
	}

	public Drawable getPlayerPauseOffNormal() {
		if (playerPauseOffNormal == null) {
			playerPauseOffNormal = context.getResources().getDrawable(R.drawable.ic_player_pause_off);
		}
		return playerPauseOffNormal;
	}

	public Drawable getPlayerPauseOffFocus() {
		if (playerPauseOffFocus == null) {
			playerPauseOffFocus = context.getResources().getDrawable(R.drawable.ic_player_pause_off_highlight);
		}
		return playerPauseOffFocus;
	}

	/**
	 * For example, with the builder left at 0, the first call reads R.color.playerTimeTextColor
	 * and stores it, and later calls return the stored value.
	 */
	public int getPlayerTimeTextNormalColor() {
		if (playerTimeTextNormalColor == 0) {
			playerTimeTextNormalColor = context.getResources().getColor(R.color.playerTimeTextColor);
		}
		return playerTimeTextNormalColor;
	}

	/**
	 * The fallback for the pressed time text is the white color resource.
	 */
	public int getPlayerTimeTextFocusColor() {
		if (playerTimeTextFocusColor == 0) {
			playerTimeTextFocusColor = context.getResources().getColor(R.color.white);
		}
		return playerTimeTextFocusColor;
	}

	/**
	 * Falls back to the same color resource as the song name, so without builder values the artist
	 * and song name read alike.
	 */
	public int getPlayerArtistTextColor() {
		if (playerArtistTextColor == 0) {
			playerArtistTextColor = context.getResources().getColor(R.color.playerSongNameTextColor);
		}
		return playerArtistTextColor;
	}

	public int getPlayerSongNameTextColor() {
		if (playerSongNameTextColor == 0) {
			playerSongNameTextColor = context.getResources().getColor(R.color.playerSongNameTextColor);
		}
		return playerSongNameTextColor;
	}

	/**
	 * Pressed-first state list, built once from the favorite drawables.
	 */
	public StateListDrawable getPlayerFavBg() {
		if (playerFavBg == null) {
			playerFavBg = new StateListDrawable();
			playerFavBg.addState(new int[] { android.R.attr.state_pressed }, getPlayerFavFocus());
			playerFavBg.addState(new int[] { android.R.attr.state_enabled }, getPlayerFavNormal());
		}
		return playerFavBg;
	}

	public Drawable getPlayerFavNormal() {
		if (playerFavNormal == null) {
			playerFavNormal = context.getResources().getDrawable(R.drawable.ic_player_fav);
		}
		return playerFavNormal;
	}

	public Drawable getPlayerFavFocus() {
		if (playerFavFocus == null) {
			playerFavFocus = context.getResources().getDrawable(R.drawable.ic_player_fav_highlight);
		}
		return playerFavFocus;
	}

	/**
	 * Pressed-first state list, built once from the ban drawables.
	 */
	public StateListDrawable getPlayerBanBg() {
		if (playerBanBg == null) {
			playerBanBg = new StateListDrawable();
			playerBanBg.addState(new int[] { android.R.attr.state_pressed }, getPlayerBanFocus());
			playerBanBg.addState(new int[] { android.R.attr.state_enabled }, getPlayerBanNormal());
		}
		return playerBanBg;
	}

	public Drawable getPlayerBanNormal() {
		if (playerBanNormal == null) {
			playerBanNormal = context.getResources().getDrawable(R.drawable.ic_player_ban);
		}
		return playerBanNormal;
	}

	public Drawable getPlayerBanFocus() {
		if (playerBanFocus == null) {
			playerBanFocus = context.getResources().getDrawable(R.drawable.ic_player_ban_highlight);
		}
		return playerBanFocus;
	}

	/**
	 * Pressed-first state list, built once from the next drawables.
	 */
	public StateListDrawable getPlayerNextBg() {
		if (playerNextBg == null) {
			playerNextBg = new StateListDrawable();
			playerNextBg.addState(new int[] { android.R.attr.state_pressed }, getPlayerNextFocus());
			playerNextBg.addState(new int[] { android.R.attr.state_enabled }, getPlayerNextNormal());
		}
		return playerNextBg;
	}

	public Drawable getPlayerNextNormal() {
		if (playerNextNormal == null) {
			playerNextNormal = context.getResources().getDrawable(R.drawable.ic_player_next);
		}
		return playerNextNormal;
	}

	public Drawable getPlayerNextFocus() {
		if (playerNextFocus == null) {
			playerNextFocus = context.getResources().getDrawable(R.drawable.ic_player_next_highlight);
		}
		return playerNextFocus;
	}

	/**
	 * Collects theme values for FMTheme. The constructor takes the two backgrounds and the
	 * Context. Unset fields keep their defaults of null or 0, so FMTheme's getters fall back to
	 * resources for them.
	 */
	public static class Builder {

		private Context context;

		private Drawable actionBarBg;
		private Drawable playerBg;

		private Drawable playerPauseOnNormal;
		private Drawable playerPauseOnFocus;

		private Drawable playerPauseOffNormal;
		private Drawable playerPauseOffFocus;

		private int playerTimeTextNormalColor;
		private int playerTimeTextFocusColor;

		private int playerArtistTextColor;
		private int playerSongNameTextColor;

		private Drawable playerFavNormal;
		private Drawable playerFavFocus;

		private Drawable playerBanNormal;
		private Drawable playerBanFocus;

		private Drawable playerNextNormal;
		private Drawable playerNextFocus;

		/**
		 * Each call creates a new FMTheme copying the current fields, so one builder can produce
		 * several themes.
		 */
		public FMTheme build() {
			return new FMTheme(this);
		}

		/**
		 * The Context given here is the one every resulting theme uses for resource fallbacks.
		 */
		public Builder(Drawable actionBarBg, Drawable playerBg, Context c) {
			this.actionBarBg = actionBarBg;
			this.playerBg = playerBg;
			this.context = c;
		}

		public Builder setActionBarBg(Drawable actionBg) {
			this.actionBarBg = actionBg;
			return this;
		}

		public Builder setPlayerBg(Drawable playerBg) {
			this.playerBg = playerBg;
			return this;
		}

		/**
		 * The color setters return the builder for chaining; passing 0 leaves the resource
		 * fallback in effect.
		 */
		public Builder setPlayerTimeTextNormalColor(int color) {
			this.playerTimeTextNormalColor = color;
			return this;
		}

		public Builder setPlayerTimeTextFocusColor(int color) {
			this.playerTimeTextFocusColor = color;
			return this;
		}

		public Builder setPlayerArtistTextColor(int color) {
			this.playerArtistTextColor = color;
			return this;
		}

		public Builder setPlayerSongNameTextColor(int color) {
			this.playerSongNameTextColor = color;
			return this;
		}

		/**
		 * The drawable setters return void, unlike the color setters, so they cannot be chained.
		 * Passing null keeps the resource fallback.
		 */
		public void setPlayerPauseOnNormal(Drawable playerPauseOnNormal) {
			this.playerPauseOnNormal = playerPauseOnNormal;
		}

		public void setPlayerPauseOnFocus(Drawable playerPauseOnFocus) {
			this.playerPauseOnFocus = playerPauseOnFocus;
		}

		public void setPlayerPauseOffNormal(Drawable playerPauseOffNormal) {
			this.playerPauseOffNormal = playerPauseOffNormal;
		}

		public void setPlayerPauseOffFocus(Drawable playerPauseOffFocus) {
			this.playerPauseOffFocus = playerPauseOffFocus;
		}

		public void setPlayerFavNormal(Drawable playerFavNormal) {
			this.playerFavNormal = playerFavNormal;
		}

		public void setPlayerFavFocus(Drawable playerFavFocus) {
			this.playerFavFocus = playerFavFocus;
		}

		public void setPlayerBanNormal(Drawable playerBanNormal) {
			this.playerBanNormal = playerBanNormal;
		}

		public void setPlayerBanFocus(Drawable playerBanFocus) {
			this.playerBanFocus = playerBanFocus;
		}

		public void setPlayerNextNormal(Drawable playerNextNormal) {
			this.playerNextNormal = playerNextNormal;
		}

		public void setPlayerNextFocus(Drawable playerNextFocus) {
			this.playerNextFocus = playerNextFocus;
		}

	}

}
