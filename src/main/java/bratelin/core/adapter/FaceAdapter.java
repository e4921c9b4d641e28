/*
 * Shows one page of emotion icons in a grid. setFaces copies the page's FaceModel list. getView
 * decodes each icon from the app's assets and shows a delete icon for any null entry. Views are
 * recycled through a FaceViewHolder kept in the row tag.
 */
package bratelin.core.adapter;

import bratelin.core.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import bratelin.core.util.NewEmotionUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.util.xml.FaceModel;

import java.util.ArrayList;
import java.util.List;

public class FaceAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<FaceModel> faces = new ArrayList<FaceModel>();
	private AsyncImageLoader imageLoader;

	public FaceAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader(context);
		imageLoader.setImageType(0);
	}

	/**
	 * Null entries are kept as they are, because they mark the delete slot.
	 */
	public void setFaces(List<FaceModel> faces) {
		this.faces.clear();
		this.faces.addAll(faces);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return faces.size();
	}

	@Override
	public Object getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FaceModel model = faces.get(position);

		FaceViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.face_item, null);

			holder = new FaceViewHolder(this);
			holder.image = (ImageView) convertView.findViewById(R.id.face);

			convertView.setTag(holder);
		} else {
			holder = (FaceViewHolder) convertView.getTag();
		}
		// A null model is the delete slot; FaceClickListener ignores clicks on it.
		if (model == null) {
			holder.image.setImageResource(R.drawable.emotion_del);
		} else {
			// The bitmap is decoded from assets on every bind, on the calling thread.
			holder.image.setImageBitmap(NewEmotionUtil.getNormalImageFromAssetsFile(model.getOriginalFile(), context));
		}
		return convertView;
	}

}
