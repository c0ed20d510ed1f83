/*
 * Shows tutorial pages in a ViewPager inside the shared dialog frame, with a row of indicator dots
 * below; each page pairs a frame-animated image with a title. onContentViewReady loads one
 * animation per page, attaches the adapter and builds the dots. Page changes then move the
 * selected dot and run only the shown page's animation, and a focus gain restarts the current
 * page's animation.
 */
package app.appinfo.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TutorialDialog extends BaseDialog implements ViewPager.OnPageChangeListener {

  /**
   * Pages are built from two parallel arrays, so pageTitleIds must be at least as long as
   * pageImageIds, whose length gives the page count.
   */
  private class TutorialPagerAdapter extends PagerAdapter {
    @Override
    public void destroyItem(ViewGroup container, int position, Object item) {
      container.removeView((View) item);
    }

    @Override
    public int getCount() {
      return pageImageIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View view = null;
      LayoutInflater li = LayoutInflater.from(TutorialDialog.super.getContext());

      view = li.inflate(R.layout.view_tutorial_page, null);

      ImageView iv = (ImageView) view.findViewById(R.id.image_tutorial_help);
      // Each page shows the shared drawable from pageAnimations, so starting or stopping it by
      // index changes what that page displays.
      iv.setImageDrawable(pageAnimations[position]);

      TextView tv = (TextView) view.findViewById(R.id.page_title_text);
      tv.setText(pageTitleIds[position]);

      container.addView(view, null);

      return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
      // instantiateItem returns the page view itself as its key, so the match is by identity.
      return (view == obj);
    }
  }

  private final int pageCount = 3;
  private final int[] pageImageIds =
    new int[] { R.drawable.tutorial_slide_one, R.drawable.tutorial_slide_two };
  private final int[] pageTitleIds =
    new int[] { R.string.tutorial_title_one, R.string.tutorial_title_two };

  private ImageView[] indicatorViews = null;
  private ViewPager pager = null;

  private AnimationDrawable[] pageAnimations = null;

  public TutorialDialog(Context context) {
    super(context, R.layout.dialog_tutorial);

    super.setTitle(R.string.menu_tutorial);
  }

  /**
   * Builds one indicator image per page, each using the selector drawable, and marks the first as
   * selected to match page 0.
   */
  private void createIndicators(int pages) {
    if (pages > 0) {
      // Three dp converted to pixels and truncated by the cast; at density 1.5, 4.5 becomes 4.
      // Each dot gets this margin on both sides, so neighbouring dots sit 8 px apart.
      int px =
        (int)TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP,
          3,
          super.getContext().getResources().getDisplayMetrics());

      LinearLayout pager_indicator =
        (LinearLayout) this.findViewById(R.id.pager_indicator);
      this.indicatorViews = new ImageView[pages];

      for (int i = 0; i < pages; ++i) {
        LinearLayout.LayoutParams lp =
          new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lp.leftMargin = px;
        lp.rightMargin = px;
        this.indicatorViews[i] = new ImageView(super.getContext());
        this.indicatorViews[i].setImageResource(R.drawable.tutorial_indicator_selector);
        this.indicatorViews[i].setLayoutParams(lp);

        if (pager_indicator != null) {
          pager_indicator.addView(this.indicatorViews[i]);
        }
      }

      this.indicatorViews[0].setSelected(true);
    }
  }

  private void startPageAnimation(int pageNum) {
    if (this.pageAnimations[pageNum] != null) {
      if (this.pageAnimations[pageNum].isRunning() == false)
        this.pageAnimations[pageNum].start();
    }
  }

  private void stopPageAnimation(int pageNum) {
    if (this.pageAnimations[pageNum] != null) {
      if (this.pageAnimations[pageNum].isRunning() == true) {
        this.pageAnimations[pageNum].stop();
        // Rewinds to the first frame so the animation starts from the beginning the next time its
        // page is selected.
        this.pageAnimations[pageNum].selectDrawable(0);
      }
    }
  }

  @Override
  protected void onContentViewReady(Bundle savedInstanceState, View contentView) {
    if (contentView != null) {
      // Built before the adapter is attached, because instantiateItem reads this array.
      this.pageAnimations = new AnimationDrawable[this.pageImageIds.length];

      for (int i = 0; i < this.pageImageIds.length; i++) {
        this.pageAnimations[i] =
          (AnimationDrawable) androidx.core.content.ContextCompat.getDrawable(
            super.getContext(), this.pageImageIds[i]);
      }

      TutorialPagerAdapter tpa = new TutorialPagerAdapter();

      // The content view was added to the frame's host before this callback, so the dialog-wide
      // lookup can find the pager.
      this.pager = (ViewPager) this.findViewById(R.id.pager_container);

      if (this.pager != null) {
        this.pager.setAdapter(tpa);
        // Keeps every page on either side of the current one, so pages stay built rather than
        // being destroyed and re-inflated while swiping.
        this.pager.setOffscreenPageLimit(tpa.getCount());
        this.pager.setCurrentItem(0);
        this.pager.addOnPageChangeListener(this);
      }

      this.createIndicators(tpa.getCount());
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // ignored
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // ignored
  }

  @Override
  public void onPageSelected(int selectedPageNum) {
    // Exactly one page animation runs at a time: the selected one starts, and all others stop and
    // rewind.
    for (int i = 0; i < this.indicatorViews.length; i++) {
      if (i == selectedPageNum) {
        this.indicatorViews[i].setSelected(true);
        this.startPageAnimation(i);
      }
      else {
        this.indicatorViews[i].setSelected(false);
        this.stopPageAnimation(i);
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    if (hasFocus == true) {
      this.startPageAnimation(this.pager.getCurrentItem());
    }
  }
}
