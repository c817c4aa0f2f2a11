/*
 * Holds typed references to the views of fragment_profile1 so HomeFragment can use them without
 * lookups. inflate builds the layout unattached and, if asked, adds it to the parent. bind then
 * looks up each required view by ID in a fixed order. The first missing view ends the lookup with
 * a NullPointerException naming that ID. The root must be a RelativeLayout, because bind casts it.
 */
package nl.renbezo.scantacts_free.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import nl.renbezo.scantacts_free.R;

/**
 * Binding for fragment_profile1, the card of HomeFragment (profile 1). Every view is required.
 */
public final class HomeBinding {
  /**
   * The layout root returned by getRoot, kept private so callers go through that getter.
   */
  private final RelativeLayout rootView;

  public final AdView adView;

  public final ImageView colorImage;

  public final LinearLayout linearlayout;

  public final ImageView logooverqrprofile1;

  public final ImageView qrcodeprofile1;

  public final Button scanButton;

  public final TextView slogan;

  private HomeBinding(RelativeLayout rootView, AdView adView, ImageView colorImage,
      LinearLayout linearlayout, ImageView logooverqrprofile1, ImageView qrcodeprofile1,
      Button scanButton, TextView slogan) {
    this.rootView = rootView;
    this.adView = adView;
    this.colorImage = colorImage;
    this.linearlayout = linearlayout;
    this.logooverqrprofile1 = logooverqrprofile1;
    this.qrcodeprofile1 = qrcodeprofile1;
    this.scanButton = scanButton;
    this.slogan = slogan;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static HomeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach false so that bind sees the layout's own root; attaching is done by
    // hand afterwards. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_profile1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HomeBinding bind(View rootView) {
    int id;
    // Breaking out of this labelled block skips straight to the error, with id still holding the
    // ID whose lookup failed.
    missingId: {
      id = R.id.adView;
      AdView adView = rootView.findViewById(id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.colorImage;
      ImageView colorImage = rootView.findViewById(id);
      if (colorImage == null) {
        break missingId;
      }

      id = R.id.linearlayout;
      LinearLayout linearlayout = rootView.findViewById(id);
      if (linearlayout == null) {
        break missingId;
      }

      id = R.id.logooverqrprofile1;
      ImageView logooverqrprofile1 = rootView.findViewById(id);
      if (logooverqrprofile1 == null) {
        break missingId;
      }

      id = R.id.qrcodeprofile1;
      ImageView qrcodeprofile1 = rootView.findViewById(id);
      if (qrcodeprofile1 == null) {
        break missingId;
      }

      id = R.id.scanButton;
      Button scanButton = rootView.findViewById(id);
      if (scanButton == null) {
        break missingId;
      }

      // The slogan field is bound from tvProfile1Slogan, not from an ID named slogan.
      id = R.id.tvProfile1Slogan;
      TextView slogan = rootView.findViewById(id);
      if (slogan == null) {
        break missingId;
      }

      // Reached only when all seven lookups found their view.
      return new HomeBinding((RelativeLayout) rootView, adView, colorImage, linearlayout,
          logooverqrprofile1, qrcodeprofile1, scanButton, slogan);
    }
    // getResourceName turns the failing ID into its package:type/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
