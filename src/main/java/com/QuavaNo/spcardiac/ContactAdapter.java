/*
 * Shows a list of ContactItems as RecyclerView rows, each with a name and a mail address. Each
 * view holder handles its own row's clicks and passes the current adapter position to the
 * OnContactListener given at construction, but only while the adapter's isClickable flag is true.
 * add and remove edit the list in place and notify the RecyclerView after each change so only the
 * affected row is updated.
 */
package com.QuavaNo.spcardiac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.QuavaNo.spcardiac.Streamline.VIP.ContactItems;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.PlayerViewHolder> {
    private OnContactListener mOnContactListener;
    private List<ContactItems> players;
    /**
     * Read at every click, so setting it false blocks clicks on rows already on screen without
     * rebinding them.
     */
    public boolean isClickable = true;

    public class PlayerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnContactListener onContactListener;
        private TextView txtUserMail;
        private TextView txtUserName;

        public PlayerViewHolder(View view, OnContactListener onContactListener) {
            super(view);
            this.txtUserMail = (TextView) view.findViewById(R.id.txtUserMail_contact_items);
            this.txtUserName = (TextView) view.findViewById(R.id.txtUserName_contact_items);
            this.onContactListener = onContactListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (ContactAdapter.this.isClickable) {
                // The position is read when the click happens, not stored at bind time, so it
                // follows later add and remove calls.
                this.onContactListener.onContactClick(getAdapterPosition());
            }
        }
    }

    public interface OnContactListener {
        void onContactClick(int position);
    }

    public ContactAdapter(List<ContactItems> players) {
        // The list is kept by reference, so add and remove below change the caller's list too.
        this.players = players;
    }

    public ContactAdapter(List<ContactItems> players, OnContactListener onContactListener) {
        this.players = players;
        this.mOnContactListener = onContactListener;
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact, parent, false), this.mOnContactListener);
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, int position) {
        ContactItems contactItems = this.players.get(position);
        holder.txtUserMail.setText(contactItems.getEmail());
        holder.txtUserName.setText(contactItems.getName());
        // An id of "0" marks an entry without a mail address
        if (contactItems.getId().equals("0")) {
            holder.txtUserMail.setVisibility(View.GONE);
        } else {
            holder.txtUserMail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.players.size();
    }

    public void add(ContactItems contactItems, int position) {
        // A position of -1 appends: with three items the new entry goes to index 3.
        position = position == -1 ? getItemCount() : position;
        this.players.add(position, contactItems);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        // Positions at or past the end are ignored rather than removed.
        if (position < getItemCount()) {
            this.players.remove(position);
            notifyItemRemoved(position);
        }
    }
}
