/*
 * Pages a set of emotion grids. gridViews and faceGroups are parallel lists indexed by page. Each
 * time a page is created, a fresh FaceAdapter is filled from that page's group, and the page index
 * is stored in the grid's tag for FaceClickListener.
 */
package bratelin.core.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import bratelin.core.util.xml.FaceModel;
import bratelin.core.view.gridview.MGridView;

import java.util.ArrayList;
import java.util.List;

public class FacePagerAdapter extends PagerAdapter {
	private List<MGridView> gridViews = new ArrayList<MGridView>();
	private Activity activity;
	/**
	 * Package-visible so FaceClickListener can look up the tapped model; it needs at least as many
	 * groups as there are grids.
	 */
	List<List<FaceModel>> faceGroups = new ArrayList<List<FaceModel>>();

	public FacePagerAdapter(List<MGridView> gridViews, List<List<FaceModel>> faceGroups,
			Activity activity) {
		this.gridViews = gridViews;
		this.activity = activity;
		this.faceGroups = faceGroups;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same grid instance that instantiateItem added.
		container.removeView(gridViews.get(position));
	}

	@Override
	public int getCount() {
		return gridViews.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MGridView gridView = gridViews.get(position);
		FaceAdapter adapter = new FaceAdapter(activity);
		gridView.setAdapter(adapter);
		// The tag must be set before clicks can arrive, because the listener reads it as an
		// Integer.
		gridView.setTag(position);
		adapter.setFaces(faceGroups.get(position));
		gridView.setOnItemClickListener(new FaceClickListener(this));
		container.addView(gridView);
		return gridView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the grid itself as the page key, so an identity check is enough.
		return view == object;
	}

}
