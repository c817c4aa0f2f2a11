/*
 * Holds typed references to the views of the activity_editprofile layout: a toolbar, a phone row
 * container, and text inputs for name, company, job title, email, website and three phone numbers.
 * For name, company, job title, email and website it keeps both the input and its TextInputLayout,
 * while the three phone inputs have no layout fields. Every construction path goes through bind,
 * which requires all fifteen views and throws naming the first missing id.
 */
package nl.renbezo.scantacts_free.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import nl.renbezo.scantacts_free.R;

public final class EditProfileBinding {
  private final RelativeLayout rootView;

  /**
   * Bound from the RLPhone id and typed LinearLayout, so that id must name a LinearLayout in the
   * layout or the assignment fails at runtime.
   */
  public final LinearLayout phoneLayout;

  public final TextInputEditText companyInput;

  /**
   * Kept alongside companyInput: as a TextInputLayout it is the object that shows hints and error
   * text, while the input holds the typed value.
   */
  public final TextInputLayout companyLayout;

  public final TextInputEditText emailInput;

  public final TextInputLayout emailLayout;

  public final TextInputEditText jobTitleInput;

  public final TextInputLayout jobTitleLayout;

  public final TextInputEditText nameInput;

  public final TextInputLayout nameLayout;

  public final TextInputEditText phoneInput;

  /**
   * No TextInputLayout field exists for this input or for the other two phone inputs.
   */
  public final TextInputEditText phone1Input;

  public final TextInputEditText phone2Input;

  public final TextInputEditText websiteInput;

  public final TextInputLayout websiteLayout;

  /**
   * Found under the header id, and bind fails if that id is missing or is not a Toolbar.
   */
  public final Toolbar toolbar;

  private EditProfileBinding(RelativeLayout rootView, LinearLayout phoneLayout,
      TextInputEditText companyInput, TextInputLayout companyLayout,
      TextInputEditText emailInput, TextInputLayout emailLayout,
      TextInputEditText jobTitleInput, TextInputLayout jobTitleLayout,
      TextInputEditText nameInput, TextInputLayout nameLayout,
      TextInputEditText phoneInput, TextInputEditText phone1Input,
      TextInputEditText phone2Input, TextInputEditText websiteInput,
      TextInputLayout websiteLayout, Toolbar toolbar) {
    this.rootView = rootView;
    this.phoneLayout = phoneLayout;
    this.companyInput = companyInput;
    this.companyLayout = companyLayout;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.jobTitleInput = jobTitleInput;
    this.jobTitleLayout = jobTitleLayout;
    this.nameInput = nameInput;
    this.nameLayout = nameLayout;
    this.phoneInput = phoneInput;
    this.phone1Input = phone1Input;
    this.phone2Input = phone2Input;
    this.websiteInput = websiteInput;
    this.websiteLayout = websiteLayout;
    this.toolbar = toolbar;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static EditProfileBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the view; with attachToParent true, the root is added with
   * addView, which requires a non-null parent.
   */
  public static EditProfileBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_editprofile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EditProfileBinding bind(View rootView) {
    int id;
    // All fifteen lookups are mandatory, and the first null in the order below ends the block with
    // id still holding that view's id.
    missingId: {
      id = R.id.RLPhone;
      LinearLayout phoneLayout = rootView.findViewById(id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.etCompany;
      TextInputEditText companyInput = rootView.findViewById(id);
      if (companyInput == null) {
        break missingId;
      }

      id = R.id.etCompanyLayout;
      TextInputLayout companyLayout = rootView.findViewById(id);
      if (companyLayout == null) {
        break missingId;
      }

      // Example: with etEmail absent, the three checks above pass and this one breaks out, so the
      // message names etEmail even if later ids are also missing.
      id = R.id.etEmail;
      TextInputEditText emailInput = rootView.findViewById(id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.etEmailLayout;
      TextInputLayout emailLayout = rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.etJobTitle;
      TextInputEditText jobTitleInput = rootView.findViewById(id);
      if (jobTitleInput == null) {
        break missingId;
      }

      id = R.id.etJobTitleLayout;
      TextInputLayout jobTitleLayout = rootView.findViewById(id);
      if (jobTitleLayout == null) {
        break missingId;
      }

      id = R.id.etName;
      TextInputEditText nameInput = rootView.findViewById(id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.etNameLayout;
      TextInputLayout nameLayout = rootView.findViewById(id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.etPhone;
      TextInputEditText phoneInput = rootView.findViewById(id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.etPhone1;
      TextInputEditText phone1Input = rootView.findViewById(id);
      if (phone1Input == null) {
        break missingId;
      }

      id = R.id.etPhone2;
      TextInputEditText phone2Input = rootView.findViewById(id);
      if (phone2Input == null) {
        break missingId;
      }

      id = R.id.etWebsite;
      TextInputEditText websiteInput = rootView.findViewById(id);
      if (websiteInput == null) {
        break missingId;
      }

      id = R.id.etWebsiteLayout;
      TextInputLayout websiteLayout = rootView.findViewById(id);
      if (websiteLayout == null) {
        break missingId;
      }

      id = R.id.header;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout and throws ClassCastException if it
      // is not.
      return new EditProfileBinding((RelativeLayout) rootView, phoneLayout, companyInput,
          companyLayout, emailInput, emailLayout, jobTitleInput, jobTitleLayout, nameInput,
          nameLayout, phoneInput, phone1Input, phone2Input, websiteInput, websiteLayout, toolbar);
    }
    // Only reached by a break; getResourceName turns id into a package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
