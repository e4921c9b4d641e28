/*
 * Caches the views of a grouped contact row, including the header, divider and index mark, for
 * ContactAdapter.
 */
package bratelin.core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bratelin.core.view.imageview.CustomShapeImageView;

class GroupedContactViewHolder{
	final ContactAdapter adapter;
	ImageView indexMark;
	CustomShapeImageView avatar;
	TextView name;
	TextView subtitle;
	View divider;
	TextView letter;
	ImageView selectMark;
	
	GroupedContactViewHolder(ContactAdapter adapter){
		this.adapter = adapter;
	}
}
