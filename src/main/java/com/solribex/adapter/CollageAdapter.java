/*
 * Supplies a RecyclerView with a fixed list of 25 collage thumbnails and turns a tap on one into a
 * listener call. Each row inflates collage_list_item and shows iconDataset[position] as the image
 * view's background. The holder's click handler reports the one-based position together with that
 * same drawable id.
 */
package com.solribex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solribex.starcamera.R;

public class CollageAdapter extends RecyclerView.Adapter<CollageAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.imageView1);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds one, so the reported position runs from 1 to 25, which is the range
                    // Collage.getNewFragment accepts. The listener is called without a null check,
                    // so setListener must run before any tap.
                    listener.onImageClick((getLayoutPosition()+1),iconDataset[getLayoutPosition()]);
                }
            });
        }

    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onImageClick(int position, int resid);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Context ctx;

    public CollageAdapter(Context context) {
        ctx = context;
    }


    /**
     * Array order fixes each thumbnail's position, and the array's length is the item count. Being
     * static, it is shared by every adapter instance.
     */
    private static int[] iconDataset = {
            R.drawable.coll_ic1,
            R.drawable.coll_ic2,
            R.drawable.coll_ic3,
            R.drawable.coll_ic4,
            R.drawable.coll_ic5,
            R.drawable.coll_ic6,
            R.drawable.coll_ic7,
            R.drawable.coll_ic8,
            R.drawable.coll_ic9,
            R.drawable.coll_ic10,
            R.drawable.coll_ic11,
            R.drawable.coll_ic12,
            R.drawable.coll_ic13,
            R.drawable.coll_ic14,
            R.drawable.coll_ic15,
            R.drawable.coll_ic16,
            R.drawable.coll_ic17,
            R.drawable.coll_ic18,
            R.drawable.coll_ic19,
            R.drawable.coll_ic20,
            R.drawable.coll_ic21,
            R.drawable.coll_ic22,
            R.drawable.coll_ic23,
            R.drawable.coll_ic24,
            R.drawable.coll_ic25
    };



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.collage_list_item, parent, false);
       return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Sets the background rather than the image source, so the drawable is stretched to the
        // view's bounds.
        holder.imageView.setBackgroundResource(iconDataset[position]);
    }


    @Override
    public int getItemCount() {
        return iconDataset.length;
    }

}
