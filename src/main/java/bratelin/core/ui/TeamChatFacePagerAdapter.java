/*
 * Serves the face grids of TeamChatActivity to a ViewPager. viewPagerList supplies one MGridView
 * per page, and mFaceList supplies the faces for the same index. Both lists must therefore be
 * index-aligned, and getCount follows viewPagerList alone.
 */
package bratelin.core.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import bratelin.core.adapter.FaceAdapter;
import bratelin.core.view.gridview.MGridView;

import java.util.List;

class TeamChatFacePagerAdapter
  extends PagerAdapter
{
  final TeamChatActivity activity;
  
  TeamChatFacePagerAdapter(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    View page = this.activity.viewPagerList.get(position);
    container.removeView(page);
  }
  
  @Override
  public int getCount()
  {
    return this.activity.viewPagerList.size();
  }
  
  @Override
  public int getItemPosition(Object object)
  {
    return super.getItemPosition(object);
  }
  
  @Override
  public CharSequence getPageTitle(int position)
  {
    return "";
  }
  
  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    MGridView grid = this.activity.viewPagerList.get(position);
    // Each call builds a fresh FaceAdapter, so a page re-created after destroyItem gets its faces
    // set again.
    FaceAdapter faceAdapter = new FaceAdapter(this.activity.self);
    grid.setAdapter(faceAdapter);
    Integer pageIndex = Integer.valueOf(position);
    grid.setTag(pageIndex);
    List faces = this.activity.mFaceList.get(position);
    faceAdapter.setFaces(faces);
    TeamChatFaceClickListener listener = new TeamChatFaceClickListener(this);
    grid.setOnItemClickListener(listener);
    container.addView(grid);
    return grid;
  }
  
  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    // instantiateItem returns the grid itself as the page key, so an identity comparison is enough
    // to match a page to its view.
    return view == object;
  }
}
