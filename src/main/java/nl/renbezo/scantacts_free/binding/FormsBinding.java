/*
 * Holds typed references to the views of the activity_forms layout: a toolbar, a no-internet text
 * view and a web view. Inflate and bind follow the same path as the other bindings, and all three
 * looked-up views are required.
 */
package nl.renbezo.scantacts_free.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import nl.renbezo.scantacts_free.R;

public final class FormsBinding {
  private final RelativeLayout rootView;

  /**
   * Same object as the root, because bind assigns it without a lookup.
   */
  public final RelativeLayout contentLayout;

  public final Toolbar toolbar;

  public final TextView noInternetText;

  public final WebView webView;

  private FormsBinding(RelativeLayout rootView, RelativeLayout contentLayout,
      Toolbar toolbar, TextView noInternetText, WebView webView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
    this.noInternetText = noInternetText;
    this.webView = webView;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FormsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FormsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing a parent only supplies layout parameters, and with attachToParent true the parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_forms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FormsBinding bind(View rootView) {
    int id;
    missingId: {
      // The cast here runs before any lookup, so a root of the wrong type fails with
      // ClassCastException before any missing view is reported.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.toolbarrequest;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvNoInternet;
      TextView noInternetText = rootView.findViewById(id);
      if (noInternetText == null) {
        break missingId;
      }

      id = R.id.wvRequest;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      return new FormsBinding((RelativeLayout) rootView, contentLayout, toolbar, noInternetText,
          webView);
    }
    // id holds the first of toolbarrequest, tvNoInternet or wvRequest that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
