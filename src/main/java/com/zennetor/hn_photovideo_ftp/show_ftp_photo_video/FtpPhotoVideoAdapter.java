/*
 * Backs a four-column grid of photos or videos drawn from an FTP server's listing and from a local
 * save folder. The constructor starts ftpDownLoading on a worker thread. It lists the server,
 * keeps entries of the wanted kind and, on the UI thread, rebuilds photoVideoDataList from them
 * plus the local files the server lacks; runnableLoctionFile also runs as a two-second fallback.
 * getView cuts the list into rows of four and photo_video fills each cell, loading thumbnails on
 * worker threads and caching them on the item. A tap either toggles selection or starts a
 * download, whose progress listener updates downProcess, while deletefFtp removes chosen items
 * locally and on the server, with worker-thread view updates posted through the handler passed in.
 */
package com.zennetor.hn_photovideo_ftp.show_ftp_photo_video;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.data.AppData;
import com.zennetor.hn_photovideo_ftp.ftp.FTP;
import com.zennetor.hn_photovideo_ftp.utils.AviUtils;
import com.zennetor.hn_photovideo_ftp.utils.BitmapUtils;
import com.zennetor.hn_photovideo_ftp.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Each adapter position is one row of photo_size cells, so item index i sits in row i / 4 at
 * column i % 4; rows are built straight from photoVideoDataList by index.
 */
public class FtpPhotoVideoAdapter extends BaseAdapter {
    private String TAG = this.getClass().getSimpleName();
    private Context context;
    private Handler handler;
    /**
     * Cells per row, read by getCount, by getView's index arithmetic and by its fourth-cell check;
     * ViewHolder binds four cells.
     */
    private int photo_size = 4;
    /**
     * Overwritten on every getView call; the cell views are handed to photo_video directly and the
     * click listeners capture only the item index, so nothing reads it after the call returns.
     */
    private ViewHolder holder;
    /**
     * When true, a tap toggles the item's isChoose and cells show the selection overlay; when
     * false, a tap opens a preview or starts a download. The adapter only reads it, never sets it.
     */
    public boolean isChoicing = false;
    /**
     * Chooses the grid's kind: photos (type 1) when true, videos (type 2) when false, both for the
     * server listing and for local files from getFileName.
     */
    public boolean isPhoto = false;
    /**
     * Created by initProgressDialog before the listing thread starts, shown by the constructor and
     * dismissed by runnables that thread posts.
     */
    private ProgressDialog progressDialog;


    /**
     * One grid item. name holds either the full path from the server listing or a bare local file
     * name; wherever the local copy is needed, the part after the last "/" is appended to the save
     * folder, so "/sd/DCIM/1/a.jpeg" and "a.jpeg" map to the same file. A null bitmap is read by
     * photonClick as not yet downloaded, and downProcess is 0 while no download runs.
     */
    public class PhotoVideoData {
        //文件名称
        public String name = "";
        //缩略图
        public Bitmap bitmap = null;
        //是否选中
        public boolean isChoose = false;

        //区分图片和视频 ： 0-none 1-photo 2-video
        public int isPhotoOrVideo = 0;

        //视频时间
        public String time = "";

        // ftp下载进度
        public long downProcess = 0;
    }

    /**
     * Local file names of the current kind, filled by getFileName in the constructor and by
     * updata; the grid itself is drawn from photoVideoDataList.
     */
    public Vector<String> vector;
    /**
     * The flat item list behind the grid; rebuilt on the UI thread by ftpDownLoading and
     * runnableLoctionFile, flags toggled by photonClick, and trimmed by deletefFtp through
     * retainAll.
     */
    public List<PhotoVideoData> photoVideoDataList;


    /**
     * The dialog must exist before the listing thread starts, because that thread posts
     * progressDialog.dismiss(). The list starts empty, so getCount is 0 until the first rebuild
     * calls notifyDataSetChanged.
     */
    public FtpPhotoVideoAdapter(Context context, Handler handler, boolean isPhoto) {
        this.context = context;
        this.handler = handler;
        this.isPhoto = isPhoto;
        vector = getFileName(AppData.Path_FTP_Photo_Video_Save + "/", isPhoto);
        Log.d(TAG, "PhotoVideoAdapter: vector = " + vector.size());
        photoVideoDataList = new ArrayList<>();
        initProgressDialog();
        new Thread(ftpDownLoading).start();
        progressDialog.show();
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows: 9 items give 9 / 4 = 2 with remainder 1, so 3 rows with one
        // item in the last; 8 items give exactly 2 rows and an empty list gives 0.
        if (photoVideoDataList.size() % photo_size == 0) {
            return photoVideoDataList.size() / photo_size;
        } else return photoVideoDataList.size() / photo_size + 1;
    }

    @Override
    public Object getItem(int position) {
        // A row holds several items, so no single one is returned; rows read photoVideoDataList by
        // index instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so no state from an
        // earlier row carries over into these views.
        holder = new ViewHolder();
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_listview_ftp_photo_video, parent, false);
        holder.iv_photo_bg_1 = contentView.findViewById(R.id.iv1);
        holder.iv_photo_bg_2 = contentView.findViewById(R.id.iv2);
        holder.iv_photo_bg_3 = contentView.findViewById(R.id.iv3);
        holder.iv_photo_bg_4 = contentView.findViewById(R.id.iv4);

        holder.iv_choose_1 = contentView.findViewById(R.id.iv1_1);
        holder.iv_choose_2 = contentView.findViewById(R.id.iv2_2);
        holder.iv_choose_3 = contentView.findViewById(R.id.iv3_3);
        holder.iv_choose_4 = contentView.findViewById(R.id.iv4_4);

        holder.ll_choose_bg_1 = contentView.findViewById(R.id.ll_choose_bg_1);
        holder.ll_choose_bg_2 = contentView.findViewById(R.id.ll_choose_bg_2);
        holder.ll_choose_bg_3 = contentView.findViewById(R.id.ll_choose_bg_3);
        holder.ll_choose_bg_4 = contentView.findViewById(R.id.ll_choose_bg_4);

        holder.tv_time_1 = contentView.findViewById(R.id.tv1);
        holder.tv_time_2 = contentView.findViewById(R.id.tv2);
        holder.tv_time_3 = contentView.findViewById(R.id.tv3);
        holder.tv_time_4 = contentView.findViewById(R.id.tv4);

        holder.tv_name_1 = contentView.findViewById(R.id.tv_name_1);
        holder.tv_name_2 = contentView.findViewById(R.id.tv_name_2);
        holder.tv_name_3 = contentView.findViewById(R.id.tv_name_3);
        holder.tv_name_4 = contentView.findViewById(R.id.tv_name_4);

        holder.tv_down_1 = contentView.findViewById(R.id.tv_down_1);
        holder.tv_down_2 = contentView.findViewById(R.id.tv_down_2);
        holder.tv_down_3 = contentView.findViewById(R.id.tv_down_3);
        holder.tv_down_4 = contentView.findViewById(R.id.tv_down_4);

        holder.ll_down_bg_1 = contentView.findViewById(R.id.ll_down_bg_1);
        holder.ll_down_bg_2 = contentView.findViewById(R.id.ll_down_bg_2);
        holder.ll_down_bg_3 = contentView.findViewById(R.id.ll_down_bg_3);
        holder.ll_down_bg_4 = contentView.findViewById(R.id.ll_down_bg_4);


        // The first cell needs no bounds check: a row exists only when getCount counted index
        // position * 4, for example row 2 of 9 items starts at index 8, the last item.
        photo_video(photoVideoDataList.get(position * photo_size), holder.iv_photo_bg_1, holder.ll_choose_bg_1, holder.tv_time_1, holder.tv_name_1, holder.ll_down_bg_1, holder.tv_down_1, position * photo_size);
        // Listeners capture the item index, not the item, so a tap acts on whatever sits at that
        // index when it happens.
        holder.iv_photo_bg_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photonClick(position * photo_size, 1);
            }
        });

        // The remaining cells are filled only when their index is below the list size; for row 2
        // of 9 items index 9 fails, so the image is cleared, overlay and time are hidden and no
        // click listener is set, leaving taps on that cell without effect.
        if (photoVideoDataList.size() > position * photo_size + 1) {
            photo_video(photoVideoDataList.get(position * photo_size + 1), holder.iv_photo_bg_2, holder.ll_choose_bg_2, holder.tv_time_2, holder.tv_name_2, holder.ll_down_bg_2, holder.tv_down_2, position * photo_size + 1);
            holder.iv_photo_bg_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photonClick(position * photo_size + 1, 2);
                }
            });
        } else {
            holder.iv_photo_bg_2.setImageBitmap(null);
            holder.ll_choose_bg_2.setVisibility(View.GONE);
            holder.tv_time_2.setVisibility(View.GONE);
        }

        if (photoVideoDataList.size() > position * photo_size + 2) {
            photo_video(photoVideoDataList.get(position * photo_size + 2), holder.iv_photo_bg_3, holder.ll_choose_bg_3, holder.tv_time_3, holder.tv_name_3, holder.ll_down_bg_3, holder.tv_down_3, position * photo_size + 2);
            holder.iv_photo_bg_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photonClick(position * photo_size + 2, photo_size);
                }
            });
        } else {
            holder.iv_photo_bg_3.setImageBitmap(null);
            holder.ll_choose_bg_3.setVisibility(View.GONE);
            holder.tv_time_3.setVisibility(View.GONE);
        }

        // photo_size is 4 here, so the fourth cell is handled; with a value of 3 it would be left
        // untouched.
        if (photo_size > 3) {
            if (photoVideoDataList.size() > position * photo_size + 3) {
                photo_video(photoVideoDataList.get(position * photo_size + 3), holder.iv_photo_bg_4, holder.ll_choose_bg_4, holder.tv_time_4, holder.tv_name_4, holder.ll_down_bg_4, holder.tv_down_4, position * photo_size + 3);
                holder.iv_photo_bg_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photonClick(position * photo_size + 3, photo_size);
                    }
                });
            } else {
                holder.iv_photo_bg_4.setImageBitmap(null);
                holder.ll_choose_bg_4.setVisibility(View.GONE);
                holder.tv_time_4.setVisibility(View.GONE);

            }
        }
        return contentView;
    }

    /**
     * Binds one item into one cell, then loads a thumbnail only if none is cached. A cached bitmap
     * ends the method early; otherwise the local copy is decoded on a new worker thread and the
     * result is stored on the item as well as posted to the cell, so the next bind of that item
     * returns early.
     */
    private void photo_video(final PhotoVideoData photoVideoData, final ImageView iv_photo_bg, final LinearLayout chooseBg, final TextView tv_time, TextView nameView, final LinearLayout downBg, TextView downView, final int position) {
        Log.d("aaa", "photo_video: " + photoVideoData.name);
        // In selection mode the download badge is left as inflated and the overlay mirrors
        // isChoose; outside it the overlay is hidden and the badge reflects downProcess.
        if (isChoicing) {
            nameView.setText(photoVideoData.name.substring(photoVideoData.name.lastIndexOf("/") + 1));
            if (photoVideoData.isChoose) {
                chooseBg.setVisibility(View.VISIBLE);
            } else {
                chooseBg.setVisibility(View.GONE);
            }
            if (photoVideoData.isPhotoOrVideo == 1) {
                tv_time.setVisibility(View.GONE);
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            } else if (photoVideoData.isPhotoOrVideo == 2) {
                tv_time.setVisibility(View.VISIBLE);
                // The time view is made visible at once, but holds the video length only after the
                // worker thread has filled time.
                if (!photoVideoData.time.equals(""))
                    tv_time.setText(photoVideoData.time);
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            }
        } else {
            chooseBg.setVisibility(View.GONE);
            nameView.setText(photoVideoData.name.substring(photoVideoData.name.lastIndexOf("/") + 1));
            // 0 means no download is running, so the badge is hidden; any other value, such as the
            // 1 set when a tap starts a download or 42 from a progress report, is shown as "42%".
            if (photoVideoData.downProcess == 0) {
                downBg.setVisibility(View.GONE);
            } else {
                downView.setText(photoVideoData.downProcess + "%");
            }
            if (photoVideoData.isPhotoOrVideo == 1) {
                tv_time.setVisibility(View.GONE);
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            } else if (photoVideoData.isPhotoOrVideo == 2) {
                // Outside selection mode the time view appears only once time is known.
                tv_time.setVisibility(View.GONE);
                if (!photoVideoData.time.equals("")) {
                    tv_time.setVisibility(View.VISIBLE);
                    tv_time.setText(photoVideoData.time);
                }
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            }
        }

        // Reached with no cached bitmap, or for items whose type is neither 1 nor 2. The local
        // copy is looked up in the save folder by base name.
        final File file = new File(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoData.name.substring(photoVideoData.name.lastIndexOf("/") + 1));
        if (file.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    // A photo is decoded only when downProcess is 0, so a file still being written
                    // by a download is not read; in that case bitmap stays null and a null image
                    // is posted.
                    if (photoVideoData.isPhotoOrVideo == 1 && photoVideoData.downProcess == 0) {
                        bitmap = BitmapUtils.createImageThumbnailScale(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoData.name.substring(photoVideoData.name.lastIndexOf("/") + 1), 800, false);
                        if (bitmap != null) {
                            photoVideoData.bitmap = bitmap;
                        }
                    } else if (photoVideoData.isPhotoOrVideo == 2) {
                        // For a video the frame and its length come back together; time is stored
                        // even when no frame came back, so the time view is still filled.
                        AviUtils.PhotoVideoData data = AviUtils.getJpegFormAvi2(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoData.name.substring(photoVideoData.name.lastIndexOf("/") + 1));
                        bitmap = data.bitmap;
                        photoVideoData.time = data.time;
                        if (bitmap != null) {
                            photoVideoData.bitmap = bitmap;
                        }
                    }
                    final Bitmap finalBitmap = bitmap;
                    // The image and time are set through the handler because views are changed on
                    // the UI thread, and create_succssed follows each load there when a listener
                    // is set.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_photo_bg.setImageBitmap(finalBitmap);
                            if (photoVideoData.isPhotoOrVideo == 2) {
                                tv_time.setVisibility(View.VISIBLE);
                                tv_time.setText(photoVideoData.time);
                            }
                            if (mListener != null) {
                                mListener.create_succssed();
                            }
                        }
                    });
                }
            }).start();
        } else {
            // No local copy yet: the placeholder is set as the background, leaving the view's
            // image as it is.
            iv_photo_bg.setBackgroundResource(R.mipmap.weixiazei);
        }
    }

    /**
     * Handles a tap on item index position; indexes at or past the list end are ignored.
     */
    private void photonClick(int position, int type) {
        if (photoVideoDataList.size() <= position) {
            return;
        }
        if (isChoicing) {
            // The flag flips and the grid redraws to show or hide the overlay; getChooseSum counts
            // these flags.
            photoVideoDataList.get(position).isChoose = !photoVideoDataList.get(position).isChoose;
            Log.d("ggg", "photonClick: " + photoVideoDataList.get(position).isChoose + " " + position);
            notifyDataSetChanged();
        } else {
            if (photoVideoDataList.get(position).isPhotoOrVideo == 1) {
                // A null bitmap is taken as no usable local copy, so the tap downloads instead of
                // previewing. downProcess is set to 1 before the thread starts, so the next redraw
                // shows "1%" and photo_video will not decode the half-written file.
                if (photoVideoDataList.get(position).bitmap == null) {
                    photoVideoDataList.get(position).downProcess = 1;
                    handler.post(runnableNotify);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // For photos the listener hears of the start from the worker
                                // thread; for videos below it is called on the tapping thread
                                // before the thread starts.
                                mListener.onSelected(1, 0);
                                // The server path is downloaded into the save folder under its
                                // base name, the same name photo_video and
                                // downLoadProgressListener look it up by.
                                ftp.downloadSingleFile(photoVideoDataList.get(position).name, AppData.Path_FTP_Photo_Video_Save + "/", photoVideoDataList.get(position).name.substring(photoVideoDataList.get(position).name.lastIndexOf("/") + 1), downLoadProgressListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // With a bitmap present the local file exists, so the preview screen gets the
                    // item's name as stored, full server path or bare local name.
                    Intent intent = new Intent(context, PreviewFtpPhotoActivity.class);
                    intent.putExtra("pathName", photoVideoDataList.get(position).name);
                    context.startActivity(intent);
                }
            } else if (photoVideoDataList.get(position).isPhotoOrVideo == 2) {
                if (photoVideoDataList.get(position).bitmap == null) {
                    photoVideoDataList.get(position).downProcess = 1;
                    mListener.onSelected((int) photoVideoDataList.get(position).downProcess, 0);
                    handler.post(runnableNotify);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ftp.downloadSingleFile(photoVideoDataList.get(position).name, AppData.Path_FTP_Photo_Video_Save + "/", photoVideoDataList.get(position).name.substring(photoVideoDataList.get(position).name.lastIndexOf("/") + 1), downLoadProgressListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    Intent intent = new Intent(context, PreviewFtpVideoActivity.class);
                    intent.putExtra("pathName", photoVideoDataList.get(position).name);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Classifies by file ending, matched only all lower or all upper case: mp4, mov and avi give
     * 2, jpeg and jpg give 1, anything else 0. The photo test runs second, so it would win if both
     * matched; "clip.MOV" gives 2, "a.JPG" gives 1 and "a.Jpg" or "a.png" gives 0.
     */
    private int selectTypeVideophoto(String name) {
        int i = 0;
        if (name.substring(name.length() - 3).equals("mp4") || name.substring(name.length() - 3).equals("MP4") || name.substring(name.length() - 3).equals("mov") || name.substring(name.length() - 3).equals("MOV") || name.substring(name.length() - 3).equals("avi") || name.substring(name.length() - 3).equals("AVI")) {
            i = 2;
        }
        if (name.substring(name.length() - 4).equals("jpeg") || name.substring(name.length() - 4).equals("JPEG") || name.substring(name.length() - 3).equals("JPG") || name.substring(name.length() - 3).equals("jpg")) {
            i = 1;
        }
        return i;
    }

    /**
     * Views of one row's four cells: iv_photo_bg shows the image, ll_choose_bg the selection
     * overlay, tv_time the video length, tv_name the file name, and ll_down_bg with tv_down the
     * download badge.
     */
    private class ViewHolder {
        public ImageView iv_photo_bg_1, iv_photo_bg_2, iv_photo_bg_3, iv_photo_bg_4;
        public ImageView iv_choose_1, iv_choose_2, iv_choose_3, iv_choose_4;
        public LinearLayout ll_choose_bg_1, ll_choose_bg_2, ll_choose_bg_3, ll_choose_bg_4;
        public TextView tv_time_1, tv_time_2, tv_time_3, tv_time_4;
        public TextView tv_name_1, tv_name_2, tv_name_3, tv_name_4;
        public TextView tv_down_1, tv_down_2, tv_down_3, tv_down_4;
        public LinearLayout ll_down_bg_1, ll_down_bg_2, ll_down_bg_3, ll_down_bg_4;
    }


    /**
     * Lists plain files directly in one folder, without descending into subfolders, and keeps
     * those of the asked kind: mp4 or avi in lower or upper case when isPhoto is false, jpeg or
     * JPEG when true. This set is narrower than selectTypeVideophoto's, so local .jpg and .mov
     * files never enter the list.
     */
    public Vector<String> getFileName(String fileAbsolutePath, boolean isPhoto) {
        Vector<String> vectorFile = new Vector<String>();
        File file = new File(fileAbsolutePath);
        File[] subFile = file.listFiles();

        // listFiles gives null when the path is missing or is not a folder, which yields an empty
        // result instead of a failure.
        if (subFile == null) {
            return vectorFile;
        }

        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            // 判断是否为文件夹
            if (!subFile[iFileLength].isDirectory()) {
                String filename = subFile[iFileLength].getName();

                if (filename.substring(filename.length() - 3).equals("mp4") || filename.substring(filename.length() - 3).equals("MP4") || filename.substring(filename.length() - 3).equals("avi") || filename.substring(filename.length() - 3).equals("AVI")) {
                    if (!isPhoto) vectorFile.add(filename);
                }
                if (filename.substring(filename.length() - 4).equals("jpeg") || filename.substring(filename.length() - 4).equals("JPEG")) {
                    if (isPhoto) vectorFile.add(filename);
                }
                Log.e("eee", "文件名 ： " + filename);
            }
        }
        return vectorFile;
    }

    /**
     * Refreshes only vector; photoVideoDataList and the grid are not changed.
     */
    public void updata() {
        vector = getFileName(AppData.Path_FTP_Photo_Video_Save + "/", isPhoto);
    }

    // 用于记录选中的个数
    public int getChooseSum() {
        int sum = 0;
        for (int i = 0; i < photoVideoDataList.size(); i++) {
            if (photoVideoDataList.get(i).isChoose) sum++;
        }
        return sum;
    }

    // 删除
    public void deleteSelectData() {
        // Only asks for confirmation; the deletion runs in deletefFtp on a worker thread once Yes
        // is pressed.
        showNormalDialog(context, context.getString(R.string.delete), 0);
    }

    // 清除所有对号
    public void clearChoose() {
        // Only the flags change and notifyDataSetChanged is not called, so the overlays stay on
        // screen until the caller refreshes the grid.
        for (int i = 0; i < photoVideoDataList.size(); i++) {
            photoVideoDataList.get(i).isChoose = false;
        }
    }

    /**
     * flag picks the action for Yes; 0 is the only value acted on, starting deletefFtp on a new
     * thread, and No just closes the dialog.
     */
    public void showNormalDialog(Context context, String title, final int flag) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(context);
        normalDialog.setTitle(title);
        normalDialog.setPositiveButton(context.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (flag == 0)
                            new Thread(deletefFtp).start();
                    }
                });
        normalDialog.setNegativeButton(context.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }


    //==========================================FTP===================================
    public FTP ftp;
    /**
     * Full server listing, kept unfiltered so runnableLoctionFile can skip local files whose base
     * name matches any server entry of either kind. Null until a listing succeeds.
     */
    public FTPFile[] ftpFilesServer = null;
    //ftp读取路径
    public String ftpPath = "/DCIM/1/";

    /**
     * Posting runnableLoctionFile two seconds ahead gives the grid the local files even when
     * connecting is slow or fails; on success that post is withdrawn and the same runnable runs
     * after the server entries are in.
     */
    public Runnable ftpDownLoading = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(runnableLoctionFile, 2000);
            Log.d("fff", "run: ftpDownLoading");
            // A new FTP instance is made per run and kept in ftp, which the download, delete and
            // close code use afterwards.
            ftp = new FTP();
            try {
                ftp.openConnect();
                // 获取ftp上的文件列表
                ftpFilesServer = ftp.ftpClient.listFiles();
                Log.d("fff", "ftpFilesServer.length=" + ftpFilesServer.length);
                // The card's entries are gathered here and put in the grid's list on the UI thread.
                final List<PhotoVideoData> remote = new ArrayList<>();
                for (int i = 0; i < ftpFilesServer.length; i++) {
                    Log.d("fff", "ftpFilesServer[" + i + "]:" + ftpFilesServer[i] + " " + ftpFilesServer[i].getName().indexOf("/DCIM/1"));
                    if (isPhoto) {
                        // Kept when the type matches the grid's kind and "/DCIM/1" appears after
                        // the first character: "/sd/DCIM/1/a.jpg" has it at index 3 and is kept,
                        // while "/DCIM/1/a.jpg" (index 0) and "a.jpg" (index -1) are dropped.
                        if (selectTypeVideophoto(ftpFilesServer[i].getName()) == 1 && ftpFilesServer[i].getName().indexOf("/DCIM/1") > 0) {
                            PhotoVideoData data = new PhotoVideoData();
                            data.name = ftpFilesServer[i].getName();
                            data.isPhotoOrVideo = 1;
                            remote.add(data);
                        }
                    } else {
                        if (selectTypeVideophoto(ftpFilesServer[i].getName()) == 2 && ftpFilesServer[i].getName().indexOf("/DCIM/1") > 0) {
                            PhotoVideoData data = new PhotoVideoData();
                            data.name = ftpFilesServer[i].getName();
                            data.isPhotoOrVideo = 2;
                            remote.add(data);
                        }
                    }
                }
                // After a successful listing, the pending fallback is cancelled and the list is
                // built again on the UI thread: the card's entries, then the local files that are
                // not on the card. What the fallback may already have added is replaced.
                handler.removeCallbacks(runnableLoctionFile);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        photoVideoDataList.clear();
                        photoVideoDataList.addAll(remote);
                        runnableLoctionFile.run();
                    }
                });
                Log.d("fff", "remote.size():" + remote.size());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed here once the listing is in, or when the
                        // connection fails; it is also cancelable.
                        progressDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Without the card the local files still come from the fallback; the waiting
                // dialog goes and the failure is shown.
                showToast(FTP.FTP_CONNECT_FAIL);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }
    };

    /**
     * runnableLoctionFile 将现存保存在文件中的视频或照片添加到list中
     */
    Runnable runnableLoctionFile = new Runnable() {
        @Override
        public void run() {
            // The save folder is read afresh on each run, so files downloaded since the
            // constructor are picked up.
            Vector<String> localFiles = getFileName(AppData.Path_FTP_Photo_Video_Save, isPhoto);
            Log.d("fff", "vector.size():" + localFiles.size());
            for (int j = 0; j < localFiles.size(); j++) {
                // With no server listing, null or empty, every local file is added.
                if (ftpFilesServer != null && ftpFilesServer.length != 0) {
                    // 只添加ftp上没有的本地文件
                    for (int i = 0; i < ftpFilesServer.length; i++) {
                        // Only base names are compared: local "a.jpeg" matches the server entry
                        // "/sd/DCIM/1/a.jpeg" and the loop breaks without adding.
                        if (localFiles.get(j).equals(ftpFilesServer[i].getName().substring(ftpFilesServer[i].getName().lastIndexOf("/") + 1))) {
                            break;
                        }
                        // Reaching the last server entry without a break means no match, so the
                        // file is added once; with server base names b.jpeg and c.avi, local
                        // "a.jpeg" passes i = 0 and is added at i = 1.
                        if (i == ftpFilesServer.length - 1) {
                            PhotoVideoData data = new PhotoVideoData();
                            data.name = localFiles.get(j);
                            data.isPhotoOrVideo = selectTypeVideophoto(localFiles.get(j));
                            // Local items keep the bare name, which deletefFtp uses to tell them
                            // from server entries.
                            photoVideoDataList.add(data);
                        }
                    }
                } else {
                    PhotoVideoData data = new PhotoVideoData();
                    data.name = localFiles.get(j);
                    data.isPhotoOrVideo = selectTypeVideophoto(localFiles.get(j));
                    photoVideoDataList.add(data);
                }
            }
            // Both paths run this on the handler's thread, so the list change and the redraw
            // happen there together.
            notifyDataSetChanged();
        }
    };


    /**
     * 多选删除按钮从ftp删除
     */
    public Runnable deletefFtp = new Runnable() {
        @Override
        public void run() {
            // The deletes run on a copy of the list; the grid's own list is changed on the UI
            // thread once they are done, so getView never sees it shrink under it.
            final List<PhotoVideoData> photoVideoDataList = new ArrayList<>(FtpPhotoVideoAdapter.this.photoVideoDataList);
            try {
                // The index moves on only when nothing is removed, since a removal shifts the next
                // item into slot i.
                for (int i = 0; i < photoVideoDataList.size(); ) {
                    if (photoVideoDataList.get(i).isChoose) {
                        // Card entries (full paths) are deleted both locally and on the server.
                        // Local-only names, which have no "/" or only a leading one, only have
                        // their local copy deleted.
                        if (photoVideoDataList.get(i).name.lastIndexOf("/") > 0) {
                            // The local copy goes first, then the server copy; the item leaves the
                            // copy list whatever deleteSingleFile reports, and a failure surfaces
                            // only through deleteFileProgressListener's toast.
                            UIUtils.deleteFile(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1));
                            Log.d(TAG, "delete: " + i + " photoVideoDataList:" + photoVideoDataList.size());
                            Log.d(TAG, "delete: " + AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1));
                            ftp.deleteSingleFile(photoVideoDataList.get(i).name, deleteFileProgressListener);
                            photoVideoDataList.remove(i);
                        } else {
                            // The item leaves the list only if the local delete reports success;
                            // otherwise it stays and the loop moves past it.
                            Log.d(TAG, "delete: " + AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name);
                            boolean delect = UIUtils.deleteFile(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name);
                            if (delect)
                                photoVideoDataList.remove(i);
                            else
                                i++;
                            handler.post(runnableNotify);
                        }
                    } else {
                        i++;
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop, but the retainAll below still runs, so items
                // removed before it leave the grid and the rest stay.
                e.printStackTrace();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // PhotoVideoData does not override equals, so retainAll matches by identity
                    // and keeps exactly the objects still in the copy.
                    FtpPhotoVideoAdapter.this.photoVideoDataList.retainAll(photoVideoDataList);
                    notifyDataSetChanged();
                }
            });
        }

    };


    /**
     * 远程ftp下载文件监听方法
     */
    public FTP.DownLoadProgressListener downLoadProgressListener = new FTP.DownLoadProgressListener() {
        // Finds the item by rebuilding its local path from the base name and comparing it with the
        // reported file, so every item with that base name is updated. Failure, a missing remote
        // file and success all reset downProcess to 0 and report 0 to the listener.
        @Override
        public void onDownLoadProgress(String currentStep, long downProcess, File file) {
            Log.d("fff", currentStep);
            if (currentStep.equals(FTP.FTP_DOWN_FAIL)) {
                Log.d("fff", "-----xiazai--error");
                showToast(currentStep);
                for (int i = 0; i < photoVideoDataList.size(); i++) {
                    if (file.getPath().equals(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1))) {
                        photoVideoDataList.get(i).downProcess = 0;
                        handler.post(runnableNotify);
                        mListener.onSelected((int) photoVideoDataList.get(i).downProcess, 0);
                    }
                }
            }
            if (currentStep.equals(FTP.FTP_FILE_NOTEXISTS)) {
                showToast(currentStep);
                for (int i = 0; i < photoVideoDataList.size(); i++) {
                    if (file.getPath().equals(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1))) {
                        photoVideoDataList.get(i).downProcess = 0;
                        handler.post(runnableNotify);
                        mListener.onSelected((int) photoVideoDataList.get(i).downProcess, 0);

                    }
                }
            }
            // After success downProcess is 0 while bitmap is still null, so the redraw lets
            // photo_video decode the now complete file, and a later tap opens the preview once
            // that bitmap is set.
            if (currentStep.equals(FTP.FTP_DOWN_SUCCESS)) {
                Log.d("fff", "-----xiazai--successful");
                for (int i = 0; i < photoVideoDataList.size(); i++) {
                    if (file.getPath().equals(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1))) {
                        photoVideoDataList.get(i).downProcess = 0;
                        handler.post(runnableNotify);
                        mListener.onSelected((int) photoVideoDataList.get(i).downProcess, 0);
                    }
                }
            } else if (currentStep.equals(FTP.FTP_DOWN_LOADING)) {
                Log.d("fff", "-----xiazai---" + downProcess + "%");
                for (int i = 0; i < photoVideoDataList.size(); i++) {
                    if (file.getPath().equals(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1))) {
                        // The stored value shows in the badge, 37 as "37%", and is passed to
                        // onSelected as its first argument.
                        photoVideoDataList.get(i).downProcess = downProcess;
                        handler.post(runnableNotify);
                        mListener.onSelected((int) photoVideoDataList.get(i).downProcess, 0);
                    }
                }
            }
        }
    };

    /**
     * ftp删除文件监听方法
     */
    public FTP.DeleteFileProgressListener deleteFileProgressListener = new FTP.DeleteFileProgressListener() {
        @Override
        public void onDeleteProgress(String currentStep) {
            Log.d("fff", currentStep);
            // Both results only redraw the grid, with a toast added on failure; removing the item
            // is left to deletefFtp.
            if (currentStep.equals(FTP.FTP_DELETEFILE_SUCCESS)) {
                Log.d("fff", "-----shanchu--success");
                handler.post(runnableNotify);
            } else if (currentStep.equals(FTP.FTP_DELETEFILE_FAIL)) {
                Log.d("fff", "-----shanchu--fail");
                handler.post(runnableNotify);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "FTP delete file error", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /** 下载线程上的提示经 handler 显示 */
    private void showToast(final String text) {
        // Callers include worker threads, and a Toast is shown from the UI thread, so it is posted
        // through the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared redraw task posted by worker threads and listeners; posting it several times just
     * redraws several times.
     */
    Runnable runnableNotify = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private Listener mListener;

    /**
     * onSelected gets the download percentage first: 1 when a download starts, the reported value
     * while it runs and 0 once it ends or fails; every call passes 0 as the second argument.
     * create_succssed follows each thumbnail set by photo_video's worker thread.
     */
    public interface Listener {
        void onSelected(int position, int pos);

        void create_succssed();
    }

    /**
     * Cuts a square chosen by frame width: 1920 gives the 590x590 square at (245,190), 1280 the
     * 415x415 at (115,155) and 640 the 190x190 at (75,75). The square must lie inside the bitmap,
     * so a 1280-wide frame needs a height of at least 155 + 415 = 570.
     */
    public Bitmap cropBitmap(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int x, y, w, h;
        if (bmpWidth == 1920) {
            x = 245;
            y = 190;
            w = 590;
            h = 590;
        } else if (bmpWidth == 1280) {
            x = 115;
            y = 155;
            w = 415;
            h = 415;
        } else if (bmpWidth == 640) {
            x = 75;
            y = 75;
            w = 190;
            h = 190;
        } else {
            x = 245;
            y = 190;
            w = 0;
            h = 0;
        }
        return Bitmap.createBitmap(bmp, x, y, w, h, null, false);
    }

    // 删除未下载完的文件并关闭ftp
    public void ftpClose() {
        // A nonzero downProcess marks an unfinished download, since success and failure both reset
        // it to 0, so those partial local files are deleted before the connection closes; both
        // steps run on a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < photoVideoDataList.size(); i++) {
                    if (photoVideoDataList.get(i).downProcess != 0) {
                        UIUtils.deleteFile(AppData.Path_FTP_Photo_Video_Save + "/" +
                                photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1));
                    }
                }
                try {
                    // ftp is null until the listing thread has created it.
                    if (ftp != null)
                        ftp.closeConnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Spinner style with the wait message, built here so the constructor can show it and the
     * listing thread can dismiss it.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.waitdata));
        progressDialog.setCancelable(true);
    }
}
