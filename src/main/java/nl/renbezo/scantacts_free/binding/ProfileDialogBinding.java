/*
 * Typed access to the two buttons and two text views of dialog_rate. inflate inflates unattached,
 * adds the root to the parent on request, and passes it to bind. bind checks the four IDs in order
 * and throws a NullPointerException with the resource name of the first one missing. The root is
 * cast to LinearLayout.
 */
package nl.renbezo.scantacts_free.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.renbezo.scantacts_free.R;

/**
 * Binding for dialog_rate, the rate dialog. All four views are required.
 */
public final class ProfileDialogBinding {
  private final LinearLayout rootView;

  public final Button bNoThanks;

  public final Button bSure;

  public final TextView tvMessage;

  public final TextView tvTitle;

  private ProfileDialogBinding(LinearLayout rootView, Button bNoThanks, Button bSure,
      TextView tvMessage, TextView tvTitle) {
    this.rootView = rootView;
    this.bNoThanks = bNoThanks;
    this.bSure = bSure;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProfileDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done separately, after inflating against the parent's layout params.
    View root = inflater.inflate(R.layout.dialog_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProfileDialogBinding bind(View rootView) {
    int id;
    // A missing view jumps past the constructor call, with id left at the failed lookup.
    missingId: {
      id = R.id.bNoThanks;
      Button bNoThanks = rootView.findViewById(id);
      if (bNoThanks == null) {
        break missingId;
      }

      id = R.id.bSure;
      Button bSure = rootView.findViewById(id);
      if (bSure == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // All four lookups succeeded.
      return new ProfileDialogBinding((LinearLayout) rootView, bNoThanks, bSure, tvMessage,
          tvTitle);
    }
    // Builds the error text from the resource name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
