package bratelin.core.ui;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.Iterator;

class TeamChatActivity$19
  implements ViewPager.OnPageChangeListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$19(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onPageScrollStateChanged(int paramInt) {}
  
  @Override
  public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {}
  
  @Override
  public void onPageSelected(int paramInt)
  {
    // Page indicator: every dot is reset to the normal icon, then the selected page's dot gets the
    // highlighted icon.
    Iterator localIterator = this.this$0.mNumberViews.iterator();
    while (localIterator.hasNext())
    {
      ImageView localImageView = (ImageView)localIterator.next();
      int normalIcon = 2130837539;
      localImageView.setImageResource(normalIcon);
    }
    // Assumes mNumberViews has one entry per page; a smaller list throws here.
    ImageView selectedView = (ImageView)this.this$0.mNumberViews.get(paramInt);
    int selectedIcon = 2130837540;
    selectedView.setImageResource(selectedIcon);
  }
}
