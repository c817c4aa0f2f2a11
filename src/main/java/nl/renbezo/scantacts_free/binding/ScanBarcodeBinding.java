/*
 * Wraps activity_scanbarcode, whose single required view is the camera SurfaceView. inflate builds
 * the layout, and bind looks up the surface, throwing a NullPointerException with its resource
 * name when it is absent. The root is cast to RelativeLayout.
 */
package nl.renbezo.scantacts_free.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import nl.renbezo.scantacts_free.R;

/**
 * Binding for activity_scanbarcode: the camera preview surface, which is required.
 */
public final class ScanBarcodeBinding {
  private final RelativeLayout rootView;

  public final SurfaceView surfaceView;

  private ScanBarcodeBinding(RelativeLayout rootView, SurfaceView surfaceView) {
    this.rootView = rootView;
    this.surfaceView = surfaceView;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Parentless inflation for setContentView.
   */
  public static ScanBarcodeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ScanBarcodeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_scanbarcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScanBarcodeBinding bind(View rootView) {
    int id;
    // There is only one lookup, so any break here means the surface view is missing.
    missingId: {
      id = R.id.surfaceView;
      SurfaceView surfaceView = rootView.findViewById(id);
      if (surfaceView == null) {
        break missingId;
      }

      return new ScanBarcodeBinding((RelativeLayout) rootView, surfaceView);
    }
    // Names the missing surface view's ID in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
