package bratelin.core.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import bratelin.core.adapter.FaceAdapter;
import bratelin.core.view.gridview.MGridView;

import java.util.List;

/**
 * Emoji pager: one prebuilt grid view per page, reused; viewPagerList and mFaceList must have the
 * same length.
 */
class TeamChatActivity$5
  extends PagerAdapter
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$5(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    // Only detaches the view; it stays in viewPagerList for reuse.
    View localView = (View)this.this$0.viewPagerList.get(paramInt);
    paramViewGroup.removeView(localView);
  }
  
  @Override
  public int getCount()
  {
    return this.this$0.viewPagerList.size();
  }
  
  @Override
  public int getItemPosition(Object paramObject)
  {
    return super.getItemPosition(paramObject);
  }
  
  @Override
  public CharSequence getPageTitle(int paramInt)
  {
    return "";
  }
  
  @Override
  public Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
  {
    // A new adapter and listener are attached each time the page is instantiated.
    MGridView localMGridView = (MGridView)this.this$0.viewPagerList.get(paramInt);
    FaceAdapter localFaceAdapter = new FaceAdapter(this.this$0.self);
    localMGridView.setAdapter(localFaceAdapter);
    Integer localInteger = Integer.valueOf(paramInt);
    // The page index in the tag lets the click listener find this page's face list.
    localMGridView.setTag(localInteger);
    List localList = (List)this.this$0.mFaceList.get(paramInt);
    localFaceAdapter.setFaces(localList);
    TeamChatActivity$5$1 localListener = new TeamChatActivity$5$1(this);
    localMGridView.setOnItemClickListener(localListener);
    paramViewGroup.addView(localMGridView);
    return localMGridView;
  }
  
  @Override
  public boolean isViewFromObject(View paramView, Object paramObject)
  {
    // The grid view itself is the page key object.
    return paramView == paramObject;
  }
}
