/*
 * Shows the photos or the videos saved in AppData.Path_Photo_Video_Save as a list in which each
 * row holds four files. The constructor and updata scan that directory with getFileName, wrap each
 * name in a PhotoVideoData and sort the list by the number at the start of the name, largest
 * first. getView maps row n to items 4n to 4n+3 and hands each one to photo_video. photo_video
 * draws a cached thumbnail at once; otherwise it loads the thumbnail on a new thread and posts the
 * result through the handler. A tap toggles selection while isChoicing is set, or otherwise opens
 * a preview activity; deleteSelectData removes the chosen files after a confirmation dialog.
 */
package com.zennetor.hn_photovideo_ftp.show_photo_video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.data.AppData;
import com.zennetor.hn_photovideo_ftp.utils.BitmapUtils;
import com.zennetor.hn_photovideo_ftp.utils.DateUtil;
import com.zennetor.hn_photovideo_ftp.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PhotoVideoAdapter extends BaseAdapter {
    /**
     * Carries thumbnail and duration results from worker threads back to the views. The posted
     * code changes views, so this handler must run on the UI thread's looper.
     */
    private Handler handler;
    /**
     * One entry per listed file, in display order, kept sorted by sort(). Rows index into it in
     * blocks of photo_size, and PreviewPhotoActivity also removes entries from it directly.
     */
    public List<PhotoVideoData> photoVideoDataList;
    /**
     * Names from the latest directory scan; updata replaces it and merges any new names into
     * photoVideoDataList.
     */
    public Vector<String> vector;

    /**
     * Callback for the screen that owns the adapter. create_succssed runs on the handler's thread
     * after each background thumbnail load, not when a cached bitmap is reused.
     */
    public static interface Listener {
        void onSelected(int position);

        void create_succssed();

    }

    /**
     * State kept for one file across rebinds. bitmap caches the thumbnail or video frame once it
     * is loaded, time holds a video's formatted duration, isChoose is the selection mark, and
     * isPhotoOrVideo is 1 for a photo, 2 for a video and 0 otherwise.
     */
    public class PhotoVideoData {
        public String name = "";
        public Bitmap bitmap = null;
        public boolean isChoose = false;
        private String time = "";
        public int isPhotoOrVideo = 0;

    }

    private Context context;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Items per row. getCount, getView and photonClick all derive indexes from it, and getView
     * fills only four slots, so values above 4 would leave items undrawn.
     */
    private int photo_size = 4;

    /**
     * Reassigned on every getView call; it only ever refers to the views of the current call.
     */
    private ViewHolder holder;
    /**
     * Selection mode. While set, taps toggle isChoose instead of opening a preview, and
     * photo_video shows the selection overlay and leaves the name text untouched.
     */
    public boolean isChoicing = false;
    /**
     * Chooses whether scans keep jpeg files (true) or mp4 files (false); updata reuses it.
     */
    public boolean isPhoto = false;
    private Listener mListener;
    private class ViewHolder {

        public ImageView iv_photo_bg_1;
        public ImageView iv_photo_bg_2;
        public ImageView iv_photo_bg_3;
        public ImageView iv_photo_bg_4;
        public ImageView iv_choose_1;
        public ImageView iv_choose_2;
        public ImageView iv_choose_3;
        public ImageView iv_choose_4;

        public ImageView iv_video_play_1;
        public ImageView iv_video_play_2;
        public ImageView iv_video_play_3;
        public ImageView iv_video_play_4;

        public LinearLayout ll_choose_bg_1;
        public LinearLayout ll_choose_bg_2;
        public LinearLayout ll_choose_bg_3;
        public LinearLayout ll_choose_bg_4;
        public TextView tv_time_1;
        public TextView tv_time_2;
        public TextView tv_time_3;
        public TextView tv_time_4;
        public TextView tv_name_1;
        public TextView tv_name_2;
        public TextView tv_name_3;
        public TextView tv_name_4;
    }

    public PhotoVideoAdapter(Context context, Handler mHandler, boolean isPhoto) {

        this.context = context;
        handler = mHandler;
        this.isPhoto =  isPhoto;
        // A missing or unreadable directory gives an empty vector, which leaves the list empty and
        // getCount at 0.
        vector = getFileName(AppData.Path_Photo_Video_Save,isPhoto);
        Log.d(TAG, "PhotoVideoAdapter: vector = " + vector.size());
        photoVideoDataList = new ArrayList<PhotoVideoData>();
        for (int i = 0; i < vector.size(); i++) {
            PhotoVideoData photoVideoData = new PhotoVideoData();
            photoVideoData.name = vector.get(i);
            photoVideoData.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
            photoVideoDataList.add(photoVideoData);
        }
        // Sorting before the first getView puts the largest name numbers at the top.
        sort();
    }

    @Override
    public int getCount() {

        // Rounds size / photo_size up so that a partial last row still appears. For example, 10
        // items give 10/4+1 = 3 rows, and 0 items give 0.
        if(photoVideoDataList.size()%photo_size==0)
            return photoVideoDataList.size()/photo_size;
        return photoVideoDataList.size()/photo_size+1;
    }

    @Override
    public Object getItem(int position) {
        // A row carries four items, so no single item is returned; clicks are handled per slot
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored. Each row therefore
        // starts from the layout's default visibility, with no listener left over from another
        // position.
        holder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.layout_listview_photo_video,parent,false);


        holder.iv_photo_bg_1 = convertView.findViewById(R.id.iv1);
        holder.iv_photo_bg_2 = convertView.findViewById(R.id.iv2);
        holder.iv_photo_bg_3 = convertView.findViewById(R.id.iv3);
        holder.iv_photo_bg_4 = convertView.findViewById(R.id.iv4);
        holder.iv_choose_1 = convertView.findViewById(R.id.iv1_1);
        holder.iv_choose_2 = convertView.findViewById(R.id.iv2_2);
        holder.iv_choose_3 = convertView.findViewById(R.id.iv3_3);
        holder.iv_choose_4 = convertView.findViewById(R.id.iv4_4);
        holder.iv_video_play_1 = convertView.findViewById(R.id.video_play_1);
        holder.iv_video_play_2 = convertView.findViewById(R.id.video_play_2);
        holder.iv_video_play_3 = convertView.findViewById(R.id.video_play_3);
        holder.iv_video_play_4 = convertView.findViewById(R.id.video_play_4);

        holder.ll_choose_bg_1 = convertView.findViewById(R.id.ll_choose_bg_1);
        holder.ll_choose_bg_2 = convertView.findViewById(R.id.ll_choose_bg_2);
        holder.ll_choose_bg_3 = convertView.findViewById(R.id.ll_choose_bg_3);
        holder.ll_choose_bg_4 = convertView.findViewById(R.id.ll_choose_bg_4);


        holder.tv_time_1 = convertView.findViewById(R.id.tv1);
        holder.tv_time_2 = convertView.findViewById(R.id.tv2);
        holder.tv_time_3 = convertView.findViewById(R.id.tv3);
        holder.tv_time_4 = convertView.findViewById(R.id.tv4);
        holder.tv_name_1 = convertView.findViewById(R.id.tv_name_1);
        holder.tv_name_2 = convertView.findViewById(R.id.tv_name_2);
        holder.tv_name_3 = convertView.findViewById(R.id.tv_name_3);
        holder.tv_name_4 = convertView.findViewById(R.id.tv_name_4);
        // Slot 1 always has an item, because getCount rounds up: row 2 of 10 items starts at index
        // 8.
        photo_video(photoVideoDataList.get(position*photo_size),holder.iv_photo_bg_1,holder.ll_choose_bg_1,holder.tv_time_1,holder.tv_name_1,holder.iv_video_play_1,position*photo_size);
        holder.iv_photo_bg_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               photonClick(position*photo_size,1);
            }
        });
        // Slots 2 to 4 are filled only when their index exists; otherwise the image, selection
        // overlay and time are cleared. With 10 items, row 2 shows indexes 8 and 9 and clears
        // slots 3 and 4.
        if (photoVideoDataList.size()>position*photo_size+1){
            photo_video(photoVideoDataList.get(position*photo_size+1),holder.iv_photo_bg_2,holder.ll_choose_bg_2,holder.tv_time_2,holder.tv_name_2,holder.iv_video_play_2,position*photo_size+1);
            holder.iv_photo_bg_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photonClick(position*photo_size+1,2);
                }
            });
        } else {
            holder.iv_photo_bg_2.setImageBitmap(null);
            holder.ll_choose_bg_2.setVisibility(View.GONE);
            holder.tv_time_2.setVisibility(View.GONE);
        }
        if (photoVideoDataList.size()>position*photo_size+2){
            photo_video(photoVideoDataList.get(position*photo_size+2),holder.iv_photo_bg_3,holder.ll_choose_bg_3,holder.tv_time_3,holder.tv_name_3,holder.iv_video_play_3,position*photo_size+2);
            holder.iv_photo_bg_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photonClick(position*photo_size+2,photo_size);
                }
            });
        }else{
            holder.iv_photo_bg_3.setImageBitmap(null);
            holder.ll_choose_bg_3.setVisibility(View.GONE);
            holder.tv_time_3.setVisibility(View.GONE);
        }
        // photo_size is 4 and is never reassigned in this class, so this branch always runs.
        if (photo_size>3){
        if (photoVideoDataList.size()>position*photo_size+3){
            photo_video(photoVideoDataList.get(position*photo_size+3),holder.iv_photo_bg_4,holder.ll_choose_bg_4,holder.tv_time_4,holder.tv_name_4,holder.iv_video_play_4,position*photo_size+3);
            holder.iv_photo_bg_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photonClick(position*photo_size+3,photo_size);
                }
            });
        }else{
            holder.iv_photo_bg_4.setImageBitmap(null);
            holder.ll_choose_bg_4.setVisibility(View.GONE);
            holder.tv_time_4.setVisibility(View.GONE);
        }
        }

        return convertView;
    }


    /**
     * Binds one item to its slot views. It first sets the overlay, time and play icon from
     * isChoicing and the item type, then shows a cached bitmap and returns. Without a cached
     * bitmap it starts a thread that loads one, stores it in the item so later binds reuse it, and
     * posts the view update through handler. Until that thread stores the bitmap, each rebind of
     * the item starts another load. An item of type 0 gets a thread that posts a null bitmap.
     */
    private void photo_video(final PhotoVideoData photoVideoData,final ImageView iv_photo_bg,final LinearLayout ll_choose_bg,final TextView tv_time,final TextView tv_name,final ImageView iv_video_play,final int position){
        Log.d("aaa", "photo_video: "+photoVideoData.name);

        if (isChoicing) {
            if (photoVideoData.isChoose)
            ll_choose_bg.setVisibility(View.VISIBLE);
            else
            ll_choose_bg.setVisibility(View.GONE);
            if (photoVideoData.isPhotoOrVideo == 1){//照片
                tv_time.setVisibility(View.GONE);
                iv_video_play.setVisibility(View.GONE);
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            }else if (photoVideoData.isPhotoOrVideo == 2){//视频
                tv_time.setVisibility(View.VISIBLE);
                iv_video_play.setVisibility(View.VISIBLE);
                // An empty time means the duration hasn't been read yet; the background load fills
                // it in.
                if (!photoVideoData.time.equals("")){
                    tv_time.setText(photoVideoData.time);
                }
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            }
        }else {
            ll_choose_bg.setVisibility(View.GONE);
            tv_name.setText(photoVideoData.name);
            if (photoVideoData.isPhotoOrVideo == 1){//照片
                tv_time.setVisibility(View.GONE);
                iv_video_play.setVisibility(View.GONE);
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            }else if (photoVideoData.isPhotoOrVideo == 2){//视频
                tv_time.setVisibility(View.VISIBLE);
                iv_video_play.setVisibility(View.VISIBLE);
                if (!photoVideoData.time.equals("")){
                    tv_time.setText(photoVideoData.time);
                }
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            }
        }

    new Thread(new Runnable() {
    @Override
    public void run() {

           final Bitmap bitmap;
            long duration = 0;
            String time = "";
            if (photoVideoData.isPhotoOrVideo==1){//照片
                // Photos use a scaled thumbnail. A null result leaves the cache empty, so the next
                // bind tries again.
                bitmap = BitmapUtils.createImageThumbnailScale(AppData.Path_Photo_Video_Save + "/" + photoVideoData.name,
                        800,false);
                if (bitmap != null){
                    photoVideoData.bitmap = bitmap;
                }
            }else if (photoVideoData.isPhotoOrVideo==2){//视频
                // For a video, the thumbnail is a frame chosen by the retriever, and the duration
                // comes from the metadata in milliseconds.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap frame = null;
                try {
                    retriever.setDataSource(AppData.Path_Photo_Video_Save + "/" + photoVideoData.name);
                    frame = retriever.getFrameAtTime();
                    duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (RuntimeException e) {
                    // A file still being written, damaged or without a duration keeps what could
                    // be read, and a duration of 0.
                    Log.e(TAG, "video " + photoVideoData.name + ": " + e);
                }
                // Release runs even after a failed read, so the retriever's native resources are
                // freed in both cases.
                try {
                    retriever.release();
                } catch (IOException e) {
                    Log.e(TAG, "release: " + e);
                }
                bitmap = frame;
                if (bitmap != null){
                    photoVideoData.bitmap = bitmap;
                }
                // The duration is in milliseconds and becomes whole seconds. For example, 83500 ms
                // gives 83 s. Under an hour, substring(3) drops the first three characters of the
                // converted string, assumed to be the hour field.
                long res = duration / 1000;
                time = DateUtil.convertSecToTimeString(res);
                if (res < 3600)
                    photoVideoData.time = time.substring(3);
                else
                photoVideoData.time = time;
            }else{
                bitmap = null;
            }
            // Copies the values into final locals so that the posted Runnable can read them.
            final long finalDuration = duration;
            final String finalTime = time;
            // The posted block runs on the handler's thread. It applies the hour trimming again to
            // the untrimmed finalTime, so the view shows the same text that was stored in
            // photoVideoData.time.
            handler.post(new Runnable() {
                   @Override
                   public void run() {
                       iv_photo_bg.setImageBitmap(bitmap);
                       if (photoVideoData.isPhotoOrVideo==2){//视频
                           tv_time.setVisibility(View.VISIBLE);
                       long res = finalDuration / 1000;
                       if (res < 3600)
                           tv_time.setText(finalTime.substring(3));
                       else
                           tv_time.setText(finalTime);}
                       if (mListener != null)
                       mListener.create_succssed();
                   }
               });
        }
    }).start();
    }

    /**
     * Handles a tap on item index position. The bounds check covers taps that arrive after entries
     * were removed. In selection mode it flips isChoose and redraws so that the overlay updates.
     * Otherwise it opens PreviewPhotoActivity for a photo or PreviewVideoActivity for a video and
     * passes only the file name. Items of type 0 do nothing.
     */
    private void photonClick(int position,int raw){
        if (photoVideoDataList.size() > position){
        if (isChoicing) {
            photoVideoDataList.get(position).isChoose = !photoVideoDataList.get(position).isChoose;
            Log.d("ggg", "photonClick: " + photoVideoDataList.get(position).isChoose +" "+position);
            notifyDataSetChanged();
        } else{
        if (photoVideoDataList.get(position).isPhotoOrVideo == 1){//拍照
            Intent intent = new Intent(context, PreviewPhotoActivity.class);
            intent.putExtra("pathName",photoVideoDataList.get(position).name);
            context.startActivity(intent);
        }else if (photoVideoDataList.get(position).isPhotoOrVideo == 2){//录像
            Intent intent = new Intent(context, PreviewVideoActivity.class);
            intent.putExtra("pathName",photoVideoDataList.get(position).name);
            context.startActivity(intent);
        }
        }
    }
    }

    /**
     *
     * @return 1是照片 2是视频 0是其他
     */
    private int selectTypeVideophoto(String pathName){
        // Only the exact suffixes count: "Mp4" or "photo.jpg" give 0.
        int type = 0;
        if (pathName.substring(pathName.length()-3).equals("mp4")||pathName.substring(pathName.length()-3).equals("MP4"))
            type = 2;
        if (pathName.substring(pathName.length()-4).equals("jpeg")||pathName.substring(pathName.length()-4).equals("JPEG"))
            type = 1;
        return type;
    }

    /**
     * Returns the names, not the paths, of the plain files in directory filelist whose suffix fits
     * the mode: mp4 or MP4 when isPhoto is false, jpeg or JPEG when it is true. listFiles returns
     * null for a missing or unreadable directory, which gives an empty vector. The order is
     * whatever listFiles returns; sort() sets the display order.
     */
    public Vector<String> getFileName(String filelist, boolean isPhoto) {

        Vector<String> fileUrls = new Vector();
        File file = new File(filelist);
        File[] subFile = file.listFiles();
        if (subFile == null)
            return fileUrls;

        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            if (!subFile[iFileLength].isDirectory()) {
                String filename = subFile[iFileLength].getName();
                if (filename.substring(filename.length() - 3).equals("mp4") || filename.substring(filename.length() - 3).equals("MP4")) {
                    if (!isPhoto)
                    fileUrls.add(filename);
                }
                if (filename.substring(filename.length() - 4).equals("jpeg") || filename.substring(filename.length() - 4).equals("JPEG")) {
                    if (isPhoto)
                        fileUrls.add(filename);
                }
                Log.e("eee", "文件名 ： " + filename);
            }
        }
        return fileUrls;
    }
    /**
     * Rescans and appends each name not yet in photoVideoDataList. Existing entries keep their
     * cached bitmaps and selection marks, and entries whose files have gone are not removed here.
     * A name is added when the inner loop reaches the last entry without a match. The list then
     * grows, so the next pass compares the new entry with itself and stops.
     */
    public void updata(){
        vector = getFileName(AppData.Path_Photo_Video_Save,isPhoto);
        for (int i = 0; i <vector.size() ; i++) {
            // An empty list has no last entry for the inner loop to reach, so the first name is
            // added directly.
            if (photoVideoDataList.isEmpty()) {
                PhotoVideoData photoVideoData = new PhotoVideoData();
                photoVideoData.name = vector.get(i);
                photoVideoData.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
                photoVideoDataList.add(photoVideoData);
                continue;
            }
            for (int j = 0; j < photoVideoDataList.size(); j++) {
                if (vector.get(i).equals(photoVideoDataList.get(j).name))
                    break;
                else {
                    if (j == (photoVideoDataList.size() - 1)){
                        PhotoVideoData photoVideoData = new PhotoVideoData();
                        photoVideoData.name = vector.get(i);
                        photoVideoData.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
                        photoVideoDataList.add(photoVideoData);
                    }
                }
            }
        }
        sort();
        notifyDataSetChanged();
    }
    /**
     * Counts the entries marked in selection mode; the result is 0 when nothing is chosen.
     */
    public int getChooseSum(){
        int sum = 0;
        for (int i = 0; i <photoVideoDataList.size() ; i++) {
            if (photoVideoDataList.get(i).isChoose)
                sum++;
        }
        return sum;
    }
    public void deleteSelectData(){

        // Flag 0 is the only flag whose positive button does anything in showNormalDialog.
        showNormalDialog(context,context.getString(R.string.delete),0);
    }
    public void showNormalDialog(Context context, String text,final int flag) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(text);

        builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flag == 0) {
                    // The index advances only when nothing is removed, because remove(i) shifts
                    // the next entry into i. For marks [true, true, false], both files are deleted
                    // at index 0, and the loop ends with one entry.
                    for (int i = 0; i < photoVideoDataList.size(); ) {
                        if (photoVideoDataList.get(i).isChoose) {
                            UIUtils.deleteFile(AppData.Path_Photo_Video_Save + "/" + photoVideoDataList.get(i).name);
                            photoVideoDataList.remove(i);
                            Log.d(TAG, "delete: "+i+" photoVideoDataList:"+photoVideoDataList.size());
                        }else {
                            i++;
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Crops a fixed square whose position and size depend on the source width. 1920 gives 590×590
     * at (245, 190), 1280 gives 415×415 at (115, 155), and 640 gives 190×190 at (75, 75). Any
     * other width leaves the size at 0, which Bitmap.createBitmap rejects with
     * IllegalArgumentException. A null input returns null.
     */
    public Bitmap cropBitmap(Bitmap bmp1){
        if (bmp1==null)
        return null;
        int w = bmp1.getWidth(); // 得到图片的宽，高
        int h = bmp1.getHeight();
        int x = 245,y = 190,width = 0,height = 0;
        if (w==1920){
            width = 590;
            height = width;
        }
        if (w==1280){
            x = 115;
            y = 155;
            width = 415;
            height = width;
        }
        if (w==640){
            x = 75;
            y = 75;
            width = 190;
            height = width;
        }
        return Bitmap.createBitmap(bmp1, x, y, width, height, null,
                false);
    }

    /**
     * Bubble sort, largest first, by the integer parsed from each name without its last 8
     * characters. Each pass carries the smallest remaining value to the end of the unsorted part:
     * prefixes 12, 15, 9 become 15, 12, 9 after one pass. Each name needs at least nine characters
     * and a prefix that Integer.parseInt accepts; otherwise an exception ends the sort. An empty
     * or one-entry list skips the loop.
     */
    public void sort(){
        for (int i = 0; i < photoVideoDataList.size()-1; i++){

            for (int j = 0; j < photoVideoDataList.size()-1-i; j++){

                long firstNumber = Integer.parseInt(photoVideoDataList.get(j).name.substring(0,photoVideoDataList.get(j).name.length()-8));
                long secondNumber =Integer.parseInt( photoVideoDataList.get(j+1).name.substring(0,photoVideoDataList.get(j + 1).name.length()-8));

                if (firstNumber < secondNumber){

                   PhotoVideoData tempData = photoVideoDataList.get(j);
                    photoVideoDataList.set(j,photoVideoDataList.get(j+1));
                    photoVideoDataList.set(j+1,tempData);
                }
            }
        }
    }


}
