/*
 * Caches the row views that UserPositionAdapter fills; label is bound to the header text view.
 */
package bratelin.core.adapter;

import android.view.View;
import android.widget.TextView;

import bratelin.core.view.imageview.CustomShapeImageView;

class UserPositionViewHolder{
	final UserPositionAdapter adapter;
	CustomShapeImageView avatar;
	TextView name;
	TextView position;
	View divider;
	TextView label;
	
	UserPositionViewHolder(UserPositionAdapter adapter){
		this.adapter = adapter;
	}
}
