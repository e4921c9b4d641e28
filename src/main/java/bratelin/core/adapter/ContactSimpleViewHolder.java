/*
 * Caches the four views that ContactSimpleAdapter fills, so recycled rows skip repeated lookups.
 */
package bratelin.core.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import bratelin.core.view.imageview.CustomShapeImageView;

class ContactSimpleViewHolder{
	final ContactSimpleAdapter adapter;
	CustomShapeImageView avatar;
	TextView name;
	TextView subtitle;
	ImageView selectMark;
	
	ContactSimpleViewHolder(ContactSimpleAdapter adapter){
		this.adapter = adapter;
	}
}
