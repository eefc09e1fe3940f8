/*
 * Stand-in for Badges (com.github.arturogutierrez:badges), which no registry serves. The launcher
 * badge is set through ShortcutBadger (served); where that finds no supported launcher, it throws.
 */
package com.github.arturogutierrez;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public final class Badges {

    private Badges() {
    }

    public static void setBadge(Context context, int count) throws BadgesNotSupportedException {
        if (!ShortcutBadger.applyCount(context, count)) {
            throw new BadgesNotSupportedException("No badge support in this launcher");
        }
    }

    public static void removeBadge(Context context) throws BadgesNotSupportedException {
        if (!ShortcutBadger.removeCount(context)) {
            throw new BadgesNotSupportedException("No badge support in this launcher");
        }
    }
}
