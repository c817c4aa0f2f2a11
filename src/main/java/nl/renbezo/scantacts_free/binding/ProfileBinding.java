/*
 * Typed view references for fragment_profile2, the profile-2 counterpart of HomeBinding, with the
 * same seven kinds of views. inflate inflates unattached, optionally adds the root to the parent,
 * and hands the root to bind. bind checks the IDs one by one and raises a NullPointerException
 * with the resource name of the first one it cannot find. The root is cast to RelativeLayout.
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
 * Binding for fragment_profile2, the card of ProfileQrFragment (profile 2). Every view is required.
 */
public final class ProfileBinding {
  private final RelativeLayout rootView;

  public final AdView adView;

  public final ImageView colorImage;

  public final LinearLayout linearlayout;

  public final ImageView logooverqrprofile2;

  public final ImageView qrcodeprofile2;

  public final Button scanButton;

  /**
   * Filled from tvProfile2Slogan.
   */
  public final TextView slogan;

  private ProfileBinding(RelativeLayout rootView, AdView adView, ImageView colorImage,
      LinearLayout linearlayout, ImageView logooverqrprofile2, ImageView qrcodeprofile2,
      Button scanButton, TextView slogan) {
    this.rootView = rootView;
    this.adView = adView;
    this.colorImage = colorImage;
    this.linearlayout = linearlayout;
    this.logooverqrprofile2 = logooverqrprofile2;
    this.qrcodeprofile2 = qrcodeprofile2;
    this.scanButton = scanButton;
    this.slogan = slogan;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ProfileBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated unattached, and parent.addView runs only on request. A null parent
    // with attachToParent true would fail there.
    View root = inflater.inflate(R.layout.fragment_profile2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProfileBinding bind(View rootView) {
    int id;
    // Each failed lookup leaves this block early, with id naming the view that was missing.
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

      id = R.id.logooverqrprofile2;
      ImageView logooverqrprofile2 = rootView.findViewById(id);
      if (logooverqrprofile2 == null) {
        break missingId;
      }

      id = R.id.qrcodeprofile2;
      ImageView qrcodeprofile2 = rootView.findViewById(id);
      if (qrcodeprofile2 == null) {
        break missingId;
      }

      id = R.id.scanButton;
      Button scanButton = rootView.findViewById(id);
      if (scanButton == null) {
        break missingId;
      }

      // The slogan lookup uses the profile-2 ID, tvProfile2Slogan.
      id = R.id.tvProfile2Slogan;
      TextView slogan = rootView.findViewById(id);
      if (slogan == null) {
        break missingId;
      }

      // Only reached once all seven views are present.
      return new ProfileBinding((RelativeLayout) rootView, adView, colorImage, linearlayout,
          logooverqrprofile2, qrcodeprofile2, scanButton, slogan);
    }
    // The ID is turned into its resource name so the error says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
