/*
 * Fragment that shows one cover image. newInstance stores a layout resource and an image URL in
 * the arguments, onCreate reads them back, and onCreateView inflates that layout, binds the image
 * view and loads the URL into it. onDestroy releases the ButterKnife binding.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;

public class CoverFlowIssueFragment extends Fragment {
  private static final String EXTRA_LAYOUT = "EXTRA_LAYOUT";
  private static final String EXTRA_LINKS = "EXTRA_LINKS";

  @BindView(R.id.issue_list_element_cover_image) CachedApiUrlImageView imageView;
  private Unbinder unbinder;
  private int layoutRes;
  private String links;

  /**
   * Values go into the arguments Bundle, which the framework keeps when it recreates the fragment.
   */
  public static CoverFlowIssueFragment newInstance(int layoutRes, String imageURL) {
    final CoverFlowIssueFragment fragment = new CoverFlowIssueFragment();
    final Bundle args = new Bundle();
    args.putInt(EXTRA_LAYOUT, layoutRes);
    args.putString(EXTRA_LINKS, imageURL);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // Without arguments, layoutRes stays 0 and links stays null, so the fragment is meant to be
    // created through newInstance.
    if (args != null) {
      layoutRes = args.getInt(EXTRA_LAYOUT);
      links = args.getString(EXTRA_LINKS);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(layoutRes, container, false);
    // The unbinder is assigned only here, and onDestroy relies on it.
    unbinder = ButterKnife.bind(this, v);
    loadCover();
    return v;
  }

  private void loadCover() {
    if (imageView != null) {
      // links must not be null, since Uri.parse throws on null.
      imageView.setImageURI(Uri.parse(links));
    }
  }


  @Override
  public void onDestroy() {
    unbinder.unbind();
    super.onDestroy();
  }
}
