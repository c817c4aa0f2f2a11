/*
 * Holds typed references to the views of the activity_about layout, created either by inflating
 * that layout or by binding an already inflated root. Both inflate overloads end in bind, which
 * looks up each view by id. It requires five text views to exist and accepts null for the rest,
 * and it throws with the resource name of the first required id it cannot find.
 */
package nl.renbezo.scantacts_free.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.renbezo.scantacts_free.R;

public final class AboutBinding {
  /**
   * Must be a RelativeLayout, because bind casts the root and throws ClassCastException otherwise.
   */
  private final RelativeLayout rootView;

  public final ImageView ivLayout;

  public final ImageView ivLogo;

  public final ImageView ivImage;

  public final LinearLayout linearLayout;

  public final LinearLayout linearLandLayout;

  public final TextView privacyText;

  public final TextView appNameText;

  public final TextView versionLabel;

  public final TextView versionNumberText;

  public final TextView copyrightText;

  public final TextView rightsText;

  public final TextView versionText;

  private AboutBinding(RelativeLayout rootView, ImageView ivLayout,
      ImageView ivLogo, ImageView ivImage, LinearLayout linearLayout,
      LinearLayout linearLandLayout, TextView privacyText,
      TextView appNameText, TextView versionLabel,
      TextView versionNumberText, TextView copyrightText,
      TextView rightsText, TextView versionText) {
    this.rootView = rootView;
    this.ivLayout = ivLayout;
    this.ivLogo = ivLogo;
    this.ivImage = ivImage;
    this.linearLayout = linearLayout;
    this.linearLandLayout = linearLandLayout;
    this.privacyText = privacyText;
    this.appNameText = appNameText;
    this.versionLabel = versionLabel;
    this.versionNumberText = versionNumberText;
    this.copyrightText = copyrightText;
    this.rightsText = rightsText;
    this.versionText = versionText;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container.
   */
  public static AboutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AboutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is always inflated detached, so the parent only supplies layout parameters;
    // attaching is done by hand below, and passing true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AboutBinding bind(View rootView) {
    // Only some views are required; the others may be null
    int id;
    // Each required lookup breaks out of this labeled block on null and leaves id set to the
    // missing view, so the code after the block can name it.
    missingId: {
      id = R.id.iVlayout;
      ImageView ivLayout = rootView.findViewById(id);

      id = R.id.iVlogo;
      ImageView ivLogo = rootView.findViewById(id);

      id = R.id.imageView;
      ImageView ivImage = rootView.findViewById(id);

      id = R.id.linear;
      LinearLayout linearLayout = rootView.findViewById(id);

      id = R.id.linearland;
      LinearLayout linearLandLayout = rootView.findViewById(id);

      id = R.id.privacy;
      TextView privacyText = rootView.findViewById(id);
      if (privacyText == null) {
        break missingId;
      }

      id = R.id.tvAppname;
      TextView appNameText = rootView.findViewById(id);
      if (appNameText == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView versionLabel = rootView.findViewById(id);

      id = R.id.tvVersionnumber;
      TextView versionNumberText = rootView.findViewById(id);
      if (versionNumberText == null) {
        break missingId;
      }

      id = R.id.tvcopyright;
      TextView copyrightText = rootView.findViewById(id);
      if (copyrightText == null) {
        break missingId;
      }

      id = R.id.tvrightsreserved;
      TextView rightsText = rootView.findViewById(id);
      if (rightsText == null) {
        break missingId;
      }

      id = R.id.version;
      TextView versionText = rootView.findViewById(id);

      return new AboutBinding((RelativeLayout) rootView, ivLayout, ivLogo, ivImage, linearLayout,
          linearLandLayout, privacyText, appNameText, versionLabel, versionNumberText,
          copyrightText, rightsText, versionText);
    }
    // getResourceName yields a package:type/entry string; for example, it ends in id/privacy when
    // the privacy text view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
