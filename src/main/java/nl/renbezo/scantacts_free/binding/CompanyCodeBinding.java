/*
 * Holds typed references to the views of the activity_companycode layout: three buttons, a code
 * input, two image views, a tab layout and a toolbar. Inflating and binding both lead into bind,
 * which requires all eight looked-up views and throws naming the first missing id in lookup order.
 */
package nl.renbezo.scantacts_free.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import nl.renbezo.scantacts_free.R;

public final class CompanyCodeBinding {
  private final RelativeLayout rootView;

  public final Button removeButton;

  public final Button requestButton;

  public final Button verifyButton;

  /**
   * Not looked up by id: it is the root view itself, so it and getRoot return the same object.
   */
  public final RelativeLayout contentLayout;

  public final EditText companyCodeInput;

  public final ImageView companyLogo;

  public final ImageView testColorView;

  public final TabLayout tabLayout;

  public final Toolbar toolbar;

  private CompanyCodeBinding(RelativeLayout rootView, Button removeButton,
      Button requestButton, Button verifyButton,
      RelativeLayout contentLayout, EditText companyCodeInput,
      ImageView companyLogo, ImageView testColorView,
      TabLayout tabLayout, Toolbar toolbar) {
    this.rootView = rootView;
    this.removeButton = removeButton;
    this.requestButton = requestButton;
    this.verifyButton = verifyButton;
    this.contentLayout = contentLayout;
    this.companyCodeInput = companyCodeInput;
    this.companyLogo = companyLogo;
    this.testColorView = testColorView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Creates a detached instance, so the caller still has to attach getRoot, for example via
   * setContentView.
   */
  public static CompanyCodeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CompanyCodeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied below by addView rather than by the inflater, so parent must be
    // non-null when it is true.
    View root = inflater.inflate(R.layout.activity_companycode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CompanyCodeBinding bind(View rootView) {
    int id;
    // Checks run in field order, so if both bRemove and bVerify were missing, the error would name
    // bRemove.
    missingId: {
      id = R.id.bRemove;
      Button removeButton = rootView.findViewById(id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.bRequest;
      Button requestButton = rootView.findViewById(id);
      if (requestButton == null) {
        break missingId;
      }

      id = R.id.bVerify;
      Button verifyButton = rootView.findViewById(id);
      if (verifyButton == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so it can never be the missing view.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.etCompanycode;
      EditText companyCodeInput = rootView.findViewById(id);
      if (companyCodeInput == null) {
        break missingId;
      }

      id = R.id.ivCompanyLogo;
      ImageView companyLogo = rootView.findViewById(id);
      if (companyLogo == null) {
        break missingId;
      }

      id = R.id.ivTestColor;
      ImageView testColorView = rootView.findViewById(id);
      if (testColorView == null) {
        break missingId;
      }

      id = R.id.tabcompany;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbarcompany;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a RelativeLayout.
      return new CompanyCodeBinding((RelativeLayout) rootView, removeButton, requestButton,
          verifyButton, contentLayout, companyCodeInput, companyLogo, testColorView, tabLayout,
          toolbar);
    }
    // Reached only through a break, after which id holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
