/*
 * Holds the avatar, name and check views of one contact row, stored as the row's tag so they are
 * looked up only once.
 */
package bratelin.core.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import bratelin.core.view.imageview.CustomShapeImageView;

class ContactViewHolder {
    CustomShapeImageView avatar;
    TextView nameText;
    ImageView checkBox;
    final ContactListAdapter adapter;

    ContactViewHolder(ContactListAdapter adapter) {
        this.adapter = adapter;
    }
}
