package com.belravel.nba.mobile.accounts.events;

/** Bus event: the cards list is to reload its cards (after a profile or sign-in change). */
public class ForceRefreshCardsListEvent {
}
