/*
 * Lists teams grouped by type, recycling rows through TeamViewHolder. Each bind shows a section
 * header, made of the separator and type name, on the first row of a type run. It hides the bottom
 * line on a run's last row, then sets the name and loads the team logo over a group placeholder.
 * Both rules compare neighbouring entries, so the list given to setTeams must already be grouped
 * by type.
 */
package bratelin.core.adapter;

import bratelin.core.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bratelin.core.bean.TeamDetailBean;
import bratelin.core.util.StringUtil;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.List;

public class TeamAdapter extends BaseAdapter {

    private Context                     context;
    private LayoutInflater              inflater;
    private AsyncImageLoader            imageLoader;
    private List<TeamDetailBean> teams = new ArrayList<TeamDetailBean>();

    public TeamAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        imageLoader = new AsyncImageLoader(this.context);
        imageLoader.setImageType(0);
    }

    /**
     * Replaces the adapter's list with a copy of the given teams and refreshes.
     */
    public void setTeams(List<TeamDetailBean> teams) {
        this.teams.clear();
        this.teams.addAll(teams);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeamViewHolder holder = null;
        TeamDetailBean bean = teams.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_team, null);
            holder = new TeamViewHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
            // The bottom line view is shown by default and
            // hidden on the last row of each type group.
            holder.bottomLine = (ImageView) convertView.findViewById(R.id.bottomLineIv);
            holder.lineView = convertView.findViewById(R.id.separatorV);
            holder.typeView = (TextView) convertView.findViewById(R.id.typeTv);
            holder.avatarView = (CustomShapeImageView) convertView.findViewById(R.id.avatarImgView);
            convertView.setTag(holder);
        } else {
            holder = (TeamViewHolder) convertView.getTag();
        }
        // The line is reset on every bind because a recycled row may have had it hidden.
        holder.bottomLine.setVisibility(View.VISIBLE);
        // A header shows on row 0 and wherever the type differs from the previous row.
        if (position == 0 || teams.get(position - 1).getType() != bean.getType()) {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.typeView.setText(bean.getType().getName());
        } else {
            holder.lineView.setVisibility(View.GONE);
        }
        // For types [A, A, B], row 0 keeps its line, row 1 hides it because B follows, and row 2
        // keeps it because it is the last row of the list.
        if (position + 1 < teams.size() && teams.get(position + 1).getType() != bean.getType()) {
            holder.bottomLine.setVisibility(View.GONE);
        }
        // Teams without a name show their description instead.
        holder.nameView.setText(StringUtil.isNullOrEmpty(bean.getName()) ? bean.getDescription() : bean.getName());
        holder.avatarView.setImageResource(R.drawable.default_group_avatar);
        // The logo load is requested on every bind, with no check for an empty logo.
        imageLoader.loadBitmap(this.context, false, UrlUtil.GetFullUrl(this.context, bean.getLogo()), holder.avatarView, Bitmap.CompressFormat.JPEG);
        return convertView;
    }
}
