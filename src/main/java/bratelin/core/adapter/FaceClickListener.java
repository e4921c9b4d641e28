/*
 * Handles taps on an emotion grid by finding the tapped FaceModel through the pager's faceGroups.
 * It then passes the model's meaning, wrapped in square brackets, to the web view fragment.
 */
package bratelin.core.adapter;

import android.view.View;
import android.widget.AdapterView;

import bratelin.core.fragment.WebViewFragment;
import bratelin.core.util.xml.FaceModel;

class FaceClickListener implements AdapterView.OnItemClickListener{
	final FacePagerAdapter adapter;
	
	FaceClickListener(FacePagerAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The page index comes from the grid's tag, which FacePagerAdapter sets when it creates
		// the page.
		int pageIndex = (Integer) parent.getTag();
		FaceModel model = adapter.faceGroups.get(pageIndex).get(position);
		if (model != null) {
			WebViewFragment.webViewFragment.emotionCallBack("["+model.getMeaning()+"]");
		}
	}

}
