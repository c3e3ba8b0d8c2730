/*
 * Shows 20 effect thumbnails in a RecyclerView and reports the chosen effect through a listener,
 * either from a tap or from a random pick. Two static arrays run in parallel: iconDataset supplies
 * the thumbnail bound at each position, and resDataset holds the drawable passed to the listener
 * for that same index. getItemCount reads iconDataset, so both arrays must keep the same length
 * and order.
 */
package com.solribex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solribex.starcamera.R;

import java.util.Random;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.imageView1);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports a one-based position but looks up resDataset with the zero-based
                    // layout position. The listener is called without a null check, so it must be
                    // set before any tap.
                    listener.onImageClick((getLayoutPosition()+1), resDataset[getLayoutPosition()]);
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

    // Picks a random effect different from the current one
    public void shuffleEffects(int currentResId) {
        // A fresh Random draws an index from 0 to length-1, which is 0 to 19 here. The listener
        // receives that index as it is, zero-based, whereas a tap reports the position plus one.
        // The listener must be set before this runs.
        Random r = new Random();
        int randomId = r.nextInt(resDataset.length);
        // Retries recursively until the pick differs from the current effect; if currentResId is
        // not in the list, the first pick is always accepted.
        if (resDataset[randomId] == currentResId) {
            shuffleEffects(currentResId);
        } else {
            listener.onImageClick(randomId, resDataset[randomId]);
        }
    }

    public Context ctx;

    public EffectAdapter(Context context) {
        ctx = context;
    }

    private static int[] iconDataset = {
            R.drawable.ic_carme,
            R.drawable.ic_clio,
            R.drawable.ic_comos,
            R.drawable.ic_cupid,
            R.drawable.ic_enyo,
            R.drawable.ic_estella,
            R.drawable.ic_helios,
            R.drawable.ic_inspire,
            R.drawable.ic_lynx,
            R.drawable.ic_moonson,
            R.drawable.ic_neptune,
            R.drawable.ic_pandora,
            R.drawable.ic_phoebe,
            R.drawable.ic_populus,
            R.drawable.ic_saga,
            R.drawable.ic_selene,
            R.drawable.ic_serene,
            R.drawable.ic_sky,
            R.drawable.ic_twilight,
            R.drawable.ic_yummy
    };

    /**
     * Index i here is the full effect drawable that matches thumbnail i in iconDataset; for
     * example, a tap on position 0 passes R.drawable.lcarme.
     */
    private static int[] resDataset = {
            R.drawable.lcarme,
            R.drawable.lclio,
            R.drawable.lcomos,
            R.drawable.lcupid,
            R.drawable.lenyo,
            R.drawable.lestella,
            R.drawable.lhelios,
            R.drawable.linspire,
            R.drawable.llynx,
            R.drawable.lmoonson,
            R.drawable.lneptune,
            R.drawable.lpandora,
            R.drawable.lphoebe,
            R.drawable.lpopulus,
            R.drawable.lsaga,
            R.drawable.lselene,
            R.drawable.lserene,
            R.drawable.lsky,
            R.drawable.ltwilight,
            R.drawable.lyummy
    };



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_list_item, parent, false);
       return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Sets the image source rather than the background.
        holder.imageView.setImageResource(iconDataset[position]);
    }


    @Override
    public int getItemCount() {
        // The count comes from iconDataset, and resDataset is indexed with the same positions, so
        // it must never be shorter.
        return iconDataset.length;
    }

}
