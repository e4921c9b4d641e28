/*
 * Keeps the indicator dots in step with the face ViewPager. On each page selection every dot in
 * mNumberViews is reset to the normal icon, then the dot at the selected position alone gets the
 * selected icon.
 */
package bratelin.core.ui;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import bratelin.core.R;

import java.util.Iterator;

class TeamChatFacePageListener
  implements ViewPager.OnPageChangeListener
{
  final TeamChatActivity activity;
  
  TeamChatFacePageListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void onPageScrollStateChanged(int state) {}
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
  
  @Override
  public void onPageSelected(int position)
  {
    Iterator dots = this.activity.mNumberViews.iterator();
    while (dots.hasNext())
    {
      ImageView dot = (ImageView)dots.next();
      int normalIcon = R.drawable.chat_page_normal;
      dot.setImageResource(normalIcon);
    }
    // mNumberViews needs one dot per page; a position past its end throws
    // IndexOutOfBoundsException.
    ImageView selectedView = this.activity.mNumberViews.get(position);
    int selectedIcon = R.drawable.chat_page_normal_normal;
    selectedView.setImageResource(selectedIcon);
  }
}
