/*
 * Holds one team row's subviews, looked up once when TeamAdapter inflates the row and stored as
 * its tag; lineView is the section separator and bottomLine the line under the row.
 */
package bratelin.core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bratelin.core.view.imageview.CustomShapeImageView;

class TeamViewHolder {
    TextView           typeView;
    TextView           nameView;
    CustomShapeImageView avatarView;
    ImageView          bottomLine;
    View               lineView;
    final TeamAdapter adapter;

    TeamViewHolder(TeamAdapter adapter) {
        this.adapter = adapter;
    }
}
