/*
 * Binds a list of server entries to RecyclerView rows, each showing the server's name, a latency
 * label and a flag image taken from the app's assets. The id of the chosen server is read once
 * from the "connection_data" MMKV store in the constructor. The row whose id matches gets a
 * highlight background and one text color, while other rows color the latency by range. Flags are
 * decoded from assets and handed to Glide with rounded corners, and each ImageView's tag remembers
 * its last flag code so the decode is skipped on rebinding. Clicks go to the registered listener
 * with the position read at bind time.
 */
package com.drasano.marsproxy.app.selectproxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.drasano.marsproxy.R;
import com.drasano.marsproxy.bean.ServerBaseBean;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ServerViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public final Context mContext;
    public List<ServerBaseBean> mServerBeans;
    public OnItemClickListener mListener;
    /**
     * Nothing in this class assigns this after the constructor, so a selection stored later shows
     * only in a new adapter or if this public field is set from outside.
     */
    public String selectedId;

    public ServerListAdapter(Context context, List<ServerBaseBean> data) {
        mContext = context;
        this.mServerBeans = data;

        MMKV mmkv = MMKV.mmkvWithID("connection_data");
        // This may be null when no id is stored, which onBindViewHolder treats as "nothing
        // selected".
        selectedId = mmkv.decodeString("id");
    }

    public void setServers(List<ServerBaseBean> serverBeans) {
        // Only the reference is swapped; rows change only after the caller triggers a notify on
        // the adapter.
        this.mServerBeans = serverBeans;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return mServerBeans != null ? mServerBeans.size() : 0;
    }

    @NonNull
    @Override
    public ServerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bj, parent, false);
        return new ServerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServerViewHolder holder, int position) {
        // This one position drives every lookup below and is the value the click callback reports.
        int clickPosition = holder.getAdapterPosition();

        String id = mServerBeans.get(clickPosition).getId();
        int delay = mServerBeans.get(clickPosition).getDelay();

        String delayTime = delay + "ms";

        // The label switches at 1000 ms, so 999 shows "999ms" and 1000 shows "N/A".
        if (delay >= 1000) {
            delayTime = "N/A";
        }

        holder.delayView.setText(delayTime);

        // This branch runs when no id is stored or the row is not the selected server.
        if (TextUtils.isEmpty(selectedId) || !id.equals(selectedId)) {

            holder.itemLayout.setBackgroundResource(R.drawable.c_);
            holder.nameView.setTextColor(mContext.getResources().getColor(R.color.bv));

            // Latency is colored in four bands: up to 500, 501 to 700, 701 to 1000, and above
            // 1000; for example, 650 gets the second color.
            if (delay <= 500) {
                holder.delayView.setTextColor(mContext.getResources().getColor(R.color.be));
            } else if (delay <= 700) {
                holder.delayView.setTextColor(mContext.getResources().getColor(R.color.bg));
            } else if (delay <= 1000) {
                holder.delayView.setTextColor(mContext.getResources().getColor(R.color.bj));
            } else {
                holder.delayView.setTextColor(mContext.getResources().getColor(R.color.e2));
            }
        } else {
            // On the selected row, name and delay share one color whatever the latency.
            holder.itemLayout.setBackgroundResource(R.drawable.c9);
            holder.nameView.setTextColor(mContext.getResources().getColor(R.color.rv));
            holder.delayView.setTextColor(mContext.getResources().getColor(R.color.rv));
        }

        holder.nameView.setText(mServerBeans.get(clickPosition).getNodeName());

        String flag = mServerBeans.get(clickPosition).getEnSimpleName();
        // The tag holds the flag code last loaded into this recycled ImageView, so a matching code
        // skips the asset decode; the comparison is case-sensitive on the code before lowercasing.
        if (!flag.equals(holder.flagView.getTag())) {
            loadFlag(holder.flagView, mServerBeans.get(clickPosition).getEnSimpleName());
            holder.flagView.setTag(flag);
        }

        if (mListener != null) {
            // The listener is attached only if one is set at bind time; rows bound before
            // setOnItemClickListener keep no click handler until rebound.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClick(view, clickPosition);
                }
            });
        }
    }

    public static class ServerViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView delayView;
        public ImageView flagView;
        public ConstraintLayout itemLayout;

        public ServerViewHolder(View itemView) {
            super(itemView);
            flagView = itemView.findViewById(R.id.j7);
            nameView = itemView.findViewById(R.id.sb);
            delayView = itemView.findViewById(R.id.s6);
            itemLayout = itemView.findViewById(R.id.i7);
        }
    }

    public final void loadFlag(ImageView view, String flag) {
        // RoundedCorners takes its radius in pixels.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(6));
        Bitmap assetImage = loadFlagBitmap(flag.toLowerCase());
        // If the asset is missing, the placeholder replaces the previous row's image.
        if (assetImage != null) {
            Glide.with(mContext).load(assetImage).placeholder(R.mipmap.a).apply(options).into(view);
        } else {
            // Clearing cancels any pending Glide request for this view, so it cannot overwrite the
            // placeholder set next.
            Glide.with(mContext).clear(view);
            view.setImageResource(R.mipmap.a);
        }
    }

    public final Bitmap loadFlagBitmap(String src) {
        Bitmap bitmap = null;
        // The decode runs on the calling thread, which is the UI thread during binding. A missing
        // asset throws IOException and yields null, and the stream is closed either way.
        try (InputStream inputStream = mContext.getAssets().open("flags/" + src + "@3x.png")) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
