/*
 * Gives MainActivity typed access to activity_main's toolbar, tabs and view pager. The
 * one-argument inflate inflates with no parent. bind then looks up the three views in order and
 * throws a NullPointerException naming the first missing ID. The root is cast to LinearLayout.
 */
package nl.renbezo.scantacts_free.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import nl.renbezo.scantacts_free.R;

/**
 * Binding for activity_main. The toolbar, the tabs and the pager are all required.
 */
public final class MainBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  public final TabLayout tabs;

  public final ViewPager viewpager;

  private MainBinding(LinearLayout rootView, Toolbar toolbar, TabLayout tabs,
      ViewPager viewpager) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.tabs = tabs;
    this.viewpager = viewpager;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static MainBinding inflate(LayoutInflater inflater) {
    // No parent and no attaching, so the returned root can be passed to setContentView.
    return inflate(inflater, null, false);
  }

  public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflated unattached; attaching, when requested, happens on the next lines.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainBinding bind(View rootView) {
    int id;
    // A break keeps id set to the view that was not found, which the exception message then names.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewpager = rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      // All three views were found, so the binding is built.
      return new MainBinding((LinearLayout) rootView, toolbar, tabs, viewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
