/*
 * Shows artists and their albums in one list, built on BaseMultiItemQuickAdapter with view type 0
 * for artist rows and 1 for album rows. convert fills each row by its type. An artist row gets its
 * name and album count, an image found through Last.fm and loaded with Glide, a tap that expands
 * or collapses it, and a popup menu. An album row gets its title and track count, its cover, a tap
 * that opens album detail, and its own popup. The separate artists list is used only by
 * getSectionName for the fast scroller.
 */
package com.pelnotra.bassbooster.adapter;

import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.interfaces.Indexable;
import com.pelnotra.bassbooster.library.AlbumDetailFragment;
import com.pelnotra.bassbooster.lastfmapi.LastFmApi;
import com.pelnotra.bassbooster.lastfmapi.callbacks.LastFmCallback;
import com.pelnotra.bassbooster.lastfmapi.models.ArtistRef;
import com.pelnotra.bassbooster.lastfmapi.models.ImageList;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.models.Artist;
import com.pelnotra.bassbooster.popup.AlbumPopupMenu;
import com.pelnotra.bassbooster.popup.ArtistPopupMenu;
import com.pelnotra.bassbooster.util.ActivityFinder;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.MusicUtils;

import java.util.List;

public class ExpandableArtistAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements Indexable {
    /**
     * Kept apart from the mixed data list given to super, and read only by getSectionName.
     */
    private List<Artist> artists;

    /**
     * Back stack entry name for album detail transactions opened from album rows.
     */
    private static final String BACK_STACK_NAME = "c";

    public ExpandableArtistAdapter(FragmentActivity activity, List<MultiItemEntity> data, List<Artist> artists) {
        super(data);

        // The switch in convert(...) casts case 0 to Artist and case 1 to Album, so these numbers and
        // layouts must stay paired with it.
        addItemType(0, R.layout.item_expandable_artist);
        addItemType(1, R.layout.item_expandable_album);

        this.artists = artists;
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        // The view type registered in the constructor decides which model class the item is cast
        // to.
        switch (helper.getItemViewType()) {
            case 0:
                final Artist artist = (Artist) item;
                helper.setText(R.id.artist_name, artist.name)
                        .setText(R.id.artist_info, artist.albumCount + "  " + (artist.albumCount > 1 ? AppUtils.getAppContext().getResources().getString(R.string.albums_counts) :
                                AppUtils.getAppContext().getResources().getString(R.string.albums_count)));
                // The row's tag names the artist it shows, so a lookup that ends after the row was
                // rebound to another artist leaves its image alone.
                helper.itemView.setTag(artist);
                // An artist named with MediaStore's unknown string skips the network lookup and
                // shows the default icon.
                if(!artist.name.equals(MediaStore.UNKNOWN_STRING)) {
                    // The callback can arrive after this row has been recycled, which is why the
                    // tag check below comes first.
                    LastFmApi.get(mContext).getArtistImages(new ArtistRef(artist.name), new LastFmCallback() {
                        @Override
                        public void onResult(ImageList result) {
                            // Compared by reference against the artist captured at bind time.
                            if (helper.itemView.getTag() != artist) {
                                return;
                            }
                            if(result != null && result.images != null) {
                                // The text of the image entry at index 1 is used as the URI to
                                // load.
                                loadArtistImage(result.images.get(1).text);
                            } else {
                                // With no result, a fixed drawable URI string is loaded. Glide's
                                // error drawable covers any load that fails.
                                loadArtistImage("drawable://2131230816");
                            }
                        }

                        private void loadArtistImage(String uri) {
                            // centerCrop fills the image view. The artist icon shows while loading
                            // and on error.
                            Glide.with(AppUtils.getAppContext())
                                    .load(uri)
                                    .asBitmap()
                                    .centerCrop()
                                    .error(R.drawable.artist_icon)
                                    .placeholder(R.drawable.artist_icon)
                                    .into(((ImageView) helper.getView(R.id.albumArt)));
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    helper.setImageResource(R.id.albumArt, R.drawable.artist_icon);
                }

                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it matches the row's current
                        // place even after other rows were expanded or collapsed.
                        int pos = helper.getAdapterPosition();
                        // toggle the artist row between expanded and collapsed
                        if (artist.isExpanded()) {
                            // expand and collapse come from the base adapter and follow the
                            // artist's isExpanded state.
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    }
                });
                helper.itemView.findViewById(R.id.popup_menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup gets the artist captured at bind time, the position at click
                        // time, and this adapter.
                        ArtistPopupMenu artistPopupMenu = new ArtistPopupMenu((AppCompatActivity) mContext, artist, helper.getAdapterPosition(), ExpandableArtistAdapter.this);
                        artistPopupMenu.showPopupWindow(helper.itemView.findViewById(R.id.popup_menu));
                    }
                });
                break;
            case 1:
                final Album album = (Album) item;

                // The album_artist view shows the track count here, not an artist name. The plural
                // label applies only above one.
                helper.setText(R.id.album_title, album.title).setText(R.id.album_artist, album.songCount + "  " + (album.songCount > 1 ? AppUtils.getAppContext().getResources().getString(R.string.counttracks) :
                        AppUtils.getAppContext().getResources().getString(R.string.counttrack)));

                // The cover URI is derived from the album id. The album icon shows while loading
                // and on error.
                Glide.with(AppUtils.getAppContext())
                        .load(MusicUtils.getAlbumArtUri(album.id).toString())
                        .asBitmap()
                        .error(R.drawable.album_icon)
                        .placeholder(R.drawable.album_icon)
                        .into(((ImageView) helper.getView(R.id.albumArt)));
                // Uses the album captured at bind time rather than looking it up by position.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlbumDetailFragment albumDetailFragment = AlbumDetailFragment.newInstance(album.id, album.title, null);
                        ((AppCompatActivity) ActivityFinder.getCurrentActivity()).getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.main_fragment, albumDetailFragment)
                                .addToBackStack(BACK_STACK_NAME)
                                .commitAllowingStateLoss();
                    }
                });
                helper.itemView.findViewById(R.id.popup_menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup gets the album captured at bind time and the position at click
                        // time.
                        AlbumPopupMenu albumPopupMenu = new AlbumPopupMenu((AppCompatActivity) mContext, album, helper.getAdapterPosition(), ExpandableArtistAdapter.this);
                        albumPopupMenu.showPopupWindow(helper.itemView.findViewById(R.id.popup_menu));
                    }
                });

                break;

            default:
                break;
        }
    }

    @Override
    public String getSectionName(int i) {
        // A null or empty artist list gives an empty section name.
        if(artists == null || artists.size() == 0)
            return "";
        char firstChar;
        // Any exception here, such as an empty name or an index past the list's end, yields a
        // space as the section letter and prints the stack trace.
        try {
            firstChar = artists.get(i).name.charAt(0);
        } catch (Exception e) {
            firstChar = ' ';
            e.printStackTrace();
        }
        return Character.toString(firstChar);
    }

    /**
     * Refills the existing artist list in place, or adopts the given one if there is none.
     *
     * @param artists the new artists
     */
    public void setArtists(List<Artist> artists) {
        // Clearing and refilling keeps the same list object, so other holders of the reference see
        // the new contents.
        if (this.artists != null) {
            this.artists.clear();
            this.artists.addAll(artists);
        } else {
            this.artists = artists;
        }
    }
}
