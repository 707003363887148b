package com.pelnotra.bassbooster.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.listener.OnPresetClickListener;
import com.pelnotra.bassbooster.listener.OnPresetDeleteListener;
import com.pelnotra.bassbooster.models.Preset;

import java.util.List;

/**
 * When showSaveItem is on, position 0 is the save row and preset i sits at position i + 1.
 */
public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetHolder> {

    private List<Preset> presets = null;
    private OnPresetClickListener clickListener;
    private OnPresetDeleteListener longClickListener;
    private boolean showSaveItem = false;

    public PresetAdapter(List<Preset> presets) {
        this.presets = presets;
    }

    public void setClickListener(OnPresetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(OnPresetDeleteListener longClickListener) {
        this.longClickListener = longClickListener;
    }



    @Override
    public int getItemCount() {
        // For example, 3 presets plus the save row gives 4 items.
        if (showSaveItem) return presets.size() + 1;
        return presets.size();
    }

    /**
     * This does not notify the adapter. Call notifyDataSetChanged afterwards, or the count and
     * rows fall out of step.
     */
    public void setShowSaveItem(boolean showSaveItem) {
        this.showSaveItem = showSaveItem;
    }

    @Override
    public PresetHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itempreset_list, parent, false);
        return new PresetHolder(view);
    }

    @Override
    public void onBindViewHolder(PresetHolder holder, int position) {
        // Every branch sets both text and colour because holders are recycled. Otherwise a row
        // reused from the save row would keep its blue colour.
        if (showSaveItem) {
            if (position == 0) {
                holder.getPresetText().setText(R.string.eq_save);
                holder.getPresetText().setTextColor(Color.parseColor("#33b5e5"));
            } else {
                // Shift back by one to skip the save row at position 0.
                holder.getPresetText().setText(presets.get(position - 1).getName());
                holder.getPresetText().setTextColor(Color.WHITE);
            }

        } else {
            holder.getPresetText().setText(presets.get(position).getName());
            holder.getPresetText().setTextColor(Color.WHITE);
        }
    }

    class PresetHolder extends RecyclerView.ViewHolder {

        private final TextView presetText;
        public PresetHolder(View itemView) {
            super(itemView);

            presetText = itemView.findViewById(R.id.eqText);

            itemView.findViewById(R.id.itemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners get getAdapterPosition() as is, with no save-row offset taken off here.
                    if (clickListener != null) clickListener.onPresetClick(getAdapterPosition());
                }
            });
            itemView.findViewById(R.id.itemLayout).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) longClickListener.onPresetDelete(getAdapterPosition());
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });


        }

        public TextView getPresetText() {
            return presetText;
        }
    }
}
