/*
 * Shows saved payment cards as tiles, each with a card number, an image loaded from a URL and a
 * delete icon. A tap on the number or the image reports a selection, and a tap on the delete icon
 * reports a deletion. Both go, with the current adapter position, to a single listener set after
 * construction.
 */
package com.torremex.www.gw.payfortModels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.gw.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.MyViewHolder> {
    /**
     * The caller's list is kept by reference, so changes the caller makes to it show here after a
     * notify call.
     */
    private List<CustomerPaymentCardInfo> items;
    private Context context;
    private cardsCallback listener;
    private int width;

    public void setListener(cardsCallback listener) {
        this.listener = listener;
    }

    public CardsAdapter(List<CustomerPaymentCardInfo> items, Context context, int width) {
        this.items = items;
        this.context = context;
        // 100 is subtracted once here, and each tile then gets this value divided by 2.5. A
        // 1080-pixel screen gives 980, so tiles are 392 pixels wide.
        this.width = width - 100;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView cardTitle;
        private ImageView cardImage,deleteIcon;

        private MyViewHolder(View itemView) {
            super(itemView);
            cardTitle = itemView.findViewById(R.id.cardTitle);
            cardImage = itemView.findViewById(R.id.cardImage);
            deleteIcon = itemView.findViewById(R.id.deleteIcon);
        }
    }

    @NonNull
    @Override
    public CardsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_items, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams((int) (width / 2.5), RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardsAdapter.MyViewHolder holder, int i) {
        CustomerPaymentCardInfo item = items.get(i);
        holder.cardTitle.setText(item.getCardNumber());
        Picasso.get()
                .load(item.getImageUrl())
                .fit()
                .into(holder.cardImage);

        // The position is read at click time rather than taken from the bound index, so it follows
        // items shifted by earlier removals that were notified.
        holder.cardTitle.setOnClickListener(view -> {
            if (listener != null)
                listener.onClickCard(holder.getAdapterPosition());
        });

        holder.cardImage.setOnClickListener(view -> {
            if (listener != null)
                listener.onClickCard(holder.getAdapterPosition());
        });

        holder.deleteIcon.setOnClickListener(view -> {
            if (listener != null)
                listener.onClickDeleteCard(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The owner implements this to receive taps; positions index the list given to the
     * constructor.
     */
    public interface cardsCallback{
        void onClickCard(int postion);
        void onClickDeleteCard(int postion);
    }
}
