/*
 * Builds the drawer list from one header and one row per title. getItemViewType sends position 0
 * to the nav_header layout and every later position to nav_row, and onBindViewHolder fills the
 * header from profile, name and email. It fills each later row from icons and titles at position -
 * 1. One ViewHolder class serves both layouts; it looks up nav_icon, nav_title and nav_mail, and
 * mail is only written for the header.
 */
package adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallenia.tallenia.R;

/**
 * The drawer: position 0 is the header with the profile image, the name and the mail, then one
 * row per title and icon.
 */
public class NavBarRecyclerAdapter extends RecyclerView.Adapter<NavBarRecyclerAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final String[] titles;
    private final int[] icons;
    private final String name;
    private final String email;
    private final int profile;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView mail;

        ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.nav_icon);
            title = (TextView) view.findViewById(R.id.nav_title);
            mail = (TextView) view.findViewById(R.id.nav_mail);
        }
    }

    public NavBarRecyclerAdapter(String[] titles, int[] icons, String name, String email, int profile) {
        this.titles = titles;
        this.icons = icons;
        this.name = name;
        this.email = email;
        this.profile = profile;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type from getItemViewType picks the layout, so position 0 always gets the
        // header layout.
        int layout = viewType == TYPE_HEADER ? R.layout.nav_header : R.layout.nav_row;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0) {
            holder.icon.setImageResource(profile);
            holder.title.setText(name);
            holder.mail.setText(email);
        } else {
            // Rows are shifted by one for the header: position 3 shows icons[2] and titles[2].
            // icons therefore needs at least as many entries as titles.
            holder.icon.setImageResource(icons[position - 1]);
            holder.title.setText(titles[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the header: 4 titles give positions 0 to 4.
        return titles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }
}
