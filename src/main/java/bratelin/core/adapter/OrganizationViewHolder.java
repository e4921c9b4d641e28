/*
 * Caches the name, header and logo views of an organization row.
 */
package bratelin.core.adapter;

import android.view.View;
import android.widget.TextView;

import bratelin.core.view.imageview.CustomShapeImageView;

class OrganizationViewHolder{
	final OrganizationAdapter adapter;
	TextView name;
	View divider;
	TextView letter;
	CustomShapeImageView logo;
	
	OrganizationViewHolder(OrganizationAdapter adapter){
		this.adapter = adapter;
	}
}
