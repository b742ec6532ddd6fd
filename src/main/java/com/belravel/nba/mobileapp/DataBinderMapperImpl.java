/*
 * Maps Android layout resource ids and layout tag strings to concrete ViewDataBinding classes for
 * the androidx data binding library, covering 36 layouts. A layout resource id is first turned
 * into a small local number through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then switches on that
 * number and checks the root view's tag before constructing the matching binding. getLayoutId runs
 * the reverse path, from a tag string back to a resource id, through the lazily built
 * InnerLayoutIdLookup table, and convertBrIdToString turns a numeric variable id into its name
 * through InnerBrLookup. All lookup tables are static, filled once in static initializers and only
 * read afterwards.
 */
package com.belravel.nba.mobileapp;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belravel.nba.mobileapp.databinding.ActivityOnboardingBindingImpl;
import com.belravel.nba.mobileapp.databinding.BasicPlayerHeaderViewBindingImpl;
import com.belravel.nba.mobileapp.databinding.BasicPlayerViewBindingImpl;
import com.belravel.nba.mobileapp.databinding.CardAppVersionG54BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardArticleTextSizePickerG58BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardAutoRefreshToggleG59BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardEventH1BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardEventH2BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardEventH7BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaA1BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB12BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB13BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB14BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB15BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB16BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB17BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB1BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB23BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB24BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB2BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB4BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB6BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB7BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaNflA3BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMessageCenterG56BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardPushToggleG53BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardPushToggleG55BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardStatsE8BindingImpl;
import com.belravel.nba.mobileapp.databinding.FragmentOnboardingDetailPageBindingImpl;
import com.belravel.nba.mobileapp.databinding.FragmentOnboardingHtmlPageBindingImpl;
import com.belravel.nba.mobileapp.databinding.FragmentOnboardingPageBindingImpl;
import com.belravel.nba.mobileapp.databinding.LayoutSsoPersonalizationCellBindingImpl;
import com.belravel.nba.mobileapp.databinding.LayoutSsoPersonalizationSelectionBindingImpl;
import com.belravel.nba.mobileapp.databinding.LayoutSsoSignupBindingImpl;
import com.belravel.nba.mobileapp.databinding.MediaCarouselCardBindingImpl;
import com.belravel.nba.mobileapp.databinding.PushMediaActivityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends DataBinderMapper so the data binding runtime can ask it for bindings by layout id.
 * Layouts or ids it does not know yield null or 0 rather than an exception.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local layout numbers run from 1 to 36 in the sorted order of the layout names. 0 is never used
   * because SparseIntArray.get returns 0 for a missing key, so 0 has to mean that a layout id is
   * not handled here.
   */
  private static final int LAYOUT_ACTIVITYONBOARDING = 1;

  private static final int LAYOUT_BASICPLAYERHEADERVIEW = 2;

  private static final int LAYOUT_BASICPLAYERVIEW = 3;

  private static final int LAYOUT_CARDAPPVERSIONG54 = 4;

  private static final int LAYOUT_CARDARTICLETEXTSIZEPICKERG58 = 5;

  private static final int LAYOUT_CARDAUTOREFRESHTOGGLEG59 = 6;

  private static final int LAYOUT_CARDEVENTH1 = 7;

  private static final int LAYOUT_CARDEVENTH2 = 8;

  private static final int LAYOUT_CARDEVENTH7 = 9;

  private static final int LAYOUT_CARDMEDIAA1 = 10;

  private static final int LAYOUT_CARDMEDIAB1 = 11;

  private static final int LAYOUT_CARDMEDIAB12 = 12;

  private static final int LAYOUT_CARDMEDIAB13 = 13;

  private static final int LAYOUT_CARDMEDIAB14 = 14;

  private static final int LAYOUT_CARDMEDIAB15 = 15;

  private static final int LAYOUT_CARDMEDIAB16 = 16;

  private static final int LAYOUT_CARDMEDIAB17 = 17;

  /**
   * The numbering follows the string order of the names, not numeric order, which is why b2 gets
   * 18 and comes after b17 (17) rather than right after b1 (11).
   */
  private static final int LAYOUT_CARDMEDIAB2 = 18;

  private static final int LAYOUT_CARDMEDIAB23 = 19;

  private static final int LAYOUT_CARDMEDIAB24 = 20;

  private static final int LAYOUT_CARDMEDIAB4 = 21;

  private static final int LAYOUT_CARDMEDIAB6 = 22;

  private static final int LAYOUT_CARDMEDIAB7 = 23;

  private static final int LAYOUT_CARDMEDIANFLA3 = 24;

  private static final int LAYOUT_CARDMESSAGECENTERG56 = 25;

  private static final int LAYOUT_CARDPUSHTOGGLEG53 = 26;

  private static final int LAYOUT_CARDPUSHTOGGLEG55 = 27;

  private static final int LAYOUT_CARDSTATSE8 = 28;

  private static final int LAYOUT_FRAGMENTONBOARDINGDETAILPAGE = 29;

  private static final int LAYOUT_FRAGMENTONBOARDINGHTMLPAGE = 30;

  private static final int LAYOUT_FRAGMENTONBOARDINGPAGE = 31;

  private static final int LAYOUT_LAYOUTSSOPERSONALIZATIONCELL = 32;

  private static final int LAYOUT_LAYOUTSSOPERSONALIZATIONSELECTION = 33;

  private static final int LAYOUT_LAYOUTSSOSIGNUP = 34;

  private static final int LAYOUT_MEDIACAROUSELCARD = 35;

  /**
   * This last value, 36, equals the number of layouts and the capacity given to both layout
   * tables. A new layout would need the next number, 37, plus a matching table entry, switch case
   * and tag entry.
   */
  private static final int LAYOUT_PUSHMEDIAACTIVITY = 36;

  /**
   * Translates an R.layout resource id into the local number above. The initial capacity of 36
   * fits every entry, and a missing key reads back as 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(36);

  static {
    // The order of these puts does not matter for lookups, since SparseIntArray keeps its keys
    // sorted internally and searches them by value.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.activity_onboarding, LAYOUT_ACTIVITYONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.basic_player_header_view, LAYOUT_BASICPLAYERHEADERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.basic_player_view, LAYOUT_BASICPLAYERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_app_version_g54, LAYOUT_CARDAPPVERSIONG54);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_article_text_size_picker_g58, LAYOUT_CARDARTICLETEXTSIZEPICKERG58);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_auto_refresh_toggle_g59, LAYOUT_CARDAUTOREFRESHTOGGLEG59);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_event_h1, LAYOUT_CARDEVENTH1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_event_h2, LAYOUT_CARDEVENTH2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_event_h7, LAYOUT_CARDEVENTH7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_a1, LAYOUT_CARDMEDIAA1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_b1, LAYOUT_CARDMEDIAB1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_b12, LAYOUT_CARDMEDIAB12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_b13, LAYOUT_CARDMEDIAB13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_b14, LAYOUT_CARDMEDIAB14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_b15, LAYOUT_CARDMEDIAB15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_b16, LAYOUT_CARDMEDIAB16);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_b17, LAYOUT_CARDMEDIAB17);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_b2, LAYOUT_CARDMEDIAB2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_b23, LAYOUT_CARDMEDIAB23);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_b24, LAYOUT_CARDMEDIAB24);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_b4, LAYOUT_CARDMEDIAB4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_b6, LAYOUT_CARDMEDIAB6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_b7, LAYOUT_CARDMEDIAB7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_media_nfl_a3, LAYOUT_CARDMEDIANFLA3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_message_center_g56, LAYOUT_CARDMESSAGECENTERG56);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_push_toggle_g53, LAYOUT_CARDPUSHTOGGLEG53);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_push_toggle_g55, LAYOUT_CARDPUSHTOGGLEG55);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.card_stats_e8, LAYOUT_CARDSTATSE8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.fragment_onboarding_detail_page, LAYOUT_FRAGMENTONBOARDINGDETAILPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.fragment_onboarding_html_page, LAYOUT_FRAGMENTONBOARDINGHTMLPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.fragment_onboarding_page, LAYOUT_FRAGMENTONBOARDINGPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.layout_sso_personalization_cell, LAYOUT_LAYOUTSSOPERSONALIZATIONCELL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.layout_sso_personalization_selection, LAYOUT_LAYOUTSSOPERSONALIZATIONSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.layout_sso_signup, LAYOUT_LAYOUTSSOSIGNUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.media_carousel_card, LAYOUT_MEDIACAROUSELCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belravel.nba.mobileapp.R.layout.push_media_activity, LAYOUT_PUSHMEDIAACTIVITY);
  }

  /**
   * Builds the binding for a single root view in three steps. The layout id is mapped to a local
   * number, the root view's tag is required and must equal "layout/<layout name>_0", and only then
   * is the matching binding class constructed with the given component and view. For example, with
   * R.layout.card_event_h1 the lookup yields 7, the switch takes the LAYOUT_CARDEVENTH1 case, and
   * a tag of "layout/card_event_h1_0" produces a CardEventH1BindingImpl.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // A layout id not in the table gives 0 here, which the next test treats as a layout this
    // mapper does not handle.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The tag is read only for handled layouts, so a view of an unknown layout returns null even
    // when it has no tag.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A missing tag fails before the switch with a plain RuntimeException. A tag that is present
      // but wrong fails inside its case with an IllegalArgumentException, so the two problems can
      // be told apart by exception type.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every value the table can produce, 1 through 36, has a case, and every case either returns
      // or throws. Control therefore never falls out of the switch for a value that passed the
      // test above.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYONBOARDING: {
          // The tag is compared by calling equals on the string literal, so a non-String tag
          // object simply fails the match instead of throwing a ClassCastException. The exception
          // message below then includes it through string concatenation.
          if ("layout/activity_onboarding_0".equals(tag)) {
            return new ActivityOnboardingBindingImpl(component, view);
          }
          // The tag must match exactly, including the trailing "_0". A tag for another layout,
          // such as "layout/basic_player_view_0" arriving in this case, ends here.
          throw new IllegalArgumentException("The tag for activity_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_BASICPLAYERHEADERVIEW: {
          if ("layout/basic_player_header_view_0".equals(tag)) {
            return new BasicPlayerHeaderViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for basic_player_header_view is invalid. Received: " + tag);
        }
        case  LAYOUT_BASICPLAYERVIEW: {
          if ("layout/basic_player_view_0".equals(tag)) {
            return new BasicPlayerViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for basic_player_view is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDAPPVERSIONG54: {
          if ("layout/card_app_version_g54_0".equals(tag)) {
            return new CardAppVersionG54BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_app_version_g54 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDARTICLETEXTSIZEPICKERG58: {
          if ("layout/card_article_text_size_picker_g58_0".equals(tag)) {
            return new CardArticleTextSizePickerG58BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_article_text_size_picker_g58 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDAUTOREFRESHTOGGLEG59: {
          if ("layout/card_auto_refresh_toggle_g59_0".equals(tag)) {
            return new CardAutoRefreshToggleG59BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_auto_refresh_toggle_g59 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDEVENTH1: {
          if ("layout/card_event_h1_0".equals(tag)) {
            return new CardEventH1BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_event_h1 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDEVENTH2: {
          if ("layout/card_event_h2_0".equals(tag)) {
            return new CardEventH2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_event_h2 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDEVENTH7: {
          if ("layout/card_event_h7_0".equals(tag)) {
            return new CardEventH7BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_event_h7 is invalid. Received: " + tag);
        }
        // Local number 10. A1 sorts before every b name, so the card_media_b group starts right
        // after it at 11.
        case  LAYOUT_CARDMEDIAA1: {
          if ("layout/card_media_a1_0".equals(tag)) {
            return new CardMediaA1BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_a1 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB1: {
          if ("layout/card_media_b1_0".equals(tag)) {
            return new CardMediaB1BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b1 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB12: {
          if ("layout/card_media_b12_0".equals(tag)) {
            return new CardMediaB12BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b12 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB13: {
          if ("layout/card_media_b13_0".equals(tag)) {
            return new CardMediaB13BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b13 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB14: {
          if ("layout/card_media_b14_0".equals(tag)) {
            return new CardMediaB14BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b14 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB15: {
          if ("layout/card_media_b15_0".equals(tag)) {
            return new CardMediaB15BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b15 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB16: {
          if ("layout/card_media_b16_0".equals(tag)) {
            return new CardMediaB16BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b16 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB17: {
          if ("layout/card_media_b17_0".equals(tag)) {
            return new CardMediaB17BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b17 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB2: {
          if ("layout/card_media_b2_0".equals(tag)) {
            return new CardMediaB2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b2 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB23: {
          if ("layout/card_media_b23_0".equals(tag)) {
            return new CardMediaB23BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b23 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB24: {
          if ("layout/card_media_b24_0".equals(tag)) {
            return new CardMediaB24BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b24 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB4: {
          if ("layout/card_media_b4_0".equals(tag)) {
            return new CardMediaB4BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b4 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB6: {
          if ("layout/card_media_b6_0".equals(tag)) {
            return new CardMediaB6BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b6 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB7: {
          if ("layout/card_media_b7_0".equals(tag)) {
            return new CardMediaB7BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b7 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIANFLA3: {
          if ("layout/card_media_nfl_a3_0".equals(tag)) {
            return new CardMediaNflA3BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_nfl_a3 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMESSAGECENTERG56: {
          if ("layout/card_message_center_g56_0".equals(tag)) {
            return new CardMessageCenterG56BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_message_center_g56 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDPUSHTOGGLEG53: {
          if ("layout/card_push_toggle_g53_0".equals(tag)) {
            return new CardPushToggleG53BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_push_toggle_g53 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDPUSHTOGGLEG55: {
          if ("layout/card_push_toggle_g55_0".equals(tag)) {
            return new CardPushToggleG55BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_push_toggle_g55 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDSTATSE8: {
          if ("layout/card_stats_e8_0".equals(tag)) {
            return new CardStatsE8BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_stats_e8 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGDETAILPAGE: {
          if ("layout/fragment_onboarding_detail_page_0".equals(tag)) {
            return new FragmentOnboardingDetailPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_detail_page is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGHTMLPAGE: {
          if ("layout/fragment_onboarding_html_page_0".equals(tag)) {
            return new FragmentOnboardingHtmlPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_html_page is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGPAGE: {
          if ("layout/fragment_onboarding_page_0".equals(tag)) {
            return new FragmentOnboardingPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_page is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSSOPERSONALIZATIONCELL: {
          if ("layout/layout_sso_personalization_cell_0".equals(tag)) {
            return new LayoutSsoPersonalizationCellBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_sso_personalization_cell is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSSOPERSONALIZATIONSELECTION: {
          if ("layout/layout_sso_personalization_selection_0".equals(tag)) {
            return new LayoutSsoPersonalizationSelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_sso_personalization_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSSOSIGNUP: {
          if ("layout/layout_sso_signup_0".equals(tag)) {
            return new LayoutSsoSignupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_sso_signup is invalid. Received: " + tag);
        }
        case  LAYOUT_MEDIACAROUSELCARD: {
          if ("layout/media_carousel_card_0".equals(tag)) {
            return new MediaCarouselCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for media_carousel_card is invalid. Received: " + tag);
        }
        // Last case, local number 36. A new layout needs a case after this one with the same
        // return-or-throw shape.
        case  LAYOUT_PUSHMEDIAACTIVITY: {
          if ("layout/push_media_activity_0".equals(tag)) {
            return new PushMediaActivityBindingImpl(component, view);
          }
          // As in every other case, the message names the expected layout and echoes the received
          // tag, so a mismatch can be traced to the view that carried it.
          throw new IllegalArgumentException("The tag for push_media_activity is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id had no local number, so callers get null rather than an
    // exception for layouts outside this mapper.
    return null;
  }

  /**
   * Variant for layouts inflated into several root views. It checks that the views array is
   * non-empty and, for handled layouts, that the first view carries a tag. It has no switch, so it
   * returns null for every layout id whenever it does not throw.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, which also keeps views[0] below from
    // going out of bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view method: 0 means the layout is not handled and the tag is not
    // read.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view's tag is examined; the tags on the other views are not looked at.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Turns a root view's tag string back into its R.layout id; for example,
   * "layout/card_stats_e8_0" gives R.layout.card_stats_e8. Null or unknown tags give 0, the same
   * not-found value the other table uses.
   */
  @Override
  public int getLayoutId(String tag) {
    // Null is handled before the map is touched, so a null tag returns 0 without forcing
    // InnerLayoutIdLookup to be initialized.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup.sKeys triggers that holder class's static
    // initializer, so the tag map is built on the first non-null call rather than when this class
    // loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only after the null test. Unboxing the null that an unknown tag
    // returns would otherwise throw a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks up the name of a numeric binding variable id in InnerBrLookup; for example, 3 gives
   * "player". Any id outside 0 to 5 returns null, because SparseArray.get yields null for absent
   * keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Reports the mappers this one depends on. The list holds exactly one mapper, the
   * DataBinderMapperImpl from androidx.databinding.library.baseAdapters, and a new instance is
   * created on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single entry added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class for the variable-name table. The JVM builds it only when convertBrIdToString
   * first reads sKeys.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 6 equals the six ids, 0 through 5, put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      // Id 0 maps to "_all". The remaining ids 1 to 5 follow the alphabetical order of the
      // variable names item, page, player, slide and style.
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
      sKeys.put(2, "page");
      sKeys.put(3, "player");
      sKeys.put(4, "slide");
      sKeys.put(5, "style");
    }
  }

  /**
   * Holder class for the tag-to-layout-id map used only by getLayoutId. Each key is the same tag
   * string that getDataBinder requires for that layout, so the two must stay in step when a layout
   * is added or renamed.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The constructor argument 36 is the number of entries. HashMap rounds the table size up to a
     * power of two, 64 here, and at the default 0.75 load factor its threshold of 48 is above 36,
     * so filling it causes no resize.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(36);

    static {
      // Keys end in "_0", matching the literals tested in getDataBinder. Values are the R.layout
      // ids, the same keys that INTERNAL_LAYOUT_ID_LOOKUP maps to local numbers, so a tag can be
      // passed through getLayoutId and the result handed to getDataBinder.
      sKeys.put("layout/activity_onboarding_0", com.belravel.nba.mobileapp.R.layout.activity_onboarding);
      sKeys.put("layout/basic_player_header_view_0", com.belravel.nba.mobileapp.R.layout.basic_player_header_view);
      sKeys.put("layout/basic_player_view_0", com.belravel.nba.mobileapp.R.layout.basic_player_view);
      sKeys.put("layout/card_app_version_g54_0", com.belravel.nba.mobileapp.R.layout.card_app_version_g54);
      sKeys.put("layout/card_article_text_size_picker_g58_0", com.belravel.nba.mobileapp.R.layout.card_article_text_size_picker_g58);
      sKeys.put("layout/card_auto_refresh_toggle_g59_0", com.belravel.nba.mobileapp.R.layout.card_auto_refresh_toggle_g59);
      sKeys.put("layout/card_event_h1_0", com.belravel.nba.mobileapp.R.layout.card_event_h1);
      sKeys.put("layout/card_event_h2_0", com.belravel.nba.mobileapp.R.layout.card_event_h2);
      sKeys.put("layout/card_event_h7_0", com.belravel.nba.mobileapp.R.layout.card_event_h7);
      sKeys.put("layout/card_media_a1_0", com.belravel.nba.mobileapp.R.layout.card_media_a1);
      sKeys.put("layout/card_media_b1_0", com.belravel.nba.mobileapp.R.layout.card_media_b1);
      sKeys.put("layout/card_media_b12_0", com.belravel.nba.mobileapp.R.layout.card_media_b12);
      sKeys.put("layout/card_media_b13_0", com.belravel.nba.mobileapp.R.layout.card_media_b13);
      sKeys.put("layout/card_media_b14_0", com.belravel.nba.mobileapp.R.layout.card_media_b14);
      sKeys.put("layout/card_media_b15_0", com.belravel.nba.mobileapp.R.layout.card_media_b15);
      sKeys.put("layout/card_media_b16_0", com.belravel.nba.mobileapp.R.layout.card_media_b16);
      sKeys.put("layout/card_media_b17_0", com.belravel.nba.mobileapp.R.layout.card_media_b17);
      sKeys.put("layout/card_media_b2_0", com.belravel.nba.mobileapp.R.layout.card_media_b2);
      sKeys.put("layout/card_media_b23_0", com.belravel.nba.mobileapp.R.layout.card_media_b23);
      sKeys.put("layout/card_media_b24_0", com.belravel.nba.mobileapp.R.layout.card_media_b24);
      sKeys.put("layout/card_media_b4_0", com.belravel.nba.mobileapp.R.layout.card_media_b4);
      sKeys.put("layout/card_media_b6_0", com.belravel.nba.mobileapp.R.layout.card_media_b6);
      sKeys.put("layout/card_media_b7_0", com.belravel.nba.mobileapp.R.layout.card_media_b7);
      sKeys.put("layout/card_media_nfl_a3_0", com.belravel.nba.mobileapp.R.layout.card_media_nfl_a3);
      sKeys.put("layout/card_message_center_g56_0", com.belravel.nba.mobileapp.R.layout.card_message_center_g56);
      sKeys.put("layout/card_push_toggle_g53_0", com.belravel.nba.mobileapp.R.layout.card_push_toggle_g53);
      sKeys.put("layout/card_push_toggle_g55_0", com.belravel.nba.mobileapp.R.layout.card_push_toggle_g55);
      sKeys.put("layout/card_stats_e8_0", com.belravel.nba.mobileapp.R.layout.card_stats_e8);
      sKeys.put("layout/fragment_onboarding_detail_page_0", com.belravel.nba.mobileapp.R.layout.fragment_onboarding_detail_page);
      sKeys.put("layout/fragment_onboarding_html_page_0", com.belravel.nba.mobileapp.R.layout.fragment_onboarding_html_page);
      sKeys.put("layout/fragment_onboarding_page_0", com.belravel.nba.mobileapp.R.layout.fragment_onboarding_page);
      sKeys.put("layout/layout_sso_personalization_cell_0", com.belravel.nba.mobileapp.R.layout.layout_sso_personalization_cell);
      sKeys.put("layout/layout_sso_personalization_selection_0", com.belravel.nba.mobileapp.R.layout.layout_sso_personalization_selection);
      sKeys.put("layout/layout_sso_signup_0", com.belravel.nba.mobileapp.R.layout.layout_sso_signup);
      sKeys.put("layout/media_carousel_card_0", com.belravel.nba.mobileapp.R.layout.media_carousel_card);
      // Last of the 36 entries, one per local layout number. A layout missing here would still
      // bind through getDataBinder, but getLayoutId would report 0 for its tag.
      sKeys.put("layout/push_media_activity_0", com.belravel.nba.mobileapp.R.layout.push_media_activity);
    }
  }
}
