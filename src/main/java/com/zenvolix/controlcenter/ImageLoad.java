/*
 * Looks up cover art for a track off the UI thread and shows it in an ImageView. doInBackground
 * reads artist, album and title from info and tries three sources in order: the album's ALBUM_ART
 * file in MediaStore, the album-art content URI of the first matching song, then common cover file
 * names in that song's folder. It returns the first match as a Uri. It returns Uri.EMPTY when no
 * art is found, a field is null or the album is "<unknown>", and null when anything throws.
 * onPostExecute sets the image only for a non-null, non-EMPTY result, so otherwise the view keeps
 * its current image.
 */
package com.zenvolix.controlcenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

final class ImageLoad extends AsyncTask<Void, Void, Uri> {
    ImageView im_icon;
    /**
     * Needs at least three entries: artist, album and title. The title only gates the lookup and
     * is never queried.
     */
    String[] info;
    Context ctx;


    public ImageLoad(ImageView im_icon, Context ctx, String[] info) {

        this.info = info;
        this.im_icon = im_icon;
        this.ctx = ctx;

    }

    @Override
    public final void onPostExecute(Uri art) {
        if (art != null) {
            try {

                // This reference comparison works because doInBackground returns the shared
                // Uri.EMPTY constant as its no-art marker.
                if (art != Uri.EMPTY)
                    im_icon.setImageURI(art);


            } catch (Throwable ignored) {
            }


        }
    }

    @Override
    protected Uri doInBackground(Void... params) {

        try {

            String artist = info[0];
            String album = info[1];
            String title = info[2];

            // A null in any field skips the lookup and yields Uri.EMPTY.
            if (artist != null && album != null && title != null) {

                // first, check the album if it has art

                if (album.equals("<unknown>")) {
                    return Uri.EMPTY;
                }


                Uri art = null;
                String[] cursor_cols = {
                        MediaStore.Audio.Albums._ID,
                        MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ALBUM_ART,

                };

                // SQL check for the albums
                String where = MediaStore.Audio.Albums.ALBUM + " ='" + album.replaceAll("'", "''") + "' AND " + MediaStore.Audio.Media.ARTIST + " =" + "'" + artist.replaceAll("'", "''") + "'";
                // The clause matches album and artist exactly, and each single quote is doubled,
                // so a name like Rock 'n' Roll becomes 'Rock ''n'' Roll' and stays inside the SQL
                // literal.
                Cursor cursor = ctx.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cursor_cols, where, null, null);

                File file;

                // Only the first matching album row is read. ALBUM_ART may be null or name a file
                // that is gone, so the file's existence is checked.
                if (cursor != null && cursor.moveToFirst()) {
                    String imageData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    if (imageData != null) {
                        file = new File(imageData);
                        if (file.exists()) {
                            // the ALBUM_ART column points to the album's art file, if any exists
                            art = Uri.fromFile(file);
                            cursor.close();  // else, resource leaks.
                            return art;
                        }
                    }
                }


                // close cursors, if any
                if (cursor != null) {
                    cursor.close();
                }

                // here, the album has no art file, we, therefore, consult the song's media entry

                String location = null;
                String[] cursor_col = {

                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,


                };

                String where_clause = MediaStore.Audio.Media.ALBUM + " ='" + album.replaceAll("'", "''") + "' AND " + MediaStore.Audio.Media.ARTIST + " =" + "'" + artist.replaceAll("'", "''") + "'";
                // The same album and artist filter is run against songs. Only the first song is
                // used: its _ID builds the art URI and its DATA path feeds the folder search.
                cursor = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor_col, where_clause, null, null);


                if (cursor != null && cursor.moveToFirst()) {

                    int idx_id = cursor.getColumnIndex(MediaStore.Audio.Media._ID);

                    int id = cursor.getInt(idx_id);

                    int idx_data = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

                    location = cursor.getString(idx_data);


                    // try the song's embedded album art
                    String artUri = "content://media/external/audio/media/" + id + "/albumart";
                    art = Uri.parse(artUri);
                    try {

                        ParcelFileDescriptor parcelFileDescriptor = ctx.getContentResolver().openFileDescriptor(art, "r");
                        if (parcelFileDescriptor != null) {
                            try {
                                parcelFileDescriptor.close();
                            } catch (IOException ignored) {
                            }
                            cursor.close();
                            return art;
                        }

                    } catch (Throwable t) {
                    }
                }


                // just close the cursors.
                if (cursor != null) {
                    // location stays null when no song row matched, which skips the folder search
                    // below.
                    cursor.close();
                }


                /* Fall back to a cover image in the song's folder. */

                if (location != null) {
                    int last_div_idx = location.lastIndexOf('/');
                    // The check needs a slash past index 0, so a bare name or a file at the root
                    // gives no folder. For example, /sdcard/Music/a.mp3 gives loc /sdcard/Music/.
                    if (last_div_idx > 0) {
                        // we have "something" to work with
                        String loc = location.substring(0, last_div_idx + 1);


                        // The first existing file in this order wins. Capitalised and lower-case
                        // spellings are both listed because the file system may treat names as
                        // case-sensitive.
                        ArrayList<String> list = new ArrayList<>();
                        list.add(loc + "AlbumArt.jpg");
                        list.add(loc + "albumart.jpg");
                        list.add(loc + "AlbumArt.png");
                        list.add(loc + "albumart.png");

                        list.add(loc + "Folder.jpg");
                        list.add(loc + "folder.jpg");
                        list.add(loc + "Folder.png");
                        list.add(loc + "folder.png");

                        list.add(loc + "Cover.jpg");
                        list.add(loc + "cover.jpg");
                        list.add(loc + "Cover.png");
                        list.add(loc + "cover.png");

                        list.add(loc + "Album.jpg");
                        list.add(loc + "album.jpg");
                        list.add(loc + "Album.png");
                        list.add(loc + "album.png");


                        File filex;
                        for (String x : list) {
                            filex = new File(x);
                            if (filex.exists()) return Uri.fromFile(filex);
                        }

                    }
                }

                // Reached when the album row, the embedded art and every folder candidate have all
                // failed.
                return Uri.EMPTY;
            }


            return Uri.EMPTY;


        } catch (Throwable ignored) {
            // null marks a failure rather than a missing image, but onPostExecute treats it the
            // same as Uri.EMPTY.
            return null;
        }


    }


}
