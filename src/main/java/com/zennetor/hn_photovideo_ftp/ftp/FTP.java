/*
 * Wraps an Apache Commons Net FTPClient to upload files, to download with resume and percentage
 * progress, and to delete files on one host. Status goes to three listener interfaces as one of
 * the string constants, plus a progress number and a file where relevant. The upload methods open
 * and close the connection themselves. downloadSingleFile and deleteSingleFile use ftpClient as it
 * stands, so openConnect must succeed before them, and closeConnect ends that session. The one
 * client is created in the constructor and reused across connects, so all methods share its
 * connection and working directory.
 */
package com.zennetor.hn_photovideo_ftp.ftp;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTP {
    private String userName = "";
    private String password = "";
    private String hostName = System.getProperty("camera.host", "192.168.1.1");
    private int serverPort = 2121;

    /**
     * Volatile so another thread can stop a running download; the loop checks it after each
     * written chunk, breaks out and resets it to false.
     */
    public volatile boolean isDuanKai=false;
    public FTPClient ftpClient;
    public static final String FTP_CONNECT_SUCCESSS = "ftp连接成功";
    public static final String FTP_DISCONNECT_SUCCESS = "ftp断开连接";
    public static final String FTP_CONNECT_FAIL = "ftp连接失败";
    public static final String FTP_DOWN_LOADING = "ftp文件正在下载";
    public static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";
    public static final String FTP_DOWN_FAIL = "ftp文件下载失败";
    public static final String FTP_FILE_NOTEXISTS = "ftp上文件不存在";
    public static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
    public static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";
    public static final String FTP_DELETEFILE_SUCCESS = "ftp文件删除成功";
    public static final String FTP_DELETEFILE_FAIL = "ftp文件删除失败";
    public static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";

    public FTP(){
        userName="FTPX";
        password="12345678";
        ftpClient = new FTPClient();

    }

    /**
     * Connects, enters path, stores the file, reports success or failure, then logs out and
     * disconnects; an IOException from connecting or storing propagates before the disconnect step
     * runs.
     */
    public void uploadSingleFile(File singleFile,String path,UploadProgressListener listener) throws IOException {
        //1.ftp客户端连接 2.判断是否需要创建文件 3.改变工作目录 4.执行上传 5.ftp客户端退出登录
        this.uploadBeforeOperate(path,listener);
        boolean uploadFlag = this.uploadingSingle(singleFile,listener);
        if(uploadFlag){
            listener.onUploadProgress(FTP_UPLOAD_SUCCESS, 0, singleFile);
        }else {
            listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, singleFile);
        }
        this.uploadAfterOperate(listener);

    }
    /**
     * Uses one connection for the whole list, and each file gets its own success or failure event;
     * an empty list still connects and disconnects.
     */
    public void uploadMultiFile(LinkedList<File> fileList,String path,UploadProgressListener listener) throws IOException {
        this.uploadBeforeOperate(path,listener);
        for(File file: fileList){
            boolean uploadFlag = this.uploadingSingle(file,listener);
            if(uploadFlag){
                listener.onUploadProgress(FTP_UPLOAD_SUCCESS, 0, file);
            }else {
                listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, file);
            }
        }
        this.uploadAfterOperate(listener);

    }

    /**
     * Stores under the file's bare name, relative to the current working directory, reading
     * through a ProgressInputStream given the listener and file; closing the buffered stream in
     * finally also closes the FileInputStream beneath it.
     */
    private boolean uploadingSingle(File file,UploadProgressListener listener) throws IOException {
        boolean flag;
        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fis);
        InputStream inputStream = new ProgressInputStream(bufferedInputStream,listener,file);
        //上传文件
        try {
            flag = this.ftpClient.storeFile(file.getName(),inputStream);
        } finally {
            bufferedInputStream.close();
        }
        return flag;
    }

    private void uploadBeforeOperate(String path,UploadProgressListener listener) throws IOException {
        try {
            this.openConnect();
            listener.onUploadProgress(FTP_CONNECT_SUCCESSS, 0, null);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onUploadProgress(FTP_CONNECT_FAIL, 0, null);
            throw e;
        }
        this.ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);

        // The makeDirectory result is not checked, so an already existing directory does not stop
        // the upload.
        this.ftpClient.makeDirectory(path);
        this.ftpClient.changeWorkingDirectory(path);
    }

    private void uploadAfterOperate(UploadProgressListener listener) throws IOException {
        this.closeConnect();
        listener.onUploadProgress(FTP_DISCONNECT_SUCCESS, 0, null);
    }


    /**
     * 单文件下载
     * @param serverPath
     * @param localPath
     * @param listener
     * @throws Exception
     */
    public void downloadSingleFile(String serverPath,String localPath,String fileName,DownLoadProgressListener listener) throws Exception {
        Log.d("fff","serverPath: "+serverPath);
        // An empty listing of serverPath is taken to mean the remote file is absent; the listener
        // gets the intended local path, which is not created.
        FTPFile[] files1 = ftpClient.listFiles(serverPath);
        if(files1.length == 0){
            listener.onDownLoadProgress(FTP_FILE_NOTEXISTS, 0, new File(localPath + fileName));
            return;
        }

//                localPath是路径，localPathpath是文件全路径
        File path = new File(localPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        // The name is appended directly, so localPath needs a trailing separator: "/sdcard/x/"
        // plus "a.jpg" gives "/sdcard/x/a.jpg".
        localPath=localPath+fileName;
        Log.d("fff","downloadSingleFile: "+localPath);

        // Lists the current working directory and compares serverPath with each bare entry name;
        // if none is equal, serverSize stays 0.
        FTPFile[] files = ftpClient.listFiles();
        long serverSize = 0;
        //服务器文件的大小
        for (int i = 0; i < files.length; i++) {
            if (serverPath.equals(files[i].getName())) {
                serverSize = files[i].getSize();
            }
        }

        long localSize = 0; // 已经下载的文件大小
        File file = new File(localPath);
        if (file.exists()) {
            localSize = file.length(); // 如果存在文件，则返回文件的大小
            // A local copy at least as large as the server file is deleted and fetched again from
            // byte 0, while a smaller one is kept and resumed; with serverSize 0, any existing
            // copy is deleted.
            if (localSize >= serverSize) {
                // 文件已经存在
                file.delete();
                localSize = 0;
            }
        }
        Log.d("fff","downloadSingleFile localSize: "+localSize);

        // Example: serverSize 250000 gives step 2500. After 12500 bytes, nowProcess is 5, and 5%
        // is reported. Below 100 bytes, or with the size unknown, step is 0 and no percentage is
        // reported.
        long step = serverSize / 100; // 每百分之一的字节数
        long process = 0;


        // Append mode plus a restart offset equal to the local length resumes a partial file: a
        // 40000-byte partial asks the server to start at byte 40000.
        OutputStream out = new FileOutputStream(file, true);
        ftpClient.setRestartOffset(localSize);
        InputStream in = ftpClient.retrieveFileStream(serverPath);
        // The server refused the transfer.
        if (in == null) {
            out.close();
            listener.onDownLoadProgress(FTP_DOWN_FAIL, 0, new File(localPath));
            return;
        }

        byte[] bytes = new byte[1024];
        int c;
        // One event with progress 1 is sent before the first read.
        listener.onDownLoadProgress(FTP_DOWN_LOADING,1, file);
        while ((c = in.read(bytes)) != -1) {
            out.write(bytes, 0, c);
            localSize += c;
            // localSize includes resumed bytes, so a resumed transfer reports its overall
            // percentage; only a rise onto a multiple of 5 is reported, and a multiple jumped past
            // within one chunk is skipped.
            long nowProcess = step > 0 ? localSize / step : 0;
            if (nowProcess > process) {
                process = nowProcess;
                if (process % 5 == 0) {
                    // 显示进度百分比
                    listener.onDownLoadProgress(FTP_DOWN_LOADING,process, file);
                }
            }
            if(isDuanKai){
                isDuanKai=false;
                break;
            }
        }
        // The data stream is closed first so the server can send its final transfer reply, which
        // completePendingCommand then reads.
        out.flush();
        out.close();
        in.close();
        boolean isDo = ftpClient.completePendingCommand(); // 这一句表明这一次对服务器的输出流执行完成，必须保持有 否则只能下载一次
        if (isDo) {
            listener.onDownLoadProgress(FTP_DOWN_SUCCESS,0, new File(localPath));
        } else {
            listener.onDownLoadProgress(FTP_DOWN_FAIL,0, new File(localPath));
        }
    }
    /**
     * 删除单个文件
     * @param serverPath
     * @param listener
     * @throws Exception
     */
    public void deleteSingleFile(String serverPath,DeleteFileProgressListener listener) throws Exception {
        // Same absence test as the download: an empty listing of serverPath means no delete is
        // attempted.
        FTPFile[] files1 = ftpClient.listFiles(serverPath);
        // 判断要删除的文件在服务器是否有
        if(files1.length == 0){
            listener.onDeleteProgress(FTP_FILE_NOTEXISTS);
            return;
        }
        if (ftpClient.deleteFile(serverPath)) {
            listener.onDeleteProgress(FTP_DELETEFILE_SUCCESS);// 删除成功
        } else {
            listener.onDeleteProgress(FTP_DELETEFILE_FAIL);// 删除失败
        }
    }



    /**
     * Receives only one of the status constants, with no progress value.
     */
    public interface DeleteFileProgressListener{
        void onDeleteProgress(String currentStep);
    }

    /**
     * downProcess is a percentage for FTP_DOWN_LOADING events and 0 for the other events.
     */
    public interface DownLoadProgressListener{
        void onDownLoadProgress(String currentStep, long downProcess, File file);
    }

    /**
     * uploadProgress is 0 for every event sent from this class; file is null for connect and
     * disconnect events.
     */
    public interface UploadProgressListener{
        void onUploadProgress(String currentStep, long uploadProgress, File file);
    }

    /**
     * Connects, checks the reply, logs in and checks again, then configures listing parsing,
     * passive mode and binary type; each failed check disconnects and throws an IOException
     * carrying the reply code.
     */
    public void openConnect() throws IOException {
        // 中文转码
        this.ftpClient.setControlEncoding("UTF-8"); //这句话一定要放到前面，不然下面创建工作路径的时候会出现乱码
        int reply; // 服务器响应信息（连接成功或失败信息）
        this.ftpClient.connect(hostName); // 客户端连接服务器端, 默认端口号21
        Log.d("fff","openConnect: 111");
        reply = this.ftpClient.getReplyCode(); // 服务器状态码
        if (!FTPReply.isPositiveCompletion(reply)) {
            //FTP服务器连接失败
            this.ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }
        // The boolean from login is not used; the reply code read next decides success.
        this.ftpClient.login(userName, password);
        reply = this.ftpClient.getReplyCode();
        Log.d("fff","openConnect: 222");
        if (!FTPReply.isPositiveCompletion(reply)) {
            Log.d("fff","openConnect: 333");
            this.ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }

        // Takes the first word of the SYST reply, so "UNIX Type: L8" gives "UNIX"; the language
        // code tells the listing parser which month names to expect.
        FTPClientConfig conf = new FTPClientConfig(
                this.ftpClient.getSystemType().split(" ")[0]);
        conf.setServerLanguageCode("zh");
        // Passive mode and binary type are client settings reapplied on every connect, so each
        // session starts the same; binary type keeps image and video bytes unchanged.
        this.ftpClient.configure(conf);

        // 使用被动模式设为默认
        this.ftpClient.enterLocalPassiveMode();
        // 二进制文件支持,传文件时将文件模式设为二进制
        this.ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
        Log.d("fff","openConnect: 444");
    }

    public void closeConnect() throws IOException {
        // Logs out before disconnecting; either call throws IOException if the link is already
        // gone, and the socket is closed even when the logout fails.
        if (ftpClient != null) {
            try {
                this.ftpClient.logout();
            } finally {
                this.ftpClient.disconnect();
            }
        }
    }


}
