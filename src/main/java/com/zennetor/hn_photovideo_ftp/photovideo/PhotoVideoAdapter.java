/*
 * Shows the photo or video files of the save directory as a grid of three per row, and opens the
 * full-screen viewer when a cell is tapped. The constructor and updata scan the directory into the
 * static photoVideoDataList and sort it by a numeric name prefix. getView then draws each row's
 * three entries through photo_video, which caches each thumbnail on its entry. Taps reach
 * photonClick, which either toggles selection while isChoicing is set or shows the entry in
 * LookPhotoActivity's static views. ViewPagerAdapter pages through the same list by index, and
 * showNormalDialog deletes the selected files and then refreshes both adapters.
 */
package com.zennetor.hn_photovideo_ftp.photovideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;
import com.zennetor.hn_photovideo_ftp.data.AppData;
import com.zennetor.hn_photovideo_ftp.utils.BitmapUtils;
import com.zennetor.hn_photovideo_ftp.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PhotoVideoAdapter extends BaseAdapter {
    private Context context;
    private Listener mListener;
    private String tag = getClass().getSimpleName();
    /**
     * Maps a video name to its duration text; photo_video shows a duration only when this map has
     * an entry for that name.
     */
    private Map<String, String> durationMap = null;
    private ViewHolder holder;
    /**
     * Video thumbnails loaded on a worker thread are posted through this handler, so
     * setImageBitmap runs on the handler's thread.
     */
    private Handler handler;
    public String Path;
    public Vector<String> vector;
    /**
     * Full path of the video that photonClick last opened; the same path is handed to
     * LookPhotoActivity.initIJK.
     */
    public static String playing_video_path;
    public int chooseVideoNum = 0;

    /**
     * When set, taps toggle isChoose and cells show their choose overlay; each constructor resets
     * it to false.
     */
    public static boolean isChoicing;
    /**
     * Shared with ViewPagerAdapter, whose page index equals the index here; each constructor
     * replaces it with a fresh scan, which drops cached thumbnails and selections.
     */
    public static List<PhotoVideoData> photoVideoDataList;

    int timeSub = 8;

    public PhotoVideoAdapter(Context ctx, Handler handler) {
        context = ctx;
        this.handler = handler;
        Path = AppData.Path_Photo_Video_Save;
        PhotoVideoAdapter.isChoicing = false;
        if (!PhotoVideoChooseActivity.isphoto)
            timeSub = 7;
        else
            timeSub = 8;


        // Only mp4 names come back in video mode and only jpeg names in photo mode, so the list
        // holds one kind of file.
        vector = getFileName(AppData.Path_Photo_Video_Save, PhotoVideoChooseActivity.isphoto);
        Log.d(tag, "PhotoVideoAdapter: vector = " + vector.size());
        photoVideoDataList = new ArrayList<>();
        for (int i = 0; i < vector.size(); i++) {
            PhotoVideoData photoVideoData = new PhotoVideoData();
            photoVideoData.name = vector.get(i);
            photoVideoData.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
            photoVideoDataList.add(photoVideoData);
        }
        sort();
    }

    @Override
    public int getCount() {

        // Three entries per row, rounded up: 7 entries give 7 / 3 = 2 full rows plus one partial
        // row, so 3 rows, and an empty list gives 0 rows.
        if (photoVideoDataList.size() % 3 == 0) {
            return photoVideoDataList.size() / 3;
        } else {
            return photoVideoDataList.size() / 3 + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so no listener or
        // visibility from another row carries over.
        holder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.layout_listview_photo_video, parent, false);
        holder.iv1 = convertView.findViewById(R.id.iv1);
        holder.iv2 = convertView.findViewById(R.id.iv2);
        holder.iv3 = convertView.findViewById(R.id.iv3);
        holder.iv1_1 = convertView.findViewById(R.id.iv1_1);
        holder.iv2_2 = convertView.findViewById(R.id.iv2_2);
        holder.iv3_3 = convertView.findViewById(R.id.iv3_3);
        holder.tv1 = convertView.findViewById(R.id.tv1);
        holder.tv2 = convertView.findViewById(R.id.tv2);
        holder.tv3 = convertView.findViewById(R.id.tv3);
        holder.tv_name_1 = convertView.findViewById(R.id.tv_name_1);
        holder.tv_name_2 = convertView.findViewById(R.id.tv_name_2);
        holder.tv_name_3 = convertView.findViewById(R.id.tv_name_3);

        // Index of the row's first entry; for any position below getCount it is below the list
        // size, so this cell is always filled.
        int i = position * 3;
        photo_video(photoVideoDataList.get(i),
                holder.iv1, holder.iv1_1, holder.tv1, holder.tv_name_1, i);
        holder.iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photonClick(position * 3);
            }
        });


        // The second and third cells are blanked, with no click listener, when the row runs past
        // the list end or the entry is a type-3 placeholder: with 7 entries, row 2 fills index 6
        // and blanks the other two cells.
        if (photoVideoDataList.size() > (position * 3 + 1)) {
            if (photoVideoDataList.get((position * 3) + 1).isPhotoOrVideo == 3) {

                holder.iv2.setImageBitmap(null);
                holder.tv_name_2.setVisibility(View.INVISIBLE);
                holder.iv2_2.setVisibility(View.INVISIBLE);
            } else {
                i = (position * 3) + 1;
                photo_video(photoVideoDataList.get(i),
                        holder.iv2, holder.iv2_2, holder.tv2, holder.tv_name_2, i);
                holder.iv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photonClick(position * 3 + 1);
                    }
                });
            }
        } else {
            holder.iv2.setImageBitmap(null);
            holder.tv_name_2.setVisibility(View.INVISIBLE);
            holder.iv2_2.setVisibility(View.INVISIBLE);
        }


        if (photoVideoDataList.size() > (position * 3 + 2)) {
            if (photoVideoDataList.get((position * 3) + 2).isPhotoOrVideo == 3) {
                holder.iv3.setImageBitmap(null);
                holder.tv_name_3.setVisibility(View.INVISIBLE);
                holder.iv3_3.setVisibility(View.INVISIBLE);
            } else {
                i = (position * 3) + 2;
                photo_video(photoVideoDataList.get(i),
                        holder.iv3, holder.iv3_3, holder.tv3, holder.tv_name_3, i);
                holder.iv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photonClick(position * 3 + 2);
                    }
                });
            }
        } else {
            holder.iv3.setImageBitmap(null);
            holder.tv_name_3.setVisibility(View.INVISIBLE);
            holder.iv3_3.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }


    /**
     * Photo names get a thumbnail from BitmapUtils with 800, decoded on the calling thread and
     * cached on the entry; a null result leaves the cell empty, and the next redraw tries again.
     * Video names use their cached frame or start a worker thread to load one. Any other name
     * shows the generic file icon.
     */
    private void photo_video(final PhotoVideoData photoVideoData,
                             final ImageView imageView,
                             ImageView choose,
                             TextView tv_time,
                             TextView tv_name,
                             final int position) {

        Bitmap bitmap = null;
        final String name = photoVideoData.name;
        if (!TextUtils.isEmpty(name) && (name.endsWith(".png") || name.endsWith(".PNG")
                || name.endsWith(".JPEG") || name.endsWith(".jpeg") || name.endsWith(".jpg")
                || name.endsWith(".JPG"))) {
            tv_name.setVisibility(View.VISIBLE);
            tv_name.setText(name);
            String photoPath = AppData.Path_Photo_Video_Save + "/" + photoVideoData.name;
            Log.d("aaa", "photo_video: " + photoPath);
            if (photoVideoData.bitmap == null) {
                bitmap = BitmapUtils.createImageThumbnailScale(photoPath, 800);
                if (bitmap != null) {
                    photoVideoData.bitmap = bitmap;
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                imageView.setImageBitmap(photoVideoData.bitmap);
            }
        } else if (!TextUtils.isEmpty(name) && (name.endsWith(".mov") || name.endsWith(".MOV")
                || name.endsWith(".mp4") || name.endsWith(".MP4") || name.endsWith(".avi")
                || name.endsWith(".AVI"))) {
            tv_name.setText(name);
            tv_name.setVisibility(View.VISIBLE);
            // When durationMap has no entry for this exact name, tv_time is left as it was
            // inflated.
            if (durationMap != null && durationMap.size() > 0 && durationMap.get(name) != null) {
                tv_time.setText(durationMap.get(name));
            }
            if (photoVideoData.bitmap != null)
                imageView.setImageBitmap(photoVideoData.bitmap);
            else {
                // Load the video thumbnail off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The worker checks that the file still exists, and a frame that fails to
                        // load is dropped, so the cell stays without an image until a later redraw
                        // starts a new attempt.
                        File file = new File(AppData.Path_Photo_Video_Save + "/" + photoVideoData.name);
                        if (file.exists()) {
                            Bitmap bitmap1 = null;
                            try {
                                bitmap1 = UIUtils.getVideoBitmap(AppData.Path_Photo_Video_Save + "/" + photoVideoData.name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (bitmap1 != null) {
                                // Cached before posting, so any redraw after this point uses the
                                // bitmap directly instead of starting another thread.
                                photoVideoData.bitmap = bitmap1;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(photoVideoData.bitmap);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }

        } else {
            imageView.setImageResource(R.mipmap.ic_file);
            Log.d("ccc", "photo_video: 5");
        }


        // Outside selection mode the overlay keeps its inflated visibility.
        if (isChoicing) {
            if (photoVideoData.isChoose) {
                choose.setVisibility(View.VISIBLE);
            } else {
                choose.setVisibility(View.INVISIBLE);
            }
        }

    }

    public PhotoVideoAdapter.Listener getListener() {
        return mListener;
    }

    public void setListener(PhotoVideoAdapter.Listener listener) {
        this.mListener = listener;
    }

    /**
     * On OK, each selected entry's file is deleted and the entry removed; then the grid is
     * rescanned and the pager's views are rebuilt, so both adapters agree on the list again.
     */
    public void showNormalDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setMessage(context.getString(R.string.delete));
        normalDialog.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // i advances only past kept entries, because remove shifts the next entry
                        // into slot i: flags [true, true, false] remove index 0 twice, then step
                        // past the last entry.
                        for (int i = 0; i < photoVideoDataList.size(); ) {
                            if (photoVideoDataList.get(i).isChoose) {
                                UIUtils.deleteFile(AppData.Path_Photo_Video_Save + "/" + photoVideoDataList.get(i).name);
                                photoVideoDataList.remove(i);
                                Log.d(tag, "delete: " + i + " photoVideoDataList:" + photoVideoDataList.size());
                            } else {
                                i++;
                            }
                        }
                        updata();
                        LookPhotoActivity.viewPagerAdapter.updata(true);
                    }
                });
        normalDialog.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * position is row * 3 + column from getView; taps past the list end or on a type-3 placeholder
     * are ignored.
     */
    private void photonClick(int position) {
        if (photoVideoDataList.size() <= position ||
                photoVideoDataList.get(position).isPhotoOrVideo == 3)
            return;
        if (isChoicing) {
            photoVideoDataList.get(position).isChoose = !photoVideoDataList.get(position).isChoose;
            Log.d("ggg", "photonClick: " + photoVideoDataList.get(position).isChoose + " " + position);
            // Redraws the grid so the cell's choose overlay follows the new isChoose value.
            notifyDataSetChanged();
        } else {
            Log.d("ccc", "photonClick: name=" + photoVideoDataList.get(position).name);
            if (PhotoVideoChooseActivity.isphoto) {
                LookPhotoActivity.ll_video_utils.setVisibility(View.GONE);
                LookPhotoActivity.sfv_ijk.setVisibility(View.INVISIBLE);
                LookPhotoActivity.sfv_ijk2.setVisibility(View.INVISIBLE);
                LookPhotoActivity.iv_bg_big.setVisibility(View.VISIBLE);
                // The pager is indexed like photoVideoDataList, so the same position shows this
                // photo.
                LookPhotoActivity.iv_bg_big.setCurrentItem(position);
            } else if (!PhotoVideoChooseActivity.isphoto) {
                LookPhotoActivity.ll_video_utils.setVisibility(View.VISIBLE);
                chooseVideoNum = position;
                playing_video_path = AppData.Path_Photo_Video_Save + "/" + photoVideoDataList.get(position).name;
                LookPhotoActivity.sfv_ijk.setVisibility(View.VISIBLE);
                LookPhotoActivity.sfv_ijk2.setVisibility(View.VISIBLE);
                LookPhotoActivity.iv_bg_big.setVisibility(View.INVISIBLE);
                LookPhotoActivity.initIJK(playing_video_path);
            }
            LookPhotoActivity.fl_big.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rescans the directory and appends only names not yet listed, so existing entries keep their
     * cached thumbnails and selection; entries whose files are gone stay unless a caller removes
     * them first, as showNormalDialog does.
     */
    public void updata() {
        vector = getFileName(AppData.Path_Photo_Video_Save, PhotoVideoChooseActivity.isphoto);
        for (int i = 0; i < photoVideoDataList.size(); i++) {
            if (photoVideoDataList.get(i).isPhotoOrVideo == 3) {
                photoVideoDataList.remove(i);
            }
        }
        // Append files that are not yet in the list
        for (int i = 0; i < vector.size(); i++) {
            // An empty list has no entry for the loop below to reach, so the name is appended here.
            if (photoVideoDataList.isEmpty()) {
                PhotoVideoData photoVideoData = new PhotoVideoData();
                photoVideoData.name = vector.get(i);
                photoVideoData.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
                photoVideoDataList.add(photoVideoData);
                continue;
            }
            // The inner loop stops at the first entry with the same name; when it reaches the last
            // index without a match, the name is appended, and the next step lands on that new
            // entry and stops. List [A, B] with vector [B, C]: B matches at j = 1; C misses both,
            // is appended at j = 1 and matches at j = 2, which gives [A, B, C] before the sort.
            for (int j = 0; j < photoVideoDataList.size() && !vector.get(i).equals(photoVideoDataList.get(j).name); j++) {
                if (photoVideoDataList.get(j).isPhotoOrVideo == 3) {
                    photoVideoDataList.remove(j);
                }
                if (j == photoVideoDataList.size() - 1) {
                    PhotoVideoData photoVideoData = new PhotoVideoData();
                    photoVideoData.name = vector.get(i);
                    photoVideoData.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
                    photoVideoDataList.add(photoVideoData);
                }
            }
        }
        sort();
        notifyDataSetChanged();
    }

    public int getChooseSum() {
        int sum = 0;
        for (int i = 0; i < photoVideoDataList.size(); i++) {
            if (photoVideoDataList.get(i).isChoose) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Sends no change notification, so the overlays only change at the grid's next redraw.
     */
    public void clearChoose() {
        for (int i = 0; i < photoVideoDataList.size(); i++) {
            photoVideoDataList.get(i).isChoose = false;
        }
    }

    /**
     * Keeps plain files whose names end in mp4 or MP4 when isPhoto is false, or in jpeg or JPEG
     * when it is true; other endings such as jpg or Mp4 are left out. When listFiles gives null
     * because the directory is missing or can't be read, the result is an empty vector.
     */
    public Vector<String> getFileName(String path, boolean isPhoto) {
        Vector<String> names = new Vector<>();
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null)
            return names;
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (!f.isDirectory()) {
                String name = f.getName();
                if ((name.substring(name.length() - 3).equals("mp4") || name.substring(
                        name.length() - 3).equals("MP4")) && !isPhoto) {
                    names.add(name);
                }
                if ((name.substring(name.length() - 4).equals("jpeg") ||
                        name.substring(name.length() - 4).equals("JPEG")) && isPhoto
                        ) {
                    names.add(name);
                }
                Log.e("eee", "文件名 ： " + name);
            }
        }
        return names;
    }

    /**
     * The code comes from the name's ending: 2 for mp4 or MP4, 1 for jpeg or JPEG, 0 otherwise.
     * Nothing here gives 3, the placeholder code that the other methods skip.
     */
    private int selectTypeVideophoto(String name) {
        int fileType = 0;
        if (name.substring(name.length() - 3).equals("mp4") || name.substring(
                name.length() - 3).equals("MP4")) {
            fileType = 2;
        }
        if (name.substring(name.length() - 4).equals("jpeg") ||
                name.substring(name.length() - 4).equals("JPEG")) {
            fileType = 1;
        }
        return fileType;
    }

    /**
     * Bubble sort into descending order of each name's first 14 characters read as a long, so the
     * largest prefix comes first. With prefixes reading 10, 30, 20, the first pass gives 30, 10,
     * 20 and then 30, 20, 10, and the second pass changes nothing. A pair where either name is
     * shorter than 14 characters, or not numeric there, throws; the exception is caught and the
     * pair keeps its order.
     */
    public void sort() {
        for (int i = 0; i < photoVideoDataList.size() - 1; i++) {
            for (int j = 0; j < photoVideoDataList.size() - 1 - i; j++) {
                try {

                    Log.d("ccc", "sort: " + photoVideoDataList.get(j).name);
                    if (Long.parseLong(photoVideoDataList.get(j).name.substring(0, 14)) <
                            Long.parseLong(photoVideoDataList.get(j + 1).name.substring(0, 14))) {
                        PhotoVideoData tempData = photoVideoDataList.get(j);
                        photoVideoDataList.set(j, photoVideoDataList.get(j + 1));
                        photoVideoDataList.set(j + 1, tempData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class ViewHolder {
        private ImageView iv1, iv2, iv3, iv4;
        private ImageView iv1_1, iv2_2, iv3_3, iv4_4;
        private TextView tv1, tv2, tv3, tv4, tv_date, tv_name_1, tv_name_2, tv_name_3;
    }

    public interface Listener {
        public void onSelected(int position);
    }

    /**
     * name is the file name inside AppData.Path_Photo_Video_Save, bitmap is the cached thumbnail
     * or null, isChoose is the selection flag, and isPhotoOrVideo is the selectTypeVideophoto
     * code, with 3 marking a placeholder that cells and taps skip.
     */
    public class PhotoVideoData {
        public String name;
        public Bitmap bitmap;
        public boolean isChoose;
        public int isPhotoOrVideo;
        private String time;

        public PhotoVideoData() {
            name = "";
            bitmap = null;
            isChoose = false;
            isPhotoOrVideo = 0;
            time = "";
        }
    }


}
