/*
 * Caches the icon view of an emotion grid cell for FaceAdapter.
 */
package bratelin.core.adapter;

import android.widget.ImageView;

class FaceViewHolder{
	final FaceAdapter adapter;
	ImageView image;
	
	FaceViewHolder(FaceAdapter adapter){
		this.adapter = adapter;
	}
}
