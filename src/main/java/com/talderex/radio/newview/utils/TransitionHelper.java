/*
 * Collects views with their transition names as an array of pairs. The list starts with the
 * window's status-bar background when that is requested and the navigation-bar background, then
 * adds any pairs the caller passes.
 */
package com.talderex.radio.newview.utils;

import android.app.Activity;
import android.view.View;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransitionHelper {

    public static Pair<View, String>[] createSafeTransitionParticipants(Activity activity,
                                                                        boolean includeStatusBar,
                                                                        Pair... otherParticipants) {
        View decor = activity.getWindow().getDecorView();
        View statusBar = null;
        if (includeStatusBar) {
            statusBar = decor.findViewById(android.R.id.statusBarBackground);
        }
        // A bar whose background view is not found in the decor view is left out of the result.
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        // Create pair of transition participants.
        List<Pair> participants = new ArrayList<>(3);
        addNonNullViewToTransitionParticipants(statusBar, participants);
        addNonNullViewToTransitionParticipants(navBar, participants);
        // only add transition participants if there's at least one none-null element
        if (otherParticipants != null && !(otherParticipants.length == 1
            && otherParticipants[0] == null)) {
            // A single null argument, as in createSafeTransitionParticipants(activity, true,
            // (Pair) null), arrives as a one-element array and is dropped here; null entries among
            // several pairs are kept.
            participants.addAll(Arrays.asList(otherParticipants));
        }
        return participants.toArray(new Pair[participants.size()]);
    }

    private static void addNonNullViewToTransitionParticipants(View view, List<Pair> participants) {
        if (view == null) {
            return;
        }
        // Each bar is paired with its own transition name, which is null when none was set.
        participants.add(new Pair<>(view, view.getTransitionName()));
    }
}
