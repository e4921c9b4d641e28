/*
 * Caches the row views of a grouped user list, including the header and index mark, for
 * UserAdapter.
 */
package bratelin.core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bratelin.core.view.imageview.CustomShapeImageView;

class UserViewHolder{
	final UserAdapter adapter;
    ImageView indexMark;
	CustomShapeImageView avatar;
	TextView name;
	TextView position;
	View divider;
	TextView letter;
	
	UserViewHolder(UserAdapter adapter){
		this.adapter = adapter;
	}
}
